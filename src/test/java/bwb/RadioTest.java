package bwb;

import static bwb.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14 and 15: the radio and the online playlists against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RadioTest {

	@BeforeClass
	public static void startOnline() throws Exception {
		OnlineTest.startOnline();
	}

	static Object radio() throws Exception {
		return get("radioview");
	}

	static boolean streaming() throws Exception {
		Object p = get(radio(), "lp.p");
		// 400 is the MMAPI Player.STARTED state, so this counts as streaming only while the
		// radio's player is started. A missing player counts as not streaming, which is what the
		// stop check in a_ relies on.
		return p != null && (Integer) call(p, "getState") == 400;
	}

	static String playing() throws Exception {
		return (String) get(radio(), "playable.name");
	}

	@Test
	public void a_radioPlaysStopsAndChangesStations() throws Exception {
		home();
		open("3OnAir", RIGHT);
		open("Radio", RIGHT);
		open("Rock FM", FIRE);
		// Requiring no alert makes any error dialog during the stream fail the wait, instead of
		// passing on the station name alone.
		await("Rock FM playing", () -> current() == radio() && "Rock FM".equals(playing()) && streaming() && alert() == null);
		assertEquals("Rock", get(radio(), "playable.genre"));
		press(RIGHT);
		await("the next station", () -> "Radio Pop".equals(playing()) && streaming() && alert() == null);
		press(LEFT);
		await("the previous station", () -> "Rock FM".equals(playing()) && streaming() && alert() == null);
		press(FIRE);
		await("stopped", () -> !streaming());
		press(DOWN);
		await("the radio view's special page", () -> current() != radio() && rows().equals("Across the Sea, Crossing, Aurora"));
	}

	static String song(String which) throws Exception {
		return (String) get("mlibrary.remotePlaylist." + which + "Song.name");
	}

	static void openList(String name) throws Exception {
		home();
		open("3Playliste", RIGHT);
		open(name, RIGHT);
	}

	@Test
	public void b_remotePlaylistPlaysSkipsAndBuysThePlayingSong() throws Exception {
		openList("My Favourites");
		// Only the end of the rows is checked, so any rows shown ahead of the songs don't matter.
		await("the list's songs", () -> rows().endsWith("Across the Sea, Morning, Mirror, Aurora"));
		open("Across the Sea", FIRE);
		await("the stream", () -> current() == radio() && streaming() && "Across the Sea".equals(song("current"))
				&& "Morning".equals(song("next")));
		press(RIGHT);
		await("skipped forward", () -> "Morning".equals(song("current")) && "Mirror".equals(song("next")));
		press(LEFT);
		await("skipped back", () -> "Across the Sea".equals(song("current")));
		press(DOWN);
		await("the confirmation", () -> alert() != null && alert().contains("Across the Sea"));
		press(SOFT_LEFT);
		await("the billing's answer", () -> alert() != null && alert().contains("ikke betalt"));
		press(SOFT_RIGHT);
		option("OP_TOGGLE_PLAYTYPE");
		await("shuffled", () -> (Integer) get(radio(), "playable.playType") == 10 && streaming());
	}

	@Test
	public void c_aListPlayedFrom3OnAirShowsAndSkipsItsSongs() throws Exception {
		home();
		open("3OnAir", RIGHT);
		open("Top Lists", RIGHT);
		open("Top 3", FIRE);
		await("the stream", () -> current() == radio() && streaming() && "Aurora".equals(song("current"))
				&& "Across the Sea".equals(song("next")));
		press(RIGHT);
		await("skipped forward", () -> "Across the Sea".equals(song("current")) && "Savanna".equals(song("next")));
	}

	@Test
	public void d_personalListsAddRemoveDeleteAll() throws Exception {
		OnlineTest.storeSongPage();
		open("Tilf\u00f8j til 3Playliste", FIRE);
		open("Workout", FIRE);
		await("added", () -> alert() != null && alert().contains("Workout"));
		press(SOFT_RIGHT);
		openList("Workout");
		await("the added song", () -> rows().contains("Calm Harbour"));
		openList("My Favourites");
		select("Mirror");
		option("OP_REMOVE_ITEM");
		press(SOFT_LEFT);
		await("removed", () -> rows().endsWith("Across the Sea, Morning, Aurora"));
		option("OP_REMOVE_PERSONALLIST");
		press(SOFT_LEFT);
		home();
		open("3Playliste", RIGHT);
		await("the lists", () -> rows().contains("Workout") && !rows().contains("My Favourites"));
		open("Workout", RIGHT);
		await("the songs", () -> rows().contains("Calm Harbour"));
		option("OP_REMOVE_ALL");
		press(SOFT_LEFT);
		// Both the song added earlier in this test and Pulse must be gone for the list to count as
		// emptied.
		await("all removed", () -> !rows().contains("Calm Harbour") && !rows().contains("Pulse"));
		// Waited for separately, after the emptying is seen, so an error dialog raised by the
		// remove-all shows up.
		await("no error", () -> alert() == null);
	}

	@Test
	public void e_aScannedSongTheStoreListsAfterwardsIsAddedToAPersonalList() throws Exception {
		LocalMusicTest.toPlayer();
		option("OP_UPDATE_TRACK");
		await("the scan", () -> alert() == null && LocalMusicTest.songNames().contains("Evening"));
		home();
		open("Kunstnere", RIGHT);
		open("Anna Berg", RIGHT);
		open("First Light", RIGHT);
		open("Evening", RIGHT);
		open("Tilf\u00f8j til 3Playliste", FIRE);
		open("Workout", FIRE);
		// The confirmation must name the target list as well as report the addition.
		await("added", () -> alert() != null && alert().contains("tilf\u00f8jet") && alert().contains("Workout"));
		press(SOFT_RIGHT);
		openList("Workout");
		await("the added song", () -> rows().contains("Evening"));
	}
}
