package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

/**
 * Blockette 59: a begin and end time, a comment key and a comment level.
 */
public class ChannelComment59 extends Blockette {

    private double m_beginTime;
    private double m_endTime;
    private int m_commentKey;
    private int m_commentLevel;

    public ChannelComment59() {
    }

    public ChannelComment59(SeedInputStream stream, int length, double version) {
        // Reads in stream order: begin time, end time, a 4-digit comment key, then a 6-digit
        // comment level. Changing the order misreads every field after the change.
        super(59, length, version);
        this.setBeginTime(stream.readTime());
        this.setEndTime(stream.readTime());
        this.setCommentKey(stream.readInteger(4));
        this.setCommentLevel(stream.readInteger(6));
    }

    /**
     * Creates a new instance of this blockette type
     *
     * @param stream the SeedInputStream to use to create this Blockette
     * @param length the length of the blockette
     * @return a new Blockette of the same type, created by reading the given input stream
     */
    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new ChannelComment59(stream, length, version);
    }

    /**
     * Writes the fields in the order they are read; an end time of 0 (open) as an empty field.
     */
    public void writeBlockette(SeedOutputStream stream) {
        stream.writeTime(this.getBeginTime());
        if (this.getEndTime() == 0) {
            stream.writeString(null);
        } else {
            stream.writeTime(this.getEndTime());
        }
        stream.writeInteger(this.getCommentKey(), 4);
        stream.writeInteger(this.getCommentLevel(), 6);
    }

    public double getBeginTime() {
        return m_beginTime;
    }

    public void setBeginTime(double time) {
        m_beginTime = time;
    }

    public double getEndTime() {
        return m_endTime;
    }

    public void setEndTime(double time) {
        m_endTime = time;
    }

    public int getCommentKey() {
        return m_commentKey;
    }

    public void setCommentKey(int key) {
        m_commentKey = key;
    }

    public int getCommentLevel() {
        return m_commentLevel;
    }

    public void setCommentLevel(int level) {
        m_commentLevel = level;
    }


}
