/*
 * Shows the radio player screen and turns key presses, menu choices and commands into playback,
 * purchase and library actions. A RadioPlayer owns the actual playback and reports back through
 * the ListPlayerListener callbacks, which update the current playable, swap loading alerts and
 * repaint. Remote playlists of the personal or public kind draw their song data from the library's
 * remotePlaylist, and their buy and play-type requests are answered asynchronously through
 * libraryHttpSyncCompleted or libraryHttpSyncError, told apart by a sync id. Purchases then run
 * through a Buy, and track rescans through an UpdateRMS, each reporting progress to an alert panel
 * held in a field. A Timer driving RadioViewClosure advances a tick counter that paint uses to
 * blink the song lines.
 */
package bwb.mp.radioview;

import bwb.bootstrap.MPMidlet;
import bwb.mp.init.UpdateRMS;
import bwb.mp.init.UpdateRMSEventListener;
import bwb.mp.library.Buy;
import bwb.mp.library.BuyEventListener;
import bwb.mp.library.LibraryHttpSyncEventListener;
import bwb.mp.library.ListMLItems;
import bwb.mp.library.MLItem;
import bwb.mp.library.MLSong;
import bwb.mp.library.MSPage;
import bwb.mp.library.RMedia;
import bwb.mp.library.RObject;
import bwb.mp.listview.LvRadioMgr;
import bwb.mp.player.AbstractPlayer;
import bwb.mp.player.ListPlayerListener;
import bwb.mp.player.RadioPlayer;
import bwb.mp.playerview.AbstractPlayView;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.BaseView;
import bwb.mp.ui.LayoutMgr;
import bwb.mp.ui.MenuItem;
import bwb.mp.ui.Options;
import bwb.mp.ui.Point;
import bwb.mp.ui.StrFmt;
import bwb.mp.ui.StringTable;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class RadioView extends BaseView implements
        AbstractPlayView, Runnable,
        BuyEventListener,
        ListPlayerListener,
        LibraryHttpSyncEventListener, UpdateRMSEventListener,
        CommandListener 
{
    /**
     * Passed to every loading or connecting alert as its timeout argument.
     */
    private int alertTimeout = 10000;
    private MSPage specialPage = null;    
    public LvRadioMgr radioMgr = null;
    private Timer tickTimer = null;
    private int tick = 0;
    private int tickPeriod = 300;
    /**
     * Id registered with the library for a play-type toggle request; libraryHttpSyncCompleted
     * compares against it to choose how to react.
     */
    private int toggleSyncId = 5;
    /**
     * Id registered for a buy-while-streaming request; a completion carrying this id leads to the
     * purchase confirmation instead of a player restart.
     */
    private int buySyncId = 6;    
    /**
     * Game action whose highlight paint draws; -1 means no key is highlighted.
     */
    public int pressedKey = -1;    
    public RadioPlayer lp = null;
    private UpdateRMS updateRms = null;
    private AlertPanel loadingAlert, checkAlert;
    private AlertPanel buyAlert;
    private Command checkCloseCommand = new Command(StringTable.CM_CLOSE, Command.ITEM, 0);
    private static Command buyYesCommand = new Command(StringTable.CM_YES, Command.SCREEN, 1);
    private static Command buyCancelCommand = new Command(StringTable.CM_CANCEL, Command.STOP, 1);    
    private static Command addYesCommand = new Command(StringTable.CM_YES, Command.OK, 0);
    private static Command noCommand = new Command(StringTable.CM_NO, Command.CANCEL, 0);    
    private static Command loadingCloseCommand = new Command(StringTable.CM_CLOSE, Command.ITEM, 0);
    public Buy buy = null;    
    /**
     * Item currently shown, set by playableChanged; paint and the key handlers branch on its
     * rlType and playType.
     */
    public RObject playable;
    public static final int STOPPED = 0; 
    public static final int PLAYING = 1;
    public int log;
    
	public Point             titlePos = new Point(10,3);
	public Point             artistPos = new Point(10,31);
	public Point             genrePos = new Point(10,54);
	public Point             navBasePos = new Point(38,99);
	public Point             bannerPos = new Point(8,199);
	public Point             playPos = new Point(77,54);
	public Point          	 navLeftPos = new Point(0,35);
	public Point          	 navRightPos = new Point(108,35);
	public Point          	 navDownPos = new Point(31,80);
	public Point          	 navUpPos = new Point(31,0);
	public Point          	 navFirePos = new Point(22,25);
	/**
	 * These buy positions and widths apply to the purchase banner; only the x field of each width
	 * point is read, as the maximum pixel width for trimming.
	 */
	public Point 			 buyTitlePos = new Point(67,228);
	public Point 			 buyTitleWidth = new Point(163,0);
	public Point 			 buyCreatorPos = new Point(67,248);
	public Point 			 buyCreatorWidth = new Point(148,0);

    public RadioView(LvRadioMgr radioMgr)
	{
        super();
		this.radioMgr = radioMgr;
        super.midlet = radioMgr.getMidlet();
		init();
	}
    
    public RadioView(MPMidlet midlet) 
    {
        super();
        super.midlet = midlet;
        init();
    }

	/**
	 * Creates the player, registers this view for its events, adds the browse and options commands
	 * and the About menu item. The play button and nav arrow positions are then combined with
	 * navBasePos through Point.add; init is called once from each constructor, and calling it
	 * again would combine them a second time.
	 */
	public void init()
	{
        lp = new RadioPlayer(this);
        lp.addListPlayerListener(this);
        addCommand(super.cmSfoglia);
        addCommand(super.cmOpzioni);
        setCommandListener(this);
        super.menu.addItem(Options.MI_ABOUT);
		playPos.add(navBasePos);        
		navLeftPos.add(navBasePos);
		navRightPos.add(navBasePos);
		navDownPos.add(navBasePos);
		navUpPos.add(navBasePos);
		navFirePos.add(navBasePos);
	}	

	/**
	 * Repaints at once only when a page is given and the view is visible; paint decodes its
	 * imagePV bytes for the banner.
	 */
	public void setSpecial(MSPage special)
	{
        specialPage = special;
        if (specialPage != null && isShown()) {
            repaint();
        }
	}

    public void resync(Vector songs)
    {
        lp.resync(songs);
    }

    public void setList(Vector songs, MLItem current, boolean show) 
    {
        setList(songs, current, show, true);
    }

    /**
     * With showView set, the list and current item are also stored in the library as the last
     * radio list, except when a shop data manager is present. If loading or auto-play throws, the
     * loading alert is closed and the trace printed, but the view is still shown when showView is
     * set.
     */
    public void setList(Vector songs, MLItem current, 
            boolean showView, boolean autoPlay) 
    {
        if (showView) {
            ListMLItems p = new ListMLItems(songs, current);
            if (!super.midlet.hasDataManager(MPMidlet.MOD_SHOP)) {
                super.midlet.mlibrary.radio_storeLastRObjectList(p);
            }
        }        
        try {
            lp.setList(songs,(RObject)current);
            if (autoPlay) {
                playPauseWithAlert();
            }
        }
        catch (Exception e) {
            killAlert(loadingAlert);
            e.printStackTrace();
        }
        if (showView) {
            super.midlet.setView(this);
        }
    }

    /**
     * Cancels the blink timer and closes the other play view's player before toggling. A loading
     * alert is shown only when playback is about to start, meaning there is no player yet or it is
     * not STARTED. Personal and public playlists get a close command and have the remote
     * playlist's abort flag reset first; other types get the plain cancel command. Any exception,
     * including from a null playable, is thrown to the caller.
     */
    private void playPauseWithAlert() throws Exception
    {
        if (tickTimer != null) {
            try { tickTimer.cancel(); tickTimer = null;} catch (Exception ex) {}
        }
        if (super.midlet.playview != null) {
            super.midlet.playview.closePlayer();
        }
        if ((lp.p == null) 
            || (lp.p.getState() != Player.STARTED)
        ) {
            Command[] alertCommands;
            if (playable.rlType != RObject.RLTYPE_PERSONAL 
                && playable.rlType != RObject.RLTYPE_PUBLIC)
            {
                alertCommands = new Command[]{super.cmAnnulla};
            }
            else {
                super.midlet.mlibrary.remotePlaylist.resetAbort();
                alertCommands = new Command[]{loadingCloseCommand};
            }
            loadingAlert = showAlert(StringTable.SYS_APPTITLE,
                StringTable.RV_LOADING, 
                AlertPanel.OP_WORKING 
                | AlertPanel.OP_NOTITLE
                | AlertPanel.OP_MINSIZE, alertTimeout);
            repaint();
        }
        // let's start the player
        lp.playPause();
    }

    /**
     * Delegates to the radio player; the play view calls this to stop the radio before starting
     * its own playback.
     */
    public void closePlayer() 
    {
        lp.closePlayer();
    }                   

    public boolean stopPlaying() 
    {
        return lp.stopPlaying();        
    }

    /**
     * Draws the whole screen in layers: border and background, three text lines, the banner or
     * volume control, the nav pad with any highlight, the buy arrow and the play or stop icon, and
     * BaseView's painting last so it lies over everything else.
     */
    public void paint(Graphics g) 
    {
		String text;

        // draw background 
		g.setColor(0xff0000);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.drawImage(LayoutMgr.img_rvpv_default, 0, 0, Graphics.TOP | Graphics.LEFT); 
        if (playable != null) {

            // show title, subtitle and author
            String name; 
            // Personal and public playlists show the playlist name, then the next song's name and
            // creator taken from the remote playlist; with no next song the waiting text is shown
            // and the creator line stays empty.
            if (playable.rlType == RObject.RLTYPE_PERSONAL 
                || playable.rlType == RObject.RLTYPE_PUBLIC)
            {
                name = "";
                String creator = "";
                RMedia media = super.midlet.mlibrary.remotePlaylist.getNextSongInPlaylist();
                if (media != null) {
                    name = media.name;
                    creator = media.creator;
                }
                else {
                    name = StringTable.RV_TITLE_SONG_WAITING;
                }           
                // line 1
	   			g.setColor(LayoutMgr.pvTxtColor1); 
                g.setFont(LayoutMgr.ftPvTxt2);
				// Text is trimmed to the screen width minus 20, which with an x of 10 keeps a 10
				// pixel margin on each side.
				g.drawString(StrFmt.trim(LayoutMgr.ftPvTxt1,
					playable.name, getWidth() - 20), titlePos.x, titlePos.y, Graphics.TOP | Graphics.LEFT);
                // line 2
                if ((tickTimer == null) || ((tick % 2) == 0)) {
        	   		g.setColor(LayoutMgr.pvTxtColor2); g.setFont(LayoutMgr.ftPvTxt3);
    				g.drawString(StrFmt.trim(g.getFont(),name,getWidth() - 20), artistPos.x, artistPos.y, Graphics.TOP | Graphics.LEFT);
                    // line 3
    	   			g.setColor(LayoutMgr.pvTxtColor3); g.setFont(LayoutMgr.ftPvTxt3);
    				g.drawString(StrFmt.trim(LayoutMgr.ftPvTxt3,creator,getWidth() - 20), genrePos.x, genrePos.y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else {
                // line 1
	   			g.setColor(LayoutMgr.pvTxtColor1); 
                g.setFont(LayoutMgr.ftPvTxt2);
				g.drawString(StrFmt.trim(LayoutMgr.ftPvTxt1, 
					playable.name, getWidth() - 20), titlePos.x, titlePos.y, Graphics.TOP | Graphics.LEFT);
                // line 2
                text = RObject.convertMediaTypeToString(playable.mediaType);
                text = upperCaseFirstLetter(text); 
	   			g.setColor(LayoutMgr.pvTxtColor2); g.setFont(LayoutMgr.ftPvTxt3);
				g.drawString(StrFmt.trim(g.getFont(),
						text, getWidth() - 20), artistPos.x, artistPos.y, Graphics.TOP | Graphics.LEFT);
                // line 3
	   			g.setColor(LayoutMgr.pvTxtColor3); g.setFont(LayoutMgr.ftPvTxt3);
				g.drawString(StrFmt.trim(LayoutMgr.ftPvTxt3,
						playable.genre,getWidth() - 20), genrePos.x, genrePos.y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The banner area is taken by the volume control whenever one is returned; otherwise a
        // banner is drawn there, centred horizontally.
        if (getVolumeControl() == null) {
            Image img = null;
            if (playable != null && ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                || (playable.rlType == RObject.RLTYPE_PUBLIC))
            ) {
                img = LayoutMgr.img_purchase_banner;
                g.drawImage(img, (getWidth() - img.getWidth())/2, bannerPos.y, Graphics.TOP | Graphics.LEFT);
                RMedia media = super.midlet.mlibrary.remotePlaylist.getCurrentSongInPlaylist();
                if (media != null) {
                    String titleToPrint = StringTable.LV_RADIOVIEW_BUY + " " + media.name;
                    String creatorToPrint = media.creator;
                    g.setColor(0x554f4f); g.setFont(Font.getFont(
                        Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL)
                    );
                    g.drawString(StrFmt.trim(g.getFont(),titleToPrint,
                        buyTitleWidth.x), buyTitlePos.x, buyTitlePos.y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(StrFmt.trim(g.getFont(),creatorToPrint,
                        buyCreatorWidth.x), buyCreatorPos.x, buyCreatorPos.y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else {
                img = LayoutMgr.img_rvpv_banner;
                // The special page image is decoded from its byte array on each paint while the
                // page is set.
                if (specialPage != null) { 
                    img = Image.createImage(specialPage.imagePV,0,specialPage.imagePV.length);
                }
                g.drawImage(img, (getWidth() - img.getWidth())/2, bannerPos.y, Graphics.TOP | Graphics.LEFT);
            }
            // DOWN also lays a pressed image over the banner, for every item type.
            if ((pressedKey >= 0) && (pressedKey == Canvas.DOWN)) { 
                img = LayoutMgr.img_rvpv_down_p;
                g.drawImage(img, (getWidth() - img.getWidth())/2, bannerPos.y, Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            getVolumeControl().setVerticalPosition(bannerPos.y);
            getVolumeControl().paint(g);
        }
        // left/ right/ fire/ up
		Image imgToPrint;
        // Personal and public playlists use a different nav base and fire image from the other
        // types.
        if ((playable != null) 
            && ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                || (playable.rlType == RObject.RLTYPE_PUBLIC))
        ) {
            imgToPrint = LayoutMgr.img_pv_nav_base;
        }
        else {
            imgToPrint = LayoutMgr.img_rv_nav_base;
        }
        g.drawImage(imgToPrint,navBasePos.x, navBasePos.y, Graphics.TOP | Graphics.LEFT);
        if (pressedKey >= 0) {
            if (pressedKey == Canvas.LEFT) {
                g.drawImage(LayoutMgr.img_rv_nav_left,navLeftPos.x, navLeftPos.y, Graphics.TOP | Graphics.LEFT);
            }
            if (pressedKey == Canvas.RIGHT) {
                g.drawImage(LayoutMgr.img_rv_nav_right,navRightPos.x, navRightPos.y, Graphics.TOP | Graphics.LEFT);
            }
            // The plain down highlight is drawn only for non-remote types; remote types get the
            // buy arrow drawn below instead.
            if (((playable == null) 
                || ((playable.rlType != RObject.RLTYPE_PERSONAL) 
                    && (playable.rlType != RObject.RLTYPE_PUBLIC)))
                && (pressedKey == Canvas.DOWN)
            ) {
                g.drawImage(LayoutMgr.img_rvpv_nav_down,navDownPos.x, navDownPos.y, Graphics.TOP | Graphics.LEFT);
            }
            if (pressedKey == Canvas.UP) {
                g.drawImage(LayoutMgr.img_rvpv_nav_up,navUpPos.x, navUpPos.y, Graphics.TOP | Graphics.LEFT);
            }
            if (pressedKey == Canvas.FIRE) {
		        if ((playable != null) 
                    && ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                        || (playable.rlType == RObject.RLTYPE_PUBLIC))
                ) {
                    imgToPrint = LayoutMgr.img_pv_nav_fire;
                }
                else {
                    imgToPrint = LayoutMgr.img_rv_nav_fire;
                }
                g.drawImage(imgToPrint,navFirePos.x, navFirePos.y, Graphics.TOP | Graphics.LEFT);	
            }
        }
        // down
        if ((playable == null)
            || (playable.rlType == RObject.RLTYPE_PERSONAL) 
            || (playable.rlType == RObject.RLTYPE_PUBLIC)
        ) {
            if (pressedKey == Canvas.DOWN) {
                imgToPrint = LayoutMgr.img_rvpv_nav_down_buy_press;
            }
            else {                 
                imgToPrint = LayoutMgr.img_rvpv_nav_down_buy;
            }
            g.drawImage(imgToPrint,navDownPos.x, navDownPos.y, Graphics.TOP | Graphics.LEFT);
        }
        // play/pause
        if ((lp.p != null) 
            && (lp.p.getState() == Player.STARTED))
        {
            // The stop icon is drawn 2 pixels left of the play icon position.
            g.drawImage(LayoutMgr.img_rv_stop,playPos.x-2, playPos.y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(LayoutMgr.img_rvpv_play,playPos.x, playPos.y, Graphics.TOP | Graphics.LEFT);
        }
        super.paint(g);
    }

    /**
     * Paints the highlight synchronously through serviceRepaints, holds it for 250 ms by sleeping
     * on the calling thread, then clears it with a queued repaint. Key handling is therefore
     * delayed 250 ms each time it is called.
     */
    private void flashKey(int gameAction)
    {
        pressedKey = gameAction;
        repaint();
        serviceRepaints();
        try { Thread.sleep(250);} 
        catch (Exception e) { e.printStackTrace(); }
        pressedKey = -1;
        repaint();
    }
    
    /**
     * Handles one key per call and returns after the first branch that matches. Raw key codes
     * -100, -101 and -102 are accepted beside FIRE, RIGHT and LEFT. Any exception thrown by a
     * branch is swallowed, so a failing press ends without further feedback.
     */
    public void doKeyPressed(int key) 
    {
        int gameAction = 0;
        try {
            // get game action
            gameAction = getGameAction(key);
            // volume control
            if (gameAction == Canvas.UP) {
                flashKey(gameAction);
                showVolumeControl();
                return;
            }                   
            // special page / buy
            if (gameAction == Canvas.DOWN) {
                // For remote playlists DOWN starts a purchase: the reply arrives in
                // libraryHttpSyncCompleted under buySyncId, which then asks the user to confirm.
                // For other types it opens the special page.
                if ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                    || (playable.rlType == RObject.RLTYPE_PUBLIC)
                ) {
                    flashKey(gameAction);
                    loadingAlert = showAlert("",StringTable.LV_CONNECTING, 
                        AlertPanel.OP_ANIMATE 
                        | AlertPanel.OP_NOTITLE
                        | AlertPanel.OP_MINSIZE
                        | AlertPanel.OP_INDICATOR, alertTimeout);
                    // add listener of library http sync events
                    super.midlet.mlibrary.addLibraryHttpSyncEventListener(this,buySyncId);
            	    super.midlet.mlibrary.startBuyWhileStreaming();
                }
                else {
                    flashKey(gameAction);
                    super.midlet.switchToSpecial(specialPage);
                }
                return;
            }
            // fire/play pause
            if ((gameAction == Canvas.FIRE) || (key == -100)) {
                flashKey(gameAction);
                playPauseWithAlert();
                return;
            }	                 
            // left/previous
            if ((gameAction == Canvas.LEFT) || (key == -102)) {
                // For remote playlists the highlight is skipped only when playback is stopped in
                // shuffled mode; the remote playlist then steps back and keeps playing only if the
                // player was STARTED.
                if ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                    || (playable.rlType == RObject.RLTYPE_PUBLIC)
                ) {
                    if ((lp.p != null) 
                        && (lp.p.getState() == Player.STARTED)
                    ) {
                        flashKey(gameAction);
                    }                                            
                    else {
                        if (playable.playType != RObject.PLAYTYPE_SHUFFLED) {
                            flashKey(gameAction);
                        }
                    }                                            
                    boolean startPlaying = 
                        (lp.p != null) 
                        && (lp.p.getState() == Player.STARTED);
                    super.midlet.mlibrary.remotePlaylist.goPrevSongInPlaylist(startPlaying); 
                }
                else {
                    // For other types the loading alert is painted at once, because lp.prev runs
                    // on this thread and may take time.
                    flashKey(gameAction);
                    loadingAlert = showAlert(StringTable.SYS_APPTITLE,
                        StringTable.RV_LOADING, 
                        AlertPanel.OP_WORKING 
                        | AlertPanel.OP_NOTITLE
                        | AlertPanel.OP_MINSIZE, alertTimeout);
                    repaint();
                    serviceRepaints();
                    // play previous
                    lp.prev();
                }
                return;
            }	                 
            // right/next
            if ((gameAction == Canvas.RIGHT) || (key == -101)) {
                // Same rule as LEFT: no highlight only when stopped and shuffled; the next song
                // starts playing only if playback was STARTED.
                if ((playable.rlType == RObject.RLTYPE_PERSONAL) 
                    || (playable.rlType == RObject.RLTYPE_PUBLIC)
                ) {
                    if (((lp.p != null) 
                        && (lp.p.getState() == Player.STARTED))
                        || (playable.playType != RObject.PLAYTYPE_SHUFFLED)
                    ) {
                        flashKey(gameAction);
                    }                                            
                    boolean startPlaying = 
                        (lp.p != null) 
                         && (lp.p.getState() == Player.STARTED);
                    super.midlet.mlibrary.remotePlaylist.goNextSongInPlaylist(startPlaying); 
                }
                else {
                    flashKey(gameAction);
                    loadingAlert = showAlert(StringTable.SYS_APPTITLE,
                        StringTable.RV_LOADING, 
                        AlertPanel.OP_WORKING 
                        | AlertPanel.OP_NOTITLE
                        | AlertPanel.OP_MINSIZE, alertTimeout);
                    repaint();
                    serviceRepaints();
                    // next
                    lp.next();
                }
                return;
            }	                 
        }
        catch (Exception e) {
        }	
    }

    /**
     * Handles the codes from the options menu. A play-type toggle closes the player and asks the
     * library to change the mode; libraryHttpSyncCompleted then flips the local playType and
     * restarts playback. A track update stops the play view, starts an UpdateRMS scan and shows a
     * progress alert that the UpdateRMSEventListener callbacks update and close.
     */
    public void optionsActionPerformed(int code) 
    {
        if (code == Options.OP_VOLUME_CONTROL) {
            showVolumeControl();
            return;
        }
        if (code == Options.OP_GOTO_PLAYLIST) {
            radioMgr.gotoPlaylist();
            return;
        }
        if (code == Options.OP_TOGGLE_PLAYTYPE) {
            loadingAlert = showAlert("",StringTable.LV_CONNECTING, 
                AlertPanel.OP_WORKING 
                | AlertPanel.OP_NOTITLE
                | AlertPanel.OP_MINSIZE, alertTimeout);
            // stop player
        	lp.closePlayer();
            // add listener of library http sync events
            super.midlet.mlibrary.addLibraryHttpSyncEventListener(this,toggleSyncId);
            // ask to library
            super.midlet.mlibrary.radio_changePlayType((RObject)lp.getCurrentPlayable());
            return;
        }
        if (code == Options.OP_UPDATE_TRACK) {
    		super.midlet.playview.stopPlaying();
    		updateRms = new UpdateRMS(super.midlet, super.midlet.playview.dataManager.getLibrary());
    		updateRms.addEventListener(this);
            checkAlert = showAlert(this, new Command[]{checkCloseCommand},StringTable.SYS_APPTITLE,
    				StringTable.INIT_SCANNING, AlertPanel.TP_CANCEL | AlertPanel.OP_INDICATOR
					| AlertPanel.OP_MINSIZE | AlertPanel.OP_NOTITLE);
    		updateRms.start();
        }
    }

	/**
	 * The menu focus is reset before any command is matched. Commands not matched by any branch
	 * are ignored.
	 */
	public void commandAction(Command c, Displayable d) 
	{
	    menu.resetFocus();
	    if (c == super.cmSfoglia) {
	        hideOptionsMenu();
	        super.midlet.setView(super.midlet.getListView("RadioListView"));
	        return;
	    }
	    if ((c == super.cmOpzioni) || (c == super.cmAnnulla)) {
	        super.commandAction(c, d);
	        return;
	    }
	    // close check dialog
	    if (c == checkCloseCommand) {
	        updateRms.setAbort();
			return;
	    }
	    // close player info dialog
	    if (c == super.cmInfoOk) {
		    super.midlet.setView(this);
		    return;
	    }
	    // buy
	    if (c == buyYesCommand) {
	    	MLSong song = super.midlet.mlibrary.remotePlaylist.buyingSong;
			String text = StringTable.LV_DOWNLOAD_BUY;
			text = StrFmt.replace(text,"[%SONG%]",song.name);
	    	buyAlert = showAlert(this, new Command[]{buyCancelCommand},
		    	StringTable.LV_DOWNLOAD_BUY_TITLE, text, AlertPanel.TP_CANCEL 
			        | AlertPanel.OP_INDICATOR);
			buy = new Buy(song, super.midlet);
			buy.addEventListener(this);
			buy.start();
			return;
	    }
	    // cancel buy
	    if (c == buyCancelCommand) {
	    	if (buy != null) {
	    		buy.abort();
	    	}
	    	repaint();
	    	return;
	    }
	    // add
	    if (c == addYesCommand) {
	    	super.midlet.mlibrary.addInPlayList(
		    	super.midlet.mlibrary.remotePlaylist.buyingSong,true);
	    	return;
	    }
	}

    /*****************************/
    /*** Runnable interface     **/
    /*****************************/
	
    public void run()
	{
    }

	/**
	 * Help, About and Go to playlist are always offered. The play-type item appears only for a
	 * personal playlist, and its label names the mode it would switch to, for example Ordered
	 * while shuffled.
	 */
	public Vector getContextMenuItems() 
    {
	    Vector v = new Vector();
	    v.addElement(Options.MI_HELP);
	    v.addElement(Options.MI_ABOUT);
	    v.addElement(Options.MI_GOTO_PLAYLIST);
	    if ((lp != null) 
            && (lp.getCurrentPlayable() != null)
        ) {
	        RObject r = (RObject)lp.getCurrentPlayable();
            if (r.rlType == RObject.RLTYPE_PERSONAL) {
                if (r.playType == RObject.PLAYTYPE_SHUFFLED) {
                    v.addElement(new MenuItem(
                        StringTable.SK_PLAYTYPE_ORDERED,
                        Options.OP_TOGGLE_PLAYTYPE)); 
                }
                else {
                    v.addElement(new MenuItem(
                        StringTable.SK_PLAYTYPE_SHUFFLED,
                        Options.OP_TOGGLE_PLAYTYPE)); 
                }
            }
	    }
	    return v;
	}

    public String getViewType() {
        return "PLAYER";
    }

    /**
     * Null becomes "", and "" stays "". For example "radio" gives "R" plus "adio", that is
     * "Radio".
     */
    public static String upperCaseFirstLetter(String s) {
        s = (s != null) ? s : "";
        String ret = "";
        if (s.length() >= 1) {
            ret = s.substring(0,1).toUpperCase();
            ret = (s.length() > 1) ? ret + s.substring(1) : ret;
        }
        return ret;
    }

	/******************************************/
    /*** ListPlayerListener interface **/
    /******************************************/

	public void playableChanged(MLItem i)
	{
        // Shows the new item at once, since paint and the key handlers read playable.
        playable = (RObject)i;
	    repaint();
	    serviceRepaints();
    }

	/**
	 * On PLAYING an open loading alert is kept for another 4000 ms through midlet.sleep before it
	 * is closed. On LOADING a new loading alert is shown and its reference replaces any earlier
	 * one. SONG_ENDED changes no alert; each state leads to an immediate repaint.
	 */
	public void playerStatusChanged(int newState)
	{
        if (newState != AbstractPlayer.SONG_ENDED) {
            if (newState == AbstractPlayer.PLAYING) { 
                if (loadingAlert != null) {
                    super.midlet.sleep(4000);
                    killAlert(loadingAlert);
                    loadingAlert = null;
                }
            }
            else if (newState == AbstractPlayer.LOADING) {
                loadingAlert = showAlert(StringTable.SYS_APPTITLE,
                    StringTable.RV_LOADING, 
                    AlertPanel.OP_WORKING 
                    | AlertPanel.OP_NOTITLE
                    | AlertPanel.OP_MINSIZE, alertTimeout);
            }
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Clears only the reference, so a later PLAYING event finds no loading alert to close.
     */
    public void playerException(Exception e)
	{
        if (loadingAlert != null) {
            loadingAlert = null;
        }
    }

    public void durationUpdated(long d)
	{
    }

	/******************************************/
    /*** LibraryHttpSyncEventListener **/
    /******************************************/

    public void libraryHttpSyncCompleted(int id) 
	{
        // A buy reply closes the connecting alert and fills the confirmation text with the song's
        // name, artist and price; answering yes comes back as buyYesCommand.
        if (id == buySyncId) {
    		killAlert(loadingAlert);
    		MLSong song = super.midlet.mlibrary.remotePlaylist.buyingSong;
            String text = StringTable.LV_CONFIRM_BUY;
            text = StrFmt.replace(text,"[%SONG%]",song.name);
            text = StrFmt.replace(text,"[%ARTIST%]",song.artist.name);
            text = StrFmt.replace(text,"[%PRICE%]",song.price);
		    super.midlet.confirm(text, buyYesCommand, this);
            return;
        }
        // Any other id restarts playback; for toggleSyncId the local playType is flipped first so
        // it matches the mode the library was asked to change.
        RObject r = (RObject)lp.getCurrentPlayable();
    	buyAlert = null;
        if (id == toggleSyncId) {
            // toggle play type
            if (r.playType == RObject.PLAYTYPE_ORDERED) {
                r.playType = RObject.PLAYTYPE_SHUFFLED;
            }
            else {
                r.playType = RObject.PLAYTYPE_ORDERED;
            }
        }
        // re-init player
        try {
			// The player is stopped before playPauseWithAlert, so that call starts playback rather
			// than pausing it.
			lp.stopPlaying();
			super.midlet.mlibrary.remotePlaylist.addSeq = false;
			killAlert(loadingAlert);
			loadingAlert = null;
       	 	playPauseWithAlert();
		}
		catch (Exception e) 
		{
			killAlert(loadingAlert);
		}
    }
    
    public void libraryHttpSyncError(String err) 
	{
		killAlert(loadingAlert);
		loadingAlert = null;
    	killAlert(buyAlert);
    	buyAlert = null;
        // Both alerts are closed, but an error is shown only when the message is not empty.
        if (err.length() > 0) {
            super.midlet.error(err);
        }
    }

 	public void hideNotify()
	{
	}
    
    /*******************************************/
    /*** UpdateRMSEventListener Interface ******/
    /*******************************************/
    	
	public void checkProgressChanged(int state,int value)
	{
        if (checkAlert != null) {
        	checkAlert.setValue(value);
        }
	}
    	
	public void checkCompleted(int pk)
	{
		killAlert(checkAlert);
	}
    	
	public void checkError(int error)
	{
		killAlert(checkAlert);
	}

    /**
     * Resets tick to 0, replaces any running timer and schedules RadioViewClosure every tickPeriod
     * ms, starting after one period. The timer runs until this method replaces it or
     * playPauseWithAlert cancels it.
     */
    public void timerAudioSwitchStart() 
    { 
        tick = 0;
    	if(tickTimer != null) {
    		try { tickTimer.cancel(); tickTimer = null; } catch(Exception e) {}
    	}
        tickTimer = new Timer();
        tickTimer.scheduleAtFixedRate(new RadioViewClosure(this), tickPeriod, tickPeriod);
    }

    /******************* BuyEventListener interface *************/

	public void downloadProgressChanged(int p)
	{
        // Reads buyAlert without a null check; it is set when buyYesCommand starts the Buy.
        buyAlert.setValue(p);
    }
	
	/**
	 * The success flag is not checked; the completion prompt offers no and yes, and yes adds the
	 * song through addYesCommand.
	 */
	public void downloadCompleted(boolean success, MLSong s)
	{
	    killAlert(buyAlert);
	    buyAlert = null;
		String text = StringTable.BUY_COMPLETED;
	   	String title = StringTable.LV_DOWNLOAD_BUY_TITLE;
	    showAlert(this,new Command[]{noCommand,addYesCommand},
		    title,text,AlertPanel.TP_YESNO);
	}
	
	public void downloadError(String error)
	{
	    killAlert(buyAlert);
	    buyAlert = null;
        super.midlet.error(error);
	}

    // accessors used by RadioViewClosure
    public static int incrementTick(RadioView view) {
        // Post-increment: returns the tick value from before the increment, for example 4 while
        // tick becomes 5.
        return view.tick++;
    }

    public static int getTick(RadioView view) {
        return view.tick;
    }

    public static int getTickPeriod(RadioView view) {
        return view.tickPeriod;
    }

    public static Timer getTickTimer(RadioView view) {
        return view.tickTimer;
    }

    /**
     * Stores the given timer as the view's blink timer and returns that same timer.
     */
    public static Timer setTickTimer(RadioView view, Timer timer) {
        view.tickTimer = timer;
        return timer;
    }
}
