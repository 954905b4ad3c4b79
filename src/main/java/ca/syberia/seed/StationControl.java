package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.ChannelResponseInfo;
import ca.syberia.earthquake.Pick;
import ca.syberia.earthquake.Trace;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.InvalidFilterSettingsException;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.ControlHeader;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.SeedWriterException;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.blockettes.ChannelComment59;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.ChannelSensitivityGain;
import ca.syberia.seed.blockettes.ChannelSensitivityGain58;
import ca.syberia.seed.blockettes.Decimation57;
import ca.syberia.seed.blockettes.FilterStage;
import ca.syberia.seed.blockettes.FirResponse61;
import ca.syberia.seed.blockettes.GenericResponse56;
import ca.syberia.seed.blockettes.ResponseBlockette;
import ca.syberia.seed.blockettes.ResponseCoefficients54;
import ca.syberia.seed.blockettes.ResponseList55;
import ca.syberia.seed.blockettes.ResponsePolesZeros53;
import ca.syberia.seed.blockettes.ResponsePolynomial62;
import ca.syberia.seed.blockettes.ResponseReference60;
import ca.syberia.seed.blockettes.StationComment51;
import ca.syberia.seed.blockettes.StationIdentifier50;
import ca.syberia.util.Log;
import ca.syberia.util.channelpath.StationPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holder of station information (SEED station control headers).
 * 
 * @see ca.syberia.miniSeed.SeedInputStream
 */
public class StationControl extends ControlHeader {
    
    /**
     * This starts with a space so it can be appended directly to other messages.
     */
    private static final String ASSIGNING_STAGE_0_SENS_TO_FIRST_STAGE_AND_SET_REMAINING_GAINS_TO_UNITY =
        " Assigning stage 0 sensitivity to first stage and setting remaining stage gains to unity";

    /**
     * This is the relative tolerance, as a fraction of the stage-0 sensitivity, within which the
     * cascaded gain counts as agreeing with it.
     */
    private static final double CASCADED_VS_STAGE_ZERO_GAIN_MAX_RELATIVE_ERROR = 0.1;

    private Map<Integer, Blockette> m_blocketteMap = null;

    /**
     * Indicates whether to bother to construct the blockettes for a response or not.
     */
    private boolean m_doReadResponse = true;

    /**
     * Empty constructor
     */
    public StationControl() {
        super();
    }

    /**
     * Accepts a SeedInputStream and initiates control header parsing
     * 
     * @param in Seed stream object
     * @param version current version of seed object
     * @param doReadResponse if true then parse the blockette's contents
     */
    public StationControl(SeedInputStream in, double version, boolean doReadResponse) {
        super(in);

        // Field initializers run only after super(in) returns, so the flag must be assigned here,
        // after the super call and before buildControlHeader starts parsing. Otherwise the parse
        // would see the default value.
        m_doReadResponse = doReadResponse;
        buildControlHeader(in, version);
    }

    public Map<Integer, Blockette> getMap() {
        if (m_blocketteMap == null) {
            // The map is assigned before buildHashMap runs because buildHashMap calls getMap()
            // again. With the map already non-null, that call returns it instead of recursing
            // without end.
            m_blocketteMap = new HashMap<Integer, Blockette>();
            buildHashMap();
        }
        return m_blocketteMap;
    }

    /**
     * Adds channel information derived from trace if it's not already in the
     * seed object.
     * 
     * @param aTrace trace to add
     * @param abbreviations to add units
     */
    public void updateFromTrace(Trace aTrace, AbbreviationDictionaryControl abbreviations) {

        // The lookup here uses the single-channel fallback, so a trace outside every epoch of an
        // only channel adds nothing.
        ChannelIdentifier52 channel =
            findChannelIdentifier(SeedFactory.createComponentId(aTrace), aTrace.getTimeStart(),
                aTrace.getTimeEnd());
        if (channel != null) {
            return; // exists, nothing to do
        }

        ChannelIdentifier52 newChannel = new ChannelIdentifier52(aTrace);
        newChannel.setSignalResponseUnitsKey(getInputUnitsKey(aTrace.getChannelResponse(),
            abbreviations));
        updateAllWithChannel(newChannel);

        createResponseBlockettesFromChannelResponse(aTrace.getChannelResponse(), abbreviations);
    }

    /**
     * Adds response information to the seed channel. This method allows one to add
     * the response to the SEED object without having an associated trace. If the
     * channel already existing, nothing happens.
     * 
     * @param response
     * @param abbreviations
     */
    public void updateFromChannelResponse(ChannelResponse response, AbbreviationDictionaryControl abbreviations) {
        // This uses the strict time match with no fallback, so a response outside existing epochs
        // adds a new channel epoch.
        ChannelIdentifier52 channel =
            findCorrectChannelIdentifier(SeedFactory.createComponentId(response), response.getStartTime(),
                response.getEndTime());
        if (channel != null) {
            return; // exists, nothing to do
        }

        ChannelIdentifier52 newChannel = new ChannelIdentifier52(response);
        newChannel.setSignalResponseUnitsKey(getInputUnitsKey(response, abbreviations));
        updateAllWithChannel(newChannel);

        createResponseBlockettesFromChannelResponse(response, abbreviations);
    }

    private int getInputUnitsKey(ChannelResponse aChannelResponse, AbbreviationDictionaryControl abbreviations) {
        // With no response or filter group the empty unit string is looked up, so the channel
        // still gets a units key.
        String inputUnit = "";
        if (aChannelResponse != null) {
            FilterGroup filterGroup = aChannelResponse.getFilterGroup();
            if (filterGroup != null) {
                inputUnit = filterGroup.getInputUnits();
            }
        }
        return abbreviations.addOrFindUnitAbbreviation(inputUnit, "");
    }

    /**
     * Adds the channel information to the SEED object.
     * 
     * @param channel to add
     */
    private void updateAllWithChannel(ChannelIdentifier52 channel) {
        addBlockette(channel);
        // The station's channel count and time span are updated together with the add, keeping the
        // 50 consistent with its 52s.
        getStationIdentifier().incrementNumberChannels();
        getStationIdentifier().updateStationsTimesUsingChannel(channel);
    }

    /**
     * Adds channel information to the SEED object.
     * 
     * @param aPick
     */
    public void updateFromPick(Pick aPick) {

        // A pick is a single instant. A timeOff of 0 reduces the end check to end > pick time, or
        // an open channel.
        ChannelIdentifier52 channel =
            findChannelIdentifier(SeedFactory.createComponentId(aPick.getChannelInfo()), aPick.getPickTime(),
                0);
        if (channel != null) {
            return; // exists, nothing to do
        }

        updateAllWithChannel(new ChannelIdentifier52(aPick));
    }

    /**
     * @param aChannelResponse filter data for this trace
     * @throws SeedWriterException when sensitivity is not well defined
     */
    private void createResponseBlockettesFromChannelResponse(ChannelResponse aChannelResponse,
        AbbreviationDictionaryControl abbreviations) {

        // Has ChannelResponse data
        if (aChannelResponse == null) {
            return;
        }
        FilterGroup filterGroup = aChannelResponse.getFilterGroup();
        // With no filters, no response blockettes are written, including the stage-0 sensitivity.
        if (filterGroup == null || filterGroup.size() == 0) {
            return;
        }

        boolean foundStageZero = false;
        // Only the first filter is checked. If it is at stage 0, every written blockette is
        // shifted up by one, so stages 0..n-1 become 1..n and stage 0 stays free for the overall
        // sensitivity written last.
        if (filterGroup.getFilter(0).getStage() == 0) {
            foundStageZero = true;
            Log.info(this, 1,
                "station control was asked to write a filtergroup containing a filter at stage 0."
                    + " Incrementing all stage numbers in the filtergroup on write");
        }

        ResponseBlockette blockette;
        // For each filter the order is response (53 or 54), then decimation (57), then gain (58).
        // The reader walks blockettes after the 52 until a non-response type, so all of them must
        // follow the channel.
        for (int i = 0; i < filterGroup.size(); i++) {
            GenericFilter aFilter = filterGroup.getFilter(i);
            if (aFilter.isPolesZeroesFilter()) {
                blockette = new ResponsePolesZeros53((PolesZerosFilter)aFilter, abbreviations);
            } else {
                blockette = new ResponseCoefficients54((CoefFilter)aFilter, abbreviations);
            }
            addBlocketteAndMaybeBumpStage(blockette, foundStageZero);

            blockette = new Decimation57(aFilter);
            addBlocketteAndMaybeBumpStage(blockette, foundStageZero);

            blockette = new ChannelSensitivityGain58(aFilter);
            addBlocketteAndMaybeBumpStage(blockette, foundStageZero);
        }

        // This is appended after all per-stage blockettes. If it throws, the channel and stage
        // blockettes added above remain in place.
        ChannelSensitivityGain58 overallSensitivityBlockette = getStageZeroSensitivity(filterGroup);
        addBlockette(overallSensitivityBlockette);
    }

    private ChannelSensitivityGain58 getStageZeroSensitivity(FilterGroup group) throws SeedWriterException {
        // The list below always holds at least the quarter-rate entry, so this initial value is
        // always replaced.
        double freqForSensitivity = Double.MIN_VALUE;
        double sensitivity = Double.NaN;

        // The capacity covers one gain frequency per filter plus the quarter-rate fallback.
        List<Double> freqsToTry = new ArrayList<Double>(group.size()+1);
        // Try to find a gain frequency where the sensitivity is well defined
        for (int i=group.size()-1; i>=0; --i) {
            freqsToTry.add( group.getFilter(i).getGainFreq() );
        }
        freqsToTry.add(group.getOutputSampleRate()/4.0);
        for (Double freq: freqsToTry) {
            try {
                freqForSensitivity = freq;
                sensitivity = group.getFreqResponse(freqForSensitivity,0.0).abs();
            } catch (InvalidFilterSettingsException e) {
                sensitivity = Double.NaN;
            }
            if (isSensitivityWellDefined(sensitivity)) {
                break;
            }
        }
        
        // Can't write if we failed to find a freq where sens is well defined.
        if (!isSensitivityWellDefined(sensitivity)) {
            throw new SeedWriterException("Cannot get overall sensitivity. There is no gain frequency in the filtergroup (or at "+(group.getOutputSampleRate()/4.0)+"Hz) for which the cascaded gain is not undefined or zero.");
        }

        ChannelSensitivityGain58 overallSensitivityBlockette = new ChannelSensitivityGain58();
        overallSensitivityBlockette.setFrequency(freqForSensitivity);            
        overallSensitivityBlockette.setSensitivityGain(sensitivity);
        overallSensitivityBlockette.setStageSequenceNumber(0);
        return overallSensitivityBlockette;
    }

    private static boolean isSensitivityWellDefined(double sensitivity) {
        // Zero, negative, infinite and NaN all count as undefined.
        return sensitivity > 0.0 && !Double.isInfinite(sensitivity) && !Double.isNaN(sensitivity);
    }
    
    private void addBlocketteAndMaybeBumpStage( ResponseBlockette blockette, boolean bumpStageByOne  ) {
        if (bumpStageByOne) {
            blockette.setStageSequenceNumber( blockette.getStageSequenceNumber()+1 );    
        }
        addBlockette(blockette);
    }
    

    /**
     * Gets the lookup key of the ResponseBlockette and adds it to the given
     * stage of the reference.
     * 
     * @param stage to add the lookup key to
     * @param reference to add lookup key
     * @param blockette to get key
     * @param abbreviations for lookup keys
     */
    protected void addResponseBlocketteToReference(int stage, ResponseReference60 reference,
        ResponseBlockette blockette, AbbreviationDictionaryControl abbreviations) {
        int blockettesLookupKey = abbreviations.addResponseBlockette(blockette);
        reference.addResponseLookupKeyToStage(stage, blockettesLookupKey);
    }

    /**
     * Creates a ChannelResponse object for the specified component.
     * 
     * @param abbreviations used to resolve response lookup keys and units
     */
    public ChannelResponse createChannelResponse(ComponentId aComponentId,
        AbbreviationDictionaryControl abbreviations, double timeOn, double timeOff) {
        FilterGroup filterGroup = new FilterGroup();
        ChannelIdentifier52 channel = getChannelIdentifier(aComponentId, timeOn, timeOff);
        double endTime = channel.getEndTime();
        // An end time of 0 marks an open channel and is kept. An end before the start is clamped
        // so the response never ends before it begins.
        if (endTime != 0 && endTime < channel.getStartTime()) {
            endTime = channel.getStartTime();
        }
        ChannelResponse response =
            new ChannelResponse(filterGroup, channel.getStartTime(), endTime,
                SeedFactory.createChannelInfo(aComponentId));

        Map<Integer, GenericFilter> filters = new HashMap<Integer, GenericFilter>();
        ChannelSensitivityGain stageZeroGain = null;
        boolean atLeastOneNonStageZeroGainBlockFound = false;
        Iterator<Blockette> it = getBlocketteListAfter(channel);
        // Blockettes of one stage are merged into a single filter keyed by stage number. Types 55,
        // 56 and 62 are skipped but do not end the channel.
        blocketteLoop:
        while (it != null && it.hasNext()) {
            Blockette blockette = it.next();
            ResponseBlockette responseBlockette;
            switch (blockette.getType()) {
                // Response blockettes proper (poles/zeros, coefficients, decimation, FIR) each
                // become or extend the filter of their stage.
                case 53:
                case 54:
                case 57:
                case 61:
                    responseBlockette = (ResponseBlockette)blockette;
                    createOrUpdateFilter(responseBlockette, filterGroup, filters, abbreviations);
                    break;
                case 55:
                case 56:
                case 62:
                    // not converted into filters
                    break;
                // A stage-0 gain is kept aside rather than made into a filter. If several appear,
                // the last one wins.
                case 58:
                    if (((ChannelSensitivityGain58)blockette).getStageSequenceNumber() == 0) {
                        stageZeroGain = (ChannelSensitivityGain58)blockette;
                    } else {
                        atLeastOneNonStageZeroGainBlockFound = true;
                        responseBlockette = (ResponseBlockette)blockette;
                        createOrUpdateFilter(responseBlockette, filterGroup, filters, abbreviations);
                    }
                    break;
                // response refereces
                case 60:
                    ResponseReference60 reference = (ResponseReference60)blockette;
                    Iterator<FilterStage> stageIterator = reference.getFilterStages().iterator();
                    while (stageIterator != null && stageIterator.hasNext()) {
                        FilterStage filterStage = stageIterator.next();
                        Integer stage = new Integer(filterStage.getStageSequenceNumber());
                        // This loop iterates over multiple response blocks at the same
                        // stage
                        Iterator<Integer> keyIterator = filterStage.getResponseLookupKeys().iterator();
                        while (keyIterator != null && keyIterator.hasNext()) {
                            Integer lookupKey = keyIterator.next();
                            responseBlockette = abbreviations.getResponse(lookupKey);
                            if (responseBlockette == null) {
                                throw new SeedReaderException("Cannot find a Response with lookup code: "
                                    + lookupKey.intValue());
                            }
                            // Change the responseblockette's stage to match the
                            // filterstage's in order to create the GenericFilter
                            // with the associated response. After successful or
                            // unsuccessful filter creation set the stage back
                            // into the original value.
                            int originalStage = responseBlockette.getStageSequenceNumber();
                            try {
                                responseBlockette.setStageSequenceNumber(stage.intValue());
                                // Type 48 is the dictionary form of a gain blockette and is
                                // treated like a 58. The continue still runs the finally block
                                // below, so the dictionary blockette gets its original stage back
                                // even when it is kept as the stage-0 gain.
                                if (responseBlockette.getType() == 48) {
                                    if (stage == 0) {
                                        stageZeroGain = (ChannelSensitivityGain)responseBlockette;
                                        continue;
                                    }
                                    atLeastOneNonStageZeroGainBlockFound = true;
                                }
                                createOrUpdateFilter(responseBlockette, filterGroup, filters,
                                    abbreviations);
                            } finally {
                                responseBlockette.setStageSequenceNumber(originalStage);
                            }
                        }
                    }
                    break;
                default:
                    // break out of loop to avoid possibility that invalid blockettes mess us up
                    // as well as blockettes coming before me never being in a response
                    break blocketteLoop;
            }
        }

        if (stageZeroGain != null) {
            // If only a stage-0 gain was seen, per-stage gains cannot be checked against it.
            handleStageZeroGain(aComponentId, stageZeroGain, !atLeastOneNonStageZeroGainBlockFound,
                filterGroup, filters, abbreviations);
        }
        return response;
    }

    private void createOrUpdateFilter(ResponseBlockette responseBlockette, FilterGroup filterGroup,
        Map<Integer, GenericFilter> filters, AbbreviationDictionaryControl abbreviations) {
        // The first blockette seen for a stage creates its filter. Later ones update that same
        // filter. Group order follows the order of first appearance.
        Integer stage = responseBlockette.getStageSequenceNumber();
        GenericFilter filter = filters.get(stage);
        if (filter == null) {
            filter = responseBlockette.createFilter(abbreviations);
            filter.setStage(stage);
            filterGroup.addFilter(filter);
            filters.put(stage, filter);
        } else {
            responseBlockette.updateFilter(filter, abbreviations);
        }
    }

    private void handleStageZeroGain(ComponentId aComponentId, ChannelSensitivityGain stageZeroGain,
        boolean onlyStageZeroGainFound, FilterGroup filterGroup,
        Map<Integer, GenericFilter> filters, AbbreviationDictionaryControl abbreviations) {
        // The gain is copied so that renumbering it to the last stage leaves the blockette read
        // from the stream, or from the dictionary, at stage 0.
        ChannelSensitivityGain newLastStage = new ChannelSensitivityGain58(stageZeroGain);
        // The new stage follows the last filter in the group, not the highest stage number. For
        // filters at stages 1, 2 and 3 this gives 4; for an empty group it gives 1.
        int newStage = updateStageNumberToLast(newLastStage, filterGroup);

        if (filterGroup.size() == 0) {
            // assign stage zero gain to the (what will be) first stage.
            createOrUpdateFilter(newLastStage, filterGroup, filters, abbreviations);
        } else if (onlyStageZeroGainFound) {
            
            Log.warning(this, 2, "Found no gain blocks other than stage zero. " +
            				ASSIGNING_STAGE_0_SENS_TO_FIRST_STAGE_AND_SET_REMAINING_GAINS_TO_UNITY);
            
            assignStageZeroGainToFirstStageOnly(newLastStage, filterGroup, abbreviations);
        } else {
            try {
                // check whether this gain and the gains of the other stages agree with the stage 0 sensitivity.
                double currentOverallGain =
                    filterGroup.getFreqResponse(newLastStage.getFrequency(), 0.0).abs();
                
                double stageZeroSensitivityGain = newLastStage.getSensitivityGain(); 
                
                if (!isStageZeroGainSensivitiyInAgreementWithCurrentCascadedGain(stageZeroSensitivityGain, currentOverallGain)) {

                    String message = "Channel '" + aComponentId + "': cascaded gain ("
                        + currentOverallGain + ") does not agree with stage 0 sensitivity ("
                        + stageZeroSensitivityGain + ")"; 
                    
                    // This is the factor that makes the cascade match stage 0. For example, 2000 /
                    // 1500 ≈ 1.333. A zero cascade with a nonzero stage 0 gives infinity and falls
                    // to the else branch. A zero stage 0 with a nonzero cascade gives 0, which is
                    // accepted as a gain stage.
                    double compensatingGain = stageZeroSensitivityGain / currentOverallGain;
                    if (isSensitivityWellDefined(compensatingGain) || compensatingGain == 0) {
                        Log.warning(this, 5, message+". Adding a compensating final gain stage" +
                        		" such that the cascaded gain equals the stage 0 sensitivity");

                        addCompensatingGainStage(newLastStage, filterGroup, filters, abbreviations, newStage, compensatingGain);
                        
                    } else {
                        
                        Log.warning(this, 3, message+" and cannot add compensating gain stage because the compensating gain is undefined. " +
                        		ASSIGNING_STAGE_0_SENS_TO_FIRST_STAGE_AND_SET_REMAINING_GAINS_TO_UNITY);

                        assignStageZeroGainToFirstStageOnly(newLastStage, filterGroup, abbreviations);
                    }
                }
            } catch (InvalidFilterSettingsException e) {
                Log.error(this, 5, "Unable to get frequency response."+
                		ASSIGNING_STAGE_0_SENS_TO_FIRST_STAGE_AND_SET_REMAINING_GAINS_TO_UNITY, e);
                assignStageZeroGainToFirstStageOnly(newLastStage, filterGroup, abbreviations);
            }
        }
    }

    private int updateStageNumberToLast(ChannelSensitivityGain stageZeroGain, FilterGroup filterGroup)
            throws IndexOutOfBoundsException {
        int newStage;
        if (filterGroup.size() == 0) {
            newStage = 1;
        } else {
            newStage = filterGroup.getFilter(filterGroup.size() - 1).getStage() + 1;
        }
        stageZeroGain.setStageSequenceNumber(newStage);
        return newStage;
    }

    private boolean isStageZeroGainSensivitiyInAgreementWithCurrentCascadedGain(
            double stageZeroSensitivityGain, double currentCascadedGain) {
        // When both gains are zero they count as agreeing, so no compensating stage is added.
        if (stageZeroSensitivityGain == 0 && currentCascadedGain == 0) {
            return true;
        } else if (stageZeroSensitivityGain == 0) {
            return false;
        } else {
            // The tolerance is relative to the stage-0 value. With a stage 0 of 1000, cascaded
            // gains from 900 to 1100 agree.
            return Math.abs(currentCascadedGain - stageZeroSensitivityGain) <=
                    CASCADED_VS_STAGE_ZERO_GAIN_MAX_RELATIVE_ERROR*stageZeroSensitivityGain;
        }
    }

    private void assignStageZeroGainToFirstStageOnly(ChannelSensitivityGain stageZeroGain,
        FilterGroup filterGroup, AbbreviationDictionaryControl abbreviations) throws IndexOutOfBoundsException {
        // The first filter takes the stage-0 sensitivity and every later filter is set to unity
        // gain. Callers only reach this with a non-empty group.
        stageZeroGain.updateFilter(filterGroup.getFilter(0), abbreviations);
        for (int i = 1; i < filterGroup.size(); i++) {
            stageZeroGain.updateFilterGainIsOne(filterGroup.getFilter(i));
        }
    }

    private void addCompensatingGainStage(ChannelSensitivityGain stageZeroGain, FilterGroup filterGroup,
        Map<Integer, GenericFilter> filters,
        AbbreviationDictionaryControl abbreviations, int newStage, double compensatingGain) {
        // The gain's stage is now past the last filter, so this normally creates a new filter. Its
        // gain is then overwritten with the compensating factor.
        createOrUpdateFilter(stageZeroGain, filterGroup, filters, abbreviations);  
        GenericFilter compensatingFilter = filters.get(newStage);  
        compensatingFilter.setGain(compensatingGain);
        GenericFilter secondLastFilter = filters.get(newStage-1);
        // The compensating stage passes units through unchanged, taking both its input and output
        // from the previous stage's output. It relies on a filter existing at newStage - 1.
        compensatingFilter.setInputUnits(secondLastFilter .getOutputUnits());
        compensatingFilter.setOutputUnits(compensatingFilter.getInputUnits());
    }

    public void checkifRightStationIdentifier(String stationId) {
        // The comparison is exact and case-sensitive. A mismatch throws.
        if (!getStationIdentifier().getStationCallLetters().equals(stationId)) {
            throw new SeedReaderException("In StationControl Sequence number: " + getSequenceNumber()
                + " Expected station: " + stationId + " but got: "
                + getStationIdentifier().getStationCallLetters());
        }
    }

    public boolean isIntBigEndian() {
        return getStationIdentifier().isIntBigEndian();
    }

    public boolean isShortBigEndian() {
        return getStationIdentifier().isShortBigEndian();
    }

    public StationIdentifier50 getStationIdentifier() {
        return (StationIdentifier50)getFirstInstanceOfBlockette(50);
    }

    public StationPath getStationPath() {
        StationIdentifier50 station = getStationIdentifier();
        if (station == null) {
            return null;
        }
        return station.getStationPath();
    }

    /**
     * Gets the full-populated component id including the station name and network.
     * 
     * @param componentId
     * @param timeOn 
     * @param timeOff
     * @return the component id of the matching channel
     */
    public ComponentId getFullComponentId(ComponentId componentId, double timeOn, double timeOff) {
        ChannelIdentifier52 channel = getChannelIdentifier(componentId, timeOn, timeOff);

        ComponentId channelComponentId = channel.getComponentId();
        channelComponentId.setStation(getStationIdentifierCode());
        channelComponentId.setNetwork(getNetwork());

        return channelComponentId;
    }

    public String getStationIdentifierCode() {
        return getStationIdentifier().getStationCallLetters();
    }

    public String getNetwork() {
        return getStationIdentifier().getNetworkId();
    }

    public List<ChannelIdentifier52> getChannelIdentifiers() {
        return getAllInstancesOfBlockettes(52);
    }

    public List<ChannelSensitivityGain58> getChannelSensitivityGains() {
        return getAllInstancesOfBlockettes(58);
    }

    public List<ResponseReference60> getResponseReferencs() {
        return getAllInstancesOfBlockettes(60);
    }

    /**
     * Gets the specified channels
     * 
     * @param componentId to find
     * @return matching channels
     * @throws SeedReaderException if channel not found
     */
    public List<ChannelIdentifier52> getChannelIdentifiers(ComponentId componentId) {
        List<ChannelIdentifier52> channels = findChannelIdentifiers(componentId);
        // Unlike findChannelIdentifiers, an empty result is an error here.
        if (channels.size() > 0) {
            return channels;
        }
        throw new SeedReaderException("Cannot find channel: " + componentId);
    }

    /**
     * Gets the specified channels
     * 
     * @param channel to find
     * @return matching channels, empty if none found
     */
    public List<ChannelIdentifier52> findChannelIdentifiers(ChannelInfo channel) {
        return findChannelIdentifiers(SeedFactory.createComponentId(channel)); 
    }

    /**
     * Gets the specified channels
     * 
     * @param componentId to find
     * @return matching channels, empty if none found
     */
    private List<ChannelIdentifier52> findChannelIdentifiers(ComponentId componentId) {
        List<ChannelIdentifier52> channels = new ArrayList<ChannelIdentifier52>();
        for (ChannelIdentifier52 channel : getChannelIdentifiers()) {
            if (componentId.sameChannelAndLocation(channel.getComponentId())) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Populates the incoming channel with its data
     * 
     * @param anIncompleteChannel IN OUT
     * @throws SeedReaderException if cannot find channel
     */
    public void populateChannelInfo(ChannelInfo anIncompleteChannel) throws SeedReaderException {

        ChannelIdentifier52 channelIdentifier = findChannelIdentifier(anIncompleteChannel);
        if (channelIdentifier == null) {
            throw new SeedReaderException("Cannot find the channel");
        }
        anIncompleteChannel.setChannelInfoData(SeedFactory.createChannelInfo(channelIdentifier
            .getComponentId()));
    }

    /**
     * Gets ChannelResponse for the given channel
     * 
     * @param channel input
     * @return info of each time block this channel existed throughout the life of the
     *         station
     */
    public List<ChannelResponseInfo> getChannelResponseList(ChannelInfo channel) {
        List<ChannelResponseInfo> channelResponses = new ArrayList<ChannelResponseInfo>();
        for (Iterator<ChannelIdentifier52> i = findChannelIdentifiers(channel).iterator(); i.hasNext();) {
            ChannelIdentifier52 channelIdentifier = i.next();
            channelResponses.add(channelIdentifier.getChannelResponseInfo(channel));
        }
        return channelResponses;
    }

    public ChannelResponse getChannelResponse(ChannelInfo channel,
        double tOn, double tOff, AbbreviationDictionaryControl abbreviations) {
        ComponentId aComponentId = SeedFactory.createComponentId(channel);
        return createChannelResponse(aComponentId, abbreviations, tOn, tOff);
    }

    /**
     * Find the specified channel
     * 
     * @param componentId specifies network, location, etc
     * @return the channel whose time ranges overlap the given time on and time off,
     *         or the only channel matching the component
     * @throws SeedReaderException if no such channel
     */
    public ChannelIdentifier52 getChannelIdentifier(ComponentId componentId, double timeOn, double timeOff) {
        ChannelIdentifier52 channel = findChannelIdentifier(componentId, timeOn, timeOff);
        if (channel != null) {
            return channel;
        }
        // Throws rather than returning null, unlike findChannelIdentifier.
        throw new SeedReaderException("Cannot find channel: " + componentId);
    }

    /**
     * Gets the specified channel
     * 
     * @param channel to find
     * @return matching channel or null if not found
     */
    public ChannelIdentifier52 findChannelIdentifier(ChannelInfo channel) {
        return findCorrectChannelIdentifier(SeedFactory.createComponentId(channel), channel.getTimeOn(), channel
                .getTimeOff());
    }

    /**
     * Gets the specified channel
     * 
     * @param componentId to find
     * @return matching channel or null if not found
     */
    private ChannelIdentifier52 findChannelIdentifier(ComponentId componentId, double timeOn, double timeOff) {
        ChannelIdentifier52 channel = findCorrectChannelIdentifier(componentId, timeOn, timeOff);
        if (channel != null) {
            return channel;
        }

        // not found by time range; fall back to the only channel with this component
        List<ChannelIdentifier52> channels = findChannelIdentifiers(componentId);
        if (channels.size() == 1) {
            return channels.get(0);
        }

        // no matching channel
        return null;
    }

    private ChannelIdentifier52 findCorrectChannelIdentifier(ComponentId componentId, double timeOn,
        double timeOff) {
        List<ChannelIdentifier52> channels = findChannelIdentifiers(componentId);
        for (ChannelIdentifier52 channel : channels) {
            // Channel in start time and end time (for non-continuous channel)
            // satisfies start time <= timeOn && 
            // ((end time > timeOn && end time >= timeOff) || end time == 0)
            if (channel.getStartTime() <= timeOn
                && ((channel.getEndTime() > timeOn && channel.getEndTime() >= timeOff) || channel
                    .getEndTime() == 0)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * 'S' is the SEED control header type for station headers.
     */
    protected char getControlType() {
        return 'S';
    }

    protected void writeBlockettes(SeedOutputStream out) {
        // The station identifier is written first, then its comments. Each channel is then
        // written with the response and comment blockettes that follow it.
        getStationIdentifier().write(out);
        writeBlocketteList(getAllInstancesOfBlockettes(51), out);
        for (ChannelIdentifier52 channel : getChannelIdentifiers()) {
            writeChannelAndAssociatedBlockettes(channel, out);
        }
    }

    /**
     * Write channel and all associated response blockettes up until the first
     * blockette of another type, such as the next 52 blockette demarcating the
     * next channel.
     * 
     * @param channel to write
     * @param out stream to write on
     */
    protected void writeChannelAndAssociatedBlockettes(ChannelIdentifier52 channel, SeedOutputStream out) {
        channel.write(out);
        Iterator<Blockette> i = getBlocketteListAfter(channel);
        while (i != null && i.hasNext()) {
            Blockette blockette = i.next();
            switch (blockette.getType()) {
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                    blockette.write(out);
                    break;
                case 62:
                    // read without its fields, so it cannot be written; the channel goes on after it
                    break;
                default:
                    // any other blockette ends this channel's section
                    return;
            }
        }
    }

    /**
     * Keys are SEED blockette type numbers mapped to an empty instance of each type.
     */
    protected void buildHashMap() {
        getMap().put(new Integer(50), new StationIdentifier50());
        getMap().put(new Integer(51), new StationComment51());
        getMap().put(new Integer(52), new ChannelIdentifier52());
        getMap().put(new Integer(53), new ResponsePolesZeros53());
        getMap().put(new Integer(54), new ResponseCoefficients54());
        getMap().put(new Integer(55), new ResponseList55());
        getMap().put(new Integer(56), new GenericResponse56());
        getMap().put(new Integer(57), new Decimation57());
        getMap().put(new Integer(58), new ChannelSensitivityGain58());
        getMap().put(new Integer(59), new ChannelComment59());
        getMap().put(new Integer(60), new ResponseReference60());
        getMap().put(new Integer(61), new FirResponse61());
        getMap().put(new Integer(62), new ResponsePolynomial62());
    }
}
