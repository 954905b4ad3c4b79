package ca.syberia.miniSeed.compression;

/**
 * The control codes of a DDL integer-differences format (decoder key 1): the buffer that holds
 * them, how many of them are used, their width in bits, the side they are read from and how many
 * codes are skipped first (the S primitive: "S2,0,1" is 2-bit codes, left to right, the first one
 * skipped).
 */
public class ControlCodeInfo {
    private DDLWorkingBuffer m_controlBuffer;
    private int m_numberOfUsable;
    private int m_width;
    private boolean m_leftToRight;
    private int m_numberToSkip;

    public ControlCodeInfo() {
    }

    public void setControlBuffer(DDLWorkingBuffer buffer) {
        m_controlBuffer = buffer;
    }

    public int getNumberOfUsable() {
        return m_numberOfUsable;
    }

    public void setNumberOfUsable(int numberOfUsable) {
        m_numberOfUsable = numberOfUsable;
    }

    /**
     * The code at index (0 for the first one after the skipped codes), counted from the left or
     * from the right of the control buffer's value.
     */
    public int getControlCode(int index) {
        int position = index + m_numberToSkip;
        int start;
        if (m_leftToRight) {
            start = position * m_width;
        }
        else {
            start = m_controlBuffer.getValueLength() - (position + 1) * m_width;
        }
        return (int) m_controlBuffer.getBitsFrom(start, m_width);
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public void setLeftToRight(boolean leftToRight) {
        m_leftToRight = leftToRight;
    }

    public void setNumberToSkip(int numberToSkip) {
        m_numberToSkip = numberToSkip;
    }
}
