/*
 * Callbacks CheckSongs uses to report progress, completion and errors.
 */
package bwb.mp.library;

public interface CheckSongsEventListener {
	public void checkProgressChanged(int progress);
	public void checkCompleted(boolean success);
	public void checkError(String message);
}
