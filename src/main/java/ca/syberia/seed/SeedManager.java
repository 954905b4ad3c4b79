/*
 * Reads SEED volumes into control headers and data records, turns them into Event objects, and
 * builds and writes SEED, dataless SEED or miniSEED files from events or channel responses.
 * Reading first peeks at the opening record to learn the record length, the version and whether
 * the volume is data only. It then sends each record, by its type character, to the volume,
 * abbreviation, station or time span lists, or to the inner DataRecordFactory, which needs the
 * station and abbreviation controls already read to choose byte order and decoder. Events are
 * built on demand from time span controls, which find their data records through a cache keyed by
 * sequence number and their stations through the volume's station index. Writing fills the same
 * lists from events, writes every header and record, then rebuilds the index blockettes and
 * rewrites the volume and time span headers in the stream.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.ArrivalList;
import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.ChannelResponseInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.EventDescriptor;
import ca.syberia.earthquake.EventId;
import ca.syberia.earthquake.Pick;
import ca.syberia.earthquake.PickList;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Solution;
import ca.syberia.earthquake.SolutionList;
import ca.syberia.earthquake.Trace;
import ca.syberia.earthquake.TraceList;
import ca.syberia.miniSeed.ControlHeader;
import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.MiniSeed;
import ca.syberia.miniSeed.SeedConstants;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.SeedVolumeOutputStream;
import ca.syberia.miniSeed.SeedWriterException;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.miniSeed.compression.Decode;
import ca.syberia.miniSeed.compression.EncodeSteim;
import ca.syberia.miniSeed.compression.SteimConstants;
import ca.syberia.miniSeed.compression.UnhandledDDLException;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.CitedSource32;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.seed.blockettes.DataSequence;
import ca.syberia.seed.blockettes.EventPhases72;
import ca.syberia.seed.blockettes.GenericAbbreviation33;
import ca.syberia.seed.blockettes.Hypocenter71;
import ca.syberia.seed.blockettes.StationHeaderIndex11;
import ca.syberia.seed.blockettes.StationIdentifier50;
import ca.syberia.seed.blockettes.StationSequenceNumber;
import ca.syberia.seed.blockettes.TimeSeriesIndex74;
import ca.syberia.seed.blockettes.TimeSpan;
import ca.syberia.seed.blockettes.TimeSpanIdentifier70;
import ca.syberia.seed.blockettes.TimeSpanIndex12;
import ca.syberia.seed.blockettes.VolumeIdentifier10;
import ca.syberia.util.BigEndianReader;
import ca.syberia.util.EndianReader;
import ca.syberia.util.LittleEndianReader;
import ca.syberia.util.Log;
import ca.syberia.util.channelpath.StationPath;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 <code>SeedManager</code> reads or writes a seed file.

 <p>How to use the SeedManager
 <p>To read a Seed File
 <br><code>
 SeedManager aSeedManager = new SeedManager();<br>
 aSeedManager.readSeed("xxx.seed");
 </code>
 <br>Once read in <code>aSeedManager</code> will have all the control headers
 and data records.
 <br>The method <code>readSeed</code> also takes a <code>File</code> or a
 <code>FileInputStream</code> as an argument.

 <p>To write a Seed File
 <br><code>
 aSeedManager.createSeedFromEvents(listOfEvents);<br>
 aSeedManager.writeSeed("xxx.seed");
 </code>
 <br><code>aSeedManager</code> generates control headers and data records
 based on the <code>Event</code>s passed into <code>createSeedFromEvents</code>
 <br>The method <code>writeSeed</code> also takes a <code>File</code>
 as an argument.

 <p>To read a Data only Seed File
 <br><code>aSeedManager.getEvents();</code>
 <p>To read a full Seed File
 <br><code>aSeedManager.getSeedEventList(0, 0);</code>
 <br>The <code>aSeedManager</code> returns a list of SeedEventIds.
 Then pass the <code>TimeSpanControl</code> of one to <code>createEvent</code> to create an event
 <br><code>aSeedManager.createEvent(aSeedEventId.getTimeSpanControl())</code>

 <p>To write a seed file with MiniSeeds
 <br><code>
 aSeedManager.writeMiniSeedEvents("xxx.msd", listOfEvents);</code>
 */
public class SeedManager implements SeedConstants, SteimConstants {
    /**
     * Progress text reported once per time series while createTraces builds traces.
     */
    private static final String CREATING_TRACES_PROGRESS_MESSAGE = "Creating traces ...";
    private static final int PEEK_SIZE = 512; //peek at 512 bytes
    private static final int MARK_LIMIT = 8192; //lots more than PEEK_SIZE
    private static final int MIN_RECORD_LENGTH_EXPONENT = 7; //128 bytes
    private static final int MAX_RECORD_LENGTH_EXPONENT = 30; //largest power of 2 in an int
    /**
     * Volume header. Its station header index fills m_stationLookup and, for full SEED, its time
     * span index lists the events. It stays null until a volume header is read or created, and
     * many getters below dereference it.
     */
    private VolumeIndexControl m_volumeIndexControl = null;
    /**
     * Abbreviation dictionary; when reading, blockettes from later abbreviation records are merged
     * into the first one by updateAbbreviationControl.
     */
    private AbbreviationDictionaryControl m_abbreviationControl = null;
    private final List<StationControl> m_stationControls = new ArrayList<StationControl>();
    private final List<TimeSpanControl> m_timeSpanControls = new ArrayList<TimeSpanControl>();
    /**
     * Data records in read or creation order; createDataOnlyEvent empties this list once the
     * records have become segments.
     */
    private final List<DataRecord> m_dataRecords = new ArrayList<DataRecord>();
    /**
     * Data records grouped by sequence number, rebuilt by buildDataRecordsCache and also filled
     * lazily by getDataRecordsFromSequenceNumber, empty lists included.
     */
    private final Map<Integer, List<DataRecord>> m_dataRecordsCache = new HashMap<Integer, List<DataRecord>>();
    private boolean m_isDataOnlyVolume = false;
    /**
     * Byte order found by readDataVolumeHeader and applied to every record of a data-only volume.
     */
    private boolean m_dataOnlyIsBigEndian = true;
    /**
     * Stays 0 until a header peek sets it; checkRecordLength rejects 0, so neither reader runs on
     * an unset length.
     */
    private int m_recordLength = 0;
    /**
     * Overwritten by readVolumneHeader from the volume header, or set to 2.4 by
     * readDataVolumeHeader.
     */
    private double m_version = 2.4;
    private boolean m_doReadDataForFullSeed = true;
    private boolean m_decodeToInt = false;

    /**
     * Scratch buffer shared by both peek methods; its contents only hold until the next peek.
     */
    private final byte[] m_peek = new byte[PEEK_SIZE];
    /**
     * Maps each time series index's start position, as sequence number times 100 plus sub-sequence
     * number, to that index; findIndexForDataRecord uses floorEntry on it. Created on the first
     * addToTimeSpanControls call.
     */
    private TreeMap<Integer, TimeSeriesIndex74> m_timeSeriesIndexLookup;
    private final DataRecordFactory m_dataRecordFactory = new DataRecordFactory();
    /**
     * Station header index entries keyed by station sequence number, filled by
     * setVolumeIndexControl so that station records read later can be checked against the volume
     * header.
     */
    private final Map<Integer, StationSequenceNumber> m_stationLookup = new HashMap<Integer, StationSequenceNumber>();
    /**
     * Cached event list, used only for data-only volumes; getEvents returns this same list on
     * later calls, so changes made to it by callers persist.
     */
    private List<Event> m_events;
    /**
     * Filled by createTimeSpanControlFromEvent so findSeedEventId can map an Event back to the id
     * of the time span built from it.
     */
    private final Map<Event, SeedEventId> m_seedEventIdMap = new HashMap<Event, SeedEventId>();

    /**
     * Shared by every SeedManager; the AtomicReference makes a name set on one thread visible to
     * all others.
     */
    private static AtomicReference<String> s_originatingOrganizationReference = new AtomicReference<String>("Syberia SEED Library");

    public static String getOriginatingOrganization() {
        return s_originatingOrganizationReference.get();
    }

    public static void setOriginatingOrganization(String name) {
        s_originatingOrganizationReference.set(name);
    }

    /**
     * This method deletes the specified events and writes (not appends) the
     * remaining events to the output seed file.
     *
     * @param fileName   a <code>String</code> path to the desired seed file
     * @param eventIds a <code>List</code> of the event identifiers
     */
    public void deleteSeedEvents(String fileName, List<SeedEventId> eventIds) {
        deleteSeedEvents(new File(fileName), eventIds);
    }

    /**
     * This method deletes the specified events and writes (not appends) the
     * remaining events to the output seed file.
     *
     * @param file   a <code>File</code> to the desired seed file
     * @param eventIds a <code>List</code> of the event identifiers
     */
    public void deleteSeedEvents(File file, List<SeedEventId> eventIds) {
        // The events are built before anything is removed or rewritten, since writeSeedEvents
        // clears the control headers they are built from.
        List<Event> events = getEvents();
        // Goes from the last id back, so that when ids are given in volume order, removing a later
        // position does not shift an earlier one. Each position is looked up in the unchanged
        // volume, not in the shrinking list.
        for (int i = eventIds.size() - 1; i >= 0; i--) {
            EventId eventId = eventIds.get(i);
            removeEventUsingEventId(events, eventId);
        }
        writeSeedEvents(file, events);
    }

    /**
     * This method deletes the specified event and writes (not appends) the
     * remaining events to the output seed file.
     *
     * @param fileName   a <code>String</code> path to the desired seed file
     * @param eventId the event identifier
     */
    public void deleteSeedEvent(String fileName, EventId eventId) {
        deleteSeedEvent(new File(fileName), eventId);
    }

    /**
     * This method deletes the specified event and writes (not appends) the
     * remaining events to the output seed file.
     *
     * @param file   a <code>File</code> for the desired seed file
     * @param eventId the event identifier
     */
    public void deleteSeedEvent(File file, EventId eventId) {
        List<Event> events = getEvents();
        removeEventUsingEventId(events, eventId);
        writeSeedEvents(file, events);
    }

    /**
     * Removes from events the entry at the position eventId holds in this volume's seed event
     * list, which is rebuilt from the time span index on every call. Ids that are null or not a
     * SeedEventId are ignored, only the first match is removed, and a position past the end of
     * events removes nothing. Example: an id matching the third listed time span removes
     * events.get(2).
     */
    private void removeEventUsingEventId(List<Event> events, EventId eventId) {
        if (eventId == null || !(eventId instanceof SeedEventId)) {
            return;
        }
        SeedEventList seedEvents = getSeedEventList(0, 0);
        for (int i = 0; i < seedEvents.size(); i++) {
            if (seedEvents.get(i).equals(eventId)) {
                if (events.size() - 1 >= i) {
                    events.remove(i);
                }
                return;
            }
        }
    }

    /**
     * This method overwrites an output seed file with <code>events</code>.
     *
     * @param fileName   a <code>String</code> for the desired seed file
     * @param events a <code>List</code> of <code>Event</code>s
     */
    public void writeSeedEvents(String fileName, List<Event> events) {
        writeSeedEvents(new File(fileName), events);
    }

    /**
     * Add or update an event in the seed file.
     * @param fileName The seed file
     * @param event an  <code>Event</code> 
     * @param eventId the event identifier
     */
    public void writeSeedEvents(String fileName, Event event, EventId eventId) {
        writeSeedEvents(new File(fileName), event, eventId);
    }


    /**
     * Add or update an event in the seed file.
     * @param file The seed file
     * @param event an  <code>Event</code> 
     * @param eventId the event identifier
     */
    public void writeSeedEvents(File file, Event event, EventId eventId) {
        // The old entry is removed and the new one appended, so an updated event moves to the end
        // of the list and becomes the last time span of the rewritten file.
        List<Event> events = getEvents();
        removeEventUsingEventId(events, eventId);
        events.add(event);
        writeSeedEvents(file, events);
    }

    /**
     * This method writes (not appends) to the <code>file</code> the
     * contents of the events in <code>events</code>.
     *
     * @param file   a <code>File</code> for the desired seed file
     * @param events a <code>List</code> of <code>Event</code>s
     */
    public void writeSeedEvents(File file, List<Event> events) {
        // Clearing comes first so the new volume holds only the given events; the list must
        // already exist, because it cannot be rebuilt from the cleared controls.
        clearOutControlHeaders();
        createSeedFromEvents(events);
        writeSeed(file);
    }

    /**
     * This method writes (not appends) to the <code>file</code> the
     * contents of the responses in <code>responses</code>.
     *
     * @param file   a <code>File</code> for the desired seed file
     * @param responses a <code>List</code> of <code>ChannelReponse</code>s
     */
    public void writeDatalessSeedResponses(File file, List<ChannelResponse> responses) {
        // Only station controls and a volume header without a time span index are created, so the
        // file gets no time spans or data records.
        clearOutControlHeaders();
        createDatalessSeedFromResponses(responses);
        writeDatalessSeed(file);
    }

    /**
     * This method writes (not appends) to the <code>file</code> the
     * contents of the events in <code>events</code>.  The output is a
     * dataless seed file meaning there will be not data records.
     *
     * @param file   a <code>File</code> for the desired seed file
     * @param events a <code>List</code> of <code>Event</code>s
     */
    public void writeDatalessSeedEvents(File file, List<Event> events) {
        clearOutControlHeaders();
        createDatalessSeedFromEvents(events);
        writeDatalessSeed(file);
    }

    /**
     * This method overwrites the <code>fileName</code> file content
     * with <code>events</code> content.
     *
     * @param fileName   a <code>String</code> for the desired file
     * @param events a <code>List</code> of <code>Event</code>s
     */
    public void writeMiniSeedEvents(String fileName, List<Event> events) {
        writeMiniSeedEvents(new File(fileName), events);
    }

    /**
     * This method overwrites the <code>file</code> file content
     * with <code>events</code> content.
     *
     * @param file   a <code>File</code> for the desired file
     * @param events a <code>List</code> of <code>Event</code>s
     */
    public void writeMiniSeedEvents(File file, List<Event> events) {
        // The full set of control headers is still built, since createSeedFromEvents is where
        // traces get encoded into data records; writeMiniSeed then writes only those records.
        clearOutControlHeaders();
        createSeedFromEvents(events);
        writeMiniSeed(file);
    }

    /**
     * This method clears all the ControlHeaders and DataRecords so we can read
     * a NEW seed file without reusing a SeedManager object.  NOT NEEDED when
     * creating a SeedManager object for reading a single seed file.
     */
    public void clearOutControlHeaders() {
        // Empties the header lists and the record cache that writeSeed, getEvents and createTraces
        // read, so the next read or create call starts from empty lists.
        m_volumeIndexControl = null;
        m_abbreviationControl = null;
        m_stationControls.clear();
        m_timeSpanControls.clear();
        m_dataRecords.clear();
        m_dataRecordsCache.clear();
    }


    /**
     * Write the collection of head blocks
     *
     * @param fileName  The path of the file to write too
     */
    public void writeSeed(String fileName) {
        writeSeed(new File(fileName));
    }

    /**
     * Write the collection of head blocks
     *
     * @param writeFile  The file to write too
     */
    public void writeSeed(File writeFile) {
        // The file is truncated on open, and try-with-resources closes it whether or not a write
        // fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(writeFile)) {
            SeedVolumeOutputStream seedOutputStream = new SeedVolumeOutputStream(fileOutputStream);

            // Headers go out in volume, abbreviation, station, time span, data order. The index
            // blockettes are rebuilt only after everything is written. Only the volume and time
            // span headers are then rewritten through update; abbreviation, station and data
            // records are written once. A null volume or abbreviation control fails here and
            // leaves as a wrapped SeedWriterException.
            writeControlHeader(getVolumeIndexControl(), seedOutputStream);
            writeControlHeader(getAbbreviationControl(), seedOutputStream);
            writeControlHeaders(getStationControls(), seedOutputStream);
            writeControlHeaders(getTimeSpanControls(), seedOutputStream);
            writeControlHeaders(getDataRecords(), seedOutputStream);
            updateStationHeader();
            updateTimeSpanIndex();
            updateTimeSeriesIndex();
            updateControlHeader(getVolumeIndexControl(), seedOutputStream);
            updateControlHeaders(getTimeSpanControls(), seedOutputStream);
        }
        catch (UnhandledDDLException e) {
            throw new SeedWriterException("Had problems encoding the data.", e);
        }
        catch (SeedWriterException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SeedWriterException("Failed with exception.", e);
        }
    }

    /**
     * Write the collection of head blocks
     *
     * @param fileName  The path of the file to write too
     */
    public void writeDatalessSeed(String fileName) {
        writeDatalessSeed(new File(fileName));
    }

    /**
     * Write the collection of head blocks
     *
     * @param writeFile  The file to write too
     */
    public void writeDatalessSeed(File writeFile) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(writeFile)) {
            SeedVolumeOutputStream seedOutputStream = new SeedVolumeOutputStream(fileOutputStream);

            // Same order as writeSeed but without time span headers and data records; only the
            // station header index is rebuilt, and only the volume header is rewritten.
            writeControlHeader(getVolumeIndexControl(), seedOutputStream);
            writeControlHeader(getAbbreviationControl(), seedOutputStream);
            writeControlHeaders(getStationControls(), seedOutputStream);
            updateStationHeader();
            updateControlHeader(getVolumeIndexControl(), seedOutputStream);
        }
        catch (UnhandledDDLException e) {
            throw new SeedWriterException("Had problems encoding the data.", e);
        }
        catch (SeedWriterException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SeedWriterException("Failed with exception.", e);
        }
    }

    /**
     * Write the data records alone, as miniSEED
     *
     * @param fileName  The path of the file to write too
     */
    public void writeMiniSeed(String fileName) {
        writeMiniSeed(new File(fileName));
    }

    /**
     * Write the data records alone, as miniSEED
     *
     * @param writeFile  The file to write too
     */
    public void writeMiniSeed(File writeFile) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(writeFile)) {
            SeedVolumeOutputStream seedOutputStream = new SeedVolumeOutputStream(fileOutputStream);

            // Writes only the data records, in list order, with no volume, abbreviation, station
            // or time span headers.
            writeControlHeaders(getDataRecords(), seedOutputStream);
        }
        catch (UnhandledDDLException e) {
            throw new SeedWriterException("Had problems encoding the data.", e);
        }
        catch (SeedWriterException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SeedWriterException("Failed with exception.", e);
        }
    }


    /**
     * Return whether the file is a valid seed file or not.
     *
     * @param fileName  The path of the file to test
     */
    public boolean validSeedFile(String fileName) throws FileNotFoundException {
        return validSeedFile(new File(fileName));
    }

    /**
     * Return whether the file is a valid seed file or not.
     *
     * @param readFile  The file to test
     */
    public boolean validSeedFile(File readFile) throws FileNotFoundException {
        // A file counts as valid when peekLogicalRecordLengthAndVersion accepts its first record;
        // only the first PEEK_SIZE bytes are examined. That call also sets the record length,
        // version and data-only flag on this manager. A missing file is rethrown, and any other
        // failure gives false.
        InputStream input = null;

        try {
            input = new BufferedInputStream(new FileInputStream(readFile));

            peekLogicalRecordLengthAndVersion(input);
        }
        catch (FileNotFoundException fnfe) {
            throw fnfe;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException e) {
                // Eat it ...
            }
        }

        return true;
    }

    /**
     * Read in the collection of head blocks
     *
     * @param fileName  The path of the file to read in
     */
    public void readSeed(String fileName) throws FileNotFoundException {
        readSeed(new File(fileName));
    }


    /**
     * Turn on or off reading and decoding of data when reading a seed file.
     * When data records are not decoded, timespans and data blockettes are
     * still read.
     *
     * @param doReadDataForFullSeed a <code>boolean</code>
     */
    public void setDoReadData(boolean doReadDataForFullSeed) {
        // Has no effect on data-only volumes, where isDoReadData is always true.
        m_doReadDataForFullSeed = doReadDataForFullSeed;
    }

    /**
     * Read in the collection of head blocks
     *
     * @param readFile  The file to read in
     */
    public void readSeed(File readFile) throws FileNotFoundException {
        // The FileInputStream opened here is closed by the private readSeed in its finally block.
        readSeed(new FileInputStream(readFile), readFile);
    }

    /**
     * Read in the collection of head blocks
     *
     * @param readFile  The file to read in
     * @param progressNotifier post read update the ProgressNotifier
     */
    public void readSeed(File readFile, ProgressNotifier progressNotifier) throws FileNotFoundException {
        readSeed(new FileInputStream(readFile), readFile, progressNotifier);
    }

    /**
     * This reads a SEED file and returns when the end of the file is hit.
     *
     * @param fileInputStream  The <code>FileInputStream</code> to read in
     * @param fileName  The path of the file to read in
     */
    public void readSeed(FileInputStream fileInputStream, String fileName) {
        readSeed(fileInputStream, new File(fileName), null);
    }

    /**
     * This reads a SEED file and returns when the end of the file is hit.
     *
     * @param fileInputStream  The <code>FileInputStream</code> to read in
     * @param file  The <code>File</code> from which <code>fileInputStream</code>
     * is derived.
     */
    public void readSeed(FileInputStream fileInputStream, File file) {
        readSeed(fileInputStream, file, null);
    }

    /**
     * This reads a SEED file and returns when the end of the file is hit.
     *
     * @param fileInputStream  The <code>FileInputStream</code> to read in
     * @param file  The <code>File</code> from which <code>fileInputStream</code>
     * is derived.
     * @param progressNotifier post read update the ProgressNotifier
     */
    public void readSeed(FileInputStream fileInputStream, File file, ProgressNotifier progressNotifier) {
        // Wrapped because the peek methods need mark and reset, which a plain FileInputStream does
        // not support.
        InputStream input = new BufferedInputStream(fileInputStream);

        readSeed(input, file, progressNotifier);
    }

    /**
     * This reads a SEED file and returns when the end of the file is hit.
     *
     * @param input  The <code>InputStream</code> to read in
     */
    public void readSeed(InputStream input) {
        // Rejected up front because both peek methods rely on mark and reset; with no file passed
        // on, the progress message names an unknown file.
        if (!input.markSupported()) {
            throw new IllegalArgumentException("readSeed needs an input stream that supports mark.");
        }
        readSeed(input, null, null);
    }

    /**
     * This reads a SEED file and returns when the end of the file is hit.
     *
     * @param input  The <code>InputStream</code> to read in
     */
    private void readSeed(InputStream input, File file, ProgressNotifier progressNotifier) {
        // Peeks first because the record length and data-only flag it sets decide which reader
        // runs. The stream is closed in finally on every path, failures included. Decoding errors
        // and other exceptions are wrapped in SeedReaderException, while a SeedReaderException
        // passes through as it is.
        try {
            peekLogicalRecordLengthAndVersion(input);

            String message = "Reading seed file " + (file != null ? file.getAbsolutePath() : "unknown file") + "...";
            if (isDataOnlyVolume()) {
                readDataOnlySeedFile(progressNotifier, file, input, message);
            }
            else {
                readFullSeedFile(progressNotifier, input, message);
            }
        }
        catch (UnhandledDDLException e) {
            throw new SeedReaderException("Had problems decoding the data.", e);
        }
        catch (SeedReaderException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SeedReaderException("Failed with exception.", e);
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    // Nothing to do.
                }
            }
        }
    }

    /**
     * Reads fixed-length logical records until the end of the stream. A control header and the
     * continuation records after it are joined into one byte array before processRecord parses it.
     * Progress counts physical records, so a header spread over three records advances the count
     * by three. checkRecordLength guarantees at least one full record is available, which keeps
     * total at 1 or more for the percentage division.
     */
    private void readFullSeedFile(ProgressNotifier progressNotifier, InputStream input, String message) throws IOException {
        List<byte[]> records = new ArrayList<byte[]>();
        checkRecordLength(getLogicalRecordLength(), input.available());
        int total = input.available() / getLogicalRecordLength();
        int count = 0;

        // One buffer is reused for records that are processed straight away; a record held back
        // for joining gets a fresh array below, so the next read cannot overwrite it.
        byte[] emptyRecordBytes = new byte[getLogicalRecordLength()];
        byte[] recordBytes = emptyRecordBytes;

        while (true) {
            //TODO this relies on getting the full record length in each read.
            // This is true for all but the stream version readSeed(InputStream)
            int numberOfBytesRead = input.read(recordBytes);
            if (numberOfBytesRead == -1) {
                break;
            }

            // A short read, such as a truncated last record, stops reading with an exception;
            // records already processed remain in this manager.
            if (numberOfBytesRead != getLogicalRecordLength()) {
                throw new SeedReaderException("The last record in this volume is of length: " + numberOfBytesRead + " instead of the logical record length of: " + getLogicalRecordLength());
            }

            // Handle logical records for Dataless seed.
            if (isControlHeader(recordBytes) && peekNextRecordIsContinuation(input)) {
                records.add(recordBytes);
                recordBytes = new byte[getLogicalRecordLength()];
            }
            else {
                if (records.size() > 0) {
                    records.add(recordBytes);
                    recordBytes = joinLogicalRecords(records);
                    records.clear();
                }

                processRecord(recordBytes);
                recordBytes = emptyRecordBytes;
            }
            count++;
            updateProgress(progressNotifier, message, (100 * count) / total);
        }

    }

    /**
     * Reads miniSEED records whose size can change within the file. Each record's own size comes
     * from MiniSeed.getRecordSize. When it differs from the current size, the file is reopened at
     * the offset reached so far and the record is read again at the new size. The new size also
     * becomes the logical record length that DataRecordFactory compares against.
     */
    private void readDataOnlySeedFile(ProgressNotifier progressNotifier, File file, InputStream input, String message) throws IOException {
        int currentRecordSize = getLogicalRecordLength();

        int totalAvailableInInputStream = input.available();
        checkRecordLength(currentRecordSize, totalAvailableInInputStream);
        int total = totalAvailableInInputStream / currentRecordSize;
        int count = 0;


        byte[] recordBytes = new byte[currentRecordSize];
        int bytesRead = 0;
        int dataRecordSize = 0;
        try {
            while (true) {
                int numberOfBytesRead = input.read(recordBytes);
                if (numberOfBytesRead == -1) {
                    break;
                }
                try {
                    // If the size cannot be read, dataRecordSize keeps the previous record's
                    // value, 0 for the first record, so the length check below decides whether
                    // reading goes on.
                    dataRecordSize = MiniSeed.getRecordSize(recordBytes);

                    // Example: with a current size of 512, a record declaring 4096 after ten
                    // records gives bytesRead 5120, so the reopened stream skips 5120 bytes and
                    // reads a 4096-byte record from there.
                    if (dataRecordSize != currentRecordSize) {
                        checkRecordLength(dataRecordSize, totalAvailableInInputStream);
                        currentRecordSize = dataRecordSize;
                        setLogicalRecordLength(currentRecordSize);
                        recordBytes = new byte[currentRecordSize];
                        total = totalAvailableInInputStream / currentRecordSize;
                        input = resetStream(file, input, bytesRead);
                        numberOfBytesRead = input.read(recordBytes);
                        dataRecordSize = MiniSeed.getRecordSize(recordBytes);
                    }
                }
                catch(SeedReaderException e) {
                    ; //DO NOTHING
                }

                if (numberOfBytesRead != dataRecordSize) {
                    throw new SeedReaderException("Problem reading file, expected : " + dataRecordSize + " but read: " + numberOfBytesRead + ".  Total Bytes read: " + (bytesRead));
                }
                processRecord(recordBytes);

                bytesRead += currentRecordSize;
                // Progress is taken before count is incremented, so the first record reports 0
                // percent.
                updateProgress(progressNotifier, message, (100 * count) / total);
                count++;
            }
        }
        finally {
            // resetStream may have reopened the file, and the caller closes only the stream it opened.
            input.close();
        }
    }

    /**
     * Rejects a length that is zero or negative, or larger than the bytes available, which also
     * keeps record counts derived from it at 1 or more. Example: length 4096 with 1000 bytes
     * available throws.
     */
    private static void checkRecordLength(int recordLength, int available) {
        if (recordLength <= 0 || recordLength > available) {
            throw new SeedReaderException("Invalid record length: " + recordLength + " for " + available + " available bytes");
        }
    }

    /**
     * Turns a header's power-of-two exponent into a byte count, accepting 7 through 30: 7 gives
     * 128 and 12 gives 4096. 31 is refused because 1 << 31 is negative in an int.
     */
    private static int recordLengthFromExponent(int exponent) {
        if (exponent < MIN_RECORD_LENGTH_EXPONENT || exponent > MAX_RECORD_LENGTH_EXPONENT) {
            throw new SeedReaderException("Invalid record length exponent: " + exponent);
        }
        return 1 << exponent;
    }

    /**
     * Closes the old stream and opens a new one on the same file, skipping bytesRead bytes so
     * reading resumes at the start of the current record. The new stream is buffered again, so
     * mark and reset still work.
     */
    private InputStream resetStream(File file, InputStream inputStream, int bytesRead) throws IOException, FileNotFoundException {
        inputStream.close();
        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStream.skip(bytesRead);
        return new BufferedInputStream(fileInputStream);
    }

    /**
     * Tests the record type character at byte 6 for a volume, abbreviation, station or time span
     * header.
     */
    private boolean isControlHeader(byte[] header) {
        char type = (char) header[6];
        return type == 'V' || type == 'A' || type == 'S' || type == 'T';
    }

    /**
     * Dispatches on the type character at byte 6, and skips a blank type. Station records need the
     * volume header processed first, because checkStationControlInVolumeHeader looks them up in
     * m_stationLookup, which setVolumeIndexControl fills. An unknown type throws unless every byte
     * of the record is zero.
     */
    private void processRecord(byte[] record) {
        SeedInputStream stream = new SeedInputStream(record);

        char type = (char) record[6];
        switch (type) {
            case ' ':
                return;
            case 'V': // Volume Identity
                setVolumeIndexControl(new VolumeIndexControl(stream, getVersion()));
                return;
            case 'S': // Station Identity
                // addToStationControls may merge a record that has no station identifier into the
                // previous station; the control it returns, new or merged, is the one checked.
                checkStationControlInVolumeHeader(addToStationControls(new StationControl(stream, getVersion(), isDoReadData())));
                return;
            case 'T': // Time Span
                addToTimeSpanControls(new TimeSpanControl(stream, getVersion()));
                return;
            case 'A': // Abbreviation Dictionary
                updateAbbreviationControl(new AbbreviationDictionaryControl(stream, getVersion()));
                return;
            case 'M':
            case 'R':
            case 'Q':
            case 'D':
                // Parsing reads byte order from the station controls and formats from the
                // abbreviation dictionary, so data records depend on the headers read before them.
                m_dataRecordFactory.create(stream, record, getVersion(), getDataRecords(), isDoReadData(), isDecodeToInt());
                return;
            default:
                if (!isEmptyRecord(record)) {
                    throw new SeedReaderException("Unknown record type:" + type);
                }
        }
    }

    /**
     * Returns true for a record made only of zero bytes, and also for an empty array.
     */
    private boolean isEmptyRecord(byte[] record) {
        for (byte recordVal : record) {
            if (recordVal != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the first record whole and drops the first 8 bytes of each later one, so the result
     * has n times (length minus 8) plus 8 bytes. Example with three 4096-byte records: 4096 + 4088
     * + 4088 = 12272, which is 3 * 4088 + 8.
     */
    private byte[] joinLogicalRecords(List<byte[]> records) {
        byte[] fullRecord = new byte[(records.size() * (getLogicalRecordLength() - 8)) + 8];

        int destOffset = 0;
        int srcOffset = 0;
        int size = getLogicalRecordLength();
        for (byte[] record : records) {
            System.arraycopy(record, srcOffset, fullRecord, destOffset, size);
            destOffset += size;
            srcOffset = 8;
            size = getLogicalRecordLength() - 8;
        }

        return fullRecord;
    }

    /**
     * Looks ahead without consuming anything: it marks the stream, reads up to PEEK_SIZE bytes
     * into m_peek, resets, and tests for '*' at byte 7. MARK_LIMIT exceeds PEEK_SIZE, so the reset
     * stays valid.
     */
    private boolean peekNextRecordIsContinuation(InputStream input) {
        try {
            input.mark(MARK_LIMIT);
            int bytesRead = input.read(m_peek, 0, PEEK_SIZE);
            input.reset();
            if (m_peek[7] == ('*') && bytesRead >= 7) {
                return true;
            }
            return false;
        }
        catch (IOException e) {
            throw new SeedReaderException("Unable to read file.", e);
        }
    }

    /**
     * Looks up the <code>SeedEventId</code> that was created for an
     * <code>Event</code> when its time span control was created by this
     * <code>SeedManager</code>.
     *
     * @param event Event to lookup.
     * @return the matching seed event id.  If none match, it will return null.
     */
    public SeedEventId findSeedEventId(Event event) {
        // Finds only events passed through createTimeSpanControlFromEvent on this manager; the
        // lookup uses the Event's equals and hashCode.
        return m_seedEventIdMap.get(event);
    }

    /**
     * This method finds the full <code>SeedEventId</code> in this
     * <code>SeedManager</code> whose time span has the same basic information
     * as the one of <code>seedEventId</code>.
     */
    public SeedEventId getFullSeedEventId(SeedEventId seedEventId) {
        return getFullSeedEventId(seedEventId.getTimeSpanControl());
    }

    /**
     * Scans every seed event id with no time limits and returns the first whose time span has the
     * same basic information, or null when none does.
     */
    public SeedEventId getFullSeedEventId(TimeSpanControl aControl) {
        SeedEventList ids = getSeedEventList(0, 0);
        for (SeedEventId id : ids) {
            if (aControl.sameBasicInfo(id.getTimeSpanControl())) {
                return id;
            }
        }
        return null;
    }

    /**
     * Building the comparison control runs createTimeSpanControlFromEvent in full. The event's
     * traces are encoded, their data records are appended to this manager, and the event goes into
     * m_seedEventIdMap, though the control is not added to the time span list.
     */
    public SeedEventId getSeedEventIdFromEvent(Event event) {
        return getFullSeedEventId(createTimeSpanControlFromEvent(event));
    }

    /**
     * A data-only volume holds one event, built by getEvents, so at most one id is returned. Its
     * span runs from the event's earliest to its latest time, carries the trace count, and passes
     * the same limit test as getSeedEventList.
     */
    private SeedEventList getSeedEventListForDataOnlyRecord(double startTime, double endTime) {
        SeedEventList seedEventIds = new SeedEventList();

        List<Event> events = getEvents();
        if (events.isEmpty()) {
            return seedEventIds;
        }

        Event event = events.get(0);
        double end = event.getMaxTime();
        double start = event.getMinTime();
        TimeSpanControl aTimeSpanControl = new TimeSpanControl(start, end, event.getTraceList().getTraceCount());
        if ((startTime == 0 || start >= startTime) &&
                (endTime == 0 || end <= endTime)){
            seedEventIds.add(new SeedEventId(aTimeSpanControl));
        }
        return seedEventIds;
    }

    /**
     * This method gets the <code>SeedEventIds</code> in this <code>SeedManager</code>.
     * A <code>SeedEventId</code> is created for each time span in the volume
     * whose times are within the given limits (0 for no limit).
     *
     * @param startTime - event with start time great than this time will be return
     * @param endTime - event with end time less than this time will be return
     * @return a collection of <code>SeedEventId</code>s
     */
    public SeedEventList getSeedEventList(double startTime, double endTime) {
        // A time span is kept when it begins at or after startTime and ends at or before endTime;
        // 0 turns either limit off. Example: limits 100 and 200 keep a span from 120 to 180 but
        // drop one from 90 to 150. The list is empty when there is no volume header or the volume
        // is dataless.
        SeedEventList seedEvents = new SeedEventList();

        if (isDataOnlyVolume()) {
            return getSeedEventListForDataOnlyRecord(startTime, endTime);
        }
        if (getVolumeIndexControl() == null) { // No control
            return seedEvents;
        }
        if (isDatalessSeedFile()) { // Dataless seed
            return seedEvents;
        }

        TimeSpanIndex12 timeSpanIndex = getTimeSpanIndex();

        for (TimeSpan timeSpan : timeSpanIndex.getSpans()) {
            TimeSpanControl timeSpanControl = getTimeSpanControlFromTimeSpanSequenceNumber(timeSpan.getSequenceNumber());
            // The control found by sequence number is given the index entry to check against
            // before its times are used.
            timeSpanControl.checkifRightTimeSpan(timeSpan);
            double end = timeSpanControl.getEndTime();
            double start = timeSpanControl.getBeginTime();
            if ((startTime == 0 || start >= startTime) &&
                    (endTime == 0 || end <= endTime)){
                seedEvents.add(new SeedEventId(timeSpanControl));
            }
        }

        return seedEvents;
    }

    /**
     * Get a <code>List</code> of <code>Event</code>s for this volumn.
     *
     * @return a <code>List</code> of <code>Event</code>s
     * @see SeedManager#createEvent
     */
    public List<Event> getEvents() {
        return getEvents(null);
    }

    /**
     * Get a <code>List</code> of <code>Event</code>s for this volumn.
     *
     * @param progressNotifier post read update the ProgressNotifier
     * @return a <code>List</code> of <code>Event</code>s
     * @see SeedManager#createEvent
     */
    public List<Event> getEvents(ProgressNotifier progressNotifier) {
        // Full volumes build a new Event for each time span, in index order, on every call, so
        // traces are rebuilt each time. Data-only volumes build one event on the first call and
        // return the cached list afterwards. Without a volume header the list is empty. Exceptions
        // other than SeedReaderException are printed and wrapped.
        List<Event> events = new ArrayList<Event>();

        try {
            if (isDataOnlyVolume()) {
                if (m_events == null) {
                    events.add(createDataOnlyEvent(progressNotifier));
                    m_events = events;
                }
                return m_events;
            }
            if (getVolumeIndexControl() == null) { // No control
                return events;
            }
            TimeSpanIndex12 timeSpanIndex = getTimeSpanIndex();
            for (TimeSpan aTimeSpan : timeSpanIndex.getSpans()) {
                TimeSpanControl control = getTimeSpanControlFromTimeSpanSequenceNumber(aTimeSpan.getSequenceNumber());
                events.add(createEvent(control));
            }
            return events;
        }

        catch (SeedReaderException e) {
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SeedReaderException("Failed with exception", e);
        }
    }

    /**
     * Add a <code>List</code> of <code>Event</code> to this <code>SeedManager</code>.
     * Time span, station and volume control headers are created, and the
     * traces of the events are encoded and added as data records.
     *
     * @param events a <code>List</code> of <code>Event</code>s
     * @see SeedManager#addToDataRecords(List)
     */
    public void createSeedFromEvents(List<Event> events) {
        // The begin time starts at Double.MAX_VALUE and the end at 0, so the loop finds the
        // earliest start and latest end; with no events, the begin falls back to 0, giving 0 to 0.
        // The dictionary is created first because station controls are updated against
        // getAbbreviationControl, which would otherwise still be null.
        double beginTime = Double.MAX_VALUE;
        double endTime = 0.0;
        getOrCreateAbbreviationDictionaryControl();

        for (Event event : events) {

            addToTimeSpanControls(createTimeSpanControlFromEvent(event));
            createStationControlsFromEvent(event);

            if (event.getMinTime() < beginTime) {
                beginTime = event.getMinTime();
            }
            if (event.getMaxTime() > endTime) {
                endTime = event.getMaxTime();
            }
        }
        // The volume control has to be set before updateStationHeader and updateTimeSpanIndex,
        // which write into its index blockettes.
        setVolumeIndexControl(createVolumeIndexControl(beginTime == Double.MAX_VALUE ? 0 : beginTime, endTime));
        updateStationHeader();
        updateTimeSpanIndex();
    }

    /**
     * Like createSeedFromEvents but with no time span controls or data records: it builds only the
     * stations seen in traces and picks, plus a volume header without a time span index.
     */
    public void createDatalessSeedFromEvents(List<Event> events) {
        double beginTime = Double.MAX_VALUE;
        double endTime = 0.0;
        getOrCreateAbbreviationDictionaryControl();

        for (Event event : events) {

            createStationControlsFromEvent(event);

            if (event.getMinTime() < beginTime) {
                beginTime = event.getMinTime();
            }
            if (event.getMaxTime() > endTime) {
                endTime = event.getMaxTime();
            }
        }
        createVolumeIndexControlAndUpdateStationHeadersForDatalessSeed(beginTime, endTime);
    }

    private void createVolumeIndexControlAndUpdateStationHeadersForDatalessSeed(double beginTime, double endTime) {
        setVolumeIndexControl(createVolumeIndexControlForDatalessSeed(beginTime == Double.MAX_VALUE ? 0 : beginTime, endTime));
        updateStationHeader();
    }

    /**
     * The volume times cover the earliest response start to the latest response end; with no
     * responses they are 0 to 0.
     */
    public void createDatalessSeedFromResponses(List<ChannelResponse> channelResponses) {
        double beginTime = Double.MAX_VALUE;
        double endTime = 0.0;
        getOrCreateAbbreviationDictionaryControl();

        for (ChannelResponse channelResponse : channelResponses) {
            createStationControlsFromChannelResponse(channelResponse);

            if (channelResponse.getStartTime() < beginTime) {
                beginTime = channelResponse.getStartTime();
            }
            if (channelResponse.getEndTime() > endTime) {
                endTime = channelResponse.getEndTime();
            }
        }
        createVolumeIndexControlAndUpdateStationHeadersForDatalessSeed(beginTime, endTime);
    }

    /**
     * Holds one data format dictionary built from STEIM_KEYS and named Steim, an empty cited
     * source, an empty generic abbreviation, and three unit abbreviations that are added whether
     * or not anything uses them.
     */
    public AbbreviationDictionaryControl createAbbreviationDictionaryControl() {
        AbbreviationDictionaryControl control = new AbbreviationDictionaryControl();
        control.addBlockette(new DataFormatDictionary30(50, 1, STEIM_KEYS.size(), STEIM_KEYS, "Steim"));
        control.addBlockette(new CitedSource32());
        control.addBlockette(new GenericAbbreviation33());
        // Some Units just to be nice and neat
        control.addOrFindUnitAbbreviation("V", "Volts");
        control.addOrFindUnitAbbreviation("COUNTS", "Digital Counts");
        control.addOrFindUnitAbbreviation("M/S", "Velocity in Meters Per Second");
        return control;
    }

    public VolumeIndexControl createVolumeIndexControl(double beginTime, double endTime) {
        // Same as the dataless volume control plus a time span index
        VolumeIndexControl control = createVolumeIndexControlForDatalessSeed(beginTime, endTime);
        control.addBlockette(new TimeSpanIndex12());
        return control;
    }

    /**
     * Builds a volume identifier with an empty label and an empty station header index, which
     * updateStationHeader fills later.
     */
    public VolumeIndexControl createVolumeIndexControlForDatalessSeed(double beginTime, double endTime) {
        VolumeIndexControl control = new VolumeIndexControl();
        control.addBlockette(new VolumeIdentifier10(beginTime, endTime, ""));
        control.addBlockette(new StationHeaderIndex11());
        return control;
    }

    /**
     * Rebuilds the station index from scratch in station control order; a volume control must be
     * set, since getStationHeaderIndex dereferences it.
     */
    public void updateStationHeader() {
        StationHeaderIndex11 index = getStationHeaderIndex();
        index.clearStations();
        for (StationControl control : getStationControls()) {
            index.addStation(new StationSequenceNumber(control));
        }
    }

    /**
     * Rebuilds the time span index in time span control order; it needs a volume control that
     * holds a time span index, as createVolumeIndexControl makes.
     */
    public void updateTimeSpanIndex() {
        TimeSpanIndex12 index = getTimeSpanIndex();
        index.clearSpans();
        for (TimeSpanControl control : getTimeSpanControls()) {
            index.addSpan(new TimeSpan(control));
        }
    }

    /**
     * Called by writeSeed after the data records are written; it asks each time series index of
     * every time span to recreate its data sequences.
     */
    public void updateTimeSeriesIndex() {
        for (TimeSpanControl control : getTimeSpanControls()) {
            for (TimeSeriesIndex74 index : control.getTimeSeries()) { // TimeSeriesIndex
                index.createDataSequences();
            }
        }
    }

    /**
     * Finds or creates the station control for the response's channel, updates it against the
     * abbreviation dictionary, and lists it only if it is new.
     */
    public void createStationControlsFromChannelResponse(ChannelResponse response) {
        StationControl control = getOrCreateStationControlFromChannelInfo(response.getChannel());
        control.updateFromChannelResponse(response, getAbbreviationControl());
        addToStationControlsIfNotThere(control);
    }

    /**
     * Every trace channel and every pick channel of every solution gets a station control.
     * Channels of one station and network share a control, and addToStationControlsIfNotThere
     * keeps a shared control from being listed twice.
     */
    public void createStationControlsFromEvent(Event event) {
        for (int i = 0; i < event.getTraceList().getTraceCount(); i++) {
            Trace aTrace = event.getTraceList().getTrace(i);
            StationControl control = getOrCreateStationControlFromChannelInfo(aTrace.getChannelInfo());

            control.updateFromTrace(aTrace, getAbbreviationControl());
            addToStationControlsIfNotThere(control);
        }
        for (int i = 0; i < event.getSolutionList().getSolutionCount(); i++) {
            PickList aPickList = event.getSolutionList().getSolution(i).getPickList();
            for (int j = 0; j < aPickList.getPickCount(); j++) {
                Pick aPick = aPickList.getPick(j);
                StationControl control = getOrCreateStationControlFromChannelInfo(aPick.getChannelInfo());
                control.updateFromPick(aPick);
                addToStationControlsIfNotThere(control);
            }
        }
    }

    /**
     * Matches on station and network only, so all channels of one station share a control. A new
     * control holds a station identifier built from the channel but is not added to the station
     * list; the caller has to add it.
     */
    public StationControl getOrCreateStationControlFromChannelInfo(ChannelInfo aChannelInfo) {
        ComponentId aComponentId = SeedFactory.createComponentId(aChannelInfo);
        for (StationControl control : getStationControls()) {
            if (aComponentId.sameStationAndNetwork(control.getStationPath())) {
                return control;
            }
        }
        StationControl control = new StationControl();
        control.addBlockette(new StationIdentifier50(aChannelInfo));
        return control;
    }

    /**
     * The preferred solution goes in first and the others after, so the control's first hypocenter
     * is the preferred one, which createEventDescriptor later reads. Encoding the traces here
     * appends data records to this manager, and the event is recorded in m_seedEventIdMap.
     */
    public TimeSpanControl createTimeSpanControlFromEvent(Event event) {
        TimeSpanControl control = new TimeSpanControl();
        control.addBlockette(new TimeSpanIdentifier70(event));

        SolutionList solutions = event.getSolutionList();
        createHypocentersAndEventPhasesFromSolution(solutions.getPrefSolution(), control);

        for (int i = 0; i < solutions.getSolutionCount(); i++) {
            Solution solution = solutions.getSolution(i);
            if (!solutions.isPrefSolution(solution)) {
                createHypocentersAndEventPhasesFromSolution(solution, control);
            }
        }

        createTimeSeriesIndexFromTraceList(control, event.getTraceList());
        m_seedEventIdMap.put(event, new SeedEventId(control));
        return control;
    }

    /**
     * Each hypocenter blockette is followed directly by its picks as event phase blockettes;
     * createSolutions depends on this order to read them back.
     */
    private void createHypocentersAndEventPhasesFromSolution(Solution solution, TimeSpanControl control) {
        control.addBlockette(new Hypocenter71(solution, getOrCreateAbbreviationDictionaryControl()));
        createEventPhasesFromPickList(control, solution.getPickList());
    }

    private void createTimeSeriesIndexFromTraceList(TimeSpanControl control, TraceList aTraceList) {
        for (int i = 0; i < aTraceList.getTraceCount(); i++) {
            Trace aTrace = aTraceList.getTrace(i);
            ComponentId aComponentId = SeedFactory.createComponentId(aTrace.getChannelInfo());
            // Each segment is encoded on its own into data records.
            SegmentList segmentList = aTrace.getSegmentList();
            for (int j = 0; j < segmentList.getSegmentCount(); j++) {
                Segment segment = segmentList.getSegment(j);
                EncodeSteim encoder = SeedFactory.createEncodeSteim(segment);
                encoder.encode();

                List<DataRecord> encoderDataRecords = encoder.getDataRecords();

                // Record start times advance by sample count divided by sample rate. Example: a
                // segment starting at 1000.0 s at 100 samples per second, with records of 400 and
                // 350 samples, gives starts of 1000.0 and 1004.0.
                double startTime = segment.getStartTime();
                for (DataRecord aDataRecord : encoderDataRecords) {
                    aDataRecord.setComponentId(aComponentId);
                    aDataRecord.setRecordStartTime(startTime);
                    startTime += aDataRecord.getNumberSamples() / segment.getSampleRate();
                }

                addToDataRecords(encoderDataRecords);
                // One time series index blockette per segment, built from that segment's records
                // only.
                TimeSeriesIndex74 index = new TimeSeriesIndex74(encoderDataRecords, aComponentId);
                control.addBlockette(index);
            }
        }
    }

    private void createEventPhasesFromPickList(TimeSpanControl control, PickList aPickList) {
        for (int i = 0; i < aPickList.getPickCount(); i++) {
            control.addBlockette(new EventPhases72(aPickList.getPick(i)));
        }
    }

    public void writeControlHeader(ControlHeader aControlHeader, SeedVolumeOutputStream stream) {
        aControlHeader.write(stream);
    }

    public void updateControlHeader(ControlHeader aControlHeader, SeedVolumeOutputStream stream) {
        aControlHeader.update(stream);
    }

    /**
     * Writes in list order; used for the station, time span and data record lists alike.
     */
    public void writeControlHeaders(List<? extends ControlHeader> controlHeaders, SeedVolumeOutputStream stream) {
        for (ControlHeader aControlHeader : controlHeaders) {
            writeControlHeader(aControlHeader, stream);
        }
    }

    public void updateControlHeaders(List<? extends ControlHeader> controlHeaders, SeedVolumeOutputStream stream) {
        for (ControlHeader aControlHeader : controlHeaders) {
            updateControlHeader(aControlHeader, stream);
        }
    }

    /**
     * Reads the first record without consuming it. The type character at byte 6 of the upper-cased
     * 8-character header decides the path: data types go to the data-only path, 'V' to the volume
     * path, and anything else throws. Both paths set the record length and version.
     */
    private void peekLogicalRecordLengthAndVersion(InputStream input) {
        try {
            input.mark(MARK_LIMIT);
            // Cleared first, so that a short or empty file is not judged on a previous header.
            Arrays.fill(m_peek, (byte) 0);
            input.read(m_peek, 0, PEEK_SIZE);
            input.reset();
        }
        catch (IOException e) {
            throw new SeedReaderException("Could not read volume or data header.", e);
        }

        SeedInputStream stream = new SeedInputStream(m_peek);

        // readString moves the stream past these 8 characters, so readVolumneHeader starts at the
        // first blockette.
        String recordHeader = stream.readString(8).toUpperCase();
        switch (recordHeader.charAt(6)) {
            case 'M':
            case 'R':
            case 'Q':
            case 'D':
                readDataVolumeHeader(m_peek);
                break;
            case 'V':
                readVolumneHeader(stream);
                break;
            default:
                throw new SeedReaderException("No volume or data header found");
        }
    }

    /**
     * Reads the first blockette's 3-digit type, skips 4 characters, then reads the version as a
     * 4-character number and the record length exponent as a 2-digit number. Example: an exponent
     * field of 12 gives 4096-byte logical records.
     */
    private void readVolumneHeader(SeedInputStream stream) {
        int blocketteType = stream.readInteger(3);
        if (blocketteType == 5 || blocketteType == 8 || blocketteType == 10) {
            stream.skip(4);
            setVersion(stream.readDouble(4));
            int recordLengthExponent = stream.readInteger(2);
            setLogicalRecordLength(recordLengthFromExponent(recordLengthExponent));
        }
        else {
            throw new SeedReaderException("Volume header first blockette must be 5, 8 or 10");
        }
    }

    /**
     * Finds blockette 1000 by following the chain of blockette offsets, each blockette starting
     * with a 2-byte type and a 2-byte offset to the next. The byte order is decided from the first
     * offset: read big-endian, a value past the end of the buffer means the record is
     * little-endian. Example: a little-endian 48, stored as bytes 0x30 0x00, reads big-endian as
     * 12288, which exceeds 512, so it is read again as 48.
     */
    private void readDataVolumeHeader(byte[] bytes) {
        //look for 1000 Data only SEED Blockette.  The offset of the first blockette is stored at byte 46.
        EndianReader reader = new BigEndianReader(bytes);
        reader.setOffset(46);
        setDataOnlyIsBigEndian(true);
        int offsetOfBlockette = reader.readShort();

        if (offsetOfBlockette == 0) {
            throw new SeedReaderException("No data blockettes, this is an invalid SEED file");
        }
        else if (offsetOfBlockette > bytes.length) {
            reader = new LittleEndianReader(bytes);
            reader.setOffset(46);
            offsetOfBlockette = reader.readShort();
            setDataOnlyIsBigEndian(false);
        }

        reader.setOffset(offsetOfBlockette);
        boolean found = false;
        while (true) {
            int blocketteType = reader.readShort();
            if (blocketteType == 1000) {
                found = true;
                break;
            }
            else {
                int nextBlocketteOffset = reader.readShort();
                // A next offset of 0 ends the chain, and the search then fails below.
                if (nextBlocketteOffset == 0) {
                    break;
                }
                reader.setOffset(nextBlocketteOffset);
            }
        }

        if (!found) {
            throw new SeedReaderException("First volume is a data volume and it isn't a 1000 (Data only SEED blockette) this is an invalid SEED file");
        }

        // After the type is read, the position is 2 bytes into the blockette; skipping 4 more
        // reaches the byte read as the record length exponent.
        reader.setOffset(reader.getOffset() + 4);
        setLogicalRecordLength(recordLengthFromExponent(reader.readByte()));
        // Data-only volumes have no volume header to read a version from, so they get 2.4.
        setVersion(2.4);
        setDataOnlyVolume(true);
    }

    /**
     * Throws SeedReaderException when no station control matches the channel's station and
     * network.
     */
    public void populateChannelInfo(ChannelInfo channel) throws SeedReaderException {
        StationControl aStationControl = getStationControlFromChannelInfo(channel);
        aStationControl.populateChannelInfo(channel);
    }

    public List<ChannelResponseInfo> getChannelResponseList(ChannelInfo channel) {
        return getStationControlFromChannelInfo(channel).getChannelResponseList(channel);
    }

    public ChannelResponse getChannelResponse(ChannelInfo channel, double tOn, double tOff) {
        return getStationControlFromChannelInfo(channel).getChannelResponse(channel, tOn, tOff, getAbbreviationControl());
    }

    public boolean isDatalessSeedFile() {
        // The data-only test comes first because a data-only volume has no volume control and both
        // index getters dereference it; true only when the volume has a station index but no time
        // span index.
        if (!isDataOnlyVolume() && getTimeSpanIndex() == null && getStationHeaderIndex() != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds one trace per channel. Consecutive records of one channel add to the current segment
     * list; on a channel change, that list becomes the previous channel's trace unless it already
     * has one, and work goes on in the new channel's existing list or a fresh one. Example with
     * channels A A B A: A's trace gets three segments and B's one. It needs at least one data
     * record.
     */
    private Event createDataOnlyEvent(ProgressNotifier progressNotifier) {

        TraceList traces = new TraceList();
        ChannelInfo previousChannelInfo = SeedFactory.createChannelInfo(getDataRecords().get(0));
        ChannelInfo aChannelInfo = null;
        SegmentList segments = new SegmentList();
        String message = "Parsing data...";
        int count = 0;
        int total = getDataRecords().size();
        for (DataRecord aDataRecord : getDataRecords()) {
            aChannelInfo = SeedFactory.createChannelInfo(aDataRecord);
            if (aChannelInfo.equals(previousChannelInfo)) {
                segments.addSegment(SeedFactory.createSegment(aDataRecord));
            }
            else {
                Trace trace = traces.getTrace(previousChannelInfo);
                if (trace == null) {
                    traces.addTrace(new Trace(segments, previousChannelInfo, null));
                }
                trace = traces.getTrace(aChannelInfo);
                if (trace == null) {
                    segments = new SegmentList();
                }
                else {
                    segments = trace.getSegmentList();
                }

                previousChannelInfo = aChannelInfo;
                segments.addSegment(SeedFactory.createSegment(aDataRecord));
            }
            count++;
            updateProgress(progressNotifier, message, (100 * count) / total);
        }
        // Records are dropped once their samples are in segments; getEvents caches the resulting
        // event, so it is never rebuilt from the emptied list.
        getDataRecords().clear();
        Trace trace = traces.getTrace(aChannelInfo);
        if (trace == null) {
            traces.addTrace(new Trace(segments, aChannelInfo, null));
        }
        String message2 = "Preparing data...";
        for (int i = 0; i < traces.getTraceCount(); i++) {
            updateTraceMinMaxTimeAndSamples(traces.getTrace(i));
            // Progress counts from 1 here, so the last trace reports 100 percent.
            updateProgress(progressNotifier, message2, (100 *(i+1)) / traces.getTraceCount());
        }

        Event event = new Event();
        event.getTraceList().addTraces(traces);

        return event;
    }

    /**
     * This requires the <code>SeedManager</code> to already have
     * the <code>TraceList</code> and so for the most part only reading events
     * would require this method.
     *
     * @param timeSpanControl This can be extracted from a <code>SeedEventId</code>
     * @return <code>Event</code>
     */
    public Event createEvent(TimeSpanControl timeSpanControl) {
        return createEvent(timeSpanControl, null);
    }

    /**
     * This requires the <code>SeedManager</code> to already have
     * the <code>TraceList</code> and so for the most part only reading events
     * would require this method.
     *
     * @param timeSpanControl This can be extracted from a <code>SeedEventId</code>
     * @param progressNotifier post read update the ProgressNotifier
     * @return <code>Event</code>
     */
    public Event createEvent(TimeSpanControl timeSpanControl, ProgressNotifier progressNotifier) {
        // A data-only volume ignores the time span control and returns its single cached event, or
        // null when there is none.
        if (isDataOnlyVolume()) {
            List<Event> events = getEvents();
            if (events.isEmpty()) {
                return null;
            }
            return events.get(0);
        }
        else {
            TraceList traces = createTraces(timeSpanControl, progressNotifier);
            SolutionList solutions;
            EventDescriptor eventDescriptor;

            // When no event information is present, one blank solution is added, so the preferred
            // and reference solution lookups below work on a non-empty list.
            if (checkIfEvent(timeSpanControl)) {
                solutions = createSolutions(timeSpanControl);
                eventDescriptor = createEventDescriptor(timeSpanControl);
            }
            else {
                // Allow for continuous waves to be stored as an event
                // with no hypocenter or pick information
                eventDescriptor = new EventDescriptor();
                solutions = new SolutionList();
                solutions.addSolution(new Solution());
            }

            return new Event(eventDescriptor, solutions, solutions.getReferenceSolution(solutions.getPrefSolution()), traces);
        }
    }

    /**
     * Does this <code>TimeSpanControl</code> contain event information?
     */
    private boolean checkIfEvent(TimeSpanControl timeSpanControl) {
        // Counts as an event when the time span identifier is flagged as event data, or when at
        // least one hypocenter or phase blockette is present.
        TimeSpanIdentifier70 timeSpanIdentifier = timeSpanControl.getTimeSpan();
        List<Hypocenter71> hypocenters = timeSpanControl.getHypocenters();
        List<EventPhases72> phases = timeSpanControl.getPhases();
        return timeSpanIdentifier.isEventData() || hypocenters.size() != 0 || phases.size() != 0;
    }

    /**
     * Only the first hypocenter's cited source sets the event id; with no hypocenters the
     * descriptor stays blank.
     */
    private EventDescriptor createEventDescriptor(TimeSpanControl timeSpanControl) {
        EventDescriptor eventDescriptor = new EventDescriptor();

        List<Hypocenter71> hypocenters = timeSpanControl.getHypocenters();
        if (hypocenters.size() == 0) {
            return eventDescriptor;
        }

        Hypocenter71 hypocenter = hypocenters.get(0);
        CitedSource32 source = getAbbreviationControl().getCitedSource(hypocenter.getOriginSourceKey());
        eventDescriptor.setIdEvent(source.getIdEvent());
        return eventDescriptor;
    }

    /**
     * Makes one solution per hypocenter, in blockette order. A solution is marked located only
     * when its origin time is above 0, and it is named by the origin time text.
     */
    private SolutionList createSolutions(TimeSpanControl timeSpanControl) {
        SolutionList solutions = new SolutionList();

        List<Hypocenter71> hypocenters = timeSpanControl.getHypocenters();
        for (Hypocenter71 hypocenter : hypocenters) {
            Solution solution = new Solution();
            solution.setOrigin(hypocenter.createOrigin());
            solution.setMagnitudeList(hypocenter.createMagnitudes());
            if (solution.getOrigin().getTOrigin() > 0) {
                solution.setLocated(true);
            }
            solution.setName(solution.getOrigin().getTimeAsString());

            CitedSource32 source = getAbbreviationControl().getCitedSource(hypocenter.getOriginSourceKey());
            solution.getOrigin().setIdEvent(source.getIdEvent());
            solution.getOrigin().setIdOrigin(source.getIdOrigin());

            // Picks and arrivals are both read from the phase blockettes right after this
            // hypocenter, and the first pass consumes the iterator, so a fresh one is taken for
            // the second.
            Iterator<? extends Blockette> blockettes = timeSpanControl.getBlocketteListAfter(hypocenter);
            solution.setPickList(createPicks(blockettes));
            blockettes = timeSpanControl.getBlocketteListAfter(hypocenter);
            solution.setArrivalList(createArrivals(blockettes));

            solution.setRegionName(hypocenter.getRegionName());
            solution.setSeismicLocation(hypocenter.getSeismicLocation());
            solution.setSeismicRegion(hypocenter.getSeismicRegion());

            solutions.addSolution(solution);
        }

        return solutions;
    }

    /**
     * Reads event phase blockettes until the first blockette of another type, so only the run
     * directly after one hypocenter is taken. Component ids are completed from the station control
     * valid at the arrival time. The list is returned with its changed flag cleared.
     */
    private PickList createPicks(Iterator<? extends Blockette> blockettes) {
        PickList pickList = new PickList();
        if (blockettes == null) {
            return pickList;
        }

        while (blockettes.hasNext()) {
            Blockette blockette = blockettes.next();
            if (blockette.getType() != 72) {
                break;
            }
            EventPhases72 eventPhase = (EventPhases72) blockette;
            ComponentId componentId = getFullComponentId(eventPhase.getComponentId(), eventPhase.getArrivalTime(), 0);
            pickList.addPickDuplicatesAllowed(eventPhase.createPick(componentId));
        }
        pickList.clearChanged();
        return pickList;
    }

    /**
     * Same walk as createPicks, producing arrivals instead of picks.
     */
    private ArrivalList createArrivals(Iterator<? extends Blockette> blockettes) {
        ArrivalList arrivalList = new ArrivalList();
        if (blockettes == null) {
            return arrivalList;
        }

        while (blockettes.hasNext()) {
            Blockette blockette = blockettes.next();
            if (blockette.getType() != 72) {
                break;
            }
            EventPhases72 eventPhase = (EventPhases72) blockette;
            ComponentId componentId = getFullComponentId(eventPhase.getComponentId(), eventPhase.getArrivalTime(), 0);
            arrivalList.addArrival(eventPhase.createArrival(componentId));
        }
        arrivalList.clearChanged();
        return arrivalList;


    }

    /**
     * Rebuilds the sequence number cache first, so records are grouped as currently held. Each
     * time series index becomes segments for its sequence number range and a response for its time
     * range, and series of the same channel merge into one trace. Progress is taken before each
     * increment: with 4 series it reports 0, 25, 50 and 75.
     */
    private TraceList createTraces(TimeSpanControl timeSpanControl, ProgressNotifier progressNotifier) {
        buildDataRecordsCache();
        TraceList traces = new TraceList();

        List<TimeSeriesIndex74> timeSeries = timeSpanControl.getTimeSeries();
        int timeSeriesCount = timeSeries.size();
        int timeSeriesPosition = 0;
        for (TimeSeriesIndex74 timeSeriesIndex : timeSeries) {
            ComponentId componentId = getFullComponentId(timeSeriesIndex.getComponentId(), timeSeriesIndex.getStartDataSequence().getTime(), timeSeriesIndex.getEndDataSequence().getTime());
            ChannelInfo timeSeriesChannelInfo = SeedFactory.createChannelInfo(componentId);
            SegmentList segments = createSegments(timeSpanControl, timeSeriesChannelInfo, timeSeriesIndex.getStartDataSequence(), timeSeriesIndex.getEndDataSequence());
            ChannelResponse response = createChannelResponse(componentId, timeSeriesIndex.getStartDataSequence().getTime(), timeSeriesIndex.getEndDataSequence().getTime());

            updateTraces(traces, segments, timeSeriesChannelInfo, response);
            updateProgress(progressNotifier, CREATING_TRACES_PROGRESS_MESSAGE, (100 * (timeSeriesPosition++)) / timeSeriesCount);
        }

        traces.recalcMinMaxTime();
        return traces;
    }

    /**
     * A new trace gets the response and is set as the wave data of the response's filter group. A
     * later series for the same channel only adds its segments and keeps the first response. Times
     * and sample limits are recomputed in both cases.
     */
    private void updateTraces(TraceList traces, SegmentList segments, ChannelInfo timeSeriesChannelInfo, ChannelResponse response) {
        Trace trace = traces.getTrace(timeSeriesChannelInfo);
        if (trace == null) {
            trace = new Trace(segments, timeSeriesChannelInfo, response);
            response.getFilterGroup().setWaveDataInfo(trace);
            traces.addTrace(trace);
        }
        else {
            for (int i = 0; i < segments.getSegmentCount(); i++) {
                trace.getSegmentList().addSegment(segments.getSegment(i));
            }
        }
        updateTraceMinMaxTimeAndSamples(trace);
    }

    /**
     * Segments are merged before the recalculation so the limits reflect the merged list; the
     * trace's own times and sample limits are then copied from it.
     */
    private void updateTraceMinMaxTimeAndSamples(Trace trace) {
        trace.getSegmentList().mergeSegments();
        trace.getSegmentList().recalcMinMaxTime();
        trace.getSegmentList().recalcMinMaxSample();
        trace.setTimeEnd(trace.getSegmentList().getMaxTime());
        trace.setTimeStart(trace.getSegmentList().getMinTime());
        trace.setMaxSample(trace.getSegmentList().getMaxSample());
        trace.setMinSample(trace.getSegmentList().getMinSample());
    }

    /**
     * Throws SeedReaderException through the station lookup when no station matches.
     */
    private ChannelResponse createChannelResponse(ComponentId componentId, double timeOn, double timeOff) {
        StationControl control = getStationControlFromComponentId(componentId);
        return control.createChannelResponse(componentId, getAbbreviationControl(), timeOn, timeOff);
    }

    /**
     * Collects segments from every data record whose sequence number lies between start and end,
     * inclusive. Each record's channel must equal the series channel, with the network allowed to
     * differ as equalsWithNetworkInQuestion permits; otherwise reading stops with an exception
     * naming both channels. Sequence numbers with no records only log a warning.
     */
    private SegmentList createSegments(
            TimeSpanControl aTimeSpanControl,
            ChannelInfo timeSeriesChannelInfo,
            DataSequence start,
            DataSequence end) {
        SegmentList segments = new SegmentList();
        for (int i = start.getSequenceNumber(); i <= end.getSequenceNumber(); i++) {
            List<DataRecord> dataRecordsFromSequenceNumber = getDataRecordsFromSequenceNumber(i);
            for (DataRecord dataRecord : dataRecordsFromSequenceNumber) {
                if (!timeSeriesChannelInfo.equalsWithNetworkInQuestion(SeedFactory.createChannelInfo(dataRecord))) {
                    throw new SeedReaderException("In TimeSpan Control at sequence number: " + aTimeSpanControl.getSequenceNumber() +
                            ".  While creating traces a Time Series Index has channel information: " + timeSeriesChannelInfo +
                            " while the association data record (with sequence number: " + i +
                            ") has channel information " + SeedFactory.createChannelInfo(dataRecord));
                }
                segments.addSegment(SeedFactory.createSegment(dataRecord));
            }
        }
        segments.mergeSegments();
        return segments;
    }

    public void addToDataRecords(List<DataRecord> aList) {
        getDataRecords().addAll(aList);
    }

    public void addToDataRecords(DataRecord aDataRecord) {
        getDataRecords().add(aDataRecord);
    }

    /**
     * Compares by identity, not equals, so only the very same control object counts as already
     * present.
     */
    public void addToStationControlsIfNotThere(StationControl newControl) {
        for (StationControl presentControl : getStationControls()) {
            if (presentControl == newControl) {
                return;
            }
        }
        addToStationControls(newControl);
    }

    /**
     * Rejects a station record whose sequence number is not in the volume header's station index;
     * a found entry's station id is then checked against the control.
     */
    private StationControl checkStationControlInVolumeHeader(StationControl aStationControl) {
        StationSequenceNumber number = m_stationLookup.get(new Integer(aStationControl.getSequenceNumber()));
        if (number == null) {
            throw new SeedReaderException("Cannot find station with sequence number " + aStationControl.getSequenceNumber() + " in volume header.");
        }
        aStationControl.checkifRightStationIdentifier(number.getId());

        return aStationControl;
    }

    /**
     * A control with a station identifier starts a new station. One without it is a continuation:
     * its blockettes are appended to the last station control, which is returned instead. With an
     * empty list, the continuation case throws IndexOutOfBoundsException.
     */
    public StationControl addToStationControls(StationControl aStationControl) {
        if (aStationControl.getStationIdentifier() != null) {
            getStationControls().add(aStationControl);
            return aStationControl;
        }
        else {
            StationControl previous = (getStationControls().get(getStationControls().size() - 1));
            previous.addBlockettes(aStationControl.getBlocketteList());
            return previous;
        }
    }

    /**
     * Registers each time series index under its start sequence number times 100 plus sub-sequence
     * number; for example, sequence 12 with sub-sequence 3 gives 1203. An equal key replaces the
     * earlier index.
     */
    public void addToTimeSpanControls(TimeSpanControl aTimeSpanControl) {
        if (m_timeSeriesIndexLookup == null) {
            m_timeSeriesIndexLookup = new TreeMap<Integer, TimeSeriesIndex74>();
        }

        for (TimeSeriesIndex74 index : aTimeSpanControl.getTimeSeries()) {
            Integer key = new Integer(index.getStartDataSequence().getSequenceNumber() * 100 +
                    index.getStartDataSequence().getSubSequenceNumber());
            m_timeSeriesIndexLookup.put(key, index);
        }
        getTimeSpanControls().add(aTimeSpanControl);
    }

    /**
     * Finds the index with the largest start key at or below the record's key. Example: with
     * indexes at 1201 and 1501, record 14 with sub-sequence 0 (key 1400) maps to 1201. Returns
     * null when the record comes before every index. addToTimeSpanControls must have run at least
     * once, since it creates the map.
     */
    public TimeSeriesIndex74 findIndexForDataRecord(int sequenceNumber, int subSequenceNumber) {
        Integer key = new Integer(sequenceNumber * 100 + subSequenceNumber);
        Map.Entry<Integer, TimeSeriesIndex74> entry = m_timeSeriesIndexLookup.floorEntry(key);
        if (entry != null) {
            return entry.getValue();
        }
        return null;
    }

    public boolean isDataOnlyVolume() {
        return m_isDataOnlyVolume;
    }

    public void setDataOnlyVolume(boolean isDataOnlyVolume) {
        this.m_isDataOnlyVolume = isDataOnlyVolume;
    }

    public int getLogicalRecordLength() {
        return m_recordLength;
    }

    /**
     * DataRecordFactory also reads this to decide whether one physical record holds several
     * smaller data records.
     */
    public void setLogicalRecordLength(int length) {
        this.m_recordLength = length;
    }

    public double getVersion() {
        return m_version;
    }

    public void setVersion(double aDouble) {
        m_version = aDouble;
    }

    public VolumeIndexControl getVolumeIndexControl() {
        return m_volumeIndexControl;
    }

    /**
     * Besides storing the control, adds each station index entry to m_stationLookup keyed by
     * sequence number; an entry with the same number replaces the older one.
     */
    public void setVolumeIndexControl(VolumeIndexControl aVolumeIndexControl) {
        m_volumeIndexControl = aVolumeIndexControl;
        for (StationSequenceNumber number : m_volumeIndexControl.getStationHeaderIndex().getStations()) {
            m_stationLookup.put(new Integer(number.getSequenceNumber()), number);
        }
    }

    /**
     * Creates the default dictionary only when none exists, so a dictionary read from file is kept
     * and extended.
     */
    private AbbreviationDictionaryControl getOrCreateAbbreviationDictionaryControl() {
        if (getAbbreviationControl() == null) {
            setAbbreviationControl(createAbbreviationDictionaryControl());
        }
        return getAbbreviationControl();
    }

    /**
     * The first dictionary read is stored as it is, and blockettes of later abbreviation records
     * are appended to it, so one dictionary covers them all.
     */
    public void updateAbbreviationControl(AbbreviationDictionaryControl aAbbreviationDictionaryControl) {
        if (getAbbreviationControl() == null) {
            setAbbreviationControl(aAbbreviationDictionaryControl);
            return;
        }
        getAbbreviationControl().addBlockettes(aAbbreviationDictionaryControl.getBlocketteList());
    }

    public void setAbbreviationControl(AbbreviationDictionaryControl aAbbreviationDictionaryControl) {
        m_abbreviationControl = aAbbreviationDictionaryControl;
    }

    public AbbreviationDictionaryControl getAbbreviationControl() {
        return m_abbreviationControl;
    }

    public List<StationControl> getStationControls() {
        return m_stationControls;
    }

    public List<DataRecord> getDataRecords() {
        return m_dataRecords;
    }

    public List<TimeSpanControl> getTimeSpanControls() {
        return m_timeSpanControls;
    }

    public StationHeaderIndex11 getStationHeaderIndex() {
        return getVolumeIndexControl().getStationHeaderIndex();
    }

    public TimeSpanIndex12 getTimeSpanIndex() {
        return getVolumeIndexControl().getTimeSpanIndex();
    }

    /**
     * Counts runs of consecutive records from one channel, so a channel that appears in two
     * separate runs counts twice. Example with channels A A B A: 3. It needs at least one data
     * record.
     */
    private int getNumberOfTimeSeriesIndexFromDataOnlyRecord() {
        // always start with 1!
        int number = 1;
        ChannelInfo previousChannelInfo = SeedFactory.createChannelInfo(getDataRecords().get(0));
        ChannelInfo aChannelInfo = null;
        for (DataRecord aDataRecord : getDataRecords()) {
            aChannelInfo = SeedFactory.createChannelInfo(aDataRecord);
            if (!aChannelInfo.equals(previousChannelInfo)) {
                number++;
                previousChannelInfo = aChannelInfo;
            }
        }
        return number;
    }

    public int getNumberOfTimeSeriesIndex() {
        if (isDataOnlyVolume()) {
            return getNumberOfTimeSeriesIndexFromDataOnlyRecord();
        }
        int number = 0;
        // For a full volume, counts the type 74 blockettes over every time span listed in the
        // index.
        for (TimeSpan aTimeSpan : getTimeSpanIndex().getSpans()) {
            TimeSpanControl control = getTimeSpanControlFromTimeSpanSequenceNumber(aTimeSpan.getSequenceNumber());
            number += control.getAllInstancesOfBlockettes(74).size();
        }
        return number;
    }


    private void buildDataRecordsCache() {
        // Rebuilt from scratch, so a second event read from the volume does not see its records twice.
        m_dataRecordsCache.clear();
        for (DataRecord dataRecord : getDataRecords()) {
            Integer key = new Integer(dataRecord.getSequenceNumber());
            List<DataRecord> list = m_dataRecordsCache.get(key);
            if (list == null) {
                list = new ArrayList<DataRecord>();
                m_dataRecordsCache.put(key, list);
            }
            list.add(dataRecord);
        }
    }

    /**
     * Uses the cache when it has the key; otherwise it scans every data record and caches the
     * result, an empty list included, so a later miss is not rescanned but still logs the warning.
     */
    private List<DataRecord> getDataRecordsFromSequenceNumber(int number) {
        List<DataRecord> dataRecords;
        Integer key = new Integer(number);

        if (m_dataRecordsCache.containsKey(key)) {
            dataRecords = m_dataRecordsCache.get(key);
        }
        else {
            dataRecords = new ArrayList<DataRecord>();
            for (DataRecord dataRecord : getDataRecords()) {
                if (dataRecord.getSequenceNumber() == number) {
                    dataRecords.add(dataRecord);
                }
            }
            m_dataRecordsCache.put(key, dataRecords);
        }

        if (dataRecords.size() == 0) {
            Log.warning(this, 2, "Cannot find any DataRecord with sequence number: " + number);
        }

        return dataRecords;
    }

    /**
     * Linear search that throws instead of returning null when no station has the number.
     */
    private StationControl getStationControlFromStationSequenceNumber(int number) {
        for (StationControl stationControl : getStationControls()) {
            if (stationControl.getSequenceNumber() == number) {
                return stationControl;
            }
        }
        throw new SeedReaderException("Cannot find a Station Control with sequence number: " + number);
    }

    /**
     * Completes a partial component id with the details held by the matching station control for
     * the given time range.
     */
    private ComponentId getFullComponentId(ComponentId aComponentId, double timeOn, double timeOff) {
        StationControl control = getStationControlFromComponentId(aComponentId);
        return control.getFullComponentId(aComponentId, timeOn, timeOff);
    }

    private StationControl getStationControlFromChannelInfo(ChannelInfo channel) {
        ComponentId aComponentId = SeedFactory.createComponentId(channel);
        return getStationControlFromComponentId(aComponentId);
    }

    /**
     * Walks the station header index for entries with the component's station code, then confirms
     * that the matching station control has the same network and station, so two networks sharing
     * a station code are told apart. Throws SeedReaderException when nothing matches, or when
     * there is no volume header or station index.
     */
    protected StationControl getStationControlFromComponentId(ComponentId componentId) {
        if (getVolumeIndexControl() != null && getVolumeIndexControl().getStationHeaderIndex() != null) {
            StationPath station = componentId.getChannelPath().getStationPath();

            for (StationSequenceNumber number : getVolumeIndexControl().getStationHeaderIndex().getStations()) {
                if (componentId.getStation().equals(number.getId())) {
                    StationControl aStationControl = getStationControlFromStationSequenceNumber(number.getSequenceNumber());
                    StationPath sn = aStationControl.getStationPath();
                    if (station.isSameStation(sn.getNetwork(), sn.getStation())) { // must be same network and station
                        return aStationControl;
                    }
                }
            }
            throw new SeedReaderException("Cannot find a Station Control for station: " + componentId.getStation());
        }
        throw new SeedReaderException("Cannot find a Station Control for station: " + componentId.getStation());
    }

    /**
     * Linear search over the time span controls; a missing number throws.
     */
    private TimeSpanControl getTimeSpanControlFromTimeSpanSequenceNumber(int number) {
        for (TimeSpanControl timeSpanControl : getTimeSpanControls()) {
            if (timeSpanControl.getSequenceNumber() == number) {
                return timeSpanControl;
            }
        }
        throw new SeedReaderException("Cannot find a Time Span Control with sequence number: " + number);
    }

    protected boolean isDataOnlyIsBigEndian() {
        return m_dataOnlyIsBigEndian;
    }

    private void setDataOnlyIsBigEndian(boolean dataOnlyIsBigEndian) {
        m_dataOnlyIsBigEndian = dataOnlyIsBigEndian;
    }

    /**
     * Does nothing when no notifier is given, so every caller may pass null.
     */
    private static void updateProgress(ProgressNotifier progressNotifier, String text, int percentDone) {
        if (progressNotifier != null) {
            progressNotifier.update(text, percentDone);
        }
    }

    /**
     * Turns raw data records into DataRecord objects for processRecord. It reads the outer
     * manager's state: the data-only flag and byte order, the station controls for byte order, the
     * abbreviation dictionary for formats, and the time series lookup. Station, abbreviation and
     * time span headers therefore have to be read before the data records.
     */
    protected class DataRecordFactory {

        /**
         * A parse failure is logged and the record is kept anyway. When blockette 1000 gives a
         * data record length different from the logical record length, the physical record is
         * split into several data records.
         */
        protected void create(SeedInputStream stream, byte[] record, double version, List<DataRecord> dataRecords, boolean doReadData, boolean decodeToInt) {
            DataRecord dataRecord = new DataRecord(stream, record, version, 128);
            try {
                parseDataRecord(dataRecord, doReadData, decodeToInt);
            }
            catch (SeedReaderException e) {
                Log.error(this, 1, "Caught exception trying to read data record #" + dataRecord.getSequenceNumber(), e);
            }
            if (dataRecord.isDataOnlySeedBlockette() && dataRecord.getDataRecordLengthFromDataOnlySeedBlockette() != getLogicalRecordLength()) {
                createMultipleDataRecords(dataRecord, record, version, dataRecords, doReadData, decodeToInt);
            }
            else {
                dataRecords.add(dataRecord);
            }
        }

        /**
         * The record already parsed covers slot 0 and gets sub-sequence 1. Each further slot
         * starts at i times the data record length and is skipped when its type byte is blank.
         * Example: a logical length of 4096 and a data length of 512 give 8 slots, with the extra
         * ones at offsets 512 to 3584 and sub-sequence numbers 2 to 8.
         */
        private void createMultipleDataRecords(DataRecord dataRecord, byte[] record, double version, List<DataRecord> dataRecords, boolean doReadData, boolean decodeToInt) {
            dataRecord.setSubSequenceNumber(1);
            dataRecords.add(dataRecord);

            int dataRecordLength = dataRecord.getDataRecordLengthFromDataOnlySeedBlockette();
            int numberOfDataRecords = getLogicalRecordLength() / dataRecordLength;
            for (int i = 1; i < numberOfDataRecords; i++) {
                if (record[i * dataRecordLength + 6] != ' ') {
                    byte[] newRecord = new byte[dataRecordLength];
                    System.arraycopy(record, i * dataRecordLength, newRecord, 0, dataRecordLength);
                    SeedInputStream stream = new SeedInputStream(newRecord);
                    DataRecord newDataRecord = new DataRecord(stream, newRecord, version, 128);
                    newDataRecord.setSubSequenceNumber(i + 1);
                    parseDataRecord(newDataRecord, doReadData, decodeToInt);
                    dataRecords.add(newDataRecord);
                }
            }
        }

        /**
         * Byte order comes from the volume flag for data-only volumes and from the record's
         * station control otherwise; binary fields are always read, but samples are decoded only
         * when doReadData is set.
         */
        private void parseDataRecord(DataRecord dataRecord, boolean doReadData, boolean decodeToInt) {
            boolean isIntBigEndian;
            boolean isShortBigEndian;

            if (isDataOnlyVolume()) {
                isShortBigEndian = isIntBigEndian = isDataOnlyIsBigEndian();
            }
            else {
                StationControl stationControl = getStationControlFromComponentId(dataRecord.getComponentId());
                isShortBigEndian = stationControl.isShortBigEndian();
                isIntBigEndian = stationControl.isIntBigEndian();
            }
            dataRecord.readBinary(isShortBigEndian, isIntBigEndian);
            if (doReadData) {
                decode(dataRecord, decodeToInt);
            }
        }

        /**
         * Records with blockette 1000 pass no decoder. Other records look up their time series
         * index by sequence and sub-sequence number, the channel identifier valid across that
         * index's time range, and the data format for the channel's format key; the decoder is
         * built from these and the station's integer byte order.
         */
        private void decode(DataRecord dataRecord, boolean decodeToInt) {
            if (dataRecord.isDataOnlySeedBlockette()) {
                decode(dataRecord, decodeToInt, null);
            }
            else {
                TimeSeriesIndex74 index = findIndexForDataRecord(dataRecord.getSequenceNumber(), dataRecord.getSubSequenceNumber());
                ComponentId componentId = dataRecord.getComponentId();
                StationControl stationControl = getStationControlFromComponentId(componentId);
                boolean isIntBigEndian = stationControl.isIntBigEndian();
                ChannelIdentifier52 channel = stationControl.getChannelIdentifier(componentId, index.getStartDataSequence().getTime(), index.getEndDataSequence().getTime());
                DataFormatDictionary30 dataFormat = getAbbreviationControl().getDataFormat(channel.getFormatIdKey());
                Decode decoder = SeedFactory.createDecoder(dataRecord, isIntBigEndian, channel, dataFormat);
                decode(dataRecord, decodeToInt, decoder);
            }
        }

        /**
         * decodeToInt selects integer samples instead of the default decode.
         */
        private void decode(DataRecord dataRecord, boolean decodeToInt, Decode decoder) {
            if (decodeToInt) {
                dataRecord.decodeToInt(decoder);
            }
            else {
                dataRecord.decode(decoder);
            }
        }
    }

    public boolean isDecodeToInt() {
        return m_decodeToInt;
    }

    public void setDecodeToInt(boolean decodeToInt) {
        m_decodeToInt = decodeToInt;
    }

    /**
     * Data-only volumes always read data, whatever setDoReadData was given.
     */
    public boolean isDoReadData() {
        return m_doReadDataForFullSeed || isDataOnlyVolume();
    }
}
