/*
 * Drives the MIDlet through the Phone helper on the phone's own songs. The methods run in name
 * order and share one running MIDlet and phone folder, so each test starts from the state the one
 * before it left. The scan in updateTracks finds seven songs; a_ checks they survive restarts, b_
 * browses and searches, c_ and d_ build and play the playlist, e_ deletes a file so the next scan
 * finds six, and f_ and g_ use the player view's volume panel and system menu.
 */
package bwb;

import static bwb.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 to 7 on the phone's own music, offline. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalMusicTest {

	/**
	 * The scan runs once for the class; the wait needs all seven songs and no alert left open.
	 */
	@BeforeClass
	public static void updateTracks() throws Exception {
		start();
		await("the player view", () -> get("playview.currentSong") != null);
		option("OP_UPDATE_TRACK");
		await("the scan", () -> songs().size() == 7 && alert() == null);
	}

	static Vector<?> songs() throws Exception {
		return (Vector<?>) get("mlibrary.songs");
	}

	static String songNames() throws Exception {
		return names(songs());
	}

	static void browseOffline() throws Exception {
		home();
		// The library lists the phone's songs only offline, so the view is switched off line when
		// it is online.
		if ((Boolean) call(current(), "isOnline"))
			option("OP_GO_OFFLINE");
	}

	@Test
	public void a_updateTracksKeepsTheLibraryAfterARestart() throws Exception {
		String scanned = songNames();
		// A file without tags is listed under its file name; songs in the excluded folder must not
		// appear.
		assertTrue(scanned, scanned.contains("Morning") && scanned.contains("Crash") && scanned.contains("untagged.mp3"));
		assertFalse("excluded folder", scanned.contains("Ring"));
		restart();
		// After a restart the stored library is read back with no new scan and must list the same
		// names in the same order.
		await("the stored library", () -> songs().size() == 7);
		assertEquals(scanned, songNames());
		// a stored library that can't be read is scanned afresh
		call(midlet(), "exit");
		Thread.sleep(500);
		byte[] record = java.nio.file.Files.readAllBytes(store("MPSongs").toPath());
		// The character after the '<' of the XML declaration becomes '!', so the stored library no
		// longer parses; the next start must still reach the player with no alert, and a fresh
		// scan finds the seven songs again.
		record[new String(record, "ISO-8859-1").indexOf("<?xml") + 1] = (byte) '!';
		java.nio.file.Files.write(store("MPSongs").toPath(), record);
		start();
		await("the player view", () -> get("playview.currentSong") != null && alert() == null);
		option("OP_UPDATE_TRACK");
		await("the scan", () -> songs().size() == 7 && alert() == null);
	}

	@Test
	public void b_libraryListsArtistsAlbumsAndSongsWithSearchAndSort() throws Exception {
		browseOffline();
		open("Kunstnere", RIGHT);
		await("the artists", () -> rows().contains("Zebra Kings"));
		open("Anna Berg", RIGHT);
		open("First Light", RIGHT);
		await("the album's songs", () -> rows().equals("Evening, Morning"));
		open("Morning", RIGHT);
		await("the song page", () -> rows().contains("Afspil"));
		press(LEFT, LEFT, LEFT);
		await("the artists", () -> rows().contains("Zebra Kings"));
		press(57, 57, 57, 57); // multi-tap: W X Y Z
		await("the search", () -> rows().equals("Zebra Kings"));
		// Cancelling the search gives back the whole list, whose first row in ascending order is
		// the name starting with a digit.
		press(KEY_CANCEL);
		await("the whole list", () -> rows().startsWith("3Player"));
		option("OP_ORDERBY_DESC");
		await("Z to A", () -> rows().startsWith("Zebra Kings"));
		option("OP_ORDERBY_ASC");
		await("A to Z", () -> rows().startsWith("3Player"));
	}

	static void addToPlaylist(String song) throws Exception {
		home();
		open("Sange", RIGHT);
		open(song, RIGHT);
		open("Tilf\u00f8j til 3Playliste", FIRE);
		open("Mine sange", FIRE);
		// Adding ends with an alert, which SOFT_RIGHT closes.
		await("added", () -> alert() != null);
		press(SOFT_RIGHT);
	}

	static String playlist() throws Exception {
		return call(get("mlibrary"), "getPlayList").toString();
	}

	@Test
	public void c_playlistAddMoveDeleteAndPlay() throws Exception {
		browseOffline();
		addToPlaylist("Morning");
		addToPlaylist("Crash");
		// The playlist already held Welcome before the two adds.
		assertEquals("[Welcome, Morning, Crash]", playlist());
		home();
		open("3Playliste", RIGHT);
		// The same name is opened at two levels of the list before the playlist's songs show.
		open("3Playliste", RIGHT);
		await("the playlist", () -> rows().equals("Welcome, Morning, Crash"));
		select("Crash");
		option("OP_MOVE_UP");
		await("moved up", () -> rows().equals("Welcome, Crash, Morning"));
		select("Welcome");
		option("OP_MOVE_DOWN");
		await("moved down", () -> rows().equals("Crash, Welcome, Morning"));
		option("OP_REMOVE_ITEM");
		// SOFT_LEFT confirms the removal question.
		press(SOFT_LEFT);
		await("deleted", () -> rows().equals("Crash, Morning"));
		option("OP_PLAY_PLAYLIST");
		// A getStatus of 2 is what these tests take as playing; the first song of the reordered
		// list must be the one playing.
		await("playing", () -> current() == get("playview") && "Crash".equals(get("playview.currentSong.name"))
				&& (Integer) call(get("playview.lp"), "getStatus") == 2);
		// The restart checks that the new order, without the deleted song, was stored.
		restart();
		assertEquals("[Crash, Morning]", playlist());
		browseOffline();
		open("3Playliste", RIGHT);
		open("3Playliste", RIGHT);
		option("OP_REMOVE_ALL");
		press(SOFT_LEFT);
		await("all deleted", () -> playlist().equals("[]"));
	}

	static Object player() throws Exception {
		return get("playview.lp");
	}

	static int status() throws Exception {
		return (Integer) call(player(), "getStatus");
	}

	static String playing() throws Exception {
		return (String) get("playview.currentSong.name");
	}

	@Test
	public void d_playerPlaysPausesSkipsAndGoesOn() throws Exception {
		browseOffline();
		addToPlaylist("untagged.mp3");
		addToPlaylist("Evening");
		home();
		open("3Playliste", RIGHT);
		open("3Playliste", RIGHT);
		option("OP_PLAY_PLAYLIST");
		await("the first song playing", () -> current() == get("playview") && "untagged.mp3".equals(playing()) && status() == 2);
		// The first song lasts 5 seconds; 2.5 s in, duration must be 5,000,000 µs within 0.1 s and
		// elapsed/duration within 0.25 of one half, so any elapsed time from 1.25 s to 3.75 s
		// passes.
		Thread.sleep(2500);
		long elapsed = (Long) get("playview.elapsed"), duration = (Long) get("playview.duration");
		assertEquals("the 5-second song's duration", 5000000, duration, 100000);
		assertEquals("the bar's share in the middle of the song", 0.5, (double) elapsed / duration, 0.25);
		// When the first song ends, the next one in the playlist starts on its own.
		await("the next song at the end", () -> "Evening".equals(playing()) && status() == 2);
		press(FIRE);
		await("paused", () -> status() != 2);
		press(LEFT);
		await("the previous song", () -> "untagged.mp3".equals(playing()));
		press(RIGHT);
		await("the next song", () -> "Evening".equals(playing()));
		// Shuffle is switched on and back off, and neither switch may change the song playing.
		option("OP_SHUFFLE");
		assertTrue((Boolean) get(player(), "shuffle"));
		assertEquals("the song playing stays", "Evening", playing());
		option("OP_SHUFFLE");
		assertEquals("the song playing stays", "Evening", playing());
		press(SOFT_RIGHT);
		addToPlaylist("Morning");
		// Playing and adding songs must leave their names in the MPLastSongsPlayed record store.
		String stored = new String(java.nio.file.Files.readAllBytes(store("MPLastSongsPlayed").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("Evening") && stored.contains("Morning"));
	}

	// the file of a record store in MicroEmulator's folder
	static java.io.File store(String name) {
		// MicroEmulator keeps record stores in folders named suite... under home/.microemulator;
		// the first file whose name starts with the store's name is returned.
		for (java.io.File f : new java.io.File(home, ".microemulator").listFiles())
			if (f.isDirectory() && f.getName().startsWith("suite"))
				for (java.io.File rs : f.listFiles())
					if (rs.getName().startsWith(name))
						return rs;
		throw new AssertionError("no record store " + name);
	}

	@Test
	public void e_aMissingFileAsksToUpdateTracks() throws Exception {
		// The file is deleted while the library still lists it; playing it must ask to update
		// tracks, and SOFT_LEFT's yes rescans down to six songs.
		assertTrue(file("c/music/rock/Drive.mp3").delete());
		browseOffline();
		open("Sange", RIGHT);
		open("Drive", RIGHT);
		open("Afspil", FIRE);
		await("the question", () -> current() == get("playview") && alert() != null && alert().contains("opdatere"));
		press(SOFT_LEFT);
		await("the scan", () -> alert() == null && songs().size() == 6);
	}

	static void toPlayer() throws Exception {
		// The player view is shown by a direct setView call rather than by key presses.
		call(midlet(), "setView", get("playview"));
		await("the player view", () -> current() == get("playview"));
	}

	@Test
	public void f_volumePanelChangesThePlayingPlayersLevel() throws Exception {
		toPlayer();
		if (status() != 2)
			press(FIRE);
		await("playing", () -> status() == 2);
		// UP on the player opens the volume panel, and each LEFT or RIGHT then moves the device
		// volume by 10.
		press(UP);
		assertNotNull(call(current(), "getVolumeControl"));
		int level = (Integer) call(current(), "getDeviceVolume");
		press(LEFT, LEFT);
		assertEquals(level - 20, call(current(), "getDeviceVolume"));
		press(RIGHT);
		assertEquals(level - 10, call(current(), "getDeviceVolume"));
		// The panel closes itself after its idle timeout, with no key pressed.
		await("the panel closed", () -> call(current(), "getVolumeControl") == null);
		press(FIRE);
		await("paused", () -> status() != 2);
		// Pausing must keep the level the panel set.
		assertEquals("the paused player's level", level - 10, call(current(), "getDeviceVolume"));
	}

	@Test
	public void g_systemMenuHelpAboutKeyLockExit() throws Exception {
		toPlayer();
		option("OP_HELP");
		String help = (String) get(type("bwb.mp.ui.StringTable"), "SYS_HELP");
		// Whitespace is ignored because the alert wraps the text into lines that alert() joins
		// with spaces.
		assertEquals(help.replaceAll("\\s", ""), alert().replaceAll("\\s", ""));
		press(SOFT_RIGHT);
		assertNull(alert());
		option("OP_ABOUT");
		await("about", () -> current().getClass().getSimpleName().equals("About"));
		press(SOFT_RIGHT);
		await("the player view", () -> current() == get("playview"));
		option("OP_KEY_LOCK");
		assertNotNull(alert());
		// FIRE confirms the key lock; the SOFT_RIGHT that follows must not close the lock's alert.
		press(FIRE, SOFT_RIGHT);
		assertNotNull("locked", alert());
		// SOFT_LEFT then SOFT_RIGHT, sent straight away with no pause between them, unlock the
		// keys.
		display().keyPressed(SOFT_LEFT);
		display().keyPressed(SOFT_RIGHT);
		await("unlocked", () -> alert() == null);
		long written = store("MPConfigure").lastModified();
		// The wait of over a second lets the store's modification time after exit come out later,
		// even where file times only have whole seconds.
		Thread.sleep(1100);
		toPlayer();
		option("OP_EXIT");
		await("the configuration written", () -> store("MPConfigure").lastModified() > written);
	}
}
