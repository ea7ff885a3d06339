package bwb.mp.player;

import bwb.mp.library.MLItem;
import bwb.mp.ui.BaseView;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class AbstractPlayer implements PlayerListener, Runnable {
  
  public Player p;
  public BaseView view;
  
  public boolean shuffle=false;
  public ListPlayerListener listener=null;
  /**
   * With shuffle on, itemIndex is a position in shuffleOrder and itemAt maps it to a list index.
   */
  public int itemIndex; // index in the list, or in shuffleOrder when shuffling
  public boolean repeat=true;
  public Vector list; // actual list, do not cast it onto RObject or MLSong
  public MLItem currentItem; // this will be a RObject or MLSong item
  public int listSize;
  
  public int[] shuffleOrder;
  
  public static final int STOPPED=0;
  public static final int LOADING=1;
  public static final int PLAYING=2;
  /** this is also an internal player status, pause is not managed */
  public static final int SONG_ENDED=3;

  /**
   * Shuffle is turned off first so itemIndex is a plain list index. An item not in the list starts
   * at 0.
   */
  public void setList(Vector items, MLItem current) throws javax.microedition.media.MediaException, java.io.IOException {
    closePlayer();
    setShuffle(false);
    list = items;
    listSize=list.size();
    itemIndex=0;
    if(current!=null) itemIndex=list.indexOf(current);
    if(itemIndex<0) itemIndex=0;
    prepareCurrent();
  }
  
  public Vector getList() {
    return list;
  }
  
  public int getItemNdx() {
    return itemIndex;
  }
  
  /** returns true if the current item was removed from the list */
  public boolean resync(Vector list) {
    // A different Vector means another view's list, so nothing is synced. A size change counts as
    // a new list and builds a new shuffle order. If the current item is gone, playback stops and
    // true is returned.
    if(list!=this.list) return false; // is that not the view instance, they have differet lists
    boolean actualSongChanged = false;
    boolean newSong = false;
    if(listSize!=this.list.size()) {
      newSong=true; listSize=this.list.size();
      if(shuffle) reshuffle();
    } else {
      if(currentItem!=itemAt(itemIndex)) {
        actualSongChanged=true;
      }
    }

    if(newSong || actualSongChanged) {
      if(currentItem==null) {
        if(getActiveCount()>0) {
          // shuffleOrder was rebuilt above, so position 0 is valid. Prepare errors are ignored.
          itemIndex=0; // as shuffleOrder is already regenerated
          try{prepareCurrent();} catch(Exception e) {
          }
        }
      } else {
        int i = this.list.indexOf(currentItem);  
        if(i>=0) {
          // on already in the list
          if(shuffle) itemIndex=shuffledIndexOf(currentItem); else itemIndex=i;
        } else {
          // deleted! stop listen it
          stopPlaying(); currentItem=null; setPlayable(null);
          return true;
        }
      }
    }
    return false;
  }
  
  /** return true if the player was playing and was stopped */
  public boolean stopPlaying() {
    boolean wasPlaying = getStatus()==PLAYING;
    try {
      if(p!=null && p.getState()==Player.STARTED)
        p.stop(); 
    } catch(Exception e) {}
    return wasPlaying;
  }
    
  private int shuffledIndexOf(MLItem s) {
    for(int i=0; i<shuffleOrder.length; i++) {
      if(this.list.elementAt(shuffleOrder[i])==s) return i;
    }
    // Returns 0 when the item is not found, so playback restarts from the first shuffled position.
    return 0;
  }

  /** there can be only one listener */
  public void addListPlayerListener(ListPlayerListener listener) {
    this.listener=listener;
  }

  public void run() {
    try {
      // Runs on the thread started by playPause. Only a PREFETCHED player is started. The status
      // is reported even after an error.
      p = createPlayer(itemAt(itemIndex));
      if(p!=null && p.getState()==Player.PREFETCHED) {
        view.setActivePlayer(p);
        view.setVolume(view.getVolume());
        p.start();
      }
    } catch(Exception e) {
      e.printStackTrace();
      reportException(new Exception("run: "+e));
    }
    reportStatus(getStatus());
  }

  public void closePlayer() {
    if(p!=null) {p.close();p=null;}
  }
    
  /**
   * Creates the player for the given item, or returns null.
   */
  public abstract Player createPlayer(MLItem item) throws MediaException, IOException;
  
  /**
   * If pause then the contract is to move to the new song leaving it into
   * pause. 
   * @return has selected the new asset
   * @throws javax.microedition.media.MediaException
   * @throws java.io.IOException
   */
  public boolean prev() throws javax.microedition.media.MediaException, java.io.IOException {
    // Refuses with fewer than 2 items, or at the first item when repeat is off; otherwise it wraps
    // to the last item.
    if(getActiveCount()<2 | (itemIndex<1 && !repeat)) return false;
    // first of all check for list change
    resync(list);

    itemIndex--;
    if(itemIndex<0) itemIndex=list.size()-1;
    return startItem(false);  
  }

  /**
   * @param isAutoAdvance
   * @return has selected the new asset
   * @throws javax.microedition.media.MediaException
   * @throws java.io.IOException
   */
  public final boolean advance(boolean isAutoAdvance) throws javax.microedition.media.MediaException, java.io.IOException {
    if(getActiveCount()<2 || (!repeat && itemIndex>=list.size()-1)) {
      return false;
    }
    // first of all check for list change
    if(!resync(list)) itemIndex++;
    // Each wrap builds a new random order, so every pass through the list plays in a different
    // order.
    if(itemIndex>=list.size()) {
      itemIndex=0;
      if(shuffle) reshuffle();
    }
    return startItem(isAutoAdvance);
  }

  public boolean next() throws javax.microedition.media.MediaException, java.io.IOException {
    return advance(false);
  }

  public final boolean startItem(boolean isAutoAdvance) throws javax.microedition.media.MediaException, java.io.IOException {
    // ok there is a filelist playable
    int curstat = getStatus();
    prepareCurrent();
    // curstat is read before prepareCurrent closes the player. Playback continues only if it was
    // playing or on auto advance; otherwise the new item is left stopped.
    if(curstat==PLAYING || isAutoAdvance) {
      playPause();
    }
    return true;
  }
  
  public int getActiveCount() {
    if(list==null) return 0;
    return list.size();
  }

  public MLItem getCurrentPlayable() {
    return currentItem;
  }
  
  public final MLItem itemAt(int n) {
    // Lists of 0 or 1 item never get a shuffleOrder, so the plain index is used.
    if(shuffle && getActiveCount()!=1)
      return (MLItem)list.elementAt(shuffleOrder[n]);
    return (MLItem)list.elementAt(n);
  }
  
  public void setShuffle(boolean shuffle) {
    boolean oldshuffle = this.shuffle;
    this.shuffle=shuffle;
    if(getActiveCount()<=1) return;

    // when disable shuffle must recalculate indexes
    if(!shuffle && oldshuffle) {
      // Translates the shuffled position back to a list index while shuffleOrder is still the old
      // one.
      itemIndex=shuffleOrder[itemIndex];
    }
    if(shuffle) {
      reshuffle(); itemIndex=shuffledIndexOf(currentItem);
    }
    
    try {
      // The status must be read before closePlayer, which makes it STOPPED.
      boolean startplayback = getStatus() == PLAYING;
      closePlayer();
      startItem(startplayback);      
      setPlayable(itemAt(itemIndex));
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public boolean getShuffle() {
    return shuffle;
  }
  
  public boolean toggleShuffle() {
    setShuffle(!shuffle);
    return shuffle;
  }
  
  /** Builds a random play order, only for lists of 2 items or more. */
  public final void reshuffle() {
    if(list==null | getActiveCount()<=1) return;    
    shuffleOrder = new int[list.size()];
    for(int i=0; i<shuffleOrder.length; i++) shuffleOrder[i]=i;
    Random r = new Random();
    for(int i=0; i<list.size()-1; i++) {
      int s = list.size()-i-1;
      // >>>1 clears the sign bit so the modulus is non-negative. Example: 5 items, i=1: s=3, o in
      // 0..3, next in 1..4.
      int o = Math.abs(r.nextInt()>>>1) % (s+1);
      int next = o+i;
      if(next!=i) {
        int tmp=shuffleOrder[i];
        shuffleOrder[i]=shuffleOrder[next];
        shuffleOrder[next]=tmp;
      }
    }
  }
  
  /**  Called when setting a list and when moving. 
   * Prepares the current asset to be playable. */
  public final void prepareCurrent() throws javax.microedition.media.MediaException, java.io.IOException {
    closePlayer();  
    if(getActiveCount()>0) {
      // Sends -1 so listeners drop the old item's duration until the new one arrives.
      setPlayable(itemAt(itemIndex)); reportDuration(-1);
    }
  }

  public long getElapsed() {
    if(p==null) return -1;
    return p.getMediaTime();
  }
  
  /**
   * STARTED maps to PLAYING and PREFETCHED to STOPPED (paused). Any other state counts as LOADING.
   */
  public int getStatus() {
    if(p==null) return STOPPED;
    if(p!=null && p.getState()==Player.STARTED) return PLAYING;
    if(p==null || p.getState()!=Player.PREFETCHED) return LOADING;
    return STOPPED;
  }

  public abstract int playPause() throws javax.microedition.media.MediaException, java.io.IOException;

  public void playerUpdate(Player p, String event, Object eventData) {
    try {
      // Events are compared by reference against the PlayerListener constants.
      if(event==PlayerListener.END_OF_MEDIA) {
          reportStatus(SONG_ENDED);
        // advance refuses lists under 2 items, so a single repeated item is rewound on the same
        // player.
        if(getActiveCount()==1 && repeat) {
          p.setMediaTime(0); p.start();
        } else {
          if(!advance(true)) {
            reportStatus(STOPPED);
          }
        }
      } else if(event==PlayerListener.STARTED) {
        reportStatus(PLAYING);
      } else if(event==PlayerListener.CLOSED) {
        reportStatus(STOPPED);
      } else if(event==PlayerListener.DURATION_UPDATED) {
        reportDuration(((Long)eventData).longValue());
      } else if(event==PlayerListener.VOLUME_CHANGED) {
        // do nothing
      } else if(event==PlayerListener.ERROR) {
        closePlayer();
      }
    } catch(Exception e) {
      e.printStackTrace();
      reportException(new Exception("playerUpdate("+p+","+event+",eventData)"+e));
    }
  }
  
  public final void setPlayable(MLItem pl) {
    currentItem = pl;
    if(listener!=null) listener.playableChanged(pl);
  }

  public final void reportStatus(int newStatus) {
    if(listener!=null) listener.playerStatusChanged(newStatus);
  }
  
  public final void reportDuration(long millis) {
    if(listener!=null) listener.durationUpdated(millis);
  }
  
  public final void reportException(Exception e) {
    if(listener!=null) listener.playerException(e);
  }
}
