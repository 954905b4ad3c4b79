/*
 * Holds a response stage's sensitivity (gain), the frequency at which that gain applies, and an
 * optional list of history entries. The type 48 and 58 subclasses share it and pass their type
 * number up. Values enter from a SEED stream through readStreamSpecificInfo and leave through
 * writeBlocketteSpecificInfo in the same field order. They also reach a GenericFilter through
 * createFilter or updateFilter, which set only the filter's gain and gain frequency.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Class to keep SEED blockette 48 and 58 info.
*/

public abstract class ChannelSensitivityGain extends ResponseBlockette {

	private double m_sensitivityGain;
	private double m_frequency;
	/**
	 * Created on first access by getSensitivityGainHistoryValues, so it stays null until then;
	 * read it through that getter, which never returns null.
	 */
	private List m_sensitivityGainHistoryValues;

	public ChannelSensitivityGain(int type) {
		super(type);
	}

	public ChannelSensitivityGain(int type, int length, double sourceVersion, SeedInputStream in) {
		super(type, length, sourceVersion, in);
	}

	/**
	 * Copies the filter's stage, gain, gain frequency and label; the history list stays empty.
	 */
	public ChannelSensitivityGain(int type, GenericFilter aFilter) {
		this(type);
		setStageSequenceNumber(aFilter.getStage());

		setSensitivityGain(aFilter.getGain());
		setFrequency(aFilter.getGainFreq());
		setName(aFilter.getLabel());
	}

	/**
	Copy constructor.
	*/
	public ChannelSensitivityGain(ChannelSensitivityGain original) {
		// Copies only the stage, gain, frequency and name, so the copy starts with no history
		// values even if the original has some.
		this(original.getType());

		setStageSequenceNumber(original.getStageSequenceNumber());
		setSensitivityGain(original.getSensitivityGain());
		setFrequency(original.getFrequency());
		setName(original.getName());
	}

	protected void readStreamSpecificInfo(SeedInputStream in) {
		setSensitivityGain(in.readDouble(12));
		setFrequency(in.readDouble(12));

		// This count decides how many history entries follow, each holding a gain, a frequency and
		// a time.
		int numberHistoryValues = in.readInteger(2);

		for (int i = 0; i < numberHistoryValues; i++)
			addSensitivityGainHistoryValues(new SensitivityGainHistoryValue(in));
	}


	/**
	 * Mirrors readStreamSpecificInfo: gain and frequency each 12 characters wide with 5 digits
	 * after the decimal, then a count of width 2, then every history entry.
	 */
	protected void writeBlocketteSpecificInfo(SeedOutputStream out) {
		out.writeExponentDouble(getSensitivityGain(), 12, 5, true);
		out.writeExponentDouble(getFrequency(), 12, 5, true);
		// The count is taken from the list size, so it always matches the number of entries
		// written below.
		out.writeInteger(getNumberHistoryValues(), 2);
		for (Iterator i = getSensitivityGainHistoryValues().iterator(); i.hasNext();) {
			SensitivityGainHistoryValue value = (SensitivityGainHistoryValue)i.next();
			value.write(out);
		}
	}

	public GenericFilter createFilter(AbbreviationDictionaryControl abbreviationDictionary) {
		CoefFilter filter = new CoefFilter();
		// A fresh CoefFilter is marked as S-plane before this blockette fills in its gain and gain
		// frequency.
		filter.setSPlane(true);

		myUpdateFilter(filter, abbreviationDictionary);

		return filter;
	}

	public void updateFilter(GenericFilter aFilter, AbbreviationDictionaryControl abbreviationDictionary) {
		myUpdateFilter(aFilter, abbreviationDictionary);
	}


	public void updateFilterGainIsOne(GenericFilter aFilter) {
		// Keeps this blockette's frequency as the gain frequency but forces the gain to 1.0; a
		// stored gain of 1500 still leaves the filter at 1.0.
		updateFilter(aFilter, 1.0);
	}

	private void myUpdateFilter(GenericFilter aFilter, AbbreviationDictionaryControl abbreviationDictionary) {
		updateFilter(aFilter, getSensitivityGain());
	}

	/**
	 * Every update path ends here, and it changes only the gain and gain frequency, leaving the
	 * rest of the filter as it was.
	 */
	private void updateFilter(GenericFilter aFilter, double aGain) {
		aFilter.setGain(aGain);
		aFilter.setGainFreq(getFrequency());
	}

	public double getSensitivityGain() {
		return m_sensitivityGain;
	}

	public void setSensitivityGain(double sensitivityGain) {
		m_sensitivityGain = sensitivityGain;
	}

	public double getFrequency() {
		return m_frequency;
	}

	public void setFrequency(double frequency) {
		m_frequency = frequency;
	}

	public int getNumberHistoryValues() {
		return getSensitivityGainHistoryValues().size();
	}

	public List getSensitivityGainHistoryValues() {
		if (m_sensitivityGainHistoryValues == null) {
			m_sensitivityGainHistoryValues = new ArrayList<SensitivityGainHistoryValue>();
		}
		return m_sensitivityGainHistoryValues;
	}

	public void addSensitivityGainHistoryValues(SensitivityGainHistoryValue aSensitivityGainHistoryValue) {
		getSensitivityGainHistoryValues().add(aSensitivityGainHistoryValue);
	}

	/**
	 * One history entry; its constructor reads gain, frequency and time in the same order that
	 * write emits them.
	 */
	public static class SensitivityGainHistoryValue {

		private double m_sensitivityGain;
		private double m_frequency;
		private double m_time;

		public SensitivityGainHistoryValue(SeedInputStream in) {
			setSensitivityGain(in.readDouble(12));
			setFrequency(in.readDouble(12));
			setTime(in.readTime());
		}

		public void write(SeedOutputStream out) {
			out.writeExponentDouble(getSensitivityGain(), 12, 5, true);
			out.writeExponentDouble(getFrequency(), 12, 5, true);
			out.writeTime(getTime());
		}

		public double getSensitivityGain() {
			return m_sensitivityGain;
		}

		public void setSensitivityGain(double aGain) {
			m_sensitivityGain = aGain;
		}

		public double getFrequency() {
			return m_frequency;
		}

		public void setFrequency(double freq) {
			m_frequency = freq;
		}

		public double getTime() {
			return m_time;
		}

		public void setTime(double aTime) {
			m_time = aTime;
		}

	}

}
