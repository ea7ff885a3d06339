/*
 * Sounds nothing and only keeps a clock, where an MMAPI player decodes and renders its content.
 * Its duration comes from the byte count alone, whatever the format.
 */
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

/**
 * Part of the audio device stand-in (see Manager): a player that makes no sound.
 * It goes through the MMAPI states, takes its duration from the content's length
 * at a fixed bit rate, advances its media time while started and tells its listeners.
 */
class SilentPlayer implements Player, VolumeControl {

	// 128 kbit/s
	static final int BYTES_PER_SECOND = 16000;

	private final long duration;
	private final String type;
	private int state = UNREALIZED;
	private long mediaTime = 0;
	private long startedAt;
	private Timer endTimer;
	private final Vector listeners = new Vector();
	private int level = 100;
	private boolean muted;

	SilentPlayer(long length, String type) {
		// in whole milliseconds, as a phone reports it
		this.duration = length * 1000L / BYTES_PER_SECOND * 1000L;
		this.type = type;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED)
			return;
		if (mediaTime >= duration)
			mediaTime = 0;
		state = STARTED;
		startedAt = System.currentTimeMillis();
		endTimer = new Timer();
		endTimer.schedule(new TimerTask() {
			public void run() {
				end();
			}
		}, (duration - mediaTime) / 1000);
		notify(PlayerListener.STARTED, new Long(mediaTime));
	}

	private void end() {
		synchronized (this) {
			if (state != STARTED)
				return;
			mediaTime = duration;
			state = PREFETCHED;
			endTimer = null;
		}
		notify(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state != STARTED)
			return;
		mediaTime = getMediaTime();
		state = PREFETCHED;
		endTimer.cancel();
		endTimer = null;
		notify(PlayerListener.STOPPED, new Long(mediaTime));
	}

	public synchronized void deallocate() {
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED)
				return;
			deallocate();
			state = CLOSED;
		}
		notify(PlayerListener.CLOSED, null);
	}

	/**
	 * Accepts an unrealized player, where MMAPI throws IllegalStateException.
	 */
	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		boolean started = state == STARTED;
		if (started)
			stop();
		mediaTime = Math.max(0, Math.min(now, duration));
		if (started)
			start();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		if (state == STARTED)
			return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
		return mediaTime;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return type;
	}

	/**
	 * Ignores the count, so content always plays once, unlike MMAPI, where a count above one or -1
	 * repeats it.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		if (l != null)
			listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String name) {
		return name.endsWith("VolumeControl") ? this : null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		notify(PlayerListener.VOLUME_CHANGED, this);
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	private void checkOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
	}

	private void notify(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++)
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
	}
}
