/*
 * Converts between the channel types of the earthquake model and the miniSEED types, and picks a
 * sample decoder or encoder for a record. The ComponentId builders read station, location,
 * network, position and orientation from a ChannelInfo, with the times taken from the channel, the
 * response, or both. createChannelInfo maps a ComponentId back to a ChannelInfo. The decoder
 * choice rests on the short name of a data format blockette, and createDecoder supplies the
 * reader, sample count and record length that choice needs.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.Trace;
import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.SeedConstants;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.miniSeed.compression.Decode;
import ca.syberia.miniSeed.compression.DecodeSteim1;
import ca.syberia.miniSeed.compression.DecodeSteim2;
import ca.syberia.miniSeed.compression.EncodeSteim;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.seed.compression.DecodeDDL;
import ca.syberia.util.EndianReader;

public class SeedFactory
{
    private SeedFactory() { }

    /**
     * Creates a ComponentId object from a ChannelInfo object.
     *
     * @param aChannelInfo a ChannelInfo object to base the returned ComponentId
     *           object on.
     * @return a ComponentId object based on the ChannelInfo object given.
     */
    public static ComponentId createComponentId(ChannelInfo aChannelInfo)
    {
        // The fourth argument is always 0 and the local depth always 0.0, so a ComponentId built
        // here carries none of the channel's depth.
        return new ComponentId(aChannelInfo.getStationName(),
                aChannelInfo.getLocation(), aChannelInfo.getChannelName(), 0,
                aChannelInfo.getNetworkName(), aChannelInfo.getTimeOn(),
                aChannelInfo.getTimeOff(), aChannelInfo.getLatitude(),
                aChannelInfo.getLongitude(), aChannelInfo.getElevation(),
                aChannelInfo.getAzimuth(), /* vertical angle */
                aChannelInfo.getDip(), 0.0); /* local depth */
    }


    public static ComponentId createComponentId(Trace aTrace)
    {
        ChannelInfo aChannelInfo = aTrace.getChannelInfo();

        ChannelResponse aResponse = aTrace.getChannelResponse();
        // Both times start at -1.0, so with no response they fall back to the channel. A response
        // time of zero or below falls back as well: a response starting at 0.0 and ending at
        // 5000.0 gives the channel's time on and a time off of 5000.0.
        double timeOn = -1.0;
        double timeOff = -1.0;

        if (aResponse != null)
        {
            timeOn = aResponse.getStartTime();
            timeOff = aResponse.getEndTime();
        }

        if (timeOn <= 0.0)
        {
            timeOn = aChannelInfo.getTimeOn();
        }
        if (timeOff <= 0.0)
        {
            timeOff = aChannelInfo.getTimeOff();
        }

        return new ComponentId(aChannelInfo.getStationName(),
                aChannelInfo.getLocation(), aChannelInfo.getChannelName(), 0,
                aChannelInfo.getNetworkName(), timeOn, timeOff,
                aChannelInfo.getLatitude(), aChannelInfo.getLongitude(),
                aChannelInfo.getElevation(), aChannelInfo.getAzimuth(), /* vertical angle */
                aChannelInfo.getDip(), 0.0); /* local depth */
    }

    public static ComponentId createComponentId(ChannelResponse aResponse)
    {
        ChannelInfo aChannelInfo = aResponse.getChannel();
        // Unlike the Trace overload, this one uses the response times as they are, with no
        // fallback to the channel.
        return new ComponentId(aChannelInfo.getStationName(),
                aChannelInfo.getLocation(), aChannelInfo.getChannelName(), 0,
                aChannelInfo.getNetworkName(), aResponse.getStartTime(),
                aResponse.getEndTime(), aChannelInfo.getLatitude(),
                aChannelInfo.getLongitude(), aChannelInfo.getElevation(),
                aChannelInfo.getAzimuth(), /* vertical angle */
                aChannelInfo.getDip(), 0.0); /* local depth */
    }

    /**
     * Creates a ChannelInfo object from a ComponentId object.
     *
     * @param componentId a ComponentId object to base the returned ChannelInfo
     *           object on.
     * @return a ChannelInfo object based on the ComponentId object given.
     */
    public static ChannelInfo createChannelInfo(ComponentId componentId)
    {
        // The id is always 0L, and depth is taken from elevation, so an elevation of 100.0 with a
        // depth of 20.0 gives 80.0.
        return new ChannelInfo(0L,
                componentId.getStation(), componentId.getChannel(),
                componentId.getNetwork(), componentId.getLocation(),
                componentId.getTimeOn(), componentId.getTimeOff(),
                componentId.getLatitude(), componentId.getLongitude(),
                (componentId.getElevation() - componentId.getDepth()),
                /* elevation, depth */
                componentId.getAzimuth(), /* vertical angle */
                componentId.getDip());
    }

    /**
     * Creates a ChannelInfo object from a DataRecord object.
     *
     * @param dataRecord a DataRecord object to base the returned ChannelInfo
     *           object on.
     * @return a ChannelInfo object based on the DataRecord object given.
     */
    public static ChannelInfo createChannelInfo(DataRecord dataRecord)
    {
        return createChannelInfo(dataRecord.getComponentId());
    }

    public static Decode getDecoderFromDataFormat(DataFormatDictionary30 dataFormat,
                                             EndianReader endianReader,
                                             int numberSamples, int recordLength)
    {
        Decode decompress = null;
        // Upper-casing makes the match ignore case. The STEIM2 test must run before the plain
        // STEIM test, because "STEIM2" also contains "STEIM". Thus "Steim 2" gives Steim2,
        // "Steim1" gives Steim1, and any other name, even an empty one, goes to DecodeDDL together
        // with the whole format.
        String shortName = dataFormat.getShortName().toUpperCase();

        if (shortName.indexOf("STEIM2") != -1 ||
                shortName.indexOf("STEIM 2") != -1)
        {
            decompress = new DecodeSteim2(endianReader, numberSamples, recordLength);
        }
        else if (shortName.indexOf("STEIM") != -1)
        {
            decompress = new DecodeSteim1(endianReader, numberSamples, recordLength);
        }
        else
        {
            decompress = new DecodeDDL(endianReader, numberSamples, recordLength, dataFormat);
        }
        return decompress;
    }


    public static Decode createDecoder(DataRecord dataRecord, boolean isBigEndian, ChannelIdentifier52 channelIdentifier,
                                       DataFormatDictionary30 dataFormat)
    {
        // The caller chooses the byte order. The sample count comes from the data record and the
        // record length from the channel identifier, not from the record.
        EndianReader endianReader = dataRecord.getReader(isBigEndian);

        return getDecoderFromDataFormat(dataFormat, endianReader,
                dataRecord.getNumberSamples(), channelIdentifier.getRecordLength());
    }

    public static EncodeSteim createEncodeSteim(Segment segment)
    {
        // The encoder always gets the fixed written record length, whatever length the segment was
        // read with.
        return new EncodeSteim(segment.getSamples(),
                segment.getSampleCount(), SeedConstants.WRITTEN_RECORD_LENGTH, segment.getSampleRate(), 128);
    }

    public static Segment createSegment(DataRecord dataRecord)
    {
        Segment aSegment = new Segment( dataRecord.getSamples(),
                                       dataRecord.getRecordStartTime(),
                                       dataRecord.getNumberSamples(),
                                       dataRecord.getSampleRate(),
                                       0.0, 0.0);
        // The minimum and maximum samples are recalculated once the segment exists, since the
        // constructor is given only the raw samples.
        aSegment.recalcMinMaxSamples();
        return aSegment;
    }

}
