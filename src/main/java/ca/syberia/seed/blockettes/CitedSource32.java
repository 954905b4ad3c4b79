package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.util.EqualsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
Blockette [32], the Cited Source Dictionary Blockette.
*/

public class CitedSource32 extends Blockette {

	private int m_sourceKey;
	private String m_author = null;
	private String m_datePublished = null;
	private String m_publisher = null;

	/**
	 * Matches the text built by makeJson, allowing whitespace around each token. Group 1 is the
	 * event id and group 2 the origin id. The digits-only groups accept no minus sign.
	 */
	private static final Pattern ID_PATTERN = Pattern.compile("\\s*\\{\\s*\"event_id\"\\s*:\\s*(\\d+)\\s*,\\s*\"origin_id\"\\s*:\\s*(\\d+)\\s*\\}\\s*");
	private static final int ID_EVENT  = 1;
	private static final int ID_ORIGIN = 2;

	public CitedSource32() {
		super(32);
	}

	public CitedSource32(long idEvent, long idOrigin) {
		this();
		// The ids are stored in the date-published field and read back by getIdEvent and
		// getIdOrigin. For example, 12 and 34 give {"event_id":12,"origin_id":34}, which is 30
		// characters. Two 19-digit ids give 64 characters, which is within the 70-character limit
		// used by writeBlockette.
		setDatePublished(makeJson(idEvent, idOrigin));
	}

	public CitedSource32(int sourceKey) {
		this();
		setSourceKey(sourceKey);
	}

	public CitedSource32(String author, String datePublished, String publisher) {
		// A source key of 0 makes equals compare author, date and publisher instead of keys.
		this(0, author, datePublished, publisher);
	}

	public CitedSource32(int sourceKey, String author, String datePublished, String publisher) {
		this(sourceKey);
		setAuthor(author);
		setDatePublished(datePublished);
		setPublisher(publisher);
	}

	public CitedSource32(SeedInputStream in, int length, double sourceVersion) {
		super(32, length, sourceVersion);

		// The source key is a 2-digit field, followed by three variable-length strings in the same
		// order as writeBlockette.
		setSourceKey(in.readInteger(2));
		setAuthor(in.readString());
		setDatePublished(in.readString());
		setPublisher(in.readString());
	}

	/**
	Write this blockette to the output stream in SEED format.
	*/
	public void writeBlockette(SeedOutputStream out) {
		out.writeInteger(getSourceKey(), 2);
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getAuthor(), 70);
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getDatePublished(), 70);
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getPublisher(), 50);
	}

	/**
	Factory method to create a new instance of this blockette and initialize it based upon the
	parsing of the byte array contained by the seed input stream.
	*/
	public Blockette clone(SeedInputStream in, int length, double sourceVersion) {
		return new CitedSource32(in, length, sourceVersion);
	}

	public int getSourceKey() {
		return m_sourceKey;
	}

	public void setSourceKey(int sourceKey) {
		m_sourceKey = sourceKey;
	}

	public String getAuthor() {
		return m_author;
	}

	public void setAuthor(String author) {
		m_author = author;
	}

	public String getDatePublished() {
		return m_datePublished;
	}

	public void setDatePublished(String datePublished) {
		m_datePublished = datePublished;
	}

	public String getPublisher() {
		return m_publisher;
	}

	public void setPublisher(String publisher) {
		m_publisher = publisher;
	}

	private String makeJson(long idEvent, long idOrigin) {
		return "{\"event_id\":" + idEvent + ",\"origin_id\":" + idOrigin + "}";
	}

	private long parseJson(String json, int group) {
		// Returns 0 when the field is null or does not match the pattern. A 0 result therefore
		// cannot tell "no ids" apart from an id of 0.
		if (json != null) {
			Matcher matcher = ID_PATTERN.matcher(json);
			if (matcher != null && matcher.matches()) {
				return Long.parseLong(matcher.group(group));
			}
		}
		return 0;
	}

	public long getIdEvent() {
		return parseJson(m_datePublished, ID_EVENT);
	}

	public long getIdOrigin() {
		return parseJson(m_datePublished, ID_ORIGIN);
	}

	/** Checks for equality based upon the source key if both this instance and the object that we are comparing to
	the source keys >0, otherwise, it does the equality based upon the other attributes.
	*/
	public boolean equals(Object anObject) {
		if (anObject instanceof CitedSource32) {
			CitedSource32 that = (CitedSource32)anObject;
			// Keys decide equality only when both are positive. If either key is 0 or negative,
			// the text fields are compared instead.
			if (this.m_sourceKey > 0 && that.m_sourceKey > 0) {
				return this.m_sourceKey == that.m_sourceKey;
			} else {
				return (EqualsHelper.equalsCheckingNullStrings(this.m_author, that.m_author) &&
				EqualsHelper.equalsCheckingNullStrings(this.m_datePublished, that.m_datePublished) &&
				EqualsHelper.equalsCheckingNullStrings(this.m_publisher, that.m_publisher));
			}
		} else {
			return false;
		}
	}

	/** Takes into consideration neither the source key nor the text, since equals may match on
	either alone: equal sources share the hash of their type.
	*/
	public int hashCode() {
		return super.hashCode();
	}
}
