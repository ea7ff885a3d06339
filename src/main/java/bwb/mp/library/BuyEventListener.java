/*
 * Callbacks a Buy download uses to report progress, completion and errors.
 */
package bwb.mp.library;

public interface BuyEventListener {
	public void downloadProgressChanged(int progress);
	public void downloadCompleted(boolean success, MLSong song);
	public void downloadError(String message);
}
