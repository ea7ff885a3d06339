/*
 * Shows an about screen: the constructor loads a bundled image and attaches one command, and paint
 * draws the image, then the MIDlet's version text in white, before the base view paints.
 */
package bwb.mp.ui;

import bwb.bootstrap.MPMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class About extends BaseView 
{
	public Image image;
    
    public About(MPMidlet midlet, CommandListener listener, Command[] aCommands)
    {
    	super(midlet);
    	
    	try 
    	{
			// Any load failure is swallowed, leaving image unset.
			image = Image.createImage("/imgs" + "/DK/SEK800I/" + "about.jpg");
		} 
    	catch (Exception e) {}
		
		// Only the first command in aCommands is used.
		addCommand(aCommands[0]);
        setCommandListener(listener);
    }

    /**
     * The heart beat of the view painting.
     * This is called to request the view to repaint itself. 
     */
    public void paint(Graphics g)
	{
		int width, height;
				
		g.drawImage(image, 0, 0, 0);
		
		width = getWidth();
		height = getHeight();
		
		String version = "v" + midlet.getAppProperty("MIDlet-Version");
		String strToDraw = version + "DK";
		
		g.setFont(LayoutMgr.ftAbout);
		g.setColor(0xffffff);
		
    	// The text sits 115 pixels left of the right edge and 130 above the bottom, whatever the
    	// string's width.
    	g.drawString(strToDraw, width-115, height-130, 0);
    	    	
		super.paint(g);
    }
}
