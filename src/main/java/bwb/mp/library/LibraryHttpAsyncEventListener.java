/*
 * Receives an asynchronous library result code, optionally with a Vector of elements.
 */
package bwb.mp.library;

import java.util.Vector;

public interface LibraryHttpAsyncEventListener {
	
	public void libraryHttpAsyncCompleted(int rc);
	public void libraryHttpAsyncCompleted(Vector elems, int rc);
	
}
