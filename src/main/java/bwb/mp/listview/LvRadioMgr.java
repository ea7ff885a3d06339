/*
 * Supplies radio listings to the list view and hands chosen stations to one RadioView shared by
 * all instances. A page's items come from the catalog at the top level, from the frame's playlist
 * items, or from the library page of the parent RObject. An empty library page records the pending
 * request id, so libraryHttpAsyncCompleted later installs the matching result. drillDown creates a
 * child manager for a selected RObject, and the options menu drives playback, online state and a
 * track scan whose progress alert this class owns. init(frame) must run first, since it sets
 * midlet, which most other methods read.
 */
package bwb.mp.listview;

import bwb.bootstrap.MPMidlet;
import bwb.mp.conf.Configuration;
import bwb.mp.init.UpdateRMS;
import bwb.mp.init.UpdateRMSEventListener;
import bwb.mp.library.LibraryHttpSyncEventListener;
import bwb.mp.library.ListMLItems;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLibrary;
import bwb.mp.library.RObject;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.radioview.RadioView;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.MenuItem;
import bwb.mp.ui.Options;
import bwb.mp.ui.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class LvRadioMgr extends LvDataMgr implements LibraryHttpSyncEventListener, CommandListener, UpdateRMSEventListener {
    public MPMidlet midlet;
    /**
     * Static, so the first instance's init creates it and every later instance shares it.
     */
    public static RadioView radioView;
    public StringBuffer filterBuffer = new StringBuffer();
    /**
     * Id of the library request whose answer should fill this page; -1 means no page is waiting.
     */
    public int pendingRequestId = -1;
    public UpdateRMS updateRms = null;
    /**
     * Progress alert shown during the track scan; checkCompleted or checkError closes it.
     */
    private AlertPanel progressAlert;
    private Command closeCommand = new Command(StringTable.CM_CLOSE, Command.ITEM, 0);

    public LvRadioMgr() {
    }

    /**
     * parentItem can be set after init because init does not read it. Items are loaded later by
     * autoInitData.
     */
    public LvRadioMgr(LvFrame frame, RObject parent, int level) {
        this();
        init(frame, level, parent.pageSelect, SC_DEFAULT);
        this.parentItem = parent;
    }

    public LvRadioMgr(LvFrame frame, RObject parent) {
        this();
        init(frame, LEVEL_RADIO, parent.pageSelect, SC_DEFAULT);
        this.parentItem = parent;
    }

    public MPMidlet getMidlet() {
        return this.midlet;
    }

    public void init(LvFrame frame) {
        this.frame = frame;
        this.midlet = this.frame.getMidlet();
        // Runs on the first init only: builds the shared view and, when no shop data manager
        // exists, restores the last radio list into it.
        if (radioView == null) {
            radioView = new RadioView(this);
            this.midlet.radioview = radioView;
            if (!this.midlet.hasDataManager(MPMidlet.MOD_SHOP)) {
                ListMLItems lastList = this.midlet.mlibrary.radio_readLastRObjectList();
                if (lastList != null) {
                    radioView.setList(lastList.list, lastList.selected, false, false);
                }
            }
        }
    }

    public void init(LvFrame frame, int level, int pageSelect, int section) {
        // init(frame) comes first because registering the listener needs midlet.
        init(frame);
        runAddLibraryHttpAsyncListener();
        this.level = level;
        this.pageSelect = pageSelect;
        this.section = section;
    }

    public void runAddLibraryHttpAsyncListener() {
        this.midlet.mlibrary.addLibraryHttpAsyncListener(this);
    }

    public StringBuffer getFilterStringBuffer() {
        return this.filterBuffer;
    }

    public AbstractPlayView getPlayView() {
        return radioView;
    }

    public void refreshData(boolean updateCurrentItem) {
        this.frame.repaint();
    }

    public void libraryHttpAsyncCompleted(int reqId) {
        refreshData(false);
    }

    public void libraryHttpAsyncCompleted(Vector data, int reqId) {
        // Answers to other requests only trigger a repaint. The answer this page waits for
        // replaces the list, keeping the selection where possible, and clears the wait.
        if (this.pendingRequestId != reqId) {
            refreshData(false);
        } else {
            refreshData(data);
            this.pendingRequestId = -1;
        }
    }

    public void optionsActionPerformed(int op, MLItem selectedItem) {
        // Remembered so libraryHttpSyncCompleted can tell whether to reload.
        this.option = op;
        if (op == Options.OP_PLAY) {
            processItem(selectedItem);
        } else if (op == Options.OP_GOTO_PLAYLIST) {
            gotoPlaylist();
        } else if (op == Options.OP_GO_ONLINE) {
            goOnline(true);
        } else if (op == Options.OP_GO_OFFLINE) {
            goOffline(false, false);
        } else if (op == Options.OP_UPDATE_TRACK) {
            // Stops playback, then runs the scan with this manager as listener. The alert's close
            // command aborts the scan through commandAction.
            this.midlet.playview.stopPlaying();
            this.updateRms = new UpdateRMS(this.midlet, this.midlet.mlibrary);
            this.updateRms.addEventListener(this);
            this.progressAlert = this.frame.showAlert(this, new Command[]{this.closeCommand}, 
                                                      StringTable.SYS_APPTITLE, StringTable.INIT_SCANNING, 
                                                      AlertPanel.TP_CANCEL | AlertPanel.OP_INDICATOR | AlertPanel.OP_MINSIZE | AlertPanel.OP_NOTITLE);
            this.updateRms.start();
        }
    }

    public void goOffline(boolean warn, boolean force) {
        // Warns only when the configuration flag is set, the MIDlet is online and the caller asked
        // for it. A store section returns to home before the switch, and autoInitData then
        // rebuilds the list.
        if (Configuration.warnOnPlayNav && this.midlet.isOnline()) {
            warn(StringTable.SYS_WARN_FORCE_OFFLINE, warn);
        }
        if (this.section == SC_STORE) {
            this.frame.gotoHome();
        }
        this.midlet.mlibrary.setOnline(false, force);
        autoInitData(true);
    }

    public void goOnline(boolean warn) {
        // stopPlaying is the left operand of &&, so playback stops even when the warning flag is
        // off. The warning appears only if stopPlaying returned true and both flags allow it.
        if (this.midlet.playview.stopPlaying() && Configuration.warnOnPlayNav) {
            warn(StringTable.SYS_WARN_FORCE_STOP, warn);
        }
        this.midlet.mlibrary.setOnline(true);
        autoInitData(true);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Cancel returns to the list frame, close aborts a running scan, and anything else goes to
        // the base handler, which handles the subscribe confirmation.
        if (command == cancelCommand) {
            this.midlet.setView(this.frame);
            this.frame.repaint();
        } else if (command == this.closeCommand) {
            this.updateRms.setAbort();
        } else {
            super.commandAction(command, displayable);
        }
    }

    private void warn(String message, boolean show) {
        if (show) {
            this.midlet.smallAlert(message, 3000);
        }
    }

    public boolean httpInProgress() {
        return this.midlet.mlibrary.httpInProgress();
    }

    public void autoInitData(boolean autoSelect) {
        // Resets paging state and the selection before reloading; offline, the list is emptied.
        // Online, the first item with local > 0 is selected and put on the top row, then the view
        // backs up to fill the screen; if no such item exists, row 0 is selected.
        this.loadMode = 0;
        this.topIndex = 0;
        this.selectedIndex = 0;
        if (this.midlet.mlibrary.isOnline()) {
            setItems(loadItems());
            selectAndScroll(localIndex(), -1);
        } else {
            setItems(new Vector());
        }
    }

    public final int localIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).local > 0) {
                return i;
            }
        }
        return -1;
    }

    public final Vector loadItems() {
        // Clears any earlier wait, so only a request made now can be matched.
        this.pendingRequestId = -1;
        if (this.loadMode == 3) {
            this.loadMode = 0;
        }
        Vector vector = new Vector();
        if (this.level == LEVEL_TOP) {
            vector = getTopItems();
        } else if (this.level == LEVEL_SELECT_PLAYLIST) {
            vector = this.frame.playlistItems;
        } else if (this.parentItem != null) {
            vector = this.midlet.mlibrary.radio_getPageItems((RObject) this.parentItem);
            // nothing cached yet: remember the request whose answer fills this page
            if (vector.size() == 0) {
                this.pendingRequestId = this.midlet.mlibrary.getReqLastID();
            }
        }
        return vector;
    }

    public void preLoadData(MLItem selectedItem) {
    }

    /**
     * Radio lists do no extra paging. Returning 0 makes selectPrev keep the selection at row 0 and
     * selectNext keep it on the last row.
     */
    public int loadMoreData(MLItem selectedItem) {
        return 0;
    }

    public MLItem getPlaylistItem() {
        return null;
    }

    public String getLevelName() {
        return StringTable.SYS_ONAIR;
    }

    public boolean showInHistory() {
        // Pages opened from a genre entry are left out of the history. The top level, which has no
        // parent, and all other pages are kept.
        if (this.parentItem == null || ((RObject) this.parentItem).pageSelect != RObject.RL_GENRE) {
            return true;
        }
        return false;
    }

    public boolean searchStringSupported() {
        return false;
    }

    public boolean refreshOnScrollSupported() {
        return false;
    }

    public LvDataMgr drillDown(MLItem selectedItem) {
        LvRadioMgr lvRadioMgr = null;
        if (selectedItem instanceof RObject) {
            RObject radioItem = (RObject) selectedItem;
            lvRadioMgr = new LvRadioMgr(this.frame, radioItem);
            lvRadioMgr.setTitle(radioItem.name);
        }
        return lvRadioMgr;
    }

    public void processItem(MLItem item) {
        // Info entries do nothing. Personal and public lists fetch their songs from the library,
        // and playable entries hand the whole current list and the current selection to the shared
        // view.
        RObject radioItem = (RObject) item;
        if (radioItem.pageSelect == RObject.RL_INFO) {
            return;
        }
        if (radioItem.rlType == RObject.RLTYPE_PERSONAL || radioItem.rlType == RObject.RLTYPE_PUBLIC) {
            this.midlet.mlibrary.radio_getSongsInRemotePlaylist(radioItem);
        } else if (radioItem.pageSelect == RObject.RL_PLAY || radioItem.pageSelect == RObject.RL_PLAY_INDIRECT) {
            radioView.setList(getData(), (RObject) getSelectedItem(), true);
        }
    }

    public Vector getTopItems() {
        Vector vector = new Vector();
        // With only one data manager in the frame, the full catalog is shown. Otherwise a single
        // on-air entry of type RL_HOME stands in for it.
        if (this.frame.getDataMgrCount() == 1) {
            addToVector(vector, MLibrary.radio_getCatalog(null));
        } else {
            vector.addElement(new RObject("", StringTable.SYS_ONAIR, RObject.RL_HOME, 0, 0, 0, "", "", "", null));
        }
        return vector;
    }

    public Vector getContextMenuItems() {
        // The top level, which has no parent, gets no context menu. Entries are added in this
        // order: a play-type toggle and a remove entry for personal lists, play for leaf entries,
        // then go-to-playlist and the online/offline switch for the current state.
        RObject selected = (RObject) getSelectedItem();
        if (this.parentItem == null) {
            return null;
        }
        RObject parent = (RObject) this.parentItem;
        Vector vector = new Vector();
        if (selected != null && parent.rlType == RObject.RLTYPE_PERSONAL) {
            // Offers the opposite of the selected item's current play type.
            if (selected.playType == RObject.PLAYTYPE_SHUFFLED) {
                vector.addElement(new MenuItem(StringTable.SK_PLAYTYPE_ORDERED, Options.OP_TOGGLE_PLAYTYPE));
            } else {
                vector.addElement(new MenuItem(StringTable.SK_PLAYTYPE_SHUFFLED, Options.OP_TOGGLE_PLAYTYPE));
            }
            vector.addElement(Options.MI_REMOVE_PERSONALLIST);
        }
        if (selected != null && selected.isLeaf()) {
            vector.addElement(new MenuItem(StringTable.SK_PLAY, Options.OP_PLAY));
        }
        vector.addElement(Options.MI_GOTO_PLAYLIST);
        if (this.midlet.isOnline()) {
            vector.addElement(Options.MI_GO_OFFLINE);
        } else {
            vector.addElement(Options.MI_GO_ONLINE);
        }
        return vector;
    }

    public void libraryHttpSyncCompleted(int flag) {
        // Closes the sync alert. A finished personal-list removal also reloads the page.
        this.frame.killAlert(this.alertPanel);
        this.alertPanel = null;
        if (this.option == Options.OP_REMOVE_PERSONALLIST) {
            autoInitData(true);
        }
    }

    public void libraryHttpSyncError(String errorMessage) {
        this.frame.killAlert(this.alertPanel);
        this.alertPanel = null;
        // An empty message only closes the alert.
        if (errorMessage.length() > 0) {
            this.midlet.error(errorMessage);
        }
    }

    public void checkProgressChanged(int progressPercent, int currentProgress) {
        // Shows currentProgress, not the percentage, and only while the alert exists.
        if (this.progressAlert != null) {
            this.progressAlert.setValue(currentProgress);
        }
    }

    public void checkCompleted(int code) {
        this.frame.killAlert(this.progressAlert);
    }

    public void checkError(int errorCode) {
        this.frame.killAlert(this.progressAlert);
    }
}
