/*
 * Implements the MIDP Player interface over a clip source that supplies audio in consecutive
 * pieces, using two platform players held in a static two-slot array. The slots and current are
 * static, so all instances share them. Opening builds the first piece's player in slot 0. When the
 * current player starts and the other slot is empty, the next piece is prepared there. On
 * END_OF_MEDIA the finished piece's duration is added to offset and the prepared player takes
 * over, so reported media time runs across all pieces. Events are relayed to the registered
 * listeners with this object as the source.
 */
package bwb.mp.player;

import bwb.mp.ui.BaseView;
import bwb.utils.gpCut;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VolumeControl;

public class BufferedPlayer implements Player, PlayerListener {
  private Vector listeners;
  public BaseView view;

  /**
   * Slot indexes are 0 and 1, so the other slot is always 1-i. current refers to one of the two
   * slots, or is null after close.
   */
  public static Player[] players = new Player[2];
  public static Player current;

  public long duration = 0L;
  public String path; // file path to play
  public gpCut clip = null; // my clip source
  private String contentType;
  
  // play position: when playing it's set to -1, when stopping saves the
  // position for the next play().  When starting updated at 0
  public long seekPosition = -1L;
  /**
   * Sum of the durations of finished pieces. For example, after a 30 s first piece, with the
   * second piece at 5 s, getMediaTime gives 30 + 5 = 35 s.
   */
  public long offset = 0L;

  public int volume;
  /**
   * While set, start does nothing, and setMediaTime(0) reopens the clip from the beginning.
   */
  public boolean ended = false;     // set once the last clip has ended

  // -------------------------------------------------------------------------

  /**
   * Constructor for a wrapped player.
   */

  private BufferedPlayer(BaseView view, String fname) {
    this.view = view; this.path = fname;
  }
  
  /**
   * Factory method, replaces constructor.
   */
  public static Player create(BaseView view, String fname) throws MediaException {
    String name = null;
    // Only these extensions are accepted; any other name gets a MediaException.
    if(fname.endsWith(".3gp") || fname.endsWith(".mp3") || 
        fname.endsWith(".3ga") || fname.endsWith(".cfm") || fname.endsWith(".bwb")) {
      BufferedPlayer bp = new BufferedPlayer(view, fname);
      bp.open();
      return bp;
    }
    throw new MediaException("Cannot create player for " + fname);
  }

  // -------------------------------------------------------------------------

  private void open() throws MediaException {
    try {
      volume = view.getVolume();
      // parse_file and prepare_clip run before the clip is handed to Manager.createPlayer as its
      // InputStream.
      clip = new gpCut(view.getMidlet().um.getCurrentConfig().midletInfo.davide, path);
      clip.parse_file();
      clip.prepare_clip();
      contentType = clip.audioType;
      players[0] = makePlayer(clip, clip.audioType);
      // Registering here delivers the underlying player's events to playerUpdate.
      players[0].addPlayerListener(this);

      // Resetting the bookkeeping lets a reopen after the end start again at time zero.
      seekPosition = -1; offset=0; duration=0;
      current = players[0];
      // With slot 1 empty, isSingleSlot is true, so the first STARTED event triggers prefetchNext.
      players[1] = null;
      ended = false;
    } catch (IOException e) {
      // On an IOException the clip is closed and the error is rethrown as a MediaException.
      clip.close();
      throw new MediaException(e.toString());
    }
  }

  private static Player makePlayer(InputStream is, String type) throws MediaException, IOException {
    return Manager.createPlayer(is, type);
  }

  // -------------------------------------------------------------------------

  // Controllable

  public Control getControl(String type) throws IllegalStateException {
    // Controls such as VolumeControl come from the current piece's player only. The result is null
    // when there is none.
    return (current!=null)? ((Controllable)current).getControl(type) : null;
  }

  public Control[] getControls() throws IllegalStateException {
    return null;
  }

  // -------------------------------------------------------------------------

  // PlayerListener

  public void addPlayerListener(PlayerListener listener) {
    if (listeners == null) {
      listeners = new Vector();
    }
    listeners.addElement(listener);
  }

  public void removePlayerListener(PlayerListener listener) {
    if (listeners != null) {
      listeners.removeElement(listener);
    }
  }

  public void close() {
    if(players[0]!=null) players[0].close();
    if(players[1]!=null) players[1].close();
    // Clearing the static current makes getState report 0, which is Player.CLOSED.
    current=players[0]=players[1]=null;
    try {
      if(clip!=null) clip.close();
    } catch(Exception e) {}
    clip=null;
    System.gc();
    // The calling thread is blocked for one second after every close, including the close inside a
    // rewind.
    try{Thread.sleep(1000);} catch(Exception e) {}
  }

  public void deallocate() {
    // not implemented
  }

  public String getContentType() {
    return contentType;
  }

  public long getDuration() {
    return duration;
  }
  
  public long getMediaTime() {
    // Only the current piece's time is added to offset, so this needs a current player.
    return offset + current.getMediaTime();
  }

  public int getState() {
    return (current!=null)? current.getState() : 0;
  }

  public void prefetch() throws MediaException {
    if (current!=null) current.prefetch();
  }

  public void realize() throws MediaException {
    if (current!=null) current.realize();
  }

  public void setLoopCount(int count) {
    if (current!=null) current.setLoopCount(count);
  }

  /**
   * Only rewinding to 0 after the end is supported: the clip is reopened.
   */
  public long setMediaTime(long now) throws MediaException {
    // Rewinding to 0 after the end closes and reopens the whole clip. Any other request returns -1
    // and does not seek.
    if (ended && now == 0) {
      close();
      open();
      return now;
    }
    return -1;
  }

  public void start() throws MediaException {
    if (ended) return;
    long seek = seekPosition;
    // Resetting to -1 before the start tells the STARTED handler that this start should be
    // reported to listeners.
    seekPosition = -1;
    current.start();
    // A position saved by stop is applied only after the player is running, and only when it is
    // above 0.
    if (seek > 0 ) {
      current.setMediaTime(seek);
    }
    setVolume(current, volume);
    // The clip is told to play after every start of a piece, here and in swapToNext.
    clip.play();
  }

  public void stop() throws MediaException {
    // The saved position is the current piece's own time, without offset, which matches the seek
    // that start applies to the same piece.
    seekPosition = current.getMediaTime();
    current.stop();
  }

  public void setTimeBase(TimeBase master) throws IllegalStateException, MediaException {
    // no times scales sorry
  }

  public TimeBase getTimeBase() throws IllegalStateException {
    return null;
  }

  public void playerUpdate(Player player, String event, Object eventData) {
    try {
      if(event==PlayerListener.END_OF_MEDIA) {
        // With both slots filled and current in one of them, the next piece takes over. Otherwise
        // this was the last piece: the clip is closed, ended is set, and listeners get
        // END_OF_MEDIA with the total time.
        if(isPairActive()) {
          offset += current.getDuration();
          swapToNext();
        } else {
          clip.closeLast();
          ended = true;
          notifyListeners(END_OF_MEDIA, new Long(offset+player.getMediaTime()));
        }
      } else if(event==PlayerListener.STARTED) {
        // Events from the non-current player, such as the one being prefetched, are ignored.
        if(player==current) {
          // Prefetching happens only while the other slot is empty, so each next piece is prepared
          // once.
          if(isSingleSlot()) {
            prefetchNext();
          }
          // swapToNext starts the next player without resetting seekPosition, so its STARTED event
          // is not forwarded. Listeners see one continuous playback.
          if(seekPosition<0) {
            seekPosition = 0L;
            notifyListeners(PlayerListener.STARTED, new Long(player.getMediaTime()));
          }
        }
      } else if(event==PlayerListener.STOPPED) {
        if(player==current)
          notifyListeners(STOPPED, new Long(getMediaTime()));
      } else if(event==PlayerListener.CLOSED) {
        // do nothing
      } else if(event==PlayerListener.DURATION_UPDATED) {
        // do nothing
      } else if(event==PlayerListener.VOLUME_CHANGED) {
        // Tracking the current level lets later pieces be set to the same volume.
        if(player==current) volume=((VolumeControl)eventData).getLevel();
      }
    } catch(Exception e) {
      e.printStackTrace();
      // Errors are forwarded as an ERROR event whose data is a text message.
      notifyListeners(PlayerListener.ERROR,
          "EVENT=" + event + ", " + e.toString());
    }
  }

  // -------------------------------------------------------------------------

  public final void notifyListeners(String event, Object eventData) {
    if (listeners == null) { 
      // no players listeners -> do nothing
      return;
    }
    for (int i = 0; i < listeners.size(); ++i) {
      PlayerListener listener = (PlayerListener)listeners.elementAt(i);
      listener.playerUpdate(this, event, eventData);
    }
  }

  /**
   * Closes the finished current player, switchs to the next, in not null.
   * @throws MediaException
   */
  private void swapToNext() throws MediaException {
    // The finished player's slot is cleared, and the prefetched player is taken from the other
    // slot.
    int i = slotOf(current);
    players[i] = null;
    Player tmp = current;
    Player next = players[1-i];
    if (next!=null) {
      current = next;
      // close the previous one, later
      current.addPlayerListener(this);
      current.start();
      setVolume(current, volume);
      clip.play();
      // The finished player is closed only after the next one has been started.
      tmp.close();
      System.gc();
    }
  }

  /**
   * This is called after a player STARTED event.
   * Tries to pre-load the next item.
   */
  private void prefetchNext() throws IOException, MediaException {
    // The current part of the clip is closed before checking for a next piece. Only if one exists
    // is it prepared and realized and prefetched into the free slot.
    clip.close_clip();
    if(clip.isNextAvailable()) {
      int i = slotOf(current);
      clip.prepare_clip();
      players[1-i] = makePlayer(clip, clip.audioType);
      players[1-i].realize();
      players[1-i].prefetch();
      setVolume(players[1-i], volume);
    }
  }

  /**
   * True if 2 active players.
   */
  private static boolean isPairActive() {
    // Both slots must be filled and current must be one of them.
    return (players[0]!=null && players[1]!=null &&
            (players[0]==current || players[1]==current));
  }

  /**
   * True if single slot in use.
   */
  private static boolean isSingleSlot() {
    return (players[0]==null || players[1]==null);
  }

  /**
   * Get the slot of the player, or -1 if not found.
   */
  private static int slotOf(Player p) {
    if (p==players[0]) return 0;
    if (p==players[1]) return 1;
    return -1;
  }

  private static void setVolume(Player p, int v) {
    // The level is applied only when the player is neither CLOSED (0) nor PREFETCHED. start and
    // swapToNext therefore set it after the player has started.
    if(p!=null && p.getState()!=0 && p.getState()!=Player.PREFETCHED) {
      VolumeControl vc = (VolumeControl)((Controllable)p).getControl("VolumeControl");
      if (vc!=null) vc.setLevel(v);
    }
  }
}
