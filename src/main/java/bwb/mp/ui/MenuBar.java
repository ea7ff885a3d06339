/*
 * Draws a soft-key bar barHeight pixels tall, starting just below the displayable's reported
 * height, and holds the Commands that appear on it. pushCommands swaps in a list supplied by the
 * caller and restoreCommands returns to the default list. The add, remove and replace methods act
 * on whichever list is current. paint centres the first command in the right half and the second
 * in the left half, and marks more than two commands with a "*".
 */
package bwb.mp.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuBar {
	public Displayable displayable;
	public Vector defaultCommands;
	public Vector commands;

	public static int textMargin=10;
	public static int textColor=0xffffff;
	public static int bgColor=0x000000;
	public static int borderColor=0x426DAD;
	public static int barHeight=33;

	public MenuBar(Displayable d,CommandListener l) {
		this.displayable=d;
		defaultCommands=new Vector();
		// Both fields start as the same Vector, so addCommand calls made before any push fill the
		// default list.
		commands=defaultCommands;
	}

	public int getHeight() {
		return barHeight;
	}

	public void pushCommands(Vector cmds){
		// Later add, remove and replace calls change the caller's Vector until restoreCommands is
		// called.
		commands=cmds;
	}

	public void restoreCommands(){
		commands=defaultCommands;
	}

	public void addCommand(Command cmd){
		commands.addElement(cmd);
	}

	public void removeCommand(Command cmd){
		commands.removeElement(cmd);
	}
	
	/**
	 * The Command keeps its slot, which holds the order that paint relies on to place labels. An
	 * absent Command is ignored.
	 */
	public void replaceCommand(Command a,Command b){
		int ndx=commands.indexOf(a);
		if(ndx>=0){
			commands.setElementAt(b,ndx);
		}
	}

	public int getCommandCount(){
		return commands.size();
	}

	public void paint(Graphics g){
		// The bar begins one pixel below the displayable's reported height, outside the area the
		// displayable reports.
		int y=displayable.getHeight()+1;
		g.setClip(0,y,displayable.getWidth(),barHeight);
		// fill background
		g.setColor(bgColor);
		g.fillRect(0,y,displayable.getWidth(),barHeight);
		// draw menubar 
		if(LayoutMgr.img_bv_menubar!=null)
			g.drawImage(LayoutMgr.img_bv_menubar,0,y,0);
		// draw menubar text
		g.setFont(LayoutMgr.ftCommandItem);
		g.setColor(textColor);
		if(commands.size()>2){
			g.drawString("*",2,y+2,0);
		}


		int halfWidth=displayable.getWidth()/2;
		int textY=LayoutMgr.centerVert(g.getFont(),y,barHeight);
		if(commands.size()>=2){
			Command cmdB=getCommandAt(1);
			String btext=cmdB.getLabel();
			// Labels wider than half the bar are cut by StrFmt.trim and end in "...".
			btext=StrFmt.trim(g.getFont(),btext,halfWidth);
			int btextX=LayoutMgr.centerHorz(btext,g.getFont(),0,halfWidth);
			g.drawString(btext,btextX,textY,0);
		}
		if(commands.size()>=1){
			Command cmdA=getCommandAt(0);
			String atext=cmdA.getLabel();
			atext=StrFmt.trim(g.getFont(),atext,halfWidth);
			int atextX=LayoutMgr.centerHorz(atext,g.getFont(),
					displayable.getWidth()/2,halfWidth);
			g.drawString(atext,atextX,textY,0);
		}
	}

	public Command getCommandAt(int idx){
		return (Command)commands.elementAt(idx);
	}
}
