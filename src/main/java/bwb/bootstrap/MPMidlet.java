/*
 * Main MIDlet that wires the application together. Its constructor checks the record stores, loads
 * images, builds the list frame with its shop and radio data managers, creates the update manager
 * and the music library, and then shows the library home. setView shows screens and remembers the
 * last BaseView and the last player view. Alerts, confirmations and the return to playback use
 * those remembered views. The update manager's configuration is written to RMS when the MIDlet is
 * destroyed.
 */
package bwb.bootstrap;

import bwb.mp.conf.Configuration;
import bwb.mp.conf.UpdateManager;
import bwb.mp.init.Init;
import bwb.mp.library.MLibrary;
import bwb.mp.library.MSPage;
import bwb.mp.listview.LvFrame;
import bwb.mp.listview.PObject;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.playerview.PlayView;
import bwb.mp.radioview.RadioView;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.LayoutMgr;
import bwb.mp.ui.StringTable;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MPMidlet extends MIDlet {

	private Display display;
	private PlayView defaultPlayView;
	private LvFrame listView;
	/**
	 * Last BaseView passed to setView. Alerts and confirmations are drawn on it, and startApp
	 * treats null as nothing shown yet.
	 */
	public BaseView lastAppDisplayable = null;
	/**
	 * Last view of type PLAYER shown through setView, used by setLastPlayView to return to
	 * playback.
	 */
	private BaseView lastPlayView = null;

	public static String SC_MSTORE = "Music Store";
	/**
	 * Class names of optional data managers, filled in by the constructor; an empty name means the
	 * module is not registered.
	 */
	public static String MOD_SHOP = "";
	public static String MOD_RADIO = "";


	public UpdateManager um;
	/**
	 * Set by UpdateManager.checkUpdate once a server check has been attempted, which stops
	 * autoUpdate from requesting again.
	 */
	public boolean autoupdateReqDone = false;

	public MLibrary mlibrary = null;

	public PlayView playview = null;
	public RadioView radioview = null;

	public LayoutMgr layoutMgr = new LayoutMgr();

	private boolean online = false;

	public MPMidlet() {
		// Runs first, before the UpdateManager below loads the saved configuration from RMS.
		Init.checkRMS();

		MOD_SHOP = "bwb.mp.listview.LvShopMgr";
		MOD_RADIO = "bwb.mp.listview.LvRadioMgr";

		layoutMgr.loadImages();
		listView = new LvFrame(this);

		display = Display.getDisplay(this);

		um = new UpdateManager(this);
		mlibrary = new MLibrary(this);

		// Each non-empty manager class name is registered with the list frame by name.
		if(MOD_SHOP.length() > 0){
			listView.addDataManager(MOD_SHOP);
		}
		if (MOD_RADIO.length() > 0){
			listView.addDataManager(MOD_RADIO);
		}

		listView.gotoHome();//show default library
	}

	public void startApp() {
		// Nothing shown yet: show the play view the list frame reports, else the stored player
		// view, else the radio view.
		if (lastAppDisplayable == null) {
			Canvas runningPlayView = (Canvas) listView.getPlayView();

			if (runningPlayView == null) {
				if(playview != null) {
					runningPlayView = playview;
				} else if(radioview != null) {
					runningPlayView = radioview;
				}
			}
			setView(runningPlayView);
		} else {
			pauseApp();
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		// Saves the current configuration to RMS so counters and modes survive restarts.
		um.getCurrentConfig().write();
	}



	public boolean hasDataManager(String mgr){
		// True for any non-empty manager class name, e.g. MOD_SHOP after construction.
		if(mgr.length() > 0){
			return true;
		}
		return false;
	} 


	public void autoUpdate() {
		if (!autoupdateReqDone) {
			// Uses the list frame's online state, not the online field of this class.
			um.bootstrapUpdate(listView.isOnline());
		}
	}


	public boolean isOnline() {
		return online;
	}

	public void resetReqLastID() {
		mlibrary.resetReqLastID();
	}

	public void setOnline(boolean isOnline) {
		this.online = isOnline;
	}

	public Display getDisplay() {
		return display;
	}

	public void exit() {
		// notifyDestroyed does not call destroyApp, so it is called here first to save the
		// configuration.
		destroyApp(true);
		notifyDestroyed();
	}

	public AbstractPlayView getPlayView() {
		return listView.getPlayView();
	}

	public LvFrame getListView(String dataManager) {
		// The argument is ignored; every data manager shares the one list frame.
		return listView;
	}

	public void switchToSpecial(MSPage sp) {
		// Shows the list frame first, then navigates it home when sp is null, or otherwise to the
		// given special page.
		setView(listView);
		if (sp == null) {
			listView.gotoHome();
		} else {
			PObject pobj = new PObject(sp);
			listView.gotoSpecial(pobj);
		}
	}


	public void setView(Displayable nextView) {
		// Only BaseView screens are remembered; other Displayables are shown without changing
		// lastAppDisplayable.
		if (nextView instanceof BaseView) {

			lastAppDisplayable = (BaseView) nextView;
			if ("PLAYER".equals(lastAppDisplayable.getViewType())) {
				lastPlayView = (BaseView) nextView;
			}
		}
		display.setCurrent(nextView);
	}



	public void setLastPlayView() {
		// Falls back to playview when no PLAYER view has been shown through setView.
		setView(lastPlayView != null ? lastPlayView : playview);
	}

	public void setPlayViewSpecial(MSPage special) {
		// Applies the special page to every play view held by the list frame.
		Vector playViews = listView.getPlayViews();
		AbstractPlayView pv;
		for(int i=0; i < playViews.size(); i++) {
			pv = (AbstractPlayView)playViews.elementAt(i);
			pv.setSpecial(special);
		}
	}

	/**
	 * non-blocking
	 */
	public void smallAlert(String msg) {
		smallAlert(msg, -1); // system dependent delay
	}

	public void sleep(long timer) {
		try{
			Thread.sleep(timer);
		} catch(Exception e) {
			// An interrupt ends the sleep early without reporting it.
			return;
		}	
	}

	/**
	 * non-blocking
	 */
	public void smallAlert(String msg, int delay) {
		// Does nothing when no BaseView has been shown yet.
		if (lastAppDisplayable != null) {
			lastAppDisplayable.showAlert(StringTable.SYS_APPTITLE, msg, AlertPanel.TP_FLASH|AlertPanel.OP_NOTITLE|AlertPanel.OP_MINSIZE, delay);
		}
	}



	public void error(String msg) {	
		lastAppDisplayable.showAlert(StringTable.SYS_APPTITLE, msg, AlertPanel.TP_OK, 0);
	}


	public void confirm(String msg, Command yes, CommandListener notify) {
		// The no button comes first, then the caller's yes command.
		Command[] buttons = { AlertPanel.CMD_NO, yes };
		confirm(msg, buttons, notify);
	}

	public void confirm(String msg, Command[] buttons, CommandListener notify) {
		lastAppDisplayable.showAlert(notify, buttons, StringTable.SYS_APPTITLE, msg, AlertPanel.TP_YESNO);
	}

	public void message(CommandListener cl, Command[] buttons, String title, String msg, int options) {
		lastAppDisplayable.showAlert(cl, buttons, title, msg, options);
	}

	public void setUserAgent(HttpConnection connection) {
		Configuration.setUserAgent(connection);
	}

	public void smallAlertRob(String msg, int delay) {
		smallAlert(msg,delay);
		try{
			// Blocks the caller one second longer than the alert delay, e.g. 2000 ms for a delay
			// of 1000.
			Thread.sleep(delay+1000);
		} catch(Exception e) {
			return;
		}
	}

	public BaseView getActiveView() {
		return lastAppDisplayable;
	}





}
