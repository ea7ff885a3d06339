/*
 * Receives progress, completion and error callbacks, each keyed by operation code.
 */
package bwb.mp.init;

public abstract interface UpdateRMSEventListener {
	public abstract void checkProgressChanged(int operation, int amount);

	public abstract void checkCompleted(int operation);

	public abstract void checkError(int operation);
}
