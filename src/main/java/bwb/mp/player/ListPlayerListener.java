/*
 * Callbacks through which a player reports the current item, status changes, duration in
 * milliseconds and exceptions to its single listener.
 */
package bwb.mp.player;

import bwb.mp.library.MLItem;

/**
 * Listener interface.
 */

public interface ListPlayerListener {
  void playableChanged(MLItem pl);
  void playerStatusChanged(int newState);
  void durationUpdated(long millis);
  void playerException(Exception e);
}
