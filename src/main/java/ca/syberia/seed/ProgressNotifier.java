package ca.syberia.seed;

/**
 * Used by different aspects of IO to allow the progress to be displayed on
 * a progress dialog.
 */
public interface ProgressNotifier
{
    /**
     * Reports a progress message together with a numeric progress value.
     */
    public void update(String info, int aValue);
}
