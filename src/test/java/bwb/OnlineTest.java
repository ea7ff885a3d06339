/*
 * Runs the online jobs against the StoreServer that Phone.create starts as the HTTP proxy. The
 * methods run in name order and share one running MIDlet, and startOnline first waits until the
 * server's genres and the special pages have come in. The tests cover the question to go online,
 * browsing the music store, paged loading while scrolling, buying with and without payment,
 * subscriptions, special pages kept over a restart, and the server's genres after a scan.
 */
package bwb;

import static bwb.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import musicshop.StoreServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8 to 12 against the store stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

	@BeforeClass
	public static void startOnline() throws Exception {
		start();
		await("the player view", () -> get("playview.currentSong") != null);
		home();
		// the first online request brings the special pages
		// an answer that crosses another request of the starting MIDlet is dropped: the user opens the list again
		for (int i = 0; i < 3 && !rows().equals("Electronic, Folk, Jazz, Pop, Rock"); i++) {
			if (i > 0)
				press(LEFT);
			open("Genrer", RIGHT);
			Thread.sleep(3000);
		}
		await("the server's genres", () -> rows().equals("Electronic, Folk, Jazz, Pop, Rock"));
		press(LEFT);
		await("the special pages", () -> rows().contains("Music Store"));
	}

	static boolean online() throws Exception {
		// Online needs both the current view's flag and MLibrary's static online field.
		return (Boolean) call(midlet(), "isOnline") && (Boolean) get(type("bwb.mp.library.MLibrary"), "online");
	}

	@Test
	public void a_anOnlinePlaceAsksToGoOnlineWhenOffline() throws Exception {
		home();
		option("OP_GO_OFFLINE");
		assertFalse(online());
		// The home list is offline, so opening a special page must ask to go online; SOFT_LEFT
		// answers yes.
		open("Summer Hits", RIGHT);
		await("the question", () -> alert() != null && alert().contains("online"));
		press(SOFT_LEFT);
		await("online", () -> online());
		await("the special page", () -> rows().equals("Across the Sea, Crossing, Aurora"));
		home();
		open("Kunstnere", RIGHT);
		await("the server's artists", () -> rows().contains("ABBA Bay"));
		option("OP_GO_OFFLINE");
		assertFalse(online());
		option("OP_GO_ONLINE");
		assertTrue(online());
	}

	static void storeSongPage() throws Exception {
		home();
		open("Music Store", RIGHT);
		open("Kunstnere", RIGHT);
		// The store groups its artists into letter ranges, from A-B up to X-Z.
		await("the groups", () -> rows().startsWith("A-B, C-D") && rows().endsWith("X-Z"));
		open("A-B", RIGHT);
		await("the artists A to B", () -> rows().equals("ABBA Bay, Anna Berg, Bluebird"));
		open("ABBA Bay", RIGHT);
		open("Blue Water", RIGHT);
		await("the songs", () -> rows().equals("Across the Sea, Bright Morning, Calm Harbour, Driftwood"));
		open("Calm Harbour", RIGHT);
		await("the song page", () -> rows().contains("Download"));
	}

	@Test
	public void b_musicStoreGroupsArtistsAlbumsSongsAndPrice() throws Exception {
		storeSongPage();
		// The song page's filter holds the price as text with a decimal comma.
		assertEquals("9,00", get(current(), "actView.filter.song.chargePrice"));
		// Five LEFT presses climb from the song page back to the store's top level.
		press(LEFT, LEFT, LEFT, LEFT, LEFT);
		open("Genrer", RIGHT);
		await("the genres", () -> rows().equals("Electronic, Folk, Jazz, Pop, Rock"));
		option("OP_ORDERBY_DESC");
		await("Z to A", () -> rows().equals("Rock, Pop, Jazz, Folk, Electronic"));
		option("OP_ORDERBY_ASC");
		await("A to Z", () -> rows().equals("Electronic, Folk, Jazz, Pop, Rock"));
		open("Jazz", RIGHT);
		open("A-B", RIGHT);
		await("the jazz artists A to B", () -> rows().equals("Bluebird"));
	}

	static int rowCount() throws Exception {
		// Counts the items the list has loaded, which grows as pages before or after are fetched.
		return ((Vector<?>) get(current(), "actView.items")).size();
	}

	@Test
	public void c_scrollingLoadsThePagesBeforeAndAfter() throws Exception {
		home();
		open("Sange", RIGHT);
		// the list opens around the current song, Welcome, near the end of the catalogue
		await("a page of songs", () -> rows().contains("Winter Fire"));
		Thread.sleep(1000);
		int before = rowCount();
		// Pressing UP more times than there are loaded rows moves past the top, which must load
		// the page before.
		for (int i = 0; i < before + 2; i++)
			press(UP);
		await("the page before", () -> rowCount() > before);
		home();
		open("Kunstnere", RIGHT);
		await("the first page of artists", () -> rows().startsWith("3Player, ABBA Bay"));
		Thread.sleep(1000);
		// The first page of artists must stop short of the last one, so reaching it proves a page
		// after was loaded.
		assertFalse(rows().contains("Zebra Kings"));
		int after = rowCount();
		for (int i = 0; i < after + 2; i++)
			press(DOWN);
		await("the page after", () -> rows().contains("Zebra Kings"));
	}

	static String recordStore(String name) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(LocalMusicTest.store(name).toPath()), "UTF-8");
	}

	@Test
	public void d_buyingASong() throws Exception {
		storeSongPage();
		option("OP_BUY");
		// The confirmation must name the song, its artist and its price.
		await("the confirmation", () -> alert() != null && alert().contains("Calm Harbour") && alert().contains("ABBA Bay")
				&& alert().contains("9,00"));
		press(SOFT_LEFT);
		// The server answers unpaid by default, so billing refuses and no file is written to the
		// shop folder.
		await("the billing's answer", () -> alert() != null && alert().contains("ikke betalt"));
		press(SOFT_RIGHT);
		assertFalse(file("c/shop/DA103audio.mp3").exists());

		// Payment is on only inside this try; finally turns it off again so later tests find the
		// server unpaid.
		StoreServer.setPaid(true);
		try {
			option("OP_BUY");
			press(SOFT_LEFT);
			await("add to playlist?", () -> alert() != null && alert().contains("Tilf\u00f8j til 3Playlisten?"));
			// A paid download must write the file, mark the song local and add it to the stored
			// library.
			assertTrue(file("c/shop/DA103audio.mp3").length() > 300000);
			assertEquals(1, ((Number) get(current(), "actView.filter.song.local")).intValue());
			assertTrue(recordStore("MPSongs").contains("Calm Harbour"));
			press(SOFT_LEFT);
			open("Mine sange", FIRE);
			await("in the playlist", () -> call(get("mlibrary"), "getPlayList").toString().contains("Calm Harbour")
					&& alert() != null);
			press(SOFT_RIGHT);

			// a DRM song is written through CFMWriter
			home();
			open("Music Store", RIGHT);
			open("Kunstnere", RIGHT);
			open("A-B", RIGHT);
			open("Bluebird", RIGHT);
			open("Feathers", RIGHT);
			open("Flight", RIGHT);
			await("the song page", () -> rows().contains("Download"));
			option("OP_BUY");
			press(SOFT_LEFT);
			await("add to playlist?", () -> alert() != null && alert().contains("3Playlisten?"));
			// A DRM song is saved as a .dcf file in the shop folder.
			assertTrue((Boolean) get(current(), "actView.buy.isDrm"));
			assertTrue(file("c/shop/DA108audio.dcf").length() > 0);
			press(SOFT_RIGHT);
		} finally {
			StoreServer.setPaid(false);
		}
	}

	@Test
	public void e_licencesListTheSubscriptions() throws Exception {
		home();
		open("3My Music", RIGHT);
		await("the subscriptions", () -> rows().equals("Glacier, Flight, Morning"));
	}

	@Test
	public void f_specialPagesInHomePlayerAndRadio() throws Exception {
		home();
		select("Summer Hits");
		// The special page under selection must carry an image, and the player and radio views
		// must each hold a special page.
		Object page = call(get(current(), "actView"), "getSelectedItem");
		assertNotNull(get(page, "image"));
		assertNotNull(get("playview.specialPage"));
		assertNotNull(get("radioview.specialPage"));
		call(midlet(), "setView", get("playview"));
		await("the player", () -> current() == get("playview"));
		// DOWN on the player view opens the special page's song list.
		press(DOWN);
		await("the special page", () -> current() != get("playview") && rows().equals("Across the Sea, Crossing, Aurora"));
		restart();
		home();
		// After a restart, offline, the special pages must still be listed from what was stored.
		option("OP_GO_OFFLINE");
		await("the stored special pages", () -> rows().contains("Summer Hits") && rows().contains("Music Store"));
	}

	@Test
	public void g_theServersGenresComeBackAfterAnUpdate() throws Exception {
		home();
		// The server's genres come only when online, so the view goes online before the scan.
		if (!online())
			option("OP_GO_ONLINE");
		LocalMusicTest.toPlayer();
		option("OP_UPDATE_TRACK");
		await("the scan", () -> alert() == null);
		home();
		open("Genrer", RIGHT);
		// beside the scanned songs' genres
		await("the server's genres", () -> rows().contains("Electronic, Folk, Jazz"));
	}
}
