/*
 * Callback for a skip request: success with the skipped media id, or failure.
 */
package bwb.mp.library;

public interface RemotePlaylistEventListener { 
    public void rpSkipCompleted(String SkippedMediaID);
    public void rpSkipError();
}
