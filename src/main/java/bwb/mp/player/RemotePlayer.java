/*
 * Drives playback elsewhere by sending short text commands over a BwbSocket; sendCommand turns
 * each one into an integer reply that decides the result. create must be used, since it attaches
 * the socket and runs initialize, which sends the load command. Duration and volume come from
 * replies, while media time is only estimated from how often getMediaTime is called. Listeners
 * learn of state, duration, end and volume changes through notifyListeners.
 */
package bwb.mp.player;

import bwb.mp.ui.BaseView;
import bwb.utils.BwbSocket;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VolumeControl;

public class RemotePlayer implements Player, VolumeControl {           
    
    private Vector listeners;
    private String contentType;
    private int state;
    private long mediaTime;
    private long duration;
    private long callCount = 0;
    
    public String url;
    public BwbSocket socket;
    
    /**
     * The base view is not stored, and socket stays null until create assigns it.
     */
    private RemotePlayer(BaseView base, String url){
        this.url = url;
        this.socket = null;
    }
    
    /**
     * A null socket is allowed, because the first command then opens a default one. Throws
     * MediaException when the load reply is negative, including -100 from a dropped socket.
     */
    public static Player create(BaseView base, BwbSocket socket, String url) throws MediaException {
              
        RemotePlayer player = new RemotePlayer(base, url);
        player.socket = socket;
        player.initialize();
        return player;
    }

    private void initialize() throws MediaException {
        int ret = -1;
        if ((ret = sendCommand("l " + url)) < 0) {
            throw new MediaException("Remote create player failed for " + url + ", code=" + ret);
        }
        duration = -1;
        mediaTime = 0;
        callCount = 0;
    }

    public void addPlayerListener(PlayerListener playerListener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Vector keeps duplicates, so a listener added twice is notified twice, and removeElement
        // drops only its first occurrence.
        listeners.addElement(playerListener);
    }
    
    public void removePlayerListener(PlayerListener playerListener) {
        if (listeners != null) {
            listeners.removeElement(playerListener);
        }
     }
        
    public void close() {
        try {
            stop();
        }catch (MediaException e) {
            e.printStackTrace();
        }
        if(socket != null)
          socket.close();
    }

    public void deallocate() {
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public long getDuration() {
        if (duration > 0) {
            return duration;
        }
        int ret = -1;
        if ((ret = sendCommand("d")) > 0) {
            // The reply is one more than the length in seconds, converted to microseconds: a reply
            // of 31 gives 30,000,000. A reply of 1 yields 0, which is not reused, so the next call
            // asks again.
            duration = (ret-1) * 1000L * 1000;
            return duration;
        }
        return -1;
    }
      
    public long getMediaTime() {
         callCount ++;
        // media time is estimated as one second per call
        long time = callCount * 1000000;
        // Each call adds one second to the estimate. Once the estimate reaches the duration, this
        // call and every later one return 0 and send END_OF_MEDIA, since callCount keeps growing.
        if (duration > 0) {
            if (time < duration) {
                mediaTime = time;
            }else {
                mediaTime = 0;
                notifyListeners(PlayerListener.END_OF_MEDIA, new Long(mediaTime));
            }
            return mediaTime;
        }
        // Only the first two calls after initialize query the duration, and they still return -1
        // even when it was just found.
        if (callCount < 3) {  // try to get file duration
            getDuration();
            if (duration > 0) {
                notifyListeners(PlayerListener.DURATION_UPDATED, new Long(duration));
            }
        }
        return -1;
    }
  
    public int getState() {
        return state;
    }
      
    public void prefetch() throws MediaException{
          state = Player.PREFETCHED;
    }
      
    public void realize() throws MediaException {
        
    }
    
    public void setLoopCount(int i) {
        
    }
    
    public long setMediaTime(long l) throws MediaException {
        
        // Only a rewind to 0 is supported, and the command goes out only after the estimate has
        // moved. Any other target returns -1 without a command.
        if(l == 0) {  
            if(mediaTime > 0) {
                sendCommand("s");
                mediaTime = 0;
            }
            return 0;
        }
        return -1;
    } 
    
    public void start() throws MediaException {
        int ret = -1;
        // Only -100, from a failed and dropped socket, blocks the change; other negative replies
        // still count as started.
        if ((ret = sendCommand("p")) > (-100)) {
                state = Player.STARTED; 
                notifyListeners(PlayerListener.STARTED, new Long(mediaTime));
        }
    }
      
    public void stop() throws MediaException {
        int ret = -1;
        if ((ret = sendCommand("w")) > (-100)) {
                state = Player.PREFETCHED;
                notifyListeners(PlayerListener.STOPPED, new Long(mediaTime));
        }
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
        int ret = -1;
        if ((ret = sendCommand("v")) >= 0) {
            // The reply is multiplied by ten, so 7 becomes 70.
            return (ret * 10);
        }
        return -1;
    }
    
    public boolean isMuted()
    {
        return false;
    }
    
    public int setLevel(int level)
    {
        int ret = -1;
        // Integer division sends tenths: level 75 sends "v 7", and a reply of 7 returns 70.
        if ((ret = sendCommand("v " + (level / 10))) >= 0) {
            notifyListeners(PlayerListener.VOLUME_CHANGED, this);
            return ret * 10;
        }
        return -1;
    }
    
    public void setMute(boolean mute)
    {
        
    }
    
    public final void notifyListeners(String key, Object value) {
        if (listeners == null) {
            return;
        }
        // Listeners run on the calling thread in the order added, and an exception from one skips
        // the rest and reaches the caller.
        for (int i = 0; i < listeners.size(); ++i) {
            PlayerListener listener = (PlayerListener) listeners.elementAt(i);
            listener.playerUpdate(this, key, value);
        }
    }
    
    // returns the reply code, or -100 when the command failed and the socket was dropped
    private int sendCommand(String command) {
        if(socket == null) {
            // Created lazily, so the command after a failure connects a fresh socket to this
            // address and port.
            socket = new BwbSocket("127.0.0.1", "8100");
        }
        String tmp = null;
        try {
            tmp = socket.sendMessage(command);
            int val = Integer.parseInt(tmp.trim());
            // A -99 reply is handled like an unreadable one: the socket is closed and dropped, and
            // -100 is returned.
            if (val == -99) {
                throw new Exception("command exception");
            }
            return val;
        } catch (NumberFormatException nfe) {
        } catch (Exception e) {
        }
        closeSocket();
        return -100;
    }
    
    private void closeSocket() {
        if(socket != null) {
            socket.close();
            socket = null;
        }
    }
}
