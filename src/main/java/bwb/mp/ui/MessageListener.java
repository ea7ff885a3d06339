/*
 * Callbacks through which panels report that they have closed or that their alert Commands have
 * changed, passing the panel or Commands concerned.
 */
package bwb.mp.ui;

import javax.microedition.lcdui.Command;

public interface MessageListener {
	public void volumePanelClosed(VolumePanel panel);
	public void alertPanelClosed(AlertPanel panel);
	// alert commands
	public void alertCommandReplaced(Command left,Command right);
	public void alertCommandRemoved(Command cmd);
	public void alertCommandAdded(Command cmd);
}
