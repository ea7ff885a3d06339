package musicshop;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.microemu.app.Main;
import org.microemu.app.ui.swing.SwingDisplayComponent;

/**
 * Part of the stand-ins, not of the MIDlet: the launcher of ./start. It starts MicroEmulator's window
 * (org.microemu.app.Main) with a Swing RepaintManager that copies the whole phone display to the window
 * whenever a part of it is repainted. The views draw their own menu bar below the height that getHeight()
 * reports, and MicroEmulator's repaint() asks for just that height, so the window would never show the
 * bar's soft key labels; on a phone, repaint() repaints the whole canvas.
 * Usage: EmulatorWindow <MicroEmulator's arguments>
 */
public class EmulatorWindow {

	public static void main(String[] args) throws Exception {
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c instanceof SwingDisplayComponent)
					super.addDirtyRegion(c, 0, 0, c.getWidth(), c.getHeight());
				else
					super.addDirtyRegion(c, x, y, w, h);
			}
		});
		Main.main(args);
	}
}
