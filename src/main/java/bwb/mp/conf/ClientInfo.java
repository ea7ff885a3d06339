/*
 * Client-side settings kept in the saved configuration, with their defaults.
 */
package bwb.mp.conf;

public class ClientInfo {

	public int cacheSize = 256;
	public int defaultMode = 1;
	public int lastMode;
}
