/*
 * Shows a volume level over a BaseView and closes itself when it is no longer used. The
 * constructor starts a watcher thread at once, which polls every 200 ms and closes the panel once
 * timeout ms pass with no key. keyPressed sends LEFT or the volume-down key to the view's
 * volumeDown, and RIGHT or volume-up to volumeUp, resetting the idle clock each time; any other
 * key closes the panel. paint draws the background image and a cell bar sized from the view's
 * volume step count. Closing tells messageListener.
 */
package bwb.mp.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Volume panel drawn over a view: LEFT and RIGHT change the volume,
 * any other key or a while without keys closes it.
 */
public class VolumePanel implements Runnable {

	public BaseView view;
	public MessageListener messageListener = null;
	public int timeout = 2000;
	public boolean running;
	private boolean ownerDraw = false;
	/**
	 * Negative means paint centres the panel vertically; setVerticalPosition gives a fixed top
	 * instead.
	 */
	private int verticalPosition = -1;
	private long lastKeyTime;

	// Level bar style
	public int barColor = 0x426dad;
	public int barBgColor = 0xb8b9bb;

	public VolumePanel(BaseView view) {
		this.view = view;
		running = true;
		lastKeyTime = System.currentTimeMillis();
		new Thread(this).start();
	}

	public void setAlertListener(MessageListener msgListener) {
		messageListener = msgListener;
	}

	public void setOwnerDraw(boolean ownerDraw) {
		this.ownerDraw = ownerDraw;
	}

	public boolean getOwnerDraw() {
		return ownerDraw;
	}

	public void setVerticalPosition(int y) {
		verticalPosition = y;
	}

	public void keyPressed(int keyCode) {
		int gameAction = 0;
		// A key code the view cannot map throws here; gameAction then stays 0, so only the raw
		// volume key codes can match below.
		try {
			gameAction = view.getGameAction(keyCode);
		} catch (Exception e) {
		}
		lastKeyTime = System.currentTimeMillis();
		if (gameAction == Canvas.LEFT || keyCode == BaseView.KEY_VOLUME_DOWN) {
			view.volumeDown();
		} else if (gameAction == Canvas.RIGHT || keyCode == BaseView.KEY_VOLUME_UP) {
			view.volumeUp();
		} else {
			kill();
			return;
		}
		view.repaint();
	}

	/**
	 * The running check lets both the watcher thread and keyPressed call this, while the listener
	 * hears of the close at most once.
	 */
	public void kill() {
		if (!running)
			return;
		running = false;
		if (messageListener != null)
			messageListener.volumePanelClosed(this);
	}

	public void run() {
		try {
			// Every key press moves lastKeyTime forward, so the panel stays open until timeout ms
			// (2000 by default) pass with no key, or until kill clears running.
			while (running && System.currentTimeMillis() - lastKeyTime < timeout) {
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
		}
		kill();
	}

	public void paint(Graphics g) {
		int w = LayoutMgr.img_vc_default.getWidth();
		int h = LayoutMgr.img_vc_default.getHeight();
		int x = (view.getWidth() - w) / 2;
		int y = verticalPosition >= 0 ? verticalPosition : (view.getHeight() - h) / 2;
		g.setClip(0, 0, view.getWidth(), view.getHeight());
		g.drawImage(LayoutMgr.img_vc_default, x, y, Graphics.LEFT | Graphics.TOP);

		// level bar, one cell a volume step
		int steps = view.getVolumeStep();
		// Cell width splits the image width less an 8 px margin each side; an image 116 px wide
		// with 10 steps gives (116-16)/10 = 10 px per cell. getVolumeStep must be above zero.
		int cell = (w - 16) / steps;
		// Filled cells round down: volume 45 with 10 steps gives 450/100 = 4 cells.
		int level = view.getVolume() * steps / 100;
		for (int i = 0; i < steps; i++) {
			g.setColor(i < level ? barColor : barBgColor);
			g.fillRect(x + 8 + i * cell, y + h - 12, cell - 2, 8);
		}
		g.setColor(0x000000);
		g.setFont(LayoutMgr.ftAlert);
		g.drawString(StringTable.SK_VOLUME + " " + view.getVolume() + "%", x + w / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
	}
}
