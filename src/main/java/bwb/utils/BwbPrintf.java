package bwb.utils;

/**
 * Debug printing for j2me; output is disabled.
 */
public class BwbPrintf {
    /**
     * The body is empty, so calls print nothing, though callers still build the argument string.
     */
    public static void println(String p) {
    }
}
