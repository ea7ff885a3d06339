/*
 * Declares what a play view offers: key handling, resyncing or setting song lists, a special page,
 * and stopping playback or closing its player.
 */
package bwb.mp.playerview;

import bwb.mp.library.MLItem;
import bwb.mp.library.MSPage;

import java.util.Vector;

public interface AbstractPlayView
{
    public abstract void doKeyPressed(int keyCode);
    public abstract void resync(Vector songs);
    public abstract boolean stopPlaying();
    public abstract void closePlayer();
    public abstract void setSpecial(MSPage page);
    public abstract void setList(Vector list, MLItem current, boolean showView, boolean autoPlay);
}
