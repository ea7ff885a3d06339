package bwb.mp.ui;

import bwb.bootstrap.MPMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class About extends BaseView 
{
	public Image image;
    
    public About(MPMidlet midlet, CommandListener listener, Command[] aCommands)
    {
    	super(midlet);
    	
    	try 
    	{
			image = Image.createImage("/imgs" + "/DK/SEK800I/" + "about.jpg");
		} 
    	catch (Exception e) {}
		
		addCommand(aCommands[0]);
        setCommandListener(listener);
    }

    /**
     * The heart beat of the view painting.
     * This is called to request the view to repaint itself. 
     */
    public void paint(Graphics g)
	{
		int center, vCenter;
				
		g.drawImage(image, 0, 0, 0);
		
		center = getWidth();
		vCenter = getHeight();
		
		String version = "v" + ((MIDlet)midlet).getAppProperty("MIDlet-Version");
		String strToDraw = version + "DK";
		
		g.setFont(LayoutMgr.ftAbout);
		g.setColor(0xffffff);
		
    	g.drawString(strToDraw, center-115, vCenter-130, 0);
    	    	
		super.paint(g);
    }
}
