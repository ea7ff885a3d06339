/*
 * Starts the MIDlet and checks that it opens the player view on the song Welcome. It then checks
 * that the right soft key leads to the home list with its seven entries in this order.
 */
package bwb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensThePlayerWithTheDefaultPlaylistsFirstSong() throws Exception {
		Phone.start();
		Phone.await("the player view", () -> Phone.current() == Phone.get("playview") && Phone.get("playview.currentSong") != null);
		assertEquals("Welcome", Phone.get("playview.currentSong.name"));

		Phone.press(Phone.SOFT_RIGHT);
		Phone.await("the home list", () -> Phone.current() == Phone.call(Phone.midlet(), "getListView", "MusicListView"));
		assertEquals("3Playliste, Kunstnere, Album, Genrer, Sange, 3My Music, 3OnAir", Phone.rows());
	}
}
