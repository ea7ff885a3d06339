/*
 * Runs the music player screen: it hands a track list to a list player, reacts to its track,
 * status, duration and error callbacks, and paints artist, album, title, elapsed time, a progress
 * bar, a promo banner or volume control, and a navigation pad that highlights the last pressed
 * direction. Key presses map to play/pause, previous, next, volume or the special page. Menu
 * options and commands lead to playlist actions, online update, exporting or deleting record
 * stores, and a rescan through UpdateRMS whose progress drives an alert. While the player reports
 * PLAYING, a low-priority thread polls the elapsed time once a second, and paint reads the elapsed
 * and duration fields that this thread and the callbacks write.
 */
package bwb.mp.playerview;

import bwb.mp.conf.Configuration;
import bwb.mp.init.UpdateRMS;
import bwb.mp.init.UpdateRMSEventListener;
import bwb.mp.library.ListMLItems;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLSong;
import bwb.mp.library.MSPage;
import bwb.mp.listview.LvFrame;
import bwb.mp.listview.LvShopMgr;
import bwb.mp.player.AbstractPlayer;
import bwb.mp.player.ListPlayer;
import bwb.mp.player.ListPlayerListener;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.LayoutMgr;
import bwb.mp.ui.Options;
import bwb.mp.ui.Point;
import bwb.mp.ui.Rect;
import bwb.mp.ui.StrFmt;
import bwb.mp.ui.StringTable;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class PlayView extends BaseView implements AbstractPlayView, Runnable, CommandListener, ListPlayerListener,
		UpdateRMSEventListener {
	/**
	 * When set, its imagePV bytes replace the default banner, and the DOWN key passes it to
	 * midlet.switchToSpecial, which may receive null.
	 */
	private MSPage specialPage = null;
	private Command browseCommand;
	private Command exitCommand;
	public LvShopMgr dataManager;

	/**
	 * Both values are held in microseconds; -1 means unknown, and the progress bar is filled only
	 * when both are zero or more.
	 */
	public long duration = -1;
	public long elapsed = -1;
	/**
	 * Non-null while the polling loop in run() is alive; run() clears it on exit, so the next
	 * PLAYING event can start a new thread.
	 */
	public Thread progressThread = null;
	/**
	 * The 32 by 20 area at the right of the title row that holds the timer; it is repainted
	 * together with the progress bar.
	 */
	public Rect timeRect;

	/**
	 * Game action of the key being handled, or -1 when none; paint highlights that direction, and
	 * sleep_paint resets it after 250 ms.
	 */
	public int navKey = -1;

	public AbstractPlayer lp = null;

	public MLSong currentSong = null;

	public UpdateRMS updateRms;

	public AlertPanel loadingAlert = null;

	/**
	 * Extra option codes handled in optionsActionPerformed, next to those defined in Options.
	 */
	public static int OP_EXPORT = 0x256;
	public static int OP_CLEAN = 0x257;

	/**
	 * These commands belong to the yes/no alert raised in playerException; choosing yes starts a
	 * rescan.
	 */
	private Command yesCommand = new Command("Ja", Command.ITEM, 0);
	private Command noCommand = new Command("Nej", Command.ITEM, 0);

	private AlertPanel updateAlert;
	/**
	 * Shown on the scanning alert; choosing it calls setAbort on the running UpdateRMS.
	 */
	private Command closeCommand = new Command(StringTable.CM_CLOSE, Command.ITEM, 0);

	public Point artistPoint = new Point(10, 3);
	public Point albumPoint = new Point(10, 31);
	public Point titlePoint = new Point(10, 54);
	/**
	 * The nav key points below are relative to navBasePoint until the constructor shifts them by
	 * it.
	 */
	public Point navBasePoint = new Point(38, 99);
	public Point bannerPoint = new Point(8, 199);
	public Point playPausePoint = new Point(77, 54);
	public Point leftPoint = new Point(0, 35);
	public Point rightPoint = new Point(108, 35);
	public Point downPoint = new Point(31, 80);
	public Point upPoint = new Point(31, 0);
	public Point firePoint = new Point(22, 25);
	public Point progressPoint = new Point(8, 80);

	/**
	 * Sets up the player and commands; timeRect depends on getWidth, and each nav point is shifted
	 * by navBasePoint only once, here, so paint can use them as screen positions.
	 */
	public PlayView(LvShopMgr dataManager) {
		super();
		this.dataManager = dataManager;
		this.midlet = dataManager.getMidlet();
		lp = new ListPlayer(this);
		lp.addListPlayerListener(this);
		timeRect = new Rect(this.getWidth() - 32, titlePoint.y, 32, 20);
		this.browseCommand = new Command(StringTable.CM_BROWSE, Command.ITEM, 99);
		this.addCommand(browseCommand);
		this.addCommand(this.cmOpzioni);
		this.setCommandListener(this);
		playPausePoint.add(navBasePoint);
		leftPoint.add(navBasePoint);
		rightPoint.add(navBasePoint);
		downPoint.add(navBasePoint);
		upPoint.add(navBasePoint);
		firePoint.add(navBasePoint);
	}

	/**
	 * Wraps one song in a single-element list with no chosen track, makes this view current and
	 * starts playback at once.
	 */
	public void setSong(MLSong song) {
		Vector<MLSong> tracks = new Vector<MLSong>();
		tracks.addElement(song);
		setList(tracks, null, true);
	}

	public void setSpecial(MSPage mspage) {
		this.specialPage = mspage;
		if (specialPage != null) {
			if (isShown())
				repaint();
		}
	}

	/**
	 * Reacts only when the list is the very instance the player holds; afterwards the list and
	 * current index are saved to the library as the last songs played.
	 */
	public void resync(Vector list) {
		if (list != lp.getList())
			return;
		lp.resync(list);
		if (lp.getList() != null) {
			ListMLItems lastPlayed = new ListMLItems(lp.getList(), lp.getItemNdx());
			dataManager.getLibrary().storeLastSongsPlayed(lastPlayed);
		}
	}

	public void setList(Vector list, MLItem cursong, boolean override) {
		setList(list, cursong, override, true);
	}

	/**
	 * When override is true the view is made current before the list is loaded; duration and
	 * elapsed are reset so stale progress is not drawn, and any exception is printed rather than
	 * passed on.
	 */
	public void setList(Vector list, MLItem cursong, boolean override, boolean playautomatic) {
		int offset = 0;
		if (cursong != null) {
			while (offset < list.size()) {
				if (((MLSong) list.elementAt(offset)).equals((MLSong) cursong))
					break;
				offset++;
			}
		}
		if (override)
			midlet.setView(this);

		try {
			lp.setList(list, (MLSong) cursong);
			duration = -1;
			elapsed = 0;
			if (playautomatic)
				playPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closePlayer() {
		lp.closePlayer();
	}

	public boolean stopPlaying() {
		return lp.stopPlaying();
	}

	/**
	 * The radio view's player is closed first so that the radio and this player never play at the
	 * same time.
	 */
	private void playPause() throws Exception {
		midlet.radioview.closePlayer();
		lp.playPause();
	}

	// action: 0 = play/pause, 1 = previous, 2 = next
	public final void navigate(int action) {
		// Any exception from the status query or play/pause ends in a player-error alert; prev and
		// next swallow their own exceptions, so they never reach it.
		try {
			lp.getStatus();
			if (action == 0) {
				playPause();
			} else if (action == 1) {
				prev();
			} else if (action == 2) {
				next();
			}
		} catch (Exception e) {
			midlet.smallAlert(StringTable.PV_PLAYER_ERROR);
		}
	}

	/**
	 * Input is in microseconds and both fields wrap at 60; for example 215500000 gives 215
	 * seconds, shown as 3:35.
	 */
	public static String millisecondsToString(long ml) {
		int seconds = (int) (ml / 1000 / 1000 % 60);
		int minutes = (int) (ml / 1000 / 60 / 1000 % 60);

		String sec = (seconds < 10 ? "0" : "") + seconds;
		String min = String.valueOf(minutes);
		return min + ":" + sec;
	}

	/**
	 * Draws in layers: background, track text, progress, banner or volume control, nav pad,
	 * play/pause icon, then the base class paint last so its overlays sit on top.
	 */
	public void paint(Graphics g) {
		g.setColor(0xFF0000);
		g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);

		// Background fornito dal Layout Manager
		g.drawImage(LayoutMgr.img_rvpv_default, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Text is drawn only when a song is known and the player reports at least one active item.
		if (currentSong != null && lp.getActiveCount() > 0) {
			g.setColor(LayoutMgr.pvTxtColor1);
			g.setFont(LayoutMgr.ftPvTxt1);
			g.drawString(StrFmt.trim(g.getFont(), currentSong.album.artist.name, getWidth() - 20), artistPoint.x,
					artistPoint.y, Graphics.LEFT | Graphics.TOP);

			g.setColor(LayoutMgr.pvTxtColor2);
			g.setFont(LayoutMgr.ftPvTxt3);
			g.drawString(StrFmt.trim(g.getFont(), currentSong.album.name, getWidth() - 20), albumPoint.x,
					albumPoint.y, Graphics.LEFT | Graphics.TOP);

			g.setColor(LayoutMgr.pvTxtColor3);
			g.setFont(LayoutMgr.ftPvTxt3);
			String timer = PlayView.millisecondsToString(elapsed);
			int timerWidth = g.getFont().stringWidth(timer);
			// The timer is right-aligned 6 px from the edge, and the title is trimmed by the
			// timer's width so the two do not overlap.
			g.drawString(timer, getWidth() - 6 - timerWidth, timeRect.y, Graphics.LEFT | Graphics.TOP);

			g.drawString(
					StrFmt.trim(g.getFont(), currentSong.name, getWidth() - 20 - timerWidth),
					titlePoint.x, titlePoint.y, Graphics.LEFT | Graphics.TOP);
		}
		paintProgress(g);
		if (this.getVolumeControl() == null) {

			Image promoImage = LayoutMgr.img_rvpv_banner;
			if (specialPage != null)
				promoImage = Image.createImage(specialPage.imagePV, 0, specialPage.imagePV.length);
			g.drawImage(promoImage, (getWidth() - promoImage.getWidth()) / 2, bannerPoint.y, Graphics.LEFT
					| Graphics.TOP);

			// With the banner visible, a pressed DOWN also highlights the banner area, since DOWN
			// opens the special page.
			if (navKey >= 0 && navKey == Canvas.DOWN)
				g.drawImage(LayoutMgr.img_rvpv_down_p, (getWidth() - LayoutMgr.img_rvpv_down_p.getWidth()) / 2,
						bannerPoint.y, Graphics.LEFT | Graphics.TOP);
		}
		if (getVolumeControl() != null) {
			getVolumeControl().setVerticalPosition(bannerPoint.y);
			getVolumeControl().paint(g);
		}
		// navigazione
		g.drawImage(LayoutMgr.img_pv_nav_base, navBasePoint.x, navBasePoint.y, Graphics.LEFT | Graphics.TOP);
		if (navKey >= 0) {
			if (navKey == Canvas.LEFT)
				g.drawImage(LayoutMgr.img_pv_nav_left, leftPoint.x, leftPoint.y, Graphics.LEFT | Graphics.TOP);
			if (navKey == Canvas.RIGHT)
				g.drawImage(LayoutMgr.img_pv_nav_right, rightPoint.x, rightPoint.y, Graphics.LEFT | Graphics.TOP);
			if (navKey == Canvas.DOWN)
				g.drawImage(LayoutMgr.img_rvpv_nav_down, downPoint.x, downPoint.y, Graphics.LEFT | Graphics.TOP);
			if (navKey == Canvas.UP)
				g.drawImage(LayoutMgr.img_rvpv_nav_up, upPoint.x, upPoint.y, Graphics.LEFT | Graphics.TOP);
			if (navKey == Canvas.FIRE)
				g.drawImage(LayoutMgr.img_pv_nav_fire, firePoint.x, firePoint.y, Graphics.LEFT | Graphics.TOP);
		}
		// The play icon shows only when STOPPED; every other status shows the pause icon.
		if (lp.getStatus() == AbstractPlayer.STOPPED)
			g.drawImage(LayoutMgr.img_rvpv_play, playPausePoint.x, playPausePoint.y, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(LayoutMgr.img_rvpv_pause, playPausePoint.x, playPausePoint.y, Graphics.LEFT | Graphics.TOP);
		super.paint(g);
	}

	/**
	 * Blocks the calling thread for 250 ms so the key highlight stays visible, then clears it.
	 */
	public void sleep_paint() {
		try {
			Thread.sleep(250);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		navKey = -1;
		repaint();
	}

	public void doKeyPressed(int keyCode) {
		int gameAction = 0;
		try {
			// getGameAction can throw for codes without a game action; gameAction then stays 0,
			// which matches no highlight.
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
		}
		navKey = gameAction;
		// serviceRepaints forces the highlight onto the screen before the action, which may block
		// or switch views, runs.
		repaint();
		serviceRepaints();
		if (gameAction == Canvas.UP)
			showVolumeControl();
		else if (gameAction == Canvas.DOWN) {
			midlet.switchToSpecial(specialPage);
		} else if (gameAction == Canvas.FIRE || keyCode == -100) {
			navigate(0);
		} else if (gameAction == Canvas.LEFT || keyCode == -102) {
			navigate(1);
		} else if (gameAction == Canvas.RIGHT || keyCode == -101) {
			navigate(2);
		}
		sleep_paint();
	}

	private void showMessage(String title, String msg, AlertType at) {
		Alert alert = new Alert(title, msg, null, at);
		alert.setString(msg);
		Display.getDisplay(midlet).setCurrent(alert);
	}

	/**
	 * Deletes every record store whose name starts with MP; a failing delete sets the result to
	 * Error but the loop goes on with the rest.
	 */
	private void cleanRms() {
		String result = "Ok";
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String line = names[i];
				if (line.startsWith("MP")) {
					try {
						RecordStore.deleteRecordStore(line);
					} catch (Exception e) {
						result = "Error";
					}
				}
			}
		}
		showMessage("Clean rms", result, AlertType.INFO);
	}

	private void exportRms() {
		String result = "Ok";
		byte[] chunk = new byte[10 * 1024];
		int len;
		String[] names = RecordStore.listRecordStores();

		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String line = names[i];
				if (line.startsWith("MP")) {
					try {
						// Passing true creates the store if it does not exist.
						RecordStore rs = RecordStore.openRecordStore(line, true);

						if (rs.getNumRecords() > 0) {

							ByteArrayInputStream inputStream = new ByteArrayInputStream(rs.getRecord(1));
							FileConnection fc = (FileConnection) Connector.open("file:///card/" + line + ".xml");

							// An existing file is truncated to zero so old bytes do not remain; if
							// the check or truncate throws, creating the file is tried instead.
							try {
								if (fc.exists()) {
									fc.truncate(0);
								} else {
									fc.create();
								}
							} catch (Exception e) {
								fc.create();
							}

							DataOutputStream os = fc.openDataOutputStream();

							while ((len = inputStream.read(chunk)) != -1) {
								os.write(chunk, 0, len);
							}
							os.close();
							fc.close();
						}
						rs.closeRecordStore();
					} catch (Exception e) {
						result = "Error.";
					}
				}
			}
		}
		showMessage("Export rms", result, AlertType.INFO);
	}

	/**
	 * OP_SHUFFLE only turns shuffle on; OP_UPDATE_TRACK stops playback before UpdateRMS starts
	 * scanning dataManager's library, with a cancellable progress alert.
	 */
	public void optionsActionPerformed(int action) {
		if (action == Options.OP_PLAY_PLAYLIST) {
			dataManager.playPlaylist(null, true);
		} else if (action == Options.OP_GOTO_PLAYLIST) {
			dataManager.gotoPlaylist();
		} else if (action == Options.OP_AUTO_UPDATE) {
			midlet.um.onlineUpdate(midlet);
		} else if (action == OP_EXPORT) {
			exportRms();
		} else if (action == OP_CLEAN) {
			cleanRms();
		} else if (action == Options.OP_ADDTOPLAYLIST) {
			dataManager.getLibrary().addInPlayList((MLSong) lp.getCurrentPlayable(), true);
		} else if (action == Options.OP_VOLUME_CONTROL) {
			showVolumeControl();
		} else if (action == Options.OP_SHUFFLE) {
			lp.setShuffle(true);
			midlet.smallAlert(StringTable.PV_SHUFFLING);
		} else if (action == Options.OP_UPDATE_TRACK) {

			midlet.playview.stopPlaying();
			updateRms = new UpdateRMS(midlet, dataManager.getLibrary());
			updateRms.addEventListener(this);
			updateAlert = showAlert(this, new Command[] { closeCommand }, StringTable.SYS_APPTITLE,
					StringTable.INIT_SCANNING, AlertPanel.TP_CANCEL | AlertPanel.OP_INDICATOR
							| AlertPanel.OP_MINSIZE | AlertPanel.OP_NOTITLE);
			updateRms.start();
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Menu focus is reset on every command before it is dispatched.
		menu.resetFocus();
		if (c == cmOpzioni || c == cmAnnulla) {
			super.commandAction(c, d);
		} else if (c == browseCommand) {
			if (optionsMenuON())
				hideOptionsMenu();
			midlet.setView(midlet.getListView("MusicListView"));
		} else if (c == exitCommand) {
			midlet.exit();
		} else if (c == cmInfoOk) {
			midlet.setView(this);
		} else if (c == closeCommand) {
			updateRms.setAbort();
		} else if (c == yesCommand) {
			// Same rescan as OP_UPDATE_TRACK, but it scans midlet.mlibrary and follows a yes in
			// the alert from playerException.
			midlet.playview.stopPlaying();
			updateRms = new UpdateRMS(midlet, midlet.mlibrary);
			updateRms.addEventListener(this);

			updateAlert = showAlert(this, new Command[] { closeCommand }, StringTable.SYS_APPTITLE,
					StringTable.INIT_SCANNING, AlertPanel.TP_CANCEL | AlertPanel.OP_INDICATOR
							| AlertPanel.OP_MINSIZE | AlertPanel.OP_NOTITLE);
			updateRms.start();
		}
	}

	/**
	 * Items appear in a fixed order: help, go to playlist, shuffle only when the player's list is
	 * not empty, then about.
	 */
	public Vector getContextMenuItems() {
		Vector mi = new Vector();
		mi.addElement(Options.MI_HELP);

		Vector items = lp.getList();
		mi.addElement(Options.MI_GOTO_PLAYLIST);
		if (items != null && items.size() > 0)
			mi.addElement(Options.MI_SHUFFLE);

		mi.addElement(Options.MI_ABOUT);

		return mi;
	}

	public String getViewType() {
		return "PLAYER";
	}

	/**
	 * Each new item must be an MLSong; time is reset, and the immediate repaint shows the new
	 * track details at once.
	 */
	public void playableChanged(MLItem item) {
		currentSong = (MLSong) item;
		duration = -1;
		elapsed = 0;
		repaint();
		serviceRepaints();
	}

	/**
	 * SONG_ENDED sets elapsed to duration so the bar is drawn full with its right end cap. PLAYING
	 * starts the polling thread if none runs and may take the music list view offline when
	 * configured. LOADING opens an endless loading alert, and any other status closes it.
	 */
	public void playerStatusChanged(int changeStatusTo) {
		if (changeStatusTo == AbstractPlayer.SONG_ENDED) {
			elapsed = duration;
		} else if (changeStatusTo == AbstractPlayer.PLAYING) {
			if (progressThread == null) {
				progressThread = new Thread(this);
				progressThread.setPriority(Thread.MIN_PRIORITY);
				progressThread.start();
			}
			LvFrame listview = midlet.getListView("MusicListView");
			if (Configuration.warnOnPlayNav && listview.isOnline())
				listview.goOffline(true, false);
		} else if (changeStatusTo == AbstractPlayer.LOADING)
			loadingAlert = showAlert(StringTable.SYS_APPTITLE, StringTable.PV_LOADING, AlertPanel.TP_FOREVER
					| AlertPanel.OP_ANIMATE | AlertPanel.OP_NOTITLE | AlertPanel.OP_MINSIZE
					| AlertPanel.OP_INDICATOR, 0);
		if (changeStatusTo != AbstractPlayer.LOADING && loadingAlert != null) {
			killAlert(loadingAlert);
			loadingAlert = null;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Closes the loading alert, and offers a rescan only when the error message ends in bad url or
	 * contains file.
	 */
	public void playerException(java.lang.Exception ex) {
		if (loadingAlert != null) {
			killAlert(loadingAlert);
			loadingAlert = null;
		}
		String es = ex.getMessage();
		if (es.endsWith("bad url") || es.indexOf("file") >= 0) {
			String message = StringTable.PV_UPDATETRAKS;
			showAlert(this, new Command[] { noCommand, yesCommand }, StringTable.SYS_APPTITLE, message,
					AlertPanel.TP_YESNO | AlertPanel.OP_NOTITLE | AlertPanel.OP_MINSIZE);
		}
	}

	/**
	 * A value that is not a whole multiple of 1000 is read as milliseconds and scaled to
	 * microseconds, e.g. 215500 becomes 215500000; a value of zero or less hides the progress bar
	 * by setting elapsed to -1.
	 */
	public void durationUpdated(long duration) {
		long lastdigit = duration % 1000;
		if (lastdigit > 0)
			duration *= 1000;
		this.duration = duration;
		if (duration <= 0)
			elapsed = -1;
		repaintProgressAndTime();
	}

	public MLSong getCurrentSong() {
		return (MLSong) lp.getCurrentPlayable();
	}

	/**
	 * Errors from the player are dropped here, so a failed skip leaves the current track and shows
	 * nothing.
	 */
	public void prev() {
		try {
			lp.prev();
		} catch (Exception ex) {
		}
	}

	public void next() {
		try {
			lp.next();
		} catch (Exception ex) {
		}
	}

	// Runnable - refreshes the elapsed time once a second while playing.

	public void run() {
		// Polls once a second and ends as soon as the status leaves PLAYING; interrupts are
		// ignored.
		while (lp.getStatus() == AbstractPlayer.PLAYING) {
			elapsed = lp.getElapsed();
			repaintProgressAndTime();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
			}
		}
		progressThread = null;
	}

	/**
	 * Only the progress bar and timer areas are marked for repaint; serviceRepaints then forces
	 * them through, even when called from the polling thread.
	 */
	public void repaintProgressAndTime() {
		repaint(progressPoint.x, progressPoint.y, LayoutMgr.img_pv_prog_bkg.getWidth(),
				LayoutMgr.img_pv_prog_bkg.getHeight());
		repaint(timeRect.x, timeRect.y, timeRect.width, timeRect.height);
		serviceRepaints();
	}

	/**
	 * The bar fills maxWidth * elapsed / duration pixels, one row per color; with a 108 px
	 * background, maxWidth is 100 and 90 s of 180 s fills 50 px.
	 */
	public final void paintProgress(Graphics g) {
		g.drawImage(LayoutMgr.img_pv_prog_bkg, progressPoint.x, progressPoint.y, Graphics.TOP | Graphics.LEFT);
		if ((elapsed >= 0) && (duration >= 0)) {
			g.drawImage(LayoutMgr.img_pv_prog_l, progressPoint.x, progressPoint.y, Graphics.TOP | Graphics.LEFT);
			int maxWidth = LayoutMgr.img_pv_prog_bkg.getWidth() - 8;
			int[] theColor = new int[] { 0xbbbbbb, 0xafbec6, 0x9cbccc, 0x99bed1, 0x92bcd1, 0x8bbbd1, 0x85b8d1, 0x7fb6d1 };

			for (int i = 0; i < LayoutMgr.img_pv_prog_bkg.getHeight() - 2; i++) {
				g.setColor(theColor[i]);
				int c = (int) (maxWidth * elapsed / duration);
				g.fillRect(progressPoint.x + 4, progressPoint.y + 1 + i, c, 1);
			}
			// The right end cap appears only once elapsed reaches duration, as after SONG_ENDED.
			if (elapsed >= duration)
				g.drawImage(LayoutMgr.img_pv_prog_r, progressPoint.x + LayoutMgr.img_pv_prog_bkg.getWidth() - 4,
						progressPoint.y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Each progress step from UpdateRMS becomes the scanning alert's value.
	 */
	public void checkProgressChanged(int operation, int step) {
		if (updateAlert != null) {
			updateAlert.setValue(step);
		}
	}

	/**
	 * Completion and error both just close the scanning alert.
	 */
	public void checkCompleted(int operation) {
		killAlert(updateAlert);
	}

	public void checkError(int operation) {
		killAlert(updateAlert);
	}

}
