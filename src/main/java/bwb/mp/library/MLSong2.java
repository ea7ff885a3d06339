/*
 * Plain holder of six song strings, with no behavior.
 */
package bwb.mp.library;

public class MLSong2
{
	public String title;
	public String songid;
	public String artist;
	public String album;
	public String genere;
	public String path;
}
