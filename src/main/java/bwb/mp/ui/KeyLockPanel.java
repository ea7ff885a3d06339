/*
 * Locks the keys behind an alert that needs two presses to unlock: choosing CMD_UNLOCK swaps the
 * bar to offer CMD_OK, and a background thread puts the locked bar back after unlockDelay
 * milliseconds.
 */
package bwb.mp.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class KeyLockPanel extends AlertPanel implements Runnable {
	
	public static Command CMD_UNLOCK = new Command(StringTable.CM_UNLOCK,Command.SCREEN,0);
	public static Command CMD_UNLOCK2  = new Command("",Command.SCREEN,0);
	
	private static int unlockDelay = 1000;
	
	public boolean unlocked = false;
	
	public KeyLockPanel(Canvas c) {
		super.init(c,this,new Command[]{CMD_UNLOCK2,CMD_UNLOCK},null,StringTable.SYS_KEY_LOCK,AlertPanel.TP_OK | AlertPanel.OP_MINSIZE | AlertPanel.OP_NOTITLE);
	}
	
	public void commandAction(Command c, Displayable d) {

		if (c == CMD_UNLOCK) {
			if (super.messageListener != null) {
			super.messageListener.alertCommandRemoved(CMD_UNLOCK);
			super.messageListener.alertCommandReplaced(CMD_UNLOCK2,CMD_OK);
			}
			
			new Thread(this).start();
		}
		
		else if (c == CMD_OK) {
			unlocked = true;
			kill();
		}
	}
	
	public void run() {
		try {
			Thread.sleep(unlockDelay);
			// unlocked is set when CMD_OK is chosen, so pressing it within the delay stops the
			// thread from re-locking the bar.
			if (!unlocked && super.messageListener != null) {
				super.messageListener.alertCommandReplaced(CMD_OK,CMD_UNLOCK2);
				super.messageListener.alertCommandAdded(CMD_UNLOCK);
			}
			
			
		} catch (InterruptedException e) {
		} 
	}

}
