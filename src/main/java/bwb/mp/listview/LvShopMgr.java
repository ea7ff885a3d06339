package bwb.mp.listview;

import bwb.bootstrap.MPMidlet;
import bwb.mp.conf.Configuration;
import bwb.mp.init.Init;
import bwb.mp.init.UpdateRMS;
import bwb.mp.init.UpdateRMSEventListener;
import bwb.mp.library.Buy;
import bwb.mp.library.BuyEventListener;
import bwb.mp.library.LibraryHttpSyncEventListener;
import bwb.mp.library.MLAlbum;
import bwb.mp.library.MLArtist;
import bwb.mp.library.MLGenre;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLSection;
import bwb.mp.library.MLSong;
import bwb.mp.library.MLibrary;
import bwb.mp.library.MSPage;
import bwb.mp.library.RMedia;
import bwb.mp.library.RObject;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.playerview.PlayView;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.MenuItem;
import bwb.mp.ui.Options;
import bwb.mp.ui.StrFmt;
import bwb.mp.ui.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * List data manager for the library and store views. It loads rows per level, builds the context
 * menu, routes options and confirmations, and receives HTTP sync, purchase and RMS update
 * callbacks.
 */
public class LvShopMgr extends LvDataMgr
implements LibraryHttpSyncEventListener, BuyEventListener, CommandListener, UpdateRMSEventListener {
	
	public MPMidlet midlet;
	
	public MPMidlet getMidlet() {
		return midlet;
	}
	
	/**
	 * Shared by every instance. Each init(frame) sets it again from the midlet.
	 */
	public static MLibrary library;
	/**
	 * Created once by the first init(frame). Later managers reuse it, and so does the midlet.
	 */
	public static PlayView playView;
	public ViewFilter filter;

	private final static Command cmYes = new Command(StringTable.CM_YES, Command.SCREEN, 1);
	private final static Command cmCancel = new Command(StringTable.CM_CANCEL, Command.STOP, 1);

	static {
		new Command(StringTable.CM_CANCEL, Command.STOP, 1);
	}

	/**
	 * Tells the shared confirm command (cmDelete) which dialog is open. ACTION_REMOVE_* and SYNC_*
	 * are also passed as sync codes to addLibraryHttpSyncEventListener, so the numbers must stay
	 * distinct for libraryHttpSyncCompleted to tell them apart.
	 */
	private int pendingAction = 0;
	private final static int ACTION_DOWNLOAD_DONE = 1;
	private final static int ACTION_REMOVE_ITEM = 2;
	private final static int ACTION_REMOVE_ALL = 3;
	private final static int ACTION_REMOVE_PERSONALLIST = 4;
	private final static int SYNC_TOGGLE_PLAYTYPE = 5;
	private final static int SYNC_FILE_DETAILS = 6;
	private AlertPanel checkAlert;
	public UpdateRMS updateRms = null;
	private Command abortCommand = new Command(StringTable.CM_CLOSE, Command.ITEM, 0);
	private final static Command cmDelete = new Command(StringTable.CM_YES, Command.OK, 0);
	private final static Command cmNo = new Command(StringTable.CM_NO, Command.CANCEL, 0);
	

	public LvShopMgr() {
		filter = new ViewFilter();
	}

	public LvShopMgr(LvFrame frame, int level, int pageSelect, int section) {
		this(frame, level, pageSelect, section, 0);
	}

	public LvShopMgr(LvFrame frame, int level, int pageSelect, int section, int nextLevel) {
		// The filter must exist before init. nextLevel is set last because init does not touch it.
		this();
		init(frame, level, pageSelect, section);
		super.nextLevel = nextLevel;
	}

	public void init(LvFrame frame) {
		super.frame = frame;
		midlet = frame.getMidlet();
		library = midlet.mlibrary;
		// Only the first manager creates the PlayView and starts the low-priority Init thread.
		// Dropping this check would start a second Init.
		if (playView == null) {
			playView = new PlayView(this);
			midlet.playview = playView;
			Init init = new Init(library, midlet);
			init.setPriority(Thread.MIN_PRIORITY);
			init.start();
		}
	}

	public void init(LvFrame frame, int level, int pageSelect, int section) {
		init(frame);
		runAddLibraryHttpAsyncListener();
		super.level = level;
		super.pageSelect = pageSelect;
		super.section = section;
	}

	public void runAddLibraryHttpAsyncListener() {
		library.addLibraryHttpAsyncListener(this);
	}

	public AbstractPlayView getPlayView() {
		return playView;
	}

	public MLibrary getLibrary() {
		return library;
	}

	public StringBuffer getFilterStringBuffer() {
		return filter.start;
	}

	public void refreshData(boolean updateCurrentItem) {
		// loadMode 3 is a reload. Levels that only load on mode 0 or 3 also return their rows for
		// it.
		super.loadMode = 3;
		refreshData(getItems(false, updateCurrentItem, super.getSelectedItem(), false));
	}

	public void libraryHttpAsyncCompleted(int reqID) {
		// Callers pass -1 to force a refresh. Otherwise only the reply to the latest request is
		// applied, so late replies to older requests are ignored.
		if (reqID < 0 || reqID == library.getReqLastID()) {
			refreshData(true);
			selectFirstSong();
			super.frame.repaint();
		}
	}
	
	/**
	 * Moves the selection off MLSection header rows. It searches forward from the current row,
	 * then backward, and ends at -1 if every row is a header. Example: rows [section, song,
	 * section] with selection 2 end up selecting 1.
	 */
	private void selectFirstSong() {
		if ((super.level == LvDataMgr.LEVEL_SONG_HOME ||
			super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST ||
			super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST ||
			super.level == LvDataMgr.LEVEL_MEDIA) && this.items.size() > 0) {
			if (super.selectedIndex < 0) {
				super.selectedIndex = 0;
			}
			int start = super.selectedIndex;
			for (int i=start; i<this.items.size(); i++) {
				if (!(this.items.elementAt(i) instanceof MLSection)) {
					selectAndScroll(i, i);
					return;
				}
			}
			for (int i=start-1; i>=0; i--) {
				if (!(this.items.elementAt(i) instanceof MLSection)) {
					selectAndScroll(i, i);
					return;
				}
			}
			super.selectedIndex = -1;
		}
	}

	public void libraryHttpAsyncCompleted(Vector items, int reqID) {
		// Stale replies are dropped, but the frame is still repainted below.
		if (library.getReqLastID() == reqID) {
			if (super.level == LvDataMgr.LEVEL_MEDIA) {
				// The media list always gets a header at index 0. The loops that start at 1 and
				// the index-1 in processItem depend on it.
				items.insertElementAt(new MLSection(StringTable.SYS_PLAYLIST_SHUFFLED), 0);
			}
			refreshData(items);
			selectFirstSong();
		}
		super.frame.repaint(); 
	}

	public void optionsActionPerformed(int id, MLItem item) {
		boolean addToItem = false;
	    // On these levels the rows are actions for one song, so the song acted on is filter.song,
	    // not the selected row.
	    if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST || super.level == LvDataMgr.LEVEL_SONG_HOME) {
	    	addToItem = true;
	    	item = filter.song;
	    }
		if (id == Options.OP_ORDERBY_ASC) {
			library.setOrderDesc(false);
		} else if (id == Options.OP_ORDERBY_DESC) {
			// Descending order puts the first item at the end, so the selection moves to the last
			// row before the reload.
			super.selectedIndex = super.topIndex = this.items.size()-1;
			library.setOrderDesc(true);
		} else if (id == Options.OP_INFO) {
			String st = ""; 
			if (super.level == LvDataMgr.LEVEL_SONG || super.level == LvDataMgr.LEVEL_LICENSES || addToItem) {
				MLSong song = (MLSong)item;
				st = st+StringTable.LV_INFO_GENRE+": "+song.genres.elementAt(0);
				st = st+"\n"+StringTable.LV_INFO_ARTIST+": "+song.artist;
				st = st+"\n"+StringTable.LV_INFO_ALBUM+": "+song.album;
				st = st+"\n"+StringTable.LV_INFO_SONG+": "+song;
				if (super.level == LvDataMgr.LEVEL_LICENSES) {
					st += "\n\nDu har "+song.subscriptionConsuptions+" downloads tilbage";
				}
			} else if (super.level == LvDataMgr.LEVEL_ALBUM) {
				MLAlbum album = (MLAlbum)item;
				st = st+StringTable.LV_INFO_GENRE+": "+album.genres.elementAt(0);
				st = st+"\n"+StringTable.LV_INFO_ARTIST+": "+album.artist;
				st = st+"\n"+StringTable.LV_INFO_ALBUM+": "+album;
			} else if (super.level == LvDataMgr.LEVEL_ARTIST) {
				MLArtist artist = (MLArtist)item;
				st = st+StringTable.LV_INFO_ARTIST+": "+artist;
			}
			if (st.length() > 0) {
				super.frame.showAlert(this, new Command[] {super.frame.cmInfoOk}, StringTable.SYS_APPTITLE, st, AlertPanel.TP_OK);
			}
		} else if (id == Options.OP_BUY) {
			buySong(item, false);
		} else if (id == Options.OP_GO_ONLINE) {
			goOnline(true);
		} else if (id == Options.OP_GO_OFFLINE) {
			goOffline(false, false);
		} else if (id == Options.OP_PLAY) {
			play(item);
		} else if (id == Options.OP_GOTO_PLAYLIST) {
			gotoPlaylist();
		} else if (id == Options.OP_PLAY_PLAYLIST) {
			playPlaylist(null, true);
		} else if (id == Options.OP_ADDTOPLAYLIST) {
			// A remote list row is handled by processItemFromSongAddToPlayList. Returning here
			// skips the refresh at the end.
			if (super.getSelectedItem() instanceof RObject) {
				processItemFromSongAddToPlayList(super.getSelectedItem());
				return;
			} else {
				library.addInPlayList(item, true);
				playView.resync(library.getPlayList());
			}
		} else if (id == Options.OP_REMOVE_ALL) {
			// The remove options only open a confirmation. The work happens in commandAction on
			// cmDelete. Returning here avoids a refresh while the dialog is open.
			showPendingDialog(ACTION_REMOVE_ALL);
			return;
		} else if (id == Options.OP_REMOVE_ITEM) {
			showPendingDialog(ACTION_REMOVE_ITEM);
			return;
		} else if (id == Options.OP_MOVE_UP) {
			MLSong itemSong = (MLSong)item;
			library.moveUpInPlayList(itemSong);
			selectItem(itemSong);
		} else if (id == Options.OP_MOVE_DOWN) {
			MLSong itemSong = (MLSong)item;
			library.moveDownInPlayList(itemSong);
			selectItem(itemSong);
		} else if (id == Options.OP_DOWNLOAD_TERMS) {
			super.frame.showAlert(StringTable.SYS_APPTITLE, StringTable.SYS_DOWNLOAD_TERMS, AlertPanel.TP_OK|AlertPanel.OP_MINSIZE, 0);
		} else if (id == Options.OP_TOGGLE_PLAYTYPE) {
			// The radio player is closed before the request. libraryHttpSyncCompleted flips
			// playType locally when SYNC_TOGGLE_PLAYTYPE comes back.
			super.alertPanel = super.frame.showAlert("", StringTable.LV_CONNECTING, AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR, 0);
			midlet.radioview.lp.closePlayer();
			if (super.level==LvDataMgr.LEVEL_MEDIA) {
				library.addLibraryHttpSyncEventListener(this, SYNC_TOGGLE_PLAYTYPE);		
				library.radio_changePlayType(filter.rObject);
				return;
			} else {
				library.addLibraryHttpSyncEventListener(this, SYNC_TOGGLE_PLAYTYPE);		
				library.radio_changePlayType((RObject)item);
			}
		} else if (id == Options.OP_REMOVE_PERSONALLIST) {
			showPendingDialog(ACTION_REMOVE_PERSONALLIST);
			return;
		} else if (id == Options.OP_UPDATE_TRACK) {
			// Playback stops before the RMS scan. abortCommand on the progress alert asks the scan
			// to stop, and checkCompleted or checkError closes the alert.
			midlet.playview.stopPlaying();
			updateRms = new UpdateRMS(midlet, library);
			updateRms.addEventListener(this);
			checkAlert = super.frame.showAlert(this, new Command[] {abortCommand}, StringTable.SYS_APPTITLE, StringTable.INIT_SCANNING, 
					AlertPanel.TP_CANCEL|AlertPanel.OP_INDICATOR|AlertPanel.OP_MINSIZE|AlertPanel.OP_NOTITLE);
			updateRms.start();
		}
		// Every option that did not return above reloads the list and repaints.
		refreshData(false);
		super.frame.repaint();
	}
	
	public void commandAction(Command c, Displayable d) {
		// Second step of buySong. The confirmation carries no item, so the song is taken from
		// filter.song.
		if (c == cmYes) {
			midlet.setView(super.frame);
			super.frame.repaint();
			buySong(filter.song, true);
			return;
		} else if (c == cmCancel) {
			// Cancel on the download progress aborts the Buy that is running.
			if (buy != null) {
				buy.abort();
			}
			midlet.setView(super.frame);
			super.frame.repaint();
			return;
		} else if (c == LvDataMgr.cancelCommand) {
			midlet.setView(super.frame);
			super.frame.repaint();
			return;
		} else if (c == cmDelete) {
			// cmDelete is the yes button of every dialog from showPendingDialog. pendingAction
			// selects which action runs.
			if (pendingAction == ACTION_DOWNLOAD_DONE) {
				super.frame.drillDown((MLItem)super.getData().lastElement());
				return;
			} else if (pendingAction == ACTION_REMOVE_ALL) { 
				if (super.level == LvDataMgr.LEVEL_MEDIA) {
					super.alertPanel = super.frame.showAlert(this, new Command[] {LvDataMgr.cancelCommand}, "", 
							StringTable.HTTP_CONNECTING_DELETE_ALL_MEDIAS_FROM_PERSONAL_LIST, 
							AlertPanel.TP_CANCEL|AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR);
					library.addLibraryHttpSyncEventListener(this, ACTION_REMOVE_ALL);		
					// Format is "mediaID,orderInList" joined by '|', and index 0 (the header) is
					// skipped. Example: media 7 at order 0 and 9 at order 1 give "7,0|9,1" once
					// the trailing '|' is cut.
					String mediaIDs = "";
					for (int i=1; i<this.items.size(); i++) {
						RMedia item = (RMedia)this.items.elementAt(i);
						mediaIDs = mediaIDs+item.mediaID+","+item.orderInList+"|";
					}
					if (mediaIDs.length() > 0) {
						mediaIDs = mediaIDs.substring(0, mediaIDs.length()-1);
					}
					library.radio_removeMediaFromList(filter.rObject, mediaIDs);
				} else {
					// Playback stops before the local playlist is cleared, then the player gets
					// the empty list.
					LvShopMgr.playView.stopPlaying();
					library.clearPlayList();
					LvShopMgr.playView.resync(library.getPlayList());
				}
				return;
			} else if (pendingAction == ACTION_REMOVE_ITEM) { 
				if (super.level == LvDataMgr.LEVEL_MEDIA) {
					super.alertPanel = super.frame.showAlert(this, new Command[] {LvDataMgr.cancelCommand}, "", 
							StringTable.HTTP_CONNECTING_DELETE_MEDIA_FROM_PERSONAL_LIST, 
							AlertPanel.TP_CANCEL|AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR);
					library.addLibraryHttpSyncEventListener(this, ACTION_REMOVE_ITEM);		
					RMedia media = (RMedia)super.getSelectedItem();
					library.radio_removeMediaFromList(filter.rObject, media.mediaID+","+media.orderInList);
				} else {
					MLSong song = (MLSong)super.getSelectedItem();
					// This is computed before removal. After removing the last row, the new last
					// row is selected so the selection stays in range.
					boolean last = super.getSelectedIndex() == (super.getItemCount()-1);
					PlayView playView = LvShopMgr.playView;
					if (playView == null) return; 
					int listSize = library.getPlayList().size();
					boolean isSelected = song==playView.getCurrentSong();
					// If the song playing is removed and others remain, the player moves on first.
					// With one song left it is just removed.
					if (isSelected) {
						if (listSize > 1) {
							playView.next();
							library.removeFromPlayList(song);
						} else {
							library.removeFromPlayList(song);
						}
					} else {
						library.removeFromPlayList(song);
					}
					if (last) {
						super.selectItemAt(super.getItemCount() - 1);
					}
					LvShopMgr.playView.resync(library.getPlayList());
				}
				return;
			} else if (pendingAction == ACTION_REMOVE_PERSONALLIST) { 
				// In the media view the list being shown is removed. In the list of playlists the
				// selected row is removed.
				RObject rObject = null;
				if (super.level == LvDataMgr.LEVEL_MEDIA) {
					rObject = filter.rObject;
				} else {
					rObject = (RObject)super.getSelectedItem();
				}
				super.alertPanel = super.frame.showAlert(this, new Command[] {LvDataMgr.cancelCommand}, "", 
						StringTable.HTTP_CONNECTING_DELETE_PERSONAL_LIST, 
						AlertPanel.TP_CANCEL|AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR);
				library.addLibraryHttpSyncEventListener(this, ACTION_REMOVE_PERSONALLIST);		
				library.radio_removePersonalList(rObject);
				return;
			}
		} else if (c == cmNo) {
			midlet.setView(super.frame);
			return;
		} else if (c == super.frame.cmInfoOk) {
			midlet.setView(super.frame);
			return;
		} else if (c.getCommandType() == Command.CANCEL) {
			midlet.setView(super.frame);
			return;
		} else if(c == abortCommand) {
			updateRms.setAbort();
		} else {
			super.commandAction(c, d);
		}
	}
	
	/**
	 * The warning is shown only when the app is really going from online to offline. The store
	 * section is left for home before switching.
	 */
	public void goOffline(boolean warn, boolean force) {
		if (Configuration.warnOnPlayNav && midlet.isOnline()) {
			smallAlertIf(StringTable.SYS_WARN_FORCE_OFFLINE, warn);
		}
		if (super.section == LvDataMgr.SC_STORE) {
			super.frame.gotoHome();
		}
		library.setOnline(false, force);
	}
	
	public void goOnline(boolean warn) {
		// stopPlaying runs first in the &&, so playback always stops. The warning appears only if
		// it returned true and warnings are on.
		if (playView.stopPlaying() && Configuration.warnOnPlayNav) {
			smallAlertIf(StringTable.SYS_WARN_FORCE_STOP, warn);
		}
		library.setOnline(true);
	}
	
	private void smallAlertIf(String text, boolean showit) {
		if (showit) {
			// Shown for 3000 ms.
			midlet.smallAlert(text, 3000);
		}
	}

	/**
	 * In the local playlist view, play from the playlist starting at item. In the local section,
	 * play all local songs from item. Otherwise play the songs of item with no start song.
	 */
	public final void play(MLItem item) {
		if (super.level == LvDataMgr.LEVEL_SONG && super.pageSelect == LvDataMgr.BR_PLAYLIST) {
			playPlaylist((MLSong)item, true);
		} else {
			PlayView playView = null;
			Vector data = null;
			MLItem currentSong = null;
			if (super.pageSelect == LvDataMgr.BR_LOCAL) {
				playView = LvShopMgr.playView;
				data = library.getLocalSongs();
				currentSong = item;
			} else {
				if (item instanceof MLSong) {
					playView = LvShopMgr.playView;
					data = getSongsOf(item);
				} else {
					playView = LvShopMgr.playView;
					data = getSongsOf(item);
				}
			}
			playView.setList(data, currentSong, true);
		}
	}

	/**
	 * A null currentSong starts at the first entry. An empty playlist shows a notice instead.
	 */
	private void playPlaylistFrom(MLItem currentSong) {
		Vector playList = library.getPlayList();
		if (playList.size() > 0) {
			if (currentSong == null) {
				playView.setList(playList, (MLItem)playList.elementAt(0), true, true);
			} else {
				playView.setList(playList, (MLSong)currentSong, true, true);
			} 
		} else {
			midlet.smallAlert(StringTable.LV_EMPTY_PLAYLIST);
		}
	}	

	/**
	 * The action depends on the level: play a remote or the local list from the playlist picker,
	 * send the media rows (header skipped) to the remote player, or play the local playlist from
	 * the selected song.
	 */
	public void playPlaylist(MLSong currentSong, boolean doStart) {
		MLItem selected = super.getSelectedItem();
		if (super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST) {
			if (selected instanceof RObject) {
				midlet.mlibrary.radio_getSongsInRemotePlaylist((RObject)selected);
			} else {
				playPlaylistFrom(null);
			}
		} else if (super.level == LvDataMgr.LEVEL_MEDIA) {
			Vector items = new Vector();
			for(int i=1;i<super.items.size();i++){
				items.addElement(super.items.elementAt(i));
			}
			
			midlet.mlibrary.remotePlaylist.setSongsInPlaylist(items, filter.rObject, -1);
		} else if (super.level == LvDataMgr.LEVEL_SONG)  {
			playPlaylistFrom(selected);
		}
	}
	
	/**
	 * A song gives a one-element list. A genre, artist or album is used as the only filter. Any
	 * other type queries with no filter at all.
	 */
	public static Vector getSongsOf(MLItem item) {
		Vector songs = null;
		if (item instanceof MLSong) {
			songs = new Vector();
			songs.addElement(item);
		} else {
			MLGenre genre = null;
			MLArtist artist = null;
			MLAlbum album = null;
			if (item instanceof MLGenre) {
				genre = (MLGenre)item;
			} else if (item instanceof MLArtist) {
				artist = (MLArtist)item;
			} else if (item instanceof MLAlbum) {
				album = (MLAlbum)item;
			}
			songs = library.getSongs(genre, artist, album, null, (byte)0, null, null, -1, (byte)1, false, true, false);
		}
		return songs;
	}

	public final void buySong(MLItem item, boolean confirmed) {
		// Only songs can be bought. Any other item is ignored.
		if (!(item instanceof MLSong)) return;
		MLSong song = (MLSong)item;
		if (!confirmed) {
			String confirmText = StrFmt.replace(StringTable.LV_CONFIRM_BUY, "[%SONG%]", song.name);
			confirmText = StrFmt.replace(confirmText, "[%ARTIST%]", song.artist.name);
			confirmText = StrFmt.replace(confirmText, "[%PRICE%]", song.price);
			midlet.confirm(confirmText, cmYes, this);
			return;
		}

		String compMsg = StrFmt.replace(StringTable.LV_DOWNLOAD_BUY, "[%SONG%]", song.name);
		super.alertPanel = 
			super.frame.showAlert(this, new Command[] {cmCancel}, StringTable.LV_DOWNLOAD_BUY_TITLE, compMsg, 
				AlertPanel.TP_CANCEL|AlertPanel.OP_INDICATOR);
		
		// Each purchase replaces buy, so cmCancel always aborts the latest one.
		buy = new Buy(song, midlet);
		buy.addEventListener(this);
		buy.start();
	}
	
	/**
	 * An unknown action shows nothing and leaves pendingAction unchanged. pendingAction is set
	 * before the dialog opens because cmDelete reads it.
	 */
	private void showPendingDialog(int pendingAction) {
		String title = null;
		String message = null;
		if (pendingAction == ACTION_DOWNLOAD_DONE) {
			title = StringTable.LV_DOWNLOAD_BUY_TITLE;
			message = StringTable.BUY_COMPLETED;
		} else if (pendingAction == ACTION_REMOVE_ITEM) {
			title = StringTable.SK_DELETE;
			message = StringTable.LV_PLAYLIST_DELETE_ITEM;
		} else if (pendingAction == ACTION_REMOVE_ALL) {
			title = StringTable.SK_DELETE_ALL;
			message = StringTable.LV_PLAYLIST_DELETE_ALL_ITEMS;
		} else if (pendingAction == ACTION_REMOVE_PERSONALLIST) {
			title = StringTable.SK_REMOVE_PERSONALLIST;
			message = StringTable.LV_PLAYLIST_DELETE;
		} else {
			return;
		}
		this.pendingAction = pendingAction;
		super.frame.showAlert(this, new Command[] {cmNo, cmDelete}, title, message, AlertPanel.TP_YESNO);
	}	

	public Buy buy = null;

	public void downloadProgressChanged(int totalReceived) {
		// alertPanel is the progress alert opened by buySong.
		super.alertPanel.setValue(totalReceived);	
	}
	
	/**
	 * The downloaded song becomes filter.song. The progress alert closes before the done dialog
	 * opens.
	 */
	public void downloadCompleted(boolean refresh, MLSong download) {
		filter.song = download;
		super.frame.killAlert(super.alertPanel);
		super.alertPanel = null;
		if (refresh) refreshData(true);
		showPendingDialog(ACTION_DOWNLOAD_DONE);
	}
	
	public void downloadError(String error) {
		super.frame.killAlert(super.alertPanel);
		super.alertPanel = null;
		midlet.error(error);
	}

	/**
	 * code is the value given to addLibraryHttpSyncEventListener. File details drill into the
	 * selected song again, now that drillDown can open it, and then the level handling below still
	 * runs.
	 */
	public void libraryHttpSyncCompleted(int code) {
		super.frame.killAlert(super.alertPanel);
		super.alertPanel = null;
		if (code == SYNC_FILE_DETAILS) {
			super.frame.drillDown(super.getSelectedItem());
		}
		if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST) {
			String msg = StrFmt.replace(StringTable.LV_PLAYLIST_ADDED, "[%SONG%]", filter.song.name);
			msg = StrFmt.replace(msg, "[%PLAYLIST%]", super.getSelectedItem().name);
			midlet.error(msg);
			super.frame.goBack();
		} else if (super.level == LvDataMgr.LEVEL_SONG_HOME) {
			refreshData(true);
		} else if (super.level == LvDataMgr.LEVEL_MEDIA) {
			if (code == SYNC_TOGGLE_PLAYTYPE) {
				// The server changed the play type, so the local copy is flipped to match before
				// playback restarts. Exceptions from playback are ignored.
				if (filter.rObject.playType == RObject.PLAYTYPE_ORDERED) {
					filter.rObject.playType = RObject.PLAYTYPE_SHUFFLED;
				} else {
					filter.rObject.playType = RObject.PLAYTYPE_ORDERED;
				}
				try {
					playPlaylist(null, true);
				} catch (Exception e) {
				}
			} else if (code == ACTION_REMOVE_PERSONALLIST) {
				// Clears library.remotePlayListItems before leaving the removed list.
				library.remotePlayListItems = null;
				gotoPlaylist();
			} else {
				// Item removals force a reload with -1, whatever request is newest.
				libraryHttpAsyncCompleted(-1);
			}
		} else if (super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST) {
			if (code == SYNC_TOGGLE_PLAYTYPE) {
				RObject selected = (RObject)super.getSelectedItem();
				selected.playType = 
					selected.playType == RObject.PLAYTYPE_ORDERED ? 
					RObject.PLAYTYPE_SHUFFLED :	RObject.PLAYTYPE_ORDERED;
				playPlaylist(null, true);
			} else {
				if (code == ACTION_REMOVE_PERSONALLIST) {
					library.remotePlayListItems = null;
				}
				autoInitData(true);
			}
		}
	}
	
	public void libraryHttpSyncError(String error) {
		super.frame.killAlert(super.alertPanel);
		super.alertPanel = null;
		// An empty error closes the alert without a message.
		if (error.length() > 0) {
			midlet.error(error);
		}
	}
	
	public boolean httpInProgress() {
		if (library != null) {
			// Pending HTTP only counts while online.
			if (library.httpInProgress() && midlet.isOnline()) {
				return true;
			}
			return false;
		}
		return false;
	}

	public ViewFilter getFilter() {
		return filter;
	}

	/**
	 * Full reload from loadMode 0 with the view at the top. Action levels select the first
	 * non-header row, or -1. Other views select the first local item unless a special page is
	 * shown.
	 */
	public void autoInitData(boolean autoSelect) {
		super.loadMode = 0;
		super.topIndex = 0;
		super.selectedIndex = 0;
		Vector items = getItems(false, false, null, autoSelect);
		super.setItems(items);
		if ((super.level == LvDataMgr.LEVEL_SONG_HOME ||
				super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST ||
				super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST ||
				super.level == LvDataMgr.LEVEL_MEDIA)) {
			for (int i=0; i<items.size(); i++) {
				if (!(items.elementAt(i) instanceof MLSection)) {
					selectAndScroll(i, i);
					return;
				}
			}
			super.selectedIndex = -1;
		} else {
			if (filter.sPage == null) {
				selectAndScroll(findLocalIndex(), -1);
			}
		}
	}

	/**
	 * Index of the first item with local > 0, or -1 if there is none.
	 */
	public final int findLocalIndex() {
		for (int i=0; i<super.getItemCount(); i++) {
			if (super.getItemAt(i).local > 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Any exception is swallowed and the rows built so far are returned, an empty Vector if none.
	 * Levels that load only on loadMode 0 or 3 return nothing for 1 or 2, so loadMoreData adds no
	 * rows for them.
	 */
	public final Vector getItems(boolean task_preload, boolean task_loadmore, MLItem selectedItem, boolean autoSelect) {
		Vector data = new Vector();
		try {
			if (super.level == LvDataMgr.LEVEL_TOP) {
				if (super.loadMode == 0 || super.loadMode == 3) {
					data = getTopItems();
				}
			} else if (super.level == LvDataMgr.LEVEL_SELECT_GROUP) {
				data = getAlphabetItems();
				if (super.nextLevel == LvDataMgr.LEVEL_ARTIST) {
					setTitle(StringTable.SYS_ARTISTS);
				} else if (super.nextLevel == LvDataMgr.LEVEL_ALBUM) {
					setTitle(StringTable.SYS_ALBUM);
				} else if (super.nextLevel == LvDataMgr.LEVEL_SONG) {
					setTitle(StringTable.SYS_SONGS);
				}
			} else if (super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST) {
				super.loadMode = 0;
				data = library.getLevelPlayList();
			} else if (super.level == LvDataMgr.LEVEL_MEDIA) {
				if (super.loadMode == 0 || super.loadMode == 3) {
					data = library.radio_getMediaInList(filter.rObject);
				}
			} else if (super.level == LvDataMgr.LEVEL_ARTIST) {
				setTitle(filter.genre != null ? filter.genre.name : StringTable.SYS_ARTISTS);
				if (super.loadMode != 0) {
					// The selected row is the paging anchor for this call only. It is cleared
					// after the query so later loads and drillDown do not keep it.
					filter.artist = (MLArtist)selectedItem;
				}
				data = library.getArtists(filter.genre, filter.artist, super.loadMode, filter.start.toString(), filter.end, filter.maxRows, (byte)0, task_preload, task_loadmore, autoSelect);
				filter.artist = null;
			} else if (super.level == LvDataMgr.LEVEL_GENRE) {
				setTitle(StringTable.SYS_GENRE);
				if (super.loadMode != 0) {
					filter.genre = (MLGenre)selectedItem;
				}
				data = library.getGenres(filter.genre, super.loadMode, filter.start.toString(), filter.end, filter.maxRows, (byte)0, task_preload, task_loadmore);
				filter.genre = null;
			} else if (super.level == LvDataMgr.LEVEL_LICENSES) {
				setTitle(StringTable.SYS_LICENCES);
				MLSong song = (MLSong)selectedItem;
				if (!task_loadmore && ((super.loadMode == 2) || super.loadMode == 0)) {
					// Licences are fetched over HTTP only on initial or append loads, and then
					// only when there is no anchor song and the cache is empty, or the anchor song
					// allows the HTTP fetch. Rows are shown only while online.
					if (song == null && library.licences.size() == 0 || (song != null && !song.noHttpLicence)) {
						library.getLicencesHttp(song, super.loadMode);
					}
				}
				if (MLibrary.online) {
					data = library.licences;
				}
			} else if (super.level == LvDataMgr.LEVEL_ALBUM) {
				setTitle(filter.artist, StringTable.SYS_ALBUM);
				if (super.loadMode != 0) {
					filter.album = (MLAlbum)selectedItem;
				}
				data = library.getAlbums(filter.genre, filter.artist, filter.album, super.loadMode, filter.start.toString(), filter.end, filter.maxRows, (byte)0, task_preload, task_loadmore, autoSelect);
				filter.album = null;
			} else if (super.level == LvDataMgr.LEVEL_SONG) {
				if (filter.sPage != null) {
					if (super.loadMode == 0 || super.loadMode == 3) {
						data = library.getSongsInPage(filter.sPage); 
					}
				} else {
					if (super.pageSelect == LvDataMgr.BR_RECENT) {
						if (super.loadMode == 0 || super.loadMode == 3) {
							data = library.getLastList(); 
						}
					} else if (super.pageSelect == LvDataMgr.BR_PLAYLIST) {
						if (super.loadMode == 0 || super.loadMode == 3) {
							data = library.getPlayList();
						}
					} else if (super.pageSelect == LvDataMgr.BR_LOCAL) {
						if (super.loadMode == 0 || super.loadMode == 3) {
							Vector localSongs = library.getLocalSongs();
							// Builds a reversed copy and leaves the library list as it is.
							// Example: [a, b, c] becomes [c, b, a].
							if (library.getOrderDesc()) {
								Vector reversedList = new Vector();
								for (int i=0; i<localSongs.size(); i++) {
									reversedList.insertElementAt(localSongs.elementAt(i), 0);
								}
								localSongs = reversedList;
							}
							data = localSongs; 
						}
					} else {
						setTitle(filter.album, StringTable.SYS_SONGS);
						if (super.loadMode != 0) {
							filter.song = (MLSong)selectedItem;
						}
						data = library.getSongs(filter.genre, filter.artist, filter.album, filter.song, super.loadMode, filter.start.toString(), filter.end, filter.maxRows, (byte)0, task_preload, task_loadmore, autoSelect);
						filter.song = null;
					}
				}
			} else if (super.level == LvDataMgr.LEVEL_SONG_HOME) {
				data = library.getLevelSongHomeItems(filter.song);
			} else if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST) {
				data = library.getLevelSongAddToPlayListItems(filter.song);
				subscribeIfNeeded(data);
			}
		} catch (Exception t) {
		} 
		return data;
	}

	/**
	 * Only for store songs that are not stored locally. It takes the URL of the last
	 * subscribe-type remote row in the first run of remote rows, and the first remote row of
	 * another type ends the search. Example: [subscribe u1, other, subscribe u2] gives u1.
	 */
	private void subscribeIfNeeded(Vector data) {
		String url = "";
		if (!filter.song.inMusicStore) return;
		if (filter.song.local > 0) return;
		for (int i=0; i<data.size(); i++) {
			MLItem item = (MLItem)data.elementAt(i);
			if (item instanceof RObject) {
				RObject rItem = (RObject)item;
				if (rItem.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
					url = rItem.playUrl;
				} else {
					break;
				}
			}
		}
		if (url.length() > 0) {
			super.subscribe(url);
		}
	}
	
	private void appendItems(Vector items) {
		for (int i=0; i<items.size(); i++) {
			this.items.addElement(items.elementAt(i));
		}
	}
	
	/**
	 * Inserts from the last element to the first at index 0 so the batch keeps its order. Example:
	 * [x, y] into [a] gives [x, y, a].
	 */
	private void prependItems(Vector items) {
		for (int i=0; i<items.size(); i++) {
			this.items.insertElementAt(items.elementAt(items.size() - i - 1), 0);
		}
	}

	public void preLoadData(MLItem selectedItem) {
		if (super.level == LvDataMgr.LEVEL_GENRE ||
				super.level == LvDataMgr.LEVEL_ARTIST ||
				super.level == LvDataMgr.LEVEL_ALBUM ||
				super.level == LvDataMgr.LEVEL_SONG ||
				super.level == LvDataMgr.LEVEL_LICENSES) {
			getItems(true, false, selectedItem, true);
		}
	}

	/**
	 * loadMode 1 adds rows above and 2 adds them below. The count fetched is returned either way.
	 */
	public int loadMoreData(MLItem selectedItem) {
		if (super.level == LvDataMgr.LEVEL_GENRE ||
				super.level == LvDataMgr.LEVEL_ARTIST ||
				super.level == LvDataMgr.LEVEL_ALBUM ||
				super.level == LvDataMgr.LEVEL_SONG) {
			Vector items = getItems(false, false, selectedItem, true);
			if (super.loadMode == 1) {
				prependItems(items);
			} else if (super.loadMode == 2) {
				appendItems(items);
			}
			return items.size();
		}
		return 0;
	}
	
	public MLItem getPlaylistItem() {
		return new PObject(StringTable.SYS_PLAYLIST_LOCAL);
	}

	public Vector getTopItems() {
		Vector data = new Vector();

		data.addElement(new PObject(StringTable.SYS_PLAYLIST));
		data.addElement(new PObject(StringTable.SYS_ARTISTS));
		data.addElement(new PObject(StringTable.SYS_ALBUM));
		data.addElement(new PObject(StringTable.SYS_GENRE));
		data.addElement(new PObject(StringTable.SYS_SONGS));
		data.addElement(new PObject(StringTable.SYS_LICENCES));
		// Fixed entries come first, then sibling items, then the specials for this section.
		LvFrame.mergeVectors(data, super.frame.getSiblingTopItems());
        LvShopMgr.addSpecials(data, (super.section == LvDataMgr.SC_DEFAULT
        		? library.getSpecialsIn(MSPage.IN_HOME)
        		: library.getSpecialsIn(MSPage.IN_MUSIC_STORE)));
		
		return data;
	}

	/**
	 * Any bad entry or a null list restores the default specials. Entries added before the failure
	 * stay in data.
	 */
	public static void addSpecials(Vector data, Vector specials) {
		try {
			for (int i=0; i<specials.size(); i++) {
				MSPage item = (MSPage)specials.elementAt(i);
		        data.addElement(new PObject(item));
			}
		} catch (Exception e) {
			library.restoreDefaultSpecials();
		}
	}
	
	/**
	 * Each range starts at its first letter and ends before the next range's start, and the last
	 * range is open-ended. Example: "A-B" uses start "A" and end "C".
	 */
	private Vector getAlphabetItems() {
		Vector data = new Vector();
		data.addElement(new PObject("A-B", super.nextLevel, "A", "C"));
		data.addElement(new PObject("C-D", super.nextLevel, "C", "E"));
		data.addElement(new PObject("E-F", super.nextLevel, "E", "G"));
		data.addElement(new PObject("G-I", super.nextLevel, "G", "J"));
		data.addElement(new PObject("J-L", super.nextLevel, "J", "M"));
		data.addElement(new PObject("M-O", super.nextLevel, "M", "P"));
		data.addElement(new PObject("P-R", super.nextLevel, "P", "S"));
		data.addElement(new PObject("S-T", super.nextLevel, "S", "U"));
		data.addElement(new PObject("U-W", super.nextLevel, "U", "X"));
		data.addElement(new PObject("X-Z", super.nextLevel, "X", null));
		return data;
	}

	public Vector getContextMenuItems() {
		boolean addToItem = false;
		MLItem selectedItem = super.getSelectedItem();

		String name = getLevelName();
		MLSong item = super.level == LvDataMgr.LEVEL_SONG ? (MLSong)selectedItem : null;
		if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST || super.level == LvDataMgr.LEVEL_SONG_HOME) {
			addToItem = true;
			item = filter.song;
			selectedItem = item;
		}
		Vector data = new Vector();
		// The top level, or a list with no selection, gets no item options.
		if (super.level == LvDataMgr.LEVEL_TOP || selectedItem == null) {
		} else {
			// Sorting is offered only on unfiltered browse lists.
			if (super.level != LvDataMgr.LEVEL_LICENSES &&
					super.pageSelect != LvDataMgr.BR_PLAYLIST &&
					super.pageSelect != LvDataMgr.BR_RECENT &&
					super.level != LvDataMgr.LEVEL_SELECT_GROUP &&
					filter.sPage == null &&
					(filter.end == null || filter.end.length() == 0) && 
					filter.song == null) {
				data.addElement(library.getOrderDesc() ? Options.MI_ORDERBY_ASC : Options.MI_ORDERBY_DESC);
			}
			if (super.level == LvDataMgr.LEVEL_LICENSES ||
				super.level == LvDataMgr.LEVEL_SONG ||
				super.level == LvDataMgr.LEVEL_ALBUM ||
				super.level == LvDataMgr.LEVEL_ARTIST ||
				addToItem) {
				data.addElement(new MenuItem(StringTable.SK_INFO+" "+name, Options.OP_INFO));
			}
			if (selectedItem.local > 0 && super.section != LvDataMgr.SC_STORE) {
				data.addElement(new MenuItem(StringTable.SK_PLAY+" "+name, Options.OP_PLAY));
			}
		}
		if (super.level != LvDataMgr.LEVEL_MEDIA) {		
			data.addElement(midlet.isOnline() ? Options.MI_GO_OFFLINE : Options.MI_GO_ONLINE);
		}
		if (super.level != LvDataMgr.LEVEL_TOP && selectedItem != null) {
			// Shown for a local song not yet in the playlist, or when a remote list row is
			// selected.
			if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST && ((addToItem && item.local > 0 && !item.inPlayList) || super.getSelectedItem() instanceof RObject)) {
				data.addElement(Options.MI_ADDTOPLAYLIST);
			}
			if (item != null && midlet.isOnline() && item.local == 0 && super.level == LvDataMgr.LEVEL_SONG_HOME) {
				data.addElement(Options.MI_BUY);
			}
			if (super.level == LvDataMgr.LEVEL_SONG && super.pageSelect == LvDataMgr.BR_PLAYLIST) {
				data.addElement(Options.MI_MOVE_UP);
				data.addElement(Options.MI_MOVE_DOWN);
				data.addElement(Options.MI_REMOVE_ITEM);
				data.addElement(Options.MI_REMOVE_ALL);
			} else {
				data.addElement(Options.MI_HELP);
				if (super.level == LvDataMgr.LEVEL_MEDIA && filter.rObject.rlType == RObject.RLTYPE_PERSONAL) {
					data.addElement(Options.MI_REMOVE_ITEM);
					data.addElement(Options.MI_REMOVE_ALL);
				}
			}
		}
		// Views that show a playlist offer to play it. All others offer to go to it.
		data.addElement(super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST || 
                super.level == LvDataMgr.LEVEL_MEDIA ||
				(super.level == LvDataMgr.LEVEL_SONG && super.pageSelect == LvDataMgr.BR_PLAYLIST) ? Options.MI_PLAY_PLAYLIST : Options.MI_GOTO_PLAYLIST);
		if (super.level == LvDataMgr.LEVEL_MEDIA) {
			if (filter.rObject.rlType == RObject.RLTYPE_PERSONAL) {
				data.addElement(filter.rObject.playType == RObject.PLAYTYPE_SHUFFLED ? 
						new MenuItem(StringTable.SK_PLAYTYPE_ORDERED, Options.OP_TOGGLE_PLAYTYPE) :
						new MenuItem(StringTable.SK_PLAYTYPE_SHUFFLED, Options.OP_TOGGLE_PLAYTYPE));				
				data.addElement(Options.MI_REMOVE_PERSONALLIST);
			}
		} else if (super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST && selectedItem instanceof RObject) {
			RObject rObject = (RObject)selectedItem;
			if (rObject.rlType == RObject.RLTYPE_PERSONAL) {
				data.addElement(rObject.playType == RObject.PLAYTYPE_SHUFFLED ? 
						new MenuItem(StringTable.SK_PLAYTYPE_ORDERED, Options.OP_TOGGLE_PLAYTYPE) :
						new MenuItem(StringTable.SK_PLAYTYPE_SHUFFLED, Options.OP_TOGGLE_PLAYTYPE));				
				data.addElement(Options.MI_REMOVE_PERSONALLIST);
			}
		}
		data.addElement(Options.MI_DOWNLOAD_TERMS);
		return data;
	}
	
	public void processItemFromSongAddToPlayList(MLItem item) {
		if (item.id == StringTable.ID_SYS_SONGS_HOME_ADDTOPLAYLIST_ADDPLAYLIST) {
			if (filter.song.inPlayList) {
				midlet.error(StringTable.LV_PLAYLIST_SONG_ALREADY_IN);
			} else {
				library.addInPlayList(filter.song, true);
				playView.resync(library.getPlayList());
				String msg = StrFmt.replace(StringTable.LV_PLAYLIST_ADDED, "[%SONG%]", filter.song.name);
				msg = StrFmt.replace(msg, "[%PLAYLIST%]", super.getSelectedItem().name);
				midlet.error(msg);
				// -1 forces a reload. If no rows remain, the view closes.
				libraryHttpAsyncCompleted(-1);
				if (this.items.size() == 0) {
					super.frame.goBack();
				}
			}
		} else {
			RObject rItem = (RObject)item;
			// Subscribe-type lists open the subscription instead of adding the song. Other lists
			// send a request under sync code 0.
			if (rItem.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
				super.subscribe(rItem.playUrl);
			} else {
				super.alertPanel = super.frame.showAlert("", StringTable.HTTP_CONNECTING_ADD_SONG_TO_PERSONAL_LIST, AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR, 0);
				library.addLibraryHttpSyncEventListener(this, 0);		
				library.radio_addMediaToList((RObject)item, filter.song.songID);
			}
		}
	}

	public void processItem(MLItem selectedItem) {  
		MLSong song = null;
		if (selectedItem instanceof MLSong) {
			song = (MLSong)selectedItem;
		} else if (super.level == LvDataMgr.LEVEL_MEDIA) {
			int index = super.getSelectedIndex();
			Vector info = new Vector();
			for(int i=1;i<super.items.size();i++){
				info.addElement(super.items.elementAt(i));
			}
			// Subtracts one for the header row at index 0.
			midlet.mlibrary.remotePlaylist.setSongsInPlaylist(info, filter.rObject, index-1);
			return;
		} else if (super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST) {
			processItemFromSongAddToPlayList(selectedItem);
			return;
		} else {
			song = filter.song;
		}
		// Local songs play. Others go through the purchase confirmation.
		if (song.local > 0) {
			play(song);
		} else {
			optionsActionPerformed(Options.OP_BUY, song);
		}
	}

	public String getLevelName() {
		return super.level == LvDataMgr.LEVEL_ARTIST ? StringTable.LV_INFO_ARTIST : 
			super.level == LvDataMgr.LEVEL_SELECT_GROUP ? StringTable.LV_SELECT_ABC :
			super.level == LvDataMgr.LEVEL_GENRE ? StringTable.LV_INFO_GENRE : 
			super.level == LvDataMgr.LEVEL_ALBUM ? StringTable.LV_INFO_ALBUM : 
			super.level == LvDataMgr.LEVEL_SONG || super.level == LvDataMgr.LEVEL_SONG_HOME ||
			super.level == LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST || super.level == LvDataMgr.LEVEL_LICENSES ? StringTable.LV_INFO_SONG : "";
	}

	/**
	 * Returns the manager for the next view, or null. In the store section, artist, album and song
	 * lists first go through an alphabet level. Any exception leaves the result null.
	 */
	public LvDataMgr drillDown(MLItem selectedItem) {
		LvShopMgr lvDataMgr = null;
		boolean onlineRequired = false;
		try {
			if (selectedItem instanceof MLGenre) {
				if (super.section != LvDataMgr.SC_STORE) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_ARTIST, 0, super.section);
				} else {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SELECT_GROUP, 0, super.section, LvDataMgr.LEVEL_ARTIST);	
				}
				lvDataMgr.getFilter().genre = (MLGenre)selectedItem;
			} else if (selectedItem instanceof MLArtist) {
				lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_ALBUM, 0, super.section);
				lvDataMgr.getFilter().artist = (MLArtist)selectedItem;
				lvDataMgr.getFilter().genre = filter.genre;
			} else if (selectedItem instanceof MLAlbum) {
				lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, LvDataMgr.BR_ALBUM, super.section);
				lvDataMgr.getFilter().album = (MLAlbum)selectedItem;
				lvDataMgr.getFilter().genre = filter.genre;
			} else if (selectedItem instanceof MLSong) {
				MLSong item = (MLSong)selectedItem;
				// A song that is not local and has no paymentUrl needs its details first. The
				// request drills in again under SYNC_FILE_DETAILS, and this call returns null.
				if (item.local > 0 || item.paymentUrl != null) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG_HOME, LvDataMgr.BR_NONE, super.section);
					lvDataMgr.getFilter().song = (MLSong)selectedItem;
					lvDataMgr.getFilter().genre = getFilter().genre;
				} else {
					super.alertPanel = super.frame.showAlert("", StringTable.LV_CONNECTING, 
							AlertPanel.OP_ANIMATE|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE|AlertPanel.OP_INDICATOR, 0);
					String reqStr = "0|0|"+MLibrary.URL_GETFILEDETAILS+"?songid="+item.songID;
					library.addLibraryHttpSyncEventListener(this, SYNC_FILE_DETAILS);		
					library.addInHttpReqWaiting(reqStr);
				}
			} else if (super.level == LvDataMgr.LEVEL_SONG_HOME) {
				lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG_ADDTOPLAYLIST, LvDataMgr.BR_NONE, super.section);
				lvDataMgr.getFilter().song = getFilter().song;
				lvDataMgr.getFilter().genre = getFilter().genre;
			} else if (super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST) { 
				if (selectedItem instanceof RObject) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_MEDIA, LvDataMgr.BR_PLAYLIST, super.section);
					lvDataMgr.getFilter().rObject = (RObject)selectedItem;
					lvDataMgr.setTitle("3Playlist Online");
				} else {
					String title = "3Playlist Offline";
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, LvDataMgr.BR_PLAYLIST, super.section);
					lvDataMgr.setTitle(title);
				}			
			} else if (selectedItem instanceof PObject && super.level == LvDataMgr.LEVEL_SELECT_GROUP) {
				PObject item = (PObject)selectedItem;
				lvDataMgr = new LvShopMgr(super.frame, super.nextLevel, 0, super.section);
				lvDataMgr.getFilter().genre = getFilter().genre;
				lvDataMgr.getFilter().name = item.name;
				lvDataMgr.getFilter().start = new StringBuffer(item.start);
				lvDataMgr.getFilter().end = item.end;
			} else if (selectedItem instanceof PObject && (super.level == LvDataMgr.LEVEL_TOP || super.level == LvDataMgr.LEVEL_SELECT_PLAYLIST)) {
				PObject item = (PObject)selectedItem;
				if (item.isSpecial() || item.isBanner()) {
					lvDataMgr = new LvShopMgr(super.frame, item.level, item.pageSelect, item.section);
					lvDataMgr.filter = new ViewFilter(item.getSpecialPage());
					lvDataMgr.setTitle(item.name);
				} else if (item.name.equals(StringTable.SYS_ARTISTS)) {
					if (super.section != LvDataMgr.SC_STORE) {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_ARTIST, 0, super.section);
					} else {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SELECT_GROUP, 0, super.section, LvDataMgr.LEVEL_ARTIST);
					}
					onlineRequired = true;
				} else if (item.name.equals(StringTable.SYS_ALBUM)) {
					if (super.section != LvDataMgr.SC_STORE) {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_ALBUM, 0, super.section);
					} else {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SELECT_GROUP, 0, super.section, LvDataMgr.LEVEL_ALBUM);	
					}
					onlineRequired = true;
				} else if (item.name.equals(StringTable.SYS_GENRE)) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_GENRE, 0, super.section);
					onlineRequired = true;
				} else if (item.name.equals(StringTable.SYS_SONGS)) {
					if (super.section != LvDataMgr.SC_STORE) {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, 0, super.section);
						lvDataMgr.setTitle(item.name);
					} else {
						lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SELECT_GROUP, 0, super.section, LvDataMgr.LEVEL_SONG);
					}
					onlineRequired = true;
				} else if (item.name.equals(StringTable.SYS_LICENCES)) {
					library.clearLicences();
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_LICENSES, 0, super.section);
					onlineRequired = true;
				} else if (item.name.equals(StringTable.SYS_PLAYLIST)) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SELECT_PLAYLIST, LvDataMgr.BR_PLAYLIST, super.section);
					lvDataMgr.setTitle(item.name);
				} else if (item.name.equals(StringTable.SYS_PLAYLIST_LOCAL)) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, LvDataMgr.BR_PLAYLIST, super.section);
					lvDataMgr.setTitle(item.name);
				} else if (item.name.equals(StringTable.SYS_RECENT)) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, LvDataMgr.BR_RECENT, super.section);
					lvDataMgr.setTitle(item.name);
				} else if (item.name.equals(StringTable.SYS_LOCAL_SONGS)) {
					lvDataMgr = new LvShopMgr(super.frame, LvDataMgr.LEVEL_SONG, LvDataMgr.BR_LOCAL, super.section);
					lvDataMgr.setTitle(item.name);
				}
			}
			// These views need the network, so forced offline mode ends. goOnline also stops
			// playback.
			if (onlineRequired && library.getOfflineForced()) {
				goOnline(false);
			}
		} catch (Exception e) {
		}
		if (lvDataMgr != null) {
			lvDataMgr.parentItem = selectedItem;
		}
		return lvDataMgr;
	}
	
	/**
	 * An artist list appears in history only when a genre filters it. Album lists always appear.
	 */
	public boolean showInHistory() {
		if (super.level == LvDataMgr.LEVEL_ARTIST) {
			if (filter.genre != null) {
				return true;
			}
			return false;
		} else if (super.level == LvDataMgr.LEVEL_ALBUM) {
			return true;
		}
		return false;
	}

	public boolean searchStringSupported() {
		if ((super.level == LvDataMgr.LEVEL_GENRE || 
			super.level == LvDataMgr.LEVEL_ARTIST || 
			super.level == LvDataMgr.LEVEL_ALBUM || 
			super.level == LvDataMgr.LEVEL_SONG) && super.section == LvDataMgr.SC_DEFAULT) {
			return true;
		}
		return false;
	}

	public boolean refreshOnScrollSupported() {
		if ((super.level == LvDataMgr.LEVEL_ARTIST || 
				super.level == LvDataMgr.LEVEL_ALBUM || 
				super.level == LvDataMgr.LEVEL_SONG)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Progress can arrive before checkAlert is set.
	 */
	public void checkProgressChanged(int checked, int value) {
		if (this.checkAlert!=null) {
			checkAlert.setValue(value);
		}
	}
	
	public void checkCompleted(int checked) {
		super.frame.killAlert(checkAlert);	
	}
	
	public void checkError(int checked) {
		super.frame.killAlert(checkAlert);	
	}
}
