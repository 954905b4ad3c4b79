package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.List;

/**
 * Time Span Index Blockette
 * <br>
 *
 */
public class TimeSpanIndex12 extends Blockette {

	/**
	* This field holds the number of TimeSpan to follow.
	*/
	private int m_numberSpans;

	/**
	* This list holds the TimeSpans of this volume.
	*/
	private final List<TimeSpan> m_spans = new ArrayList<>();

	/**
	 * Create the default Span Blockette
	 */
	public TimeSpanIndex12() {
		super(12);
	}

	/**
	 * Create a Span blockette from this stream
	 * @param stream to read blockette from
	 * @param length number of bytes in blockette
	 * @param version of volume that this blockette belongs to
	 */
	public TimeSpanIndex12(SeedInputStream stream, int length, double version) {
		super(12, length, version);
		// Layout is a four-wide count followed by that many time spans. The loop trusts the count.
		setNumberSpans(stream.readInteger(4));
		for ( int i=0; i < getNumberSpans(); i++) {
			addSpan(new TimeSpan(stream));
		}
	}

	public Blockette clone(SeedInputStream stream, int length, double version) {
		return new TimeSpanIndex12(stream, length, version);
	}

	public void writeBlockette(SeedOutputStream stream ) {
		// Writes the list size, not getNumberSpans, so clearSpans and addSpan need no count
		// update. getNumberSpans still holds the value read.
		stream.writeInteger(getSpans().size() , 4);
		for ( TimeSpan span : getSpans()) {
			span.write(stream);
		}
	}

	/**
	 * @return m_numberSpans
	 */
	public int getNumberSpans() {
		return m_numberSpans;
	}

	/**
	 * @param number the number of spans to set
	 */
	public void setNumberSpans(int number) {
		m_numberSpans = number;
	}

	/**
	 * 
	 * @return m_spans
	 */
	public List<TimeSpan> getSpans() {
		return m_spans;
	}

	/**
	 * 
	 * @param aSpan the span to add
	 */
	public void addSpan(TimeSpan aSpan) {
		getSpans().add(aSpan);
	}

	/**
	 * Only the list is emptied; the count field keeps its old value.
	 */
	public void clearSpans() {
		getSpans().clear();
	}

	/**
	 * @see ca.syberia.miniSeed.blockettes.Blockette#needsUpdate()
	 */
	protected boolean needsUpdate() {
		// Always true for this blockette.
		return true;
	}

}
