package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

/**
Blockette [31], the Comment Description Dictionary Blockette.
@see Blockette
*/
public class CommentDescription31 extends Blockette {

	/**
	 * Fields stay at 0 or null until set. The no-arg constructor sets none of them.
	 */
	private int m_commentKey;
	private String m_commentCode = null;
	private String m_comment = null;
	private int m_unitCode;

	public CommentDescription31() {
		super();
	}

	/**
	 * Field order is a 4-digit key, a 1-character code, a variable-length comment, and then a
	 * 3-digit unit code.
	 */
	public CommentDescription31(SeedInputStream in, int length, double sourceVersion) {
		
		/* Set the blockette type, length and version */
		super(31, length, sourceVersion);

		// Each read moves through the stream, so reordering these calls shifts every field after
		// the change.
		setCommentKey(in.readInteger(4));
		setCommentCode(in.readString(1));
		setComment(in.readString());
		setUnitCode(in.readInteger(3));
	}

	/**
	Write this blockette to the output stream in SEED format, in the order it is read.
	*/
	public void writeBlockette(SeedOutputStream out) {
		out.writeInteger(getCommentKey(), 4);
		out.writeString(getCommentCode(), 1);
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getComment(), 70);
		out.writeInteger(getUnitCode(), 3);
	}

	/**
	Factory method to create a new instance of this blockette and initialize it based upon the
	parsing of the byte array contained by the seed input stream.
	*/
	public Blockette clone(SeedInputStream in, int length, double sourceVersion) {
		return new CommentDescription31(in, length, sourceVersion);
	}
	
	public int getCommentKey() {
		return m_commentKey;
	}

	public void setCommentKey(int commentKey) {
		m_commentKey = commentKey;
	}

	public String getCommentCode() {
		return m_commentCode;
	}

	public void setCommentCode(String commentCode) {
		m_commentCode = commentCode;
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(String comment) {
		m_comment = comment;
	}

	public int getUnitCode() {
		return m_unitCode;
	}

	public void setUnitCode(int unitCode) {
		m_unitCode = unitCode;
	}

}
