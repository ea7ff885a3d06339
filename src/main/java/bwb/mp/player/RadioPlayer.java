/*
 * Plays radio and remote playlist items by URL. For indirect items, createPlayer resolves the
 * playable URL through the library first. When the URL type asks for a subscription, it shows a
 * confirmation instead of returning a player. Accepting opens that URL on the platform and ends
 * the midlet. Pending aborts in the remote playlist are checked before resolving and again after
 * the player is built.
 */
package bwb.mp.player;

import bwb.bootstrap.MPMidlet;
import bwb.mp.library.MLItem;
import bwb.mp.library.RObject;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.StringTable;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class RadioPlayer extends AbstractPlayer implements CommandListener {

  public MPMidlet midlet; 
  private Command yesCommand = new Command(StringTable.CM_YES, Command.SCREEN, 1);
  private String subscribeUrl="";
  
  public RadioPlayer(BaseView view) {
    super();
    this.view=view;
    midlet = view.getMidlet();
  }
  
  public final Player createPlayer(MLItem item) throws MediaException, IOException {
    RObject radioItem = (RObject)item;
    // Only indirect items go through subscription checks and URL resolution; others play their
    // playUrl directly.
    if(radioItem.pageSelect == RObject.RL_PLAY_INDIRECT) {
      if(radioItem.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
        subscribe(radioItem.playUrl);
        return null;
      }

      // check and reset
      if(midlet.mlibrary.remotePlaylist.resetAbort()) return null;

      // resolve the playable url
      radioItem = midlet.mlibrary.radio_getRtsp(radioItem);
      
      // the resolved item may require a subscription
      if(radioItem.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
        // A resolved item can also turn out to need a subscription.
        subscribe(radioItem.playUrl);
        return null;
      }
    }
    
    Player player = Manager.createPlayer(radioItem.playUrl);
    if (player != null) {
      player.addPlayerListener(this);
      player.realize();
      player.prefetch();
    }

    // playlists start the song spy timer
    if(radioItem.rlType==RObject.RLTYPE_PERSONAL || radioItem.rlType==RObject.RLTYPE_PUBLIC) {
      midlet.mlibrary.remotePlaylist.timerSongSpyStart();
    }

    // An abort raised while the player was being built closes it and returns null. run() then
    // starts nothing.
    if(midlet.mlibrary.remotePlaylist.resetAbort()) {
      if (player != null) player.close();
      return null;
    }

    return player;
  }

  public void subscribe(String purl) {
    // show manually the close
    reportStatus(PLAYING);
    reportStatus(STOPPED);
    
    subscribeUrl=purl;    
    // The answer comes back through commandAction.
    midlet.confirm(StringTable.LV_SUBSCRIBE, yesCommand, this);
  } 
  
  // used to return control to view object
  public void commandAction(Command cmd, Displayable d) {
    // Any command returns to the view. Only yes opens the URL and ends the midlet, and failures
    // there are ignored.
    midlet.setView(view); view.repaint();
    if(cmd==yesCommand) {
      try {
        midlet.platformRequest(subscribeUrl);
        midlet.notifyDestroyed();
      } catch(Exception e) {
      }
    }
  }

  public int playPause() throws MediaException, IOException {
    if (getActiveCount()<1) {
      return getStatus();
    }
    // The first press loads on a new thread, as in ListPlayer. Stopping a started stream closes
    // it, so the next press loads it again.
    if(p==null && list!=null) {
      Thread thread = new Thread(this);
      thread.start();
      return LOADING;
    }
    if(p!=null) {
      if(p.getState()==Player.STARTED) {
        p.stop();
        // always recycle in radio playback
        p.close(); p=null; System.gc();
        // addSeq is cleared both when a stream is stopped and when it is started.
        midlet.mlibrary.remotePlaylist.addSeq=false;
      } else if(p.getState()==Player.PREFETCHED) {
        midlet.mlibrary.remotePlaylist.addSeq=false;
        p.start();
      }
    }
    return getStatus();
  }

}
