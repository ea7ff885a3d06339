package bwb.mp.player;

import bwb.bootstrap.MPMidlet;
import bwb.mp.library.MLItem;
import bwb.mp.library.RObject;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.StringTable;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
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
    RObject rr = (RObject)item;
    if(rr.pageSelect == RObject.RL_PLAY_INDIRECT) {
      if(rr.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
        subscribe(rr.playUrl);
        return null;
      }

      // check and reset
      if(midlet.mlibrary.remotePlaylist.resetAbort()) return null;

      // resolve the playable url
      rr = midlet.mlibrary.radio_getRtsp(rr);
      
      // the resolved item may require a subscription
      if(rr.playUrlType.equals(RObject.STR_PLAYURL_TYPE_SUBSCRIBE)) {
        subscribe(rr.playUrl);
        return null;
      }
    }
    
    Player p = Manager.createPlayer(rr.playUrl);
    if (p != null) {
      p.addPlayerListener(this);
      p.realize();
      p.prefetch();
    }

    // playlists start the song spy timer
    if(rr.rlType==RObject.RLTYPE_PERSONAL || rr.rlType==RObject.RLTYPE_PUBLIC) {
      midlet.mlibrary.remotePlaylist.timerSongSpyStart();
    }

    if(midlet.mlibrary.remotePlaylist.resetAbort()) {
      if (p != null) p.close();
      return null;
    }

    return p;
  }

  public void subscribe(String purl) {
    // show manually the close
    reportStatus(PLAYING);
    reportStatus(STOPPED);
    
    subscribeUrl=purl;    
    midlet.confirm(StringTable.LV_SUBSCRIBE, yesCommand, this);
  } 
  
  // used to return control to view object
  public void commandAction(Command cmd, Displayable arg1) {
    midlet.setView(view); ((Canvas) view).repaint();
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
        midlet.mlibrary.remotePlaylist.addSeq=false;
      } else if(p.getState()==Player.PREFETCHED) {
        midlet.mlibrary.remotePlaylist.addSeq=false;
        p.start();
      }
    }
    return getStatus();
  }

}
