/*
 * Builds the response of a single sensor stage from fixed poles, zeros, normalization and gain
 * values, and writes it as SEED blockettes to a file in the working directory. Unit abbreviations
 * are written first, then the pole-zero response and the channel sensitivity, all tied together by
 * unit keys and stage number 1.
 */
package miraZo;

import ca.syberia.math.Complex;
import ca.syberia.miniSeed.SeedVolumeOutputStream;
import ca.syberia.seed.blockettes.ChannelSensitivityGain58;
import ca.syberia.seed.blockettes.PoleOrZero;
import ca.syberia.seed.blockettes.ResponsePolesZeros53;
import ca.syberia.seed.blockettes.UnitsAbbreviation34;

import java.io.FileOutputStream;
import java.io.IOException;

public class CreateMiraZo {

	public CreateMiraZo() throws IOException {
		Complex[] zeros = new Complex[] {new Complex(0, 0),
		new Complex(0, 0), new Complex(-434.1, 0)};
		Complex[] poles = new Complex[] {new Complex(-0.03691, 0.03712),
		 new Complex(-371.2, 0), new Complex(-373.9,475.5),
		 new Complex(-588.4, 1508.0)};
		ResponsePolesZeros53 rpz = new ResponsePolesZeros53();
		rpz.setStageSequenceNumber(1);
		// Keys 1 and 2 match the unit abbreviations built below, so the input is m/s and the
		// output is V; renumbering one side requires renumbering the other.
		rpz.setInputUnitsKey(1);
		rpz.setOutputUnitsKey(2);
		rpz.setNormalizationFactor(8.184E11);
		rpz.setNormalizationFrequency(1.0);
		rpz.setTransferFunctionType(true);
		for (int j = 0; j < poles.length; j++) {
			rpz.addComplexPole(new PoleOrZero(poles[j]));
		}
		for (int j = 0; j < zeros.length; j++) {
			rpz.addComplexZero(new PoleOrZero(zeros[j]));
		}

		// Stage number 1 and the 1.0 Hz frequency match the pole-zero blockette above.
		ChannelSensitivityGain58 csg = new ChannelSensitivityGain58();
		csg.setStageSequenceNumber(1);
		csg.setSensitivityGain(749.1);
		csg.setFrequency(1.0);
		
		UnitsAbbreviation34 unit1 = new UnitsAbbreviation34(1, "m/s", "Metres per second");
		UnitsAbbreviation34 unit2 = new UnitsAbbreviation34(2, "V", "Volts");
		
		
		FileOutputStream fileOutputStream = new FileOutputStream("TrilliumCompact");
		SeedVolumeOutputStream sos = new SeedVolumeOutputStream(fileOutputStream);
		// The unit blockettes go out before the response that refers to them by key.
		unit1.write(sos);
		unit2.write(sos);
		rpz.write(sos);
		csg.write(sos);

		fileOutputStream.close();

	}
	public static void main(String[] args) {
		try {
			// The constructor does all of the work, and any I/O failure is only printed.
			new CreateMiraZo();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
