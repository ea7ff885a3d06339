/*
 * Receives a synchronous library result code, or an error message on failure.
 */
package bwb.mp.library;

public interface LibraryHttpSyncEventListener {
	
	public void libraryHttpSyncCompleted(int rc);
	public void libraryHttpSyncError(String errorMessage);
	
}
