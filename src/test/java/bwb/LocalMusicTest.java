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
		StringBuilder sb = new StringBuilder();
		for (Object song : songs())
			sb.append(sb.length() > 0 ? ", " : "").append(get(song, "name"));
		return sb.toString();
	}

	static void browseOffline() throws Exception {
		call(midlet(), "setView", call(midlet(), "getListView", "MusicListView"));
		if ((Boolean) call(current(), "isOnline"))
			option("OP_GO_OFFLINE");
		call(current(), "gotoHome");
	}

	@Test
	public void a_updateTracksKeepsTheLibraryAfterARestart() throws Exception {
		String scanned = songNames();
		assertTrue(scanned, scanned.contains("Morning") && scanned.contains("Crash") && scanned.contains("untagged.mp3"));
		assertFalse("excluded folder", scanned.contains("Ring"));
		restart();
		await("the stored library", () -> songs().size() == 7);
		assertEquals(scanned, songNames());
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
		press(KEY_CANCEL);
		await("the whole list", () -> rows().startsWith("3Player"));
		option("OP_ORDERBY_DESC");
		await("Z to A", () -> rows().startsWith("Zebra Kings"));
		option("OP_ORDERBY_ASC");
		await("A to Z", () -> rows().startsWith("3Player"));
	}
}
