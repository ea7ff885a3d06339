package bwb.mp.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message panel drawn over a canvas.
 */
public class AlertPanel implements CommandListener, Runnable
{

    public static Command CMD_OK = new Command(StringTable.CM_OK, Command.OK, 0);
    public static Command CMD_YES = new Command(StringTable.CM_YES, Command.OK, 0);
    public static Command CMD_NO = new Command(StringTable.CM_NO, Command.CANCEL, 0);
    public static Command CMD_CANCEL = new Command(StringTable.CM_CLOSE, Command.CANCEL, 0);

    
	/**
	 * TP_* values use the low four bits and OP_* the bits above; show() tests flags & 15 to detect
	 * TP_FLASH, the case with no type bit set.
	 */
	public static int TP_FLASH = 0x0;
    public static int TP_OK = 0x01;
    public static int TP_YESNO = 0x2;
    public static int TP_CANCEL = 0x4;
    public static int TP_FOREVER = 0x8;  
    
    public static int OP_INDICATOR = 0x10;
    public static int OP_NOTITLE = 0x20;
    public static int OP_MINSIZE = 0x40;
    public static int OP_ANIMATE = 0x80;
    public static int OP_WORKING = 0x100;
    
    public String       title;
    public Vector       lines;  
    public int          value = 0;
    public int 		 flags;
    public Canvas       canvas;
    public Thread       thread;
    public int          timeout = 1500;     
    public boolean      running;
    
    public Vector vCommands = new Vector();
    public CommandListener commandListener = null;
    public MessageListener messageListener = null;

    public int hMargin = 18;
    public int padding = 4;        
    public int panelHeight = 166;
    
    public Rect bounds;                         // Message panel bounds
    public Rect progressRect;                   // Progress indicator bounds

    // Panel style
    public int titleColor       = 0xffffff;
    public int bgColor          = 0x89baf5;
    public int textColor        = 0x000000;
    public int borderColor      = 0x426dad;
    
    // Progress indicator style
    public int progressBorderColor     = 0xffffff;
    public int progressBgColor  = 0xb8b9bb;
    public int progressFillColor = 0x426dad;
    
    public int lineHeight = 16;
    public int contentTop = 20;

    public int scrollOffset;
    public int visibleLines;

    public Image loadImgResource(String s)
    {
        Image ai = null;
        try
        {
            ai = Image.createImage(s);
        }
        catch(Exception _ex) { }
        
        return ai;
    }
    
    /**
     * Blank construct needed for subclasses.
     */
    public AlertPanel()
    {
    	
    }
    
    /**
     * Constructor.
     * @param canvas The canvas on which the AlertPanel is constructed.
     */
    public AlertPanel(Canvas canvas, String title, String text, int type)
    {
    	init(canvas, this, null, title, text, type);
    }

    /**
     * Constructor.
     * @param canvas The canvas on which the AlertPanel is constructed.
     * @param title The title of the panel.
     * @param text The text displayed in the panel.
     * @param type An or of one of the panel types and/or style flags.
     */
    public AlertPanel(Canvas canvas, CommandListener cmdLstnr, Command[] aCommands, String title, String text, int type)
    {	
    	init(canvas, cmdLstnr, aCommands, title, text, type);
    }
    
    public Vector getCommands(){return vCommands;}
    
    private void addCommand(Command cmd)
    {
    	vCommands.addElement(cmd);
    }

    /**
     * Where the action is.
     *
     * @param canvas The canvas on which the AlertPanel is constructed.
     * @param title The title of the panel.
     * @param text The text displayed in the panel.
     * @param type An or of one of the panel types and/or style flags.
     */
    public final void init(Canvas canvas, CommandListener cmdLstnr, Command[] aCommands, String title, String text, int type)
    {
        this.canvas = canvas;
        this.title = title;
        this.flags = type;
     
        // A TP_FOREVER panel gets no commands at all, even when aCommands is given.
        if(((type & TP_FOREVER) == 0))
        {
        	if(aCommands != null)
        	{
        		for (int iIndex = 0; iIndex < aCommands.length; iIndex++) 
        		{
        			Command cmd = aCommands[iIndex];
        			addCommand(cmd);
        		}
        	}
        	else
        	{
        		//Default
        		if((type & TP_OK) > 0)
		            addCommand(CMD_OK);
		        else if((type & TP_CANCEL) > 0)
		        {
		        	addCommand(CMD_CANCEL);
		        }
		        else if((type & TP_YESNO) > 0)
		        {
			        addCommand(CMD_YES);
			        addCommand(CMD_NO);
		        }
        	}
        }

            // The short constructor passes the panel itself; keeping it out of commandListener
            // stops commandAction from calling itself forever.
            if(cmdLstnr != this)
            	commandListener = cmdLstnr;

        // Wrap width drops the margin and padding on both sides, e.g. a 240 wide canvas gives
        // 240-36-8 = 196.
        lines = wrapText(text, canvas.getWidth()-hMargin*2-padding*2);
        
        bounds = new Rect();
        progressRect = new Rect();

        layout();
    }

    /**
     * Set message timeout value.
     * @param ms value in milli seconds; 0 = default; <0 wait forever 
     */
    public void setTimeout(int ms)
    {
        // Zero keeps the current timeout (1500 unless changed); any other value, including
        // negative, is stored.
        if(ms > 0 || ms < 0)
            timeout = ms;
    }

    /*
     * Forward the command to the listener and close the panel.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(commandListener != null)
            commandListener.commandAction(c, d);

        kill();
    }
    
    /**
     * Set progress indicator value and repaint the canvas.
     * @param value Range 0 - 100.
     */
    public void setValue(int value)
    {
        this.value = value;

        this.canvas.repaint();
    }    
    
    /**
     * Get progress indicator value.
     * @return Current progress value in range 0 - 100.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Perform the layout of all controls on the panel.
     */
    public final void layout()
    {
        int w = canvas.getWidth()-hMargin*2;
        int h = canvas.getHeight();

        /*
         * Get messgae's bounds.
         */
        bounds.x = hMargin;
        bounds.y = (h-panelHeight)/2;
        bounds.width = w;
        bounds.height = panelHeight;

        // contentTop is never reset, so layout() keeps the no-title offset once applied.
        if((flags & OP_NOTITLE) > 0)
            contentTop = 4;
        
        // With a title this gives (166-20)/16 = 9 lines; without one (166-4)/16 = 10.
        visibleLines = (panelHeight - contentTop)/lineHeight;
        scrollOffset = 0;

        if((flags & OP_MINSIZE) > 0)
        {
            // Shrinks to the content, e.g. 3 lines with a title: 20+48+4 = 72, plus 16 for an
            // indicator and 16 more unless TP_FOREVER, giving 104; the result is capped at
            // panelHeight.
            bounds.height = contentTop + lines.size() * lineHeight + 4;

            if((flags & OP_INDICATOR) > 0 || (flags & OP_WORKING) > 0)
            {
                bounds.height += lineHeight;
                
                if((flags & TP_FOREVER) == 0)
                    bounds.height += lineHeight;
            }

            bounds.height = Math.min(bounds.height, panelHeight);   
            bounds.y = (h - bounds.height)/2;
        }

        /*
         * Get indicator's bounds.
         */
        progressRect.width = bounds.width * 80/100;
        progressRect.height = 6;
        progressRect.x = hMargin + (bounds.width - progressRect.width)/2;
        // The indicator sits on the line just after the text, centred in it: (16-6)/2 = 5 pixels
        // down.
        progressRect.y = bounds.y + contentTop +
                         lineHeight * lines.size() +
                         (lineHeight - progressRect.height)/2;

    }
    
    /**
     * Kill the panel and remove it from the display.
     */
    public void kill()
    {
        // Clearing running ends the loops in run(); clearing thread tells run() not to call kill()
        // a second time.
        running = false;
        thread = null;
        notifyClosed();
    }
    
    ////////////////////////////////////////////////////
    // Show
    ////////////////////////////////////////////////////
    public void show()
    {
        running = true;
        
        // A thread is started for a flash panel, which closes itself after the timeout, and for
        // the animated or working modes that need a ticking value.
        if((flags & 15) == 0 ||
	           ((flags & OP_ANIMATE) > 0 &&
	            (flags & OP_INDICATOR) > 0) ||
           (flags & OP_WORKING) > 0)
        {
            thread = new Thread(this);
            thread.start();
        }    
    }
            
    public void run()
    {
        try
        {
            // Time is counted from the sleeps, so the real duration is at least the timeout
            // rounded up to the next step.
            int time = 0;
            
            //Si una animacion para el indicador
            if((flags & OP_ANIMATE) > 0)
            {
                int inc = 3;
                while(running)
                {
                    Thread.sleep(200);
                    time += 200;
                    
                    if(timeout > 0 && time > timeout)
                        running = false;
                    
                    // Animated value steps by 3 every 200 ms and wraps to 0 once it would pass
                    // 100.
                    int v = getValue() + inc;
                    if(v > 100)
                        v = 0;
                    setValue(v);
                }
            }
            else if((flags & OP_WORKING) > 0)
            {   	
                 int inc = 1;
                 while(running)
                 {
                     Thread.sleep(500);
                     time += 500;
                     
                     if(timeout > 0 && time > timeout)
                         running = false;
                     
                     // Working mode toggles value between 0 and 1 every 500 ms; it indexes
                     // img_lv_conn in paint().
                     int v = getValue() + inc;
                     
                     if(v > 1)
                         v = 0;
                     setValue(v);
                 }              	
            }
            else if(timeout > 0)
            {
            	Thread.sleep(timeout);
            }
        }
        catch(Exception e){}
        
        //Remover el mensaje
        if(thread != null)
            kill();
        thread = null;
    }

    /************************************************
     * 
     * Graphics
     * 
     ***********************************************/
    /**
     * This is called to request the panel to repaint itself.
     *
     * @param g The graphics surface to paint on.
     */
    public void paint(Graphics g)
    {
        // The clip is left at the panel bounds when paint() returns.
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(bgColor);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        g.setFont(LayoutMgr.ftAlert);
        int verticalAdj = LayoutMgr.getTextVerticalAdj(g.getFont(), lineHeight);
        g.setColor(textColor);
        
        /*
         * Draw title.
         */
        if((flags & OP_NOTITLE) == 0)
        {
            g.setColor(titleColor);
            g.fillRect(bounds.x, bounds.y+2, bounds.width, lineHeight);
            g.setColor(textColor);
            g.drawString(title, bounds.x + textX(title),
                                bounds.y + 2 + verticalAdj,                                
                                0);
        }
        
        /*
         * Draw text
         */
        int y = bounds.y + contentTop;
        
        // At most visibleLines lines are drawn, starting at scrollOffset.
        for(int i = scrollOffset; i < Math.min(lines.size(), scrollOffset+visibleLines); i++)
        {
            String txt = (String)lines.elementAt(i);
            g.drawString(txt, bounds.x + textX(txt),
                              y + verticalAdj,
                              0);
            y += lineHeight;
        }

        /*
         * Draw progress indicator
         */
        if((flags & OP_INDICATOR) > 0)
        {
            g.setColor(progressBorderColor);
            g.drawRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);
            g.setColor(progressBgColor);
            
            //Limpia el espacio para el indicador
            g.fillRect(progressRect.x + 1, progressRect.y + 1, 
            		   progressRect.width - 1, progressRect.height - 1);
            g.setColor(progressFillColor);
            
            //Escribe dentro del indicador limpio
            g.fillRect(progressRect.x + 1, progressRect.y + 1, 
            		   (progressRect.width - 1)*value/100, progressRect.height-1);
            
            if((flags & OP_ANIMATE) == 0)
            {
	           	g.drawString(value + "%", bounds.x + textX(value + "%"),
                                         progressRect.y + progressRect.height + (lineHeight - progressRect.height)/2,
                                       0);
            }
        }
        
        /*
         * Draw working indicator
         */
        if((flags & OP_WORKING) > 0)
        {
	        // value must be a valid index here; only working mode keeps it at 0 or 1.
	        int d = bounds.x + (bounds.width - LayoutMgr.img_lv_conn[value].getWidth())/2;
	    	g.drawImage(LayoutMgr.img_lv_conn[value], d, progressRect.y, Graphics.LEFT|Graphics.TOP);
        }
        
        g.setColor(borderColor);
        // drawRect covers width+1 pixels, hence the -1 and -3 to keep both border rectangles
        // inside the clip.
        g.drawRect(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
        g.drawRect(bounds.x+1, bounds.y+1, bounds.width-3, bounds.height-3);        
    }

    /*
     * The x coordinate text should be drawn at in order to center it.
     */
    private int textX(String str)
    {
        int sw = LayoutMgr.ftAlert.stringWidth(str);
        // The offset is relative to bounds.x and goes negative when the string is wider than the
        // panel.
        return (bounds.width-sw)/2;
    }

    /**
     * Method called by the canvas when a key has been pressed.
     * @param keyCode The key code, mapped to a game action of Canvas.
     */
    public void keyPressed(int keyCode)
    {
        int gameAction = 0;
        
        try
        {
            // A key code with no game action may throw; it is then treated as no action.
            gameAction = canvas.getGameAction(keyCode);
        }
        catch(Exception e){}

        if(gameAction == Canvas.UP)
            scrollUp();
        else if(gameAction == Canvas.DOWN)
            scrollDown();
    }

    public final void scrollUp()
    {
        if(scrollOffset > 0)
        {
            scrollOffset--;
            canvas.repaint();
        }
    }

    public final void scrollDown()
    {
        // Stops once the remaining lines fit, e.g. 12 lines with 9 visible allow an offset up to
        // 3.
        if(lines.size()-scrollOffset > visibleLines)
        {
            scrollOffset++;
            canvas.repaint();
        }
    }

    /**
     * Given the text display width, convert the text
     * string into a string vector.
     */
    private static Vector wrapText(String str, int width)
    {
        Vector lines = new Vector();
        int lineStartIdx = 0;
        int wordStartIdx = 0;
        int i;

        // Starting at 1 means the first character is never treated as a break point.
        for(i = 1; i < str.length(); i++)
        {
            char ch = str.charAt(i);

            if(ch == ' ' || ch == '\n')
                wordStartIdx = i;

            String sub = str.substring(lineStartIdx, i+1);
            int sw = LayoutMgr.ftAlert.stringWidth(sub);

            if(str.charAt(i) == '\n' || sw > width)
            {
                // No space or newline since the line start, so the line is cut at i and character
                // i begins the next line.
                if(wordStartIdx == lineStartIdx)
                {
                    String sub2 = str.substring(lineStartIdx, i);
                    // A line begun by a hard cut can start with the newline itself; it is dropped
                    // here, and so are the copies below.
                    if(sub2.startsWith("\n"))
                        sub2 = sub2.substring(1);

                    lines.addElement(sub2);
                    lineStartIdx = i;
                    wordStartIdx = i;
                }
                else
                {
                    if(wordStartIdx <= lineStartIdx)
                    {
                        lines.addElement("");

                        while(i+1 < str.length() && str.charAt(i) == '\n')
                        {
                            lines.addElement("");
                            i++;
                        }

                        wordStartIdx = i;
                        lineStartIdx = i;
                    }
                    else
                    {
                        // Breaks at the last space or newline and drops that separator from both
                        // lines.
                        String sub2 = str.substring(lineStartIdx, wordStartIdx);
                        
                        if(sub2.startsWith("\n"))
                            sub2 = sub2.substring(1);
                        
                        lines.addElement(sub2);
                        lineStartIdx = wordStartIdx+1;
                        wordStartIdx = wordStartIdx+1;
                    }
                }
            }
        }

        // Adds the remaining tail, so an empty string yields one empty line and lines is never
        // empty.
        if(i-lineStartIdx >= 1) 
        {
            String sub2 = str.substring(lineStartIdx, Math.min(i, str.length()));
            
            if(sub2.startsWith("\n"))
            	sub2 = sub2.substring(1);
            
            lines.addElement(sub2);
        }
            
        return lines;
    }
    
    /********************************************
     * 
     * Listeners
     * 
     *******************************************/
	//Notifica a los listeners
	public final void notifyClosed()
	{
		/*
		 * Notifica al listener que el panel fue cerrado.
		 */
		if(messageListener != null)
			messageListener.alertPanelClosed(this);
	}
	
	public void setAlertListener(MessageListener msgListener){ messageListener = msgListener;}

    public String toString()
    {
        // lines always holds at least one entry, so index 0 exists.
        return (String)lines.elementAt(0);
    }
}
