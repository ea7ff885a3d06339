package bwb.mp.library;

import bwb.bootstrap.MPMidlet;
import bwb.mp.ui.StringTable;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.Player;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * An online playlist that the server plays as one radio stream: its songs,
 * the song playing now (current) and the one after it (next). While the
 * stream plays, the song spy asks the streaming control which song is
 * playing; skips go through the streaming control too.
 *
 * Streaming control reply (checkstatus and skipsong):
 * <streamingcontrol><listmedaitem id="ID" length="HHMMSS" remainingseconds="N"/></streamingcontrol>
 */
public class RemotePlaylist implements RemotePlaylistEventListener {

	/**
	 * Actions for getHttpStreamingControl. A skip sends SKIPSONG with one of the two ORDERINLIST
	 * directions; a status check sends CHECKSTATUS with 0.
	 */
	public static final int SC_ACTION_CHECKSTATUS = 0;
	public static final int SC_ACTION_SKIPSONG = 1;
	public static final int SC_ORDERINLIST_PREV = -1;
	public static final int SC_ORDERINLIST_NEXT = -2;

	// media item of the stream, as the last list reply gave it
	public static String medaItemID = "0";
	public static int medaItemLength = 0;
	public static int medaItemremainingseconds = 0;

	public MPMidlet midlet;
	public RObject playList;
	public MLSong buyingSong;
	// the next start of an ordered list asks for the next song's position
	public boolean addSeq = false;

	private Vector songs = new Vector();
	private RMedia currentSong;
	private RMedia nextSong;
	private boolean aborted = false;
	private Timer spyTimer;
	private int remainingSeconds;

	/**
	 * Only RMedia elements are kept, and index counts in that filtered list. An index out of range
	 * starts from the first song, and an empty list leaves no next song. The current song stays
	 * unknown until the spy or a skip reports one.
	 */
	public void setSongsInPlaylist(Vector list, int index) {
		songs = new Vector();
		for (int i = 0; i < list.size(); i++) {
			if (list.elementAt(i) instanceof RMedia)
				songs.addElement(list.elementAt(i));
		}
		currentSong = null;
		if (index >= 0 && index < songs.size())
			nextSong = (RMedia) songs.elementAt(index);
		else
			nextSong = songs.size() > 0 ? (RMedia) songs.elementAt(0) : null;
	}

	// plays the playlist, from the song at index when it is not -1
	public void setSongsInPlaylist(Vector list, RObject playList, int index) {
		this.playList = playList;
		setSongsInPlaylist(list, index);
		// Only a start from a chosen song asks for that song's position; -1 plays the list from
		// its own start.
		addSeq = index >= 0;
		midlet.radioview.closePlayer();
		Vector retList = new Vector();
		retList.addElement(playList);
		midlet.radioview.setList(retList, playList, true);
	}

	public RMedia getCurrentSongInPlaylist() {
		return currentSong;
	}

	public RMedia getNextSongInPlaylist() {
		return nextSong;
	}

	public void setNextSongInPlaylistByMediaItemID(String id) {
		RMedia media = find(id);
		if (media != null)
			nextSong = media;
	}

	// true when the start was aborted; clears it
	public boolean resetAbort() {
		boolean was = aborted;
		aborted = false;
		return was;
	}

	public void goPrevSongInPlaylist(boolean startPlaying) {
		skip(SC_ORDERINLIST_PREV, startPlaying);
	}

	public void goNextSongInPlaylist(boolean startPlaying) {
		skip(SC_ORDERINLIST_NEXT, startPlaying);
	}

	/**
	 * Stopped: only the local next song moves, with no server call, and only for an ordered list.
	 * At either end of the list nothing changes. Playing: the server performs the skip on a new
	 * thread, so the key handler never waits on the network.
	 */
	private void skip(final int direction, boolean startPlaying) {
		if (!startPlaying) {
			// stopped: an ordered list starts next time from the chosen song
			if (playList != null && playList.playType == RObject.PLAYTYPE_ORDERED && nextSong != null) {
				// Any direction other than NEXT steps back; with nextSong at 2, PREV gives 1 and
				// NEXT gives 3.
				int i = songs.indexOf(nextSong) + (direction == SC_ORDERINLIST_NEXT ? 1 : -1);
				if (i >= 0 && i < songs.size()) {
					nextSong = (RMedia) songs.elementAt(i);
					addSeq = true;
					midlet.radioview.repaint();
				}
			}
			return;
		}
		new Thread() {
			public void run() {
				// The same lock as the spy's check, since both replies write remainingSeconds and
				// the current and next songs.
				synchronized (RemotePlaylist.this) {
					String id = readMediaItem(midlet.mlibrary.getHttpStreamingControl(SC_ACTION_SKIPSONG, direction));
					if (id != null)
						rpSkipCompleted(id);
					else
						rpSkipError();
				}
			}
		}.start();
	}

	public void rpSkipCompleted(String skippedMediaID) {
		songChanged(skippedMediaID);
		// remainingSeconds was just set from the skip reply by readMediaItem.
		scheduleSpy(remainingSeconds);
	}

	public void rpSkipError() {
		midlet.smallAlert(StringTable.LIB_HTTP_ERROR);
	}

	// the stream has started: follows the song playing
	public void timerSongSpyStart() {
		// Without a known next song, the id from the last list reply is used.
		songChanged(nextSong != null ? nextSong.mediaID : medaItemID);
		scheduleSpy(medaItemremainingseconds);
	}

	/**
	 * Cancels any earlier timer so only one spy runs at a time. The delay is at least one second:
	 * 0 or a negative value waits 1000 ms, and 125 waits 125000 ms.
	 */
	private synchronized void scheduleSpy(int seconds) {
		if (spyTimer != null)
			spyTimer.cancel();
		spyTimer = new Timer();
		spyTimer.schedule(new TimerTask() {
			public void run() {
				Player p = midlet.radioview.lp.p;
				RObject playing = midlet.radioview.playable;
				// While the player is closed or the playing item is not a personal or public list,
				// no new check is scheduled. The spy stops until the next start or skip.
				if (p == null || p.getState() == Player.CLOSED
						|| (playing.rlType != RObject.RLTYPE_PERSONAL && playing.rlType != RObject.RLTYPE_PUBLIC))
					return;
				synchronized (RemotePlaylist.this) {
					String id = readMediaItem(midlet.mlibrary.getHttpStreamingControl(SC_ACTION_CHECKSTATUS, 0));
					// Only a new id changes the song, so the view is not restarted on every check.
					if (id != null && (currentSong == null || !id.equals(currentSong.mediaID)))
						songChanged(id);
					// A failed or unreadable reply retries after 5 seconds.
					scheduleSpy(id != null ? remainingSeconds : 5);
				}
			}
		}, Math.max(seconds, 1) * 1000L);
	}

	/**
	 * An id not in the list leaves both current and next null; the last song has no next song.
	 */
	private void songChanged(String id) {
		currentSong = find(id);
		int i = songs.indexOf(currentSong);
		nextSong = (currentSong != null && i + 1 < songs.size()) ? (RMedia) songs.elementAt(i + 1) : null;
		midlet.radioview.timerAudioSwitchStart();
		midlet.radioview.repaint();
	}

	private RMedia find(String id) {
		for (int i = 0; i < songs.size(); i++) {
			RMedia media = (RMedia) songs.elementAt(i);
			if (media.mediaID.equals(id))
				return media;
		}
		return null;
	}

	// the media item id of a streaming control reply, null when there is none
	private String readMediaItem(byte[] reply) {
		if (reply == null)
			return null;
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(reply), "utf-8");
			Document document = new Document();
			document.parse(parser);
			Element item = document.getElement(null, "streamingcontrol").getElement(null, "listmedaitem");
			// Set before the id is read, so a reply with a number but no id still updates it. A
			// missing element or a non-number gives null and keeps the old value.
			remainingSeconds = Integer.parseInt(item.getAttributeValue(null, "remainingseconds"));
			return item.getAttributeValue(null, "id");
		} catch (Exception e) {
			return null;
		}
	}
}
