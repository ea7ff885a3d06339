package bwb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	static String names(Object items) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object item : (java.util.Vector<?>) items)
			sb.append(sb.length() > 0 ? ", " : "").append(Phone.get(item, "name"));
		return sb.toString();
	}

	@Test
	public void opensThePlayerWithTheDefaultPlaylistsFirstSong() throws Exception {
		Phone.start();
		Phone.await("the player view", () -> Phone.current() == Phone.get("playview") && Phone.get("playview.currentSong") != null);
		assertEquals("Welcome", Phone.get("playview.currentSong.name"));

		Phone.press(Phone.SOFT_RIGHT);
		Phone.await("the home list", () -> Phone.current() == Phone.call(Phone.midlet(), "getListView", "MusicListView"));
		System.out.println(names(Phone.get(Phone.current(), "actView.items")));
	}
}
