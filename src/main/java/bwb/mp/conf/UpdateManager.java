/*
 * Decides when to offer an update and launches it. checkUpdate can fetch the server configuration
 * and adopts it when its version is newer. It then compares the stored version with the installed
 * MIDlet-Version and, depending on severity and a counter, asks the user through the MIDlet's
 * dialogs. commandAction handles the answer: cancel restores the screen captured in checkUpdate,
 * and OK opens the update URL and ends the MIDlet. Checks run at startup through bootstrapUpdate
 * or on a background thread through onlineUpdate and run.
 */
package bwb.mp.conf;

import bwb.bootstrap.MPMidlet;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.StringTable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class UpdateManager implements CommandListener, Runnable {

	public MPMidlet midlet;
	public Configuration config;
	/**
	 * Screen shown when checkUpdate started, restored when the dialog is dismissed.
	 */
	public Displayable returnTo;

	private Command okCommand = new Command(StringTable.CM_OK, Command.OK, 0);


	public UpdateManager(MPMidlet midlet) {
		this.midlet = midlet;

		// Saved configuration from RMS, or defaults tagged with the installed version when none
		// exists.
		config = Configuration.getClientInstance();
		if (config == null) {
			config = new Configuration(midlet.getAppProperty("MIDlet-Version"));
		}

	}

	public Configuration getCurrentConfig() {
		return config;
	}

	public boolean needsUpdate() {
		String newVersion = midlet.getAppProperty("MIDlet-Version");
		// True when the configuration's version is newer than the installed one, e.g. 1.3 against
		// 1.2.9.
		if(compareVersions(config.midletInfo.version, newVersion) > 0){
			return true;
		}
		return false;
	}




	public void bootstrapUpdate(boolean online) {
		if (online) {
			//check for Update on bootstrap
			try{
				checkUpdate(online,false);
			}catch(Exception e){
				//connection problems during the auto update are ignored silently
			}
		}
	}

	public void run() {

		try{
			//check for update on request
			checkUpdate(true , true);
		}catch(Exception e){
			//connection problems during the update check are ignored silently
		}
	}

	public void onlineUpdate(MPMidlet midlet) {
		this.midlet = midlet;

		// Runs checkUpdate with dialogs on a separate thread, so the network request does not
		// block the caller.
		Thread thread = new Thread(this);
		thread.start();

	}


	/**
	 * Synchronized so startup and on-demand checks cannot change config and its counter at the
	 * same time. When source is true, the user is also told that no update exists.
	 */
	public final synchronized void checkUpdate(boolean online, boolean source) {
		returnTo = Display.getDisplay(midlet).getCurrent();
		if (online) {
			Configuration onlineConfig = Configuration.getServerInstance(midlet.getAppProperty("MIDlet-Version"));
			// Marked done even when the fetch fails, so autoUpdate does not retry.
			midlet.autoupdateReqDone = true;
			if(onlineConfig==null){
				return;
			}

			// a newer server configuration replaces the local one and resets the counter
			if (compareVersions(onlineConfig.midletInfo.version, this.config.midletInfo.version) > 0) {
				this.config.syncWithServer(onlineConfig);
				this.config.write();
			}
		}

		if(needsUpdate()){
			String msg = null;
			boolean forceUpdate = false;
			if (config.midletInfo.severity > 1) {
				// Severity 3 offers only OK, leaving no way to decline; severity 2 shows a
				// critical yes/no prompt.
				if (config.midletInfo.severity == 3) { // forceUpdate
					forceUpdate = true;
					msg = StringTable.UPD_FORCE_UPDATE;
				} else {
					msg = StringTable.UPD_REQ_CRIT_UPDATE;
				}
			}else{
				// Ordinary updates prompt only every wait checks: with wait 5 and counter 4, this
				// run reaches 5, prompts and resets to 0. The counter is saved on each run.
				config.midletInfo.counter++;

				if (config.midletInfo.counter >= config.midletInfo.wait) {
					msg = StringTable.UPD_REQ_UPDATE;
					config.midletInfo.counter = 0;
				}
				config.write();


			}


			if (msg != null) {
				Command ok = new Command(StringTable.CM_OK, Command.OK, 0);
				// No uses CANCEL and Yes uses OK, which is how commandAction tells them apart.
				Command[] buttons = forceUpdate ? new Command[] { ok }
				: new Command[] { new Command(StringTable.CM_NO, Command.CANCEL, 0), new Command(StringTable.CM_YES, Command.OK, 0) };

				midlet.confirm(msg, buttons, this);
			}
		}else if(source){
			midlet.message(this, new Command[] { okCommand }, StringTable.UPD_TITLE, StringTable.UPD_NO_UPDATE, AlertPanel.TP_OK);
		}



	}



	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.CANCEL) {
			Display.getDisplay(midlet).setCurrent(returnTo);
		} else if (c.getCommandType() == Command.OK) {
			try {
				// Asks the platform to open the update URL, then ends the MIDlet; if the request
				// throws, the MIDlet keeps running.
				midlet.platformRequest(config.midletInfo.update_url);
				midlet.notifyDestroyed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Display.getDisplay(midlet).setCurrent(returnTo);
		}
	}






	/**
	 * return > 0 : version newer than other
	 * return = 0 : same
	 * return < 0 : version older than other
	 */
	public static int compareVersions(String version, String other) {

		// Compares major, then minor, then patch; e.g. 1.2.10 against 1.3 gives 2-3 = -1.
		int[] firstVersion = parseVersion(version);
		int[] otherVersion = parseVersion(other);

		if (firstVersion[0] == otherVersion[0]) {
			if (firstVersion[1] == otherVersion[1]) {
				return firstVersion[2]-otherVersion[2];
			} else {
				return firstVersion[1]-otherVersion[1];
			}
		} else {
			return firstVersion[0]-otherVersion[0];
		}

	}

	private static int[] parseVersion(String version) {

		int[] versions = new int[]{0, 0, 0};
		int p = 0;
		for (int i=0; i<3; i++) {
			p = version.indexOf(".");
			if (p < 0) {
				versions[i] = parseNumber(version);
				break;
			} else {
				versions[i] = parseNumber(version.substring(0, p));
				if (version.length() > p+1) {
					version = version.substring(p+1);
				} else {
					break;
				}
			}
		}

		return versions;
	}


	private static int parseNumber(String num) {
		try {
			return Integer.parseInt(num);
		} catch(NumberFormatException nfe) {
			// Non-numeric parts count as 0, so 1.beta equals 1.0.
			return 0;
		}
	}


}
