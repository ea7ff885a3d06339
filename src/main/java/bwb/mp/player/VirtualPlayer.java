/*
 * Simulates playback of a stream without producing sound. prefetch reads the whole stream to learn
 * its byte length, optionally copying it to a file. start then launches a thread running run,
 * which advances a byte position until it passes the length. Media time is that position scaled
 * onto a fixed duration. state and position are shared between the caller's thread and the
 * playback thread.
 */
package bwb.mp.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VolumeControl;

public class VirtualPlayer implements Player, VolumeControl, Runnable {
    
    private Vector listeners;
    private String contentType;
    private volatile int state;
    private boolean muted;
    private int level;
    
    private InputStream input;
    private int length;
    private volatile int position;
    private long duration;
    /**
     * Shared by all instances and raised in each constructor; it only feeds the cache file name.
     */
    private static int count = 0;
    private boolean cacheToFile = false;
    
    public VirtualPlayer(InputStream input, String contentType) {
        this.level = 100;

        // Fixed at 20 seconds in microseconds, whatever the data length.
        this.duration = 20 * 1000 * 1000;
        this.input = input;
        this.contentType = contentType;
        count ++;
    }
    
    public void addPlayerListener(PlayerListener playerListener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(playerListener);
    }
    
    public void removePlayerListener(PlayerListener playerListener) {
        if (listeners != null) {
            listeners.removeElement(playerListener);
        }
     }
    
    public void close() {
        // Stopping first makes a playing instance report STOPPED before CLOSED, and run's loop
        // exits on its next check.
        if (state == Player.STARTED) {
            try {
                stop();
            } catch (MediaException mex) {
                
            }
        }
        state = Player.CLOSED;
        position = 0;
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public void deallocate() {
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public long getDuration() {
        return duration;
    }
      
    public long getMediaTime() {
        if (length == 0) {
            return 0;
        }
        
        // Scales the byte position onto the fixed duration: position 5120 of length 10240 gives
        // 10,000,000 microseconds. The length check avoids dividing by zero before prefetch.
        return ((duration * position) / length);
    }
    
    public int getState() {
        return state;
    }
      
    public void prefetch() throws MediaException{
      try {
          InputStream input = this.input;
          OutputStream output = null;
          // The file name joins the instance count and hash code in hex.
          if (cacheToFile) {
              FileConnection con = (FileConnection) Connector.open("file:///Sounds/" + "VP_" + Integer.toHexString(count) + "_" + Integer.toHexString(hashCode()));
              if (con.exists()) {
                  con.delete();
              }
              con.create();
              output = con.openOutputStream();
              con.close();
          }
          byte[] data = new byte[1024];
          int read = 0;
          // Reads in 1024-byte chunks until end of stream, adding each chunk's size to length.
          while ((read = input.read(data)) >= 0) {
              if (output != null) {
                  output.write(data, 0, read);
              }
              length += read;
          }
          if (output != null) {
              output.close();
          }
          // Empty input is rejected here and IO errors are rethrown as MediaException, so state
          // becomes PREFETCHED only after data was read.
          if (length == 0) {
              throw new MediaException("Cannot play 0 length data");
          }
      } catch (IOException ioex) {
          throw new MediaException(ioex.toString());
      }
      state = Player.PREFETCHED;
    }
      
    public void realize() {
        
    }
    
    public void setLoopCount(int i) {
        
    }
    
    public long setMediaTime(long l) {
        return -1;
    } 
    
    public void start() throws MediaException {
        // Nothing checks that prefetch ran. Each call spawns a new thread, and position is not
        // reset, so playback resumes where it stopped.
        state = Player.STARTED;
        (new Thread(this)).start();
    }
      
    public void stop() throws MediaException {
        state = Player.PREFETCHED;
        // The event value is the byte position, not microseconds.
        notifyListeners(PlayerListener.STOPPED, new Long(position));
    }
    
    public TimeBase getTimeBase() throws IllegalStateException {
        return null;
    }
    
    public void setTimeBase(TimeBase timebase) throws IllegalStateException, MediaException {
        
    }
    
    public Control getControl(String s) throws IllegalStateException {
        if ("VolumeControl".equals(s)) {
            return this;
        }
        return null;
    }

    public Control[] getControls() throws IllegalStateException {
        return null;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public boolean isMuted()
    {
        return muted;
    }
    
    public int setLevel(int level)
    {
        this.level = level;
        notifyListeners(PlayerListener.VOLUME_CHANGED, this);
        return level;
    }
    
    public void setMute(boolean mute)
    {
        this.muted = mute;
    }
    
    public void run() {
        notifyListeners(PlayerListener.STARTED, new Long(position));
        try {
            // Each pass moves 1024 bytes and sleeps 2 ms, so 10240 bytes end after ten passes;
            // stop or close ends the loop by changing state.
            while (state == Player.STARTED) {
                position += 1024;
                // The last step is clamped to length, so after the end a new start finishes on its
                // first pass.
                if (position > length) {
                    position = length;
                    state = Player.PREFETCHED;
                    notifyListeners(PlayerListener.END_OF_MEDIA, new Long(position));
                    return;
                }
                Thread.sleep(2);
            }
        } catch (Exception ex) {
        }
    }
    
    public final void notifyListeners(String key, Object value) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); ++i) {
            // Listeners run on whichever thread raises the event, including the playback thread.
            PlayerListener listener = (PlayerListener) listeners.elementAt(i);
            listener.playerUpdate(this, key, value);
        }
    }

}
