/*
 * Plays local song files. createPlayer opens an MLSong's path as a file URL, reports LOADING,
 * registers for events, realizes and prefetches, and reports the duration when it is known.
 * playPause loads and starts the first player on a new thread, and after that toggles between
 * started and prefetched.
 */
package bwb.mp.player;

import bwb.mp.library.MLItem;
import bwb.mp.library.MLSong;
import bwb.mp.ui.BaseView;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class ListPlayer extends AbstractPlayer {
  
  public ListPlayer(BaseView view) {
    super();
    this.view=view;
  }
  
  
  public final Player createPlayer(MLItem item) throws MediaException, IOException {
    MLSong s = (MLSong)item;
    
    Player np = Manager.createPlayer("file:///"+s.filePath);
    if (np != null) {
      reportStatus(LOADING);
      np.addPlayerListener(this);
      np.realize();
      np.prefetch();
      long dur=-1;
      if((dur=np.getDuration())!=-1) reportDuration(dur);
    }
    return np;
  }
  
  public int playPause() throws MediaException, IOException {
    // With an empty list, nothing changes and the current status is returned.
    if (getActiveCount()<1) {
      return getStatus();
    }
    // The first press runs run() on a new thread, which creates and starts the player, so the
    // caller gets LOADING at once.
    if(p==null && list!=null) {
      Thread thread = new Thread(this);
      thread.start();
      return LOADING;
    }
    if(p!=null) {
      if(p.getState()==Player.STARTED) {
        p.stop();
      } else if(p.getState()==Player.PREFETCHED) {
        p.start();
      }
    }
    return getStatus();
  }
}
