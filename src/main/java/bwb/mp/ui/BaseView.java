/*
 * Base full-screen canvas that layers a soft-key bar, a popup options menu, a stack of alert
 * panels and a volume panel over the view. Commands added to the view go to menuBar, not the
 * Canvas. processKey routes each key to the topmost layer: volume panel first, then the alert,
 * then the soft-key commands, then the open menu. Only keys it leaves unhandled reach
 * doKeyPressed. Alerts are pushed and popped under the view's lock, and the volume and active
 * Player are static, so every view shares them.
 */
package bwb.mp.ui;

import bwb.bootstrap.MPMidlet;
import bwb.mp.library.CheckSongs;
import bwb.mp.library.CheckSongsEventListener;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class BaseView extends Canvas implements CommandListener, MessageListener, CheckSongsEventListener {

	//Library Aggiornamento
	public CheckSongs checkSongs = null;

	//Alert Aggiornamento
	public AlertPanel checkAlert;

	//Commands
	public Command cmSfoglia;
	public Command cmOpzioni;
	public Command cmAnnulla;
	public Command cmExit;
	public Command cmInfoOk;

	public Command cmAlert;
	private static Command cmCancel = new Command(StringTable.CM_CANCEL, Command.STOP, 1);

	public static int KEY_SOFT_LEFT = -6;
	public static int KEY_SOFT_RIGHT = -7;
	public static int KEY_VOLUME_UP = -13;
	public static int KEY_VOLUME_DOWN = -14;
	public static int KEY_CANCEL = -8;

	//Midlet
	public MPMidlet midlet;

	//Components
	private VolumePanel volumePanel = null;
	//Vars
	public static Player activePlayer = null;
	/**
	 * Shared by every view and starting at 100; volumeUp and volumeDown keep it within 0 to 100.
	 */
	private static int volume = 100;
	public static boolean syncDeviceVolume = true;
	/**
	 * Number of steps across the 0 to 100 range, not the step size: 100 / 10 gives 10 per press.
	 */
	private int volumeStep = 10;

	public AlertPanel activeAlert = null;
	/**
	 * Alerts buried under activeAlert, newest on top; the alert being shown is never on the stack
	 * itself.
	 */
	public Stack alertStack = new Stack();


	//POPUP Menu
	public final Menu menu;
	public final MenuBar menuBar;
	private boolean optionsShown = false;
	/**
	 * Receives soft-key commands from processKey, since addCommand is redirected and the Canvas
	 * never gets them.
	 */
	private CommandListener commandListener;

	public BaseView() {
		super();
		menu = new Menu(this);
		menuBar = new MenuBar(this, this);
		// Full-screen mode removes the device's own command area, so commands are shown and
		// dispatched through menuBar instead.
		super.setFullScreenMode(true);

		cmSfoglia = new Command(StringTable.CM_BROWSE, Command.ITEM, 99);
		cmOpzioni = new Command(StringTable.CM_OPTIONS, Command.SCREEN, 1);
		cmAnnulla = new Command(StringTable.CM_CLOSE, Command.SCREEN, 1);
		cmInfoOk = new Command(StringTable.CM_OK, Command.SCREEN, 1);

	}

	public BaseView(MPMidlet midlet) {
		this();
		this.midlet = midlet;
	}

	public MPMidlet getMidlet() {
		return midlet;
	}

	/**
	 * riporto alcuni metodi della classe canvas
	 * in modo da rimandare agli oggetti delegati (menuBar / menu / alerts).
	 */
	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public void addCommand(Command cmd) {
		menuBar.addCommand(cmd);
	}

	public void removeCommand(Command cmd) {
		menuBar.removeCommand(cmd);
	}

	/**
	 * menuBar is null until the constructor assigns it, so earlier calls get the full canvas
	 * height; afterwards the bar's height is subtracted.
	 */
	public int getHeight() {
		if (menuBar == null)
			return super.getHeight();

		return super.getHeight() - menuBar.getHeight();
	}

	/**
	 * Final so every key passes through processKey first; subclasses see only the keys it leaves
	 * unhandled.
	 */
	public final void keyPressed(int keyCode) {
		if (!processKey(keyCode))
			doKeyPressed(keyCode);
	}

	public void doKeyPressed(int keyCode) {
	}

	/**
	 * Returns true when a layer consumed the key. An open volume panel takes every key; with an
	 * alert up, soft left fires the bar's command at index 1 and soft right the one at index 0 on
	 * that alert, other keys go to the alert.
	 */
	public final boolean processKey(int keyCode) {
		boolean handled = true;

		if (volumePanel != null) {
			volumePanel.keyPressed(keyCode);
		} else if (activeAlert != null) {
			if (keyCode == KEY_SOFT_LEFT && menuBar.getCommandCount() > 1) {
				activeAlert.commandAction(menuBar.getCommandAt(1), this);
			} else if (keyCode == KEY_SOFT_RIGHT && menuBar.getCommandCount() > 0)
				activeAlert.commandAction(menuBar.getCommandAt(0), this);
			else
				activeAlert.keyPressed(keyCode);
		} else if (keyCode == KEY_SOFT_LEFT && menuBar.getCommandCount() > 1 && commandListener != null) {
			commandListener.commandAction(menuBar.getCommandAt(1), this);
		} else if (keyCode == KEY_SOFT_RIGHT && menuBar.getCommandCount() > 0 && commandListener != null) {
			commandListener.commandAction(menuBar.getCommandAt(0), this);
		} else if (optionsShown) {

			int gameAction = 0;
			// getGameAction throws IllegalArgumentException for invalid key codes; such keys leave
			// gameAction at 0, match no branch and still count as handled.
			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception e) {
			}
			if (gameAction == Canvas.UP)
				menu.selectPrev();
			else if (gameAction == Canvas.DOWN)
				menu.selectNext();
			else if (gameAction == Canvas.FIRE) {
				// The menu is closed and cmOpzioni put back before the option runs, so an option
				// that opens an alert or view starts from the normal bar; only codes handleOption
				// rejects reach optionsActionPerformed.
				optionsShown = false;
				removeCommand(cmAnnulla);
				addCommand(cmOpzioni);

				if (!handleOption(menu.getSelectedCode()))
					optionsActionPerformed(menu.getSelectedCode());
			}
			repaint();
		} else {
			handled = false;
		}

		return handled;
	}

	public static boolean isSoftKey(int keyCode) {
		if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
			return true;
		} else {
			return false;
		}
	}

	public boolean optionsMenuON()
	{
		if (optionsShown || activeAlert != null || volumePanel != null )
			return true;
		else
			return false;	
	}
	
	public void hideOptionsMenu() {
		if (optionsShown) {
			menuBar.replaceCommand(cmAnnulla, cmOpzioni);
			optionsShown = false;
			repaint();
		}
	}

	/**
	 * The bar is drawn first, then at most one layer: a volume panel that is not owner-drawn, else
	 * the active alert, else the open menu.
	 */
	public void paint(Graphics g) {
		menuBar.paint(g);

		if (volumePanel != null && !volumePanel.getOwnerDraw()) {
			volumePanel.paint(g);
			return;
		}

		if (activeAlert != null) {
			activeAlert.paint(g);
			return;
		}

		if (optionsShown)
			menu.paint(g);

	}

	/**
	 * Overrideable members
	 */

	public Image loadImgResource(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public void optionsActionPerformed(int code) {
	}

	/**
	 * Returns true for the about, minimize, key lock, exit and help codes, false for any other.
	 */
	private boolean handleOption(int code) {
		//About option
		if (code == Options.OP_ABOUT) {
			Command[] cmds = new Command[] { cmInfoOk };
			About about = new About(midlet, this, cmds);
			midlet.setView(about);
			return true;
		}

		//Minimize option
		else if (code == Options.OP_MINIMIZE) {
			midlet.getDisplay().setCurrent(null);
			return true;
		}

		//Keylock option
		else if (code == Options.OP_KEY_LOCK) {
			KeyLockPanel klp = new KeyLockPanel(this);
			klp.setAlertListener(this);
			pushPanel(klp);
			return true;
		}

		//exit option
		else if (code == Options.OP_EXIT) {
			midlet.exit();
			return true;
		}

		//help option
		else if (code == Options.OP_HELP) {
			showAlert(StringTable.SYS_HELP_TITLE, StringTable.SYS_HELP, AlertPanel.TP_OK | AlertPanel.OP_MINSIZE, 0);
			return true;
		}

		return false;
	}

	public Vector getContextMenuItems() {
		return null;
	}

	public String getViewType() {
		return null;
	}

	public void commandAction(Command c, Displayable d) {
		//Alerts
		if (activeAlert != null)
			return;

		//Option
		if (c == cmOpzioni) {
			// Items are rebuilt on each open: the view's context items, then the system items,
			// then Options.arrangeItems reorders the whole list.
			menu.setItems(getContextMenuItems());
			menu.addItems(getSystemMenuItems());
			menu.setItems(Options.arrangeItems(menu.getItems()));
			optionsShown = true;
			removeCommand(cmOpzioni);
			addCommand(cmAnnulla);
		}

		//Annulla
		else if (c == cmAnnulla) {
			hideOptionsMenu();
			return;
		}

		//cancella libreria
		else if (c == cmCancel) {
			if (checkSongs != null)
				checkSongs.abort();
			midlet.setView(this);
		}

		else {
			return;
		}

		repaint();

	}

	/**
	 * Panel Control Methods
	 */

	public AlertPanel showAlert(String title, String msg, int options, int timeout) {
		AlertPanel alertPanel = new AlertPanel(this, title, msg, options);
		alertPanel.setTimeout(timeout);
		alertPanel.setAlertListener(this);
		pushPanel(alertPanel);
		return alertPanel;
	}

	public AlertPanel showAlert(CommandListener cl, Command[] userCmd, String title, String msg, int options) {
		AlertPanel alertPanel = new AlertPanel(this, cl, userCmd, title, msg, options);
		alertPanel.setTimeout(-1);
		alertPanel.setAlertListener(this);
		pushPanel(alertPanel);
		return alertPanel;
	}

	public AlertPanel showAlert(CommandListener cl, Command[] userCmd, String title, String msg, int options, int timeout) {
		AlertPanel alertPanel = new AlertPanel(this, cl, userCmd, title, msg, options);
		alertPanel.setTimeout(timeout);
		alertPanel.setAlertListener(this);
		pushPanel(alertPanel);
		return alertPanel;
	}

	/**
	 * Calls alertPanelClosed right after kill so the stack and the bar are updated here; a null
	 * panel is ignored.
	 */
	public void killAlert(AlertPanel ap) {
		if (ap != null) {
			ap.kill();
			alertPanelClosed(ap);
		}
	}

	private void showPanel(AlertPanel ap) {
		activeAlert = ap;

		// the commands go first: a panel without a timeout closes itself at once from its own thread
		menuBar.pushCommands(activeAlert.getCommands());
		activeAlert.show();

		repaint();

	}

	/**
	 * Synchronized with alertPanelClosed because panels can close from their own threads. Example:
	 * with A shown, pushing B stacks A and shows B; closing B shows A again.
	 */
	private synchronized void pushPanel(AlertPanel ap) {

		if (activeAlert != null)
			alertStack.push(activeAlert);

		showPanel(ap);

	}

	public synchronized void alertPanelClosed(AlertPanel alert) {
		// Removing first lets a buried alert close without changing the screen; only closing the
		// active alert brings back the newest stacked one or, with none left, restores the bar.
		alertStack.removeElement(alert);
		if (alert == activeAlert && alertStack.size() > 0)
			showPanel((AlertPanel)alertStack.pop());
		else if (alert == activeAlert) {
			activeAlert = null;
			menuBar.restoreCommands();

			repaint();

		}

	}

	public void alertCommandReplaced(Command oldC, Command newC) {
		menuBar.replaceCommand(oldC, newC);
		repaint();
	}

	public void alertCommandRemoved(Command cmd) {
		menuBar.removeCommand(cmd);
		repaint();
	}

	public void alertCommandAdded(Command cmd) {
		menuBar.addCommand(cmd);
		repaint();
	}

	/**
	 * Volume control methods
	 */

	public void showVolumeControl() {
		if (volumePanel != null)
			return;
		volumePanel = new VolumePanel(this);
		// Only a view whose type is "PLAYER" draws the panel itself; otherwise paint draws it.
		volumePanel.setOwnerDraw("PLAYER".equals(getViewType()));
		volumePanel.setAlertListener(this);
		// An empty command set leaves the bar without commands until volumePanelClosed restores
		// them.
		menuBar.pushCommands(new Vector());
		repaint();

	}

	public VolumePanel getVolumeControl() {
		return volumePanel;
	}

	public void volumePanelClosed(VolumePanel vc) {
		volumePanel = null;
		menuBar.restoreCommands();
		repaint();

	}

	public void setActivePlayer(Player p) {
		activePlayer = p;
	}

	public int getVolume() {
		return volume;
	}

	public int getDeviceVolume() {
		// getControl throws IllegalStateException on an unrealized or closed Player, hence these
		// checks; -1 means no usable player or no VolumeControl.
		if (activePlayer != null && activePlayer.getState() != Player.CLOSED && activePlayer.getState() != Player.UNREALIZED) {
			VolumeControl c = (VolumeControl)activePlayer.getControl("VolumeControl");
			if (c != null) {
				return c.getLevel();
			}
		}

		return -1;
	}

	public void setVolume(int v) {
		volume = v;

		if (syncDeviceVolume && activePlayer != null && activePlayer.getState() != Player.CLOSED && activePlayer.getState() != Player.UNREALIZED) {
			VolumeControl c = (VolumeControl)activePlayer.getControl("VolumeControl");
			if (c != null)
				c.setLevel(volume);
		}
	}

	public void volumeUp() {
		// Example: volume 95 plus a step of 10 gives 105, clamped to 100.
		int step = 100 / volumeStep;
		int v = getVolume() + step;
		if (v > 100)
			v = 100;

		setVolume(v);
	}

	public void volumeDown() {
		int step = 100 / volumeStep;
		int v = getVolume() - step;
		if (v < 0)
			v = 0;
		setVolume(v);
	}

	public int getVolumeStep() {
		return volumeStep;
	}

	public Vector getSystemMenuItems() {
		Vector items = new Vector();
		items.addElement(Options.MI_KEY_LOCK);
		// permette l'aggiornamento della liberia musicale solo se ha un datamanager supportato
		if (midlet.hasDataManager(MPMidlet.MOD_SHOP))
			items.addElement(Options.MI_UPDATE_TRACK);
		// permette l'uscita dall'applicazione in più stati della midlet
		items.addElement(Options.MI_MINIMIZE);
		items.addElement(Options.MI_EXIT);

		return items;
	}
	
	public void hideNotify() {
	}

	//Check Update events 
	public void checkProgressChanged(int p) {
		checkAlert.setValue(p);
	}

	public void checkCompleted(boolean updated) {
		// killAlert does nothing for a null checkAlert, so a repeated completion or a later error
		// only clears the field again.
		killAlert(checkAlert);
		checkAlert = null;
	}

	public void checkError(String msg) {
		killAlert(checkAlert);
		checkAlert = null;

		midlet.error(msg);
	}

}
