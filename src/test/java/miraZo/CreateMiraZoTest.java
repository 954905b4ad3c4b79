/*
 * Runs CreateMiraZo in its own JVM inside an empty temporary folder and checks that the
 * TrilliumCompact file it writes parses back into two unit abbreviations, a poles-and-zeros
 * response and a sensitivity. The parse loop reads each blockette's header, clones a prototype
 * from either the abbreviation dictionary or the station control map, and adds each type-34
 * blockette to the dictionary so the response can later resolve its unit codes. assertComplexes
 * compares complex lists against flat real and imaginary pairs.
 */
package miraZo;

import ca.syberia.math.Complex;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;
import ca.syberia.seed.StationControl;
import ca.syberia.seed.blockettes.ChannelSensitivityGain58;
import ca.syberia.seed.blockettes.ResponsePolesZeros53;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class CreateMiraZoTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Runs the program as the README starts it (java -cp classes miraZo.CreateMiraZo, in an empty
     * folder), then reads TrilliumCompact back through the control headers' blockette prototypes.
     */
    @Test
    public void writesUnitsPolesZerosAndSensitivity() throws Exception {
        File dir = m_folder.newFolder();
        // The folder or jar CreateMiraZo was loaded from becomes the child's classpath, so the
        // child runs the same compiled classes as this test.
        String classes = new File(CreateMiraZo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", classes, "miraZo.CreateMiraZo")
                .directory(dir).redirectErrorStream(true).start();
        // waitFor returns false if the child is still running after 30 seconds, so a hang fails
        // the test instead of blocking it.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        // Stderr is merged into this output, so a failing exit code reports whatever the program
        // printed.
        assertEquals(output, 0, process.exitValue());
        assertEquals("", output);
        byte[] bytes = Files.readAllBytes(new File(dir, "TrilliumCompact").toPath());

        // Each blockette: 3-digit type, 4-digit length (header included), then exactly its fields.
        AbbreviationDictionaryControl dictionary = new AbbreviationDictionaryControl();
        Map<Integer, Blockette> stationTypes = new StationControl().getMap();
        List<Blockette> blockettes = new ArrayList<Blockette>();
        int offset = 0;
        while (offset < bytes.length) {
            // The length field counts the 7 header bytes, so the fields run from offset + 7 to
            // offset + length.
            SeedInputStream header = new SeedInputStream(Arrays.copyOfRange(bytes, offset, offset + 7));
            int type = header.readInteger(3);
            int length = header.readInteger(4);
            SeedInputStream fields = new SeedInputStream(Arrays.copyOfRange(bytes, offset + 7, offset + length));
            Blockette prototype = type == 34 ? dictionary.getMap().get(type) : stationTypes.get(type);
            Blockette blockette = prototype.clone(fields, length, 2.4);
            // A skip that returns 0 shows the clone consumed every field byte; a leftover byte
            // would be skipped and give 1.
            assertEquals("blockette " + type + " is longer than its fields", 0, fields.skip(1));
            blockettes.add(blockette);
            if (type == 34) {
                // Registering the abbreviations here lets createFilter map the response's unit
                // codes 1 and 2 to m/s and V.
                dictionary.addBlockette(blockette);
            }
            offset += length;
        }
        // The last blockette must end exactly at the end of the file, with no trailing bytes.
        assertEquals(bytes.length, offset);
        assertEquals(4, blockettes.size());
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) {
            types[i] = blockettes.get(i).getType();
        }
        assertArrayEquals(new int[] {34, 34, 53, 58}, types);
        assertEquals("Metres per second", dictionary.getUnitAbbreviation(1).getUnitDescription());
        assertEquals("Volts", dictionary.getUnitAbbreviation(2).getUnitDescription());

        ResponsePolesZeros53 polesZeros = (ResponsePolesZeros53) blockettes.get(2);
        assertEquals(1, polesZeros.getStageSequenceNumber());
        assertEquals("A", polesZeros.getTransferFunctionType());
        // A tolerance of 1e6 on 8.184E11 allows a relative difference of about one part in a
        // million.
        assertEquals(8.184E11, polesZeros.getAONormalizationFactor(), 1e6);
        assertEquals(1.0, polesZeros.getNormalizationFrequency(), 0.0);
        PolesZerosFilter filter = (PolesZerosFilter) polesZeros.createFilter(dictionary);
        assertEquals("m/s", filter.getInputUnits());
        assertEquals("V", filter.getOutputUnits());
        // Read as pairs, these are the zeros (0, 0), (0, 0) and (-434.1, 0).
        assertComplexes(new double[] {0, 0, 0, 0, -434.1, 0}, filter.getZeros());
        assertComplexes(new double[] {-0.03691, 0.03712, -371.2, 0, -373.9, 475.5, -588.4, 1508.0},
                filter.getPoles());

        ChannelSensitivityGain58 sensitivity = (ChannelSensitivityGain58) blockettes.get(3);
        assertEquals(1, sensitivity.getStageSequenceNumber());
        assertEquals(749.1, sensitivity.getSensitivityGain(), 1e-9);
        assertEquals(1.0, sensitivity.getFrequency(), 0.0);
        assertEquals(0, sensitivity.getNumberHistoryValues());
    }

    /**
     * Expected holds real and imaginary parts alternately, so its length is twice the count; for
     * example, 8 numbers give 4 poles.
     */
    private static void assertComplexes(double[] expected, List<Complex> actual) {
        assertEquals(expected.length / 2, actual.size());
        for (int i = 0; i < actual.size(); i++) {
            assertEquals(expected[2 * i], actual.get(i).getReal(), 1e-9);
            assertEquals(expected[2 * i + 1], actual.get(i).getImag(), 1e-9);
        }
    }
}
