/*
 * Holds one level of a paged list view: the item Vector, the selected index and the first visible
 * row, and moves the selection while keeping it on screen. Subclasses supply the data through the
 * abstract hooks. selectNext and selectPrev work in one of two ways: at a few levels they skip
 * MLSection header rows, and elsewhere they ask preLoadData and loadMoreData for more rows as the
 * selection nears or passes an end. refreshData(Vector) swaps in a new list and re-selects the old
 * selection on the same screen row. getInstance builds managers by class name and runs init before
 * returning them.
 */
package bwb.mp.listview;

import bwb.mp.library.LibraryHttpAsyncEventListener;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLSection;
import bwb.mp.library.MLibrary;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class LvDataMgr implements LibraryHttpAsyncEventListener, CommandListener {
    /**
     * Level codes compared against level. selectNext and selectPrev treat LEVEL_SONG_HOME,
     * LEVEL_SONG_ADDTOPLAYLIST, LEVEL_SELECT_PLAYLIST and LEVEL_MEDIA as sectioned lists with
     * header rows.
     */
    public static int LEVEL_TOP = 0;
    public static int LEVEL_GENRE = 1;
    public static int LEVEL_SELECT_GROUP = 2;
    public static int LEVEL_SELECT_PLAYLIST = 3;
    public static int LEVEL_ARTIST = 4;
    public static int LEVEL_ALBUM = 5;
    public static int LEVEL_SONG = 6;
    public static int LEVEL_SONG_HOME = 7;
    public static int LEVEL_SONG_ADDTOPLAYLIST = 8;
    public static int LEVEL_RADIO = 20;
    public static int LEVEL_MEDIA = 23;
    public static int LEVEL_LICENSES = 24;
    /**
     * Section codes stored in section.
     */
    public static int SC_DEFAULT = 200;
    public static int SC_STORE = 201;
    public static int BR_NONE = 0;
    public static int BR_ALBUM = 100;
    public static int BR_PLAYLIST = 101;
    public static int BR_RECENT = 102;
    public static int BR_SPECIAL = 103;
    public static int BR_LOCAL = 104;
    public String title;
    public MLItem parentItem;
    public Vector items;
    public int level;
    public int section;
    public int nextLevel;
    public int pageSelect;
    public LvFrame frame;
    // index of the first visible row
    public int topIndex = -1;
    /**
     * Item a load is keyed on. selectNext sets it to the last row when paging forward, and
     * refreshData sets it to the selected item so that item can be found again in the new list.
     */
    public MLItem anchorItem;
    public int selectedIndex = 0;
    /**
     * Kind of load under way: 2 while paging forward, 1 while paging backward, 3 during the list
     * swap in refreshData, and back to 0 afterwards or on a full reload.
     */
    public byte loadMode = 0;
    public AlertPanel alertPanel;
    /**
     * Shared by every instance, so subclasses compare incoming commands against this one object.
     */
    public static Command cancelCommand = new Command(StringTable.CM_CANCEL, Command.STOP, 1);
    private Command yesCommand = new Command(StringTable.CM_YES, Command.SCREEN, 1);
    /**
     * URL kept between subscribe and the yesCommand that confirms it.
     */
    private String subscribeUrl = "";
    public int option = 0;

    public LvDataMgr() {
        this.title = "Untitled";
    }

    public abstract void init(LvFrame frame, int level, int pageSelect, int section);

    public abstract void init(LvFrame frame);

    public abstract StringBuffer getFilterStringBuffer();

    public abstract LvDataMgr drillDown(MLItem selectedItem);

    public abstract void processItem(MLItem selectedItem);

    public abstract void autoInitData(boolean autoSelect);

    public abstract void runAddLibraryHttpAsyncListener();

    public abstract void refreshData(boolean updateCurrentItem);

    public abstract void preLoadData(MLItem selectedItem);

    public abstract int loadMoreData(MLItem selectedItem);

    public abstract Vector getContextMenuItems();

    public abstract Vector getTopItems();

    public abstract MLItem getPlaylistItem();

    public abstract void optionsActionPerformed(int id, MLItem item);

    public abstract void goOffline(boolean warn, boolean force);

    public abstract void goOnline(boolean warn);

    public abstract boolean httpInProgress();

    public abstract AbstractPlayView getPlayView();

    public abstract boolean showInHistory();

    public abstract boolean searchStringSupported();

    public abstract boolean refreshOnScrollSupported();

    /**
     * The named class needs a public no-argument constructor. Any failure, including a class that
     * is not an LvDataMgr, is printed and null is returned. The instance is assigned before init
     * runs, so if init throws, the partly initialised object is still returned.
     */
    public static LvDataMgr getInstance(String className, LvFrame lvFrame) {
        LvDataMgr lvDataMgr = null;
        try {
            if ((lvDataMgr = (LvDataMgr) Class.forName(className).newInstance()) != null) {
                lvDataMgr.init(lvFrame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lvDataMgr;
    }

    /**
     * Works like the other getInstance, but starts the manager at the given level, page selection
     * and section.
     */
    public static LvDataMgr getInstance(String className, LvFrame lvFrame, int level, int pageSelect, int section) {
        LvDataMgr lvDataMgr = null;
        try {
            if ((lvDataMgr = (LvDataMgr) Class.forName(className).newInstance()) != null) {
                lvDataMgr.init(lvFrame, level, pageSelect, section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lvDataMgr;
    }

    /**
     * A null list becomes an empty Vector, so getItemCount and getItemAt never see null
     * afterwards. topIndex returns to the first row, while selectedIndex is left for the caller to
     * set.
     */
    public final void setItems(Vector vector) {
        if (vector != null) {
            this.items = vector;
        } else {
            this.items = new Vector();
        }
        this.topIndex = 0;
    }

    public MLItem getParentItem() {
        return this.parentItem;
    }

    /**
     * There is no bounds check; an index outside the list makes Vector.elementAt throw.
     */
    public MLItem getItemAt(int pos) {
        return (MLItem) this.items.elementAt(pos);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(MLItem item, String title) {
        setTitle((item != null ? item.name : title));
    }

    public Vector getData() {
        return this.items;
    }

    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void gotoPlaylist() {
        this.frame.gotoHome();
        this.frame.drillDownToNamedItem(StringTable.SYS_PLAYLIST);
        this.frame.midlet.setView(this.frame.midlet.getListView("MusicListView"));
    }

    public void selectNext() {
        // Sectioned levels step over MLSection headers and scroll by the number of rows passed.
        if (this.level == LEVEL_SONG_HOME || this.level == LEVEL_SONG_ADDTOPLAYLIST || this.level == LEVEL_SELECT_PLAYLIST || this.level == LEVEL_MEDIA) {
            // skip section headers, keep the old selection if none follows
            boolean found = false;
            // Counts rows moved, header rows included, so the view can scroll by that many at
            // once.
            int steps = 0;
            int previous = this.selectedIndex;
            while (this.selectedIndex < getData().size() - 1) {
                this.selectedIndex++;
                steps++;
                if (!(getSelectedItem() instanceof MLSection)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.selectedIndex = previous;
                return;
            }
            // Scrolls when the rows from topIndex + steps - 1 through the new selection need more
            // space than fits. For example, with top 0, selection 4 and a header at 5, steps is 2
            // and the selection lands on 6. The spans of rows 1 to 6 are summed, and if they
            // overflow, topIndex becomes 2.
            if (getItemCount() > 1 && rowSpanSum(this.topIndex + steps - 1, this.selectedIndex) > this.frame.getVisibleRowCount()) {
                this.topIndex += steps;
            }
        } else {
            // Paged levels use the last row as the anchor for any preload or extra load.
            this.loadMode = 2;
            this.anchorItem = getItemAt(getData().size() - 1);
            this.selectedIndex++;
            // Reaching the row limitStartHttp places from the end starts a preload, so more data
            // may arrive before the end is hit. Moving past the end loads more at once.
            if (this.selectedIndex == getData().size() - ViewFilter.limitStartHttp) {
                preLoadData(this.anchorItem);
            } else if (this.selectedIndex >= getData().size()) {
                loadMoreData(this.anchorItem);
                // If loadMoreData added nothing, the selection stays on the last row.
                if (this.selectedIndex >= getData().size()) {
                    this.selectedIndex--;
                }
            }
            // Scrolls one row when the rows from topIndex to the selection span more than the
            // visible rows.
            if (getItemCount() > 1 && rowSpanSum(this.topIndex, this.selectedIndex) > this.frame.getVisibleRowCount()) {
                this.topIndex++;
            }
        }
    }

    public void selectPrev() {
        if (this.level == LEVEL_SONG_HOME || this.level == LEVEL_SONG_ADDTOPLAYLIST || this.level == LEVEL_SELECT_PLAYLIST || this.level == LEVEL_MEDIA) {
            // skip section headers, keep the old selection if none precedes
            boolean found = false;
            int previous = this.selectedIndex;
            while (this.selectedIndex > 0) {
                this.selectedIndex--;
                if (!(getSelectedItem() instanceof MLSection)) {
                    found = true;
                    break;
                }
            }
            // With no item above the headers, the old selection is kept and the list is shown from
            // its top so the leading headers appear.
            if (!found) {
                this.selectedIndex = previous;
                this.topIndex = 0;
                return;
            } else if (this.selectedIndex < this.topIndex) {
                this.topIndex = this.selectedIndex;
                return;
            } else {
                return;
            }
        }
        // Paged levels use the first row as the anchor for loads above it.
        this.loadMode = 1;
        MLItem first = getItemAt(0);
        this.selectedIndex--;
        // Starts a preload when the selection reaches index limitStartHttp, counting from the top.
        if (this.selectedIndex == ViewFilter.limitStartHttp) {
            preLoadData(first);
        }
        if (this.selectedIndex < 0) {
            // When nothing is returned, the selection goes back to row 0. Otherwise the returned
            // count sets both the selection and the top row to count - 1; for example, 20 gives
            // 19.
            int loaded = loadMoreData(first);
            if (loaded == 0) {
                this.selectedIndex++;
            } else {
                this.topIndex = loaded - 1;
                this.selectedIndex = this.topIndex;
            }
        }
        // Keeps the selection visible when it moves above the top row.
        if (this.selectedIndex < this.topIndex) {
            this.topIndex = this.selectedIndex;
        }
    }

    public MLItem getSelectedItem() {
        // Returns null for any index outside the list, including when the list is empty or null.
        if (this.selectedIndex < 0 || this.selectedIndex >= getItemCount()) {
            return null;
        }
        return getItemAt(this.selectedIndex);
    }

    public void replaceSelectedItem(MLItem item) {
        if (this.selectedIndex >= 0 && this.selectedIndex < getItemCount()) {
            getData().setElementAt(item, this.selectedIndex);
        }
    }

    public boolean isSelected(MLItem item) {
        // Compares by identity, not equals.
        if (item == getSelectedItem()) {
            return true;
        }
        return false;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int indexOf(MLItem item) {
        if (getData() != null) {
            return getData().indexOf(item);
        }
        return -1;
    }

    /**
     * Scans in order for the first item whose name equals str, and returns -1 when none matches.
     */
    public int indexOf(String str) {
        for (int i = 0; i < getItemCount(); i++) {
            if (str.equals(getItemAt(i).name)) {
                return i;
            }
        }
        return -1;
    }

    public void selectItemAt(int pos) {
        selectAndScroll(pos, pos);
    }

    public void selectItem(MLItem item) {
        // An item that is not in the list gives index -1, which selectAndScroll turns into
        // selecting row 0.
        selectItemAt(getData().indexOf(item));
    }

    /**
     * Sums the row heights the frame reports for items start through end, both inclusive. Every
     * index in that range must be inside the list.
     */
    public final int rowSpanSum(int start, int end) {
        int sum = 0;
        for (int i = start; i <= end; i++) {
            sum += this.frame.getItemRowSpan(getItemAt(i));
        }
        return sum;
    }

    // selects an item and places it on the given visible row when possible
    public final void selectAndScroll(int index, int row) {
        // Example: index 10, row 3, 12 items and 8 visible rows. topIndex starts at 7, then backs
        // off to 4 so that rows 4 to 11 fill the screen. A row outside the visible range puts the
        // selection on the top row.
        if (index >= 0) {
            this.selectedIndex = index;
            if (row >= 0 && row < this.frame.getVisibleRowCount()) {
                this.topIndex = this.selectedIndex - row;
            } else {
                this.topIndex = this.selectedIndex;
            }
            if (this.topIndex < 0 || this.topIndex >= getItemCount()) {
                this.topIndex = 0;
            }
            // fill the screen when scrolled too far down
            while (this.topIndex > 0 && getItemCount() - this.topIndex < this.frame.getVisibleRowCount()) {
                this.topIndex--;
            }
            return;
        }
        // A negative index resets both the selection and the top row to the first row.
        this.topIndex = 0;
        this.selectedIndex = 0;
    }

    public void refreshData(Vector vector) {
        this.loadMode = 3;
        // The selection's screen row is captured first, because setItems resets topIndex to 0.
        int row = this.selectedIndex - this.topIndex;
        this.anchorItem = getSelectedItem();
        setItems(vector);
        this.loadMode = 0;
        // Looks up the old selection in the new list and keeps it on the same screen row. A null
        // selection starts at row 0, and a negative lookup result also ends on row 0.
        selectAndScroll(this.anchorItem == null ? 0 : MLibrary.indexOfMLObject(this.items, this.anchorItem), row);
        this.frame.repaint();
    }

    /**
     * Appends each element of from to to, in order. A null from adds nothing.
     */
    public static void addToVector(Vector to, Vector from) {
        if (from == null) {
            return;
        }
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
    }

    /**
     * Stores the URL and asks for confirmation with this manager as listener, so the answer
     * arrives in commandAction.
     */
    public void subscribe(String url) {
        this.subscribeUrl = url;
        this.frame.midlet.confirm(StringTable.LV_SUBSCRIBE, this.yesCommand, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.yesCommand) {
            try {
                // On confirmation, hands the URL to the platform and then exits the MIDlet. If the
                // request throws, the exception is swallowed, the exit is skipped and the app
                // keeps running.
                this.frame.midlet.platformRequest(this.subscribeUrl);
                this.frame.midlet.notifyDestroyed();
            } catch (Exception e) {
            }
        }
    }

    public abstract void libraryHttpAsyncCompleted(Vector v, int reqID);

    public abstract void libraryHttpAsyncCompleted(int reqID);
}
