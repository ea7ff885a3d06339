/*
 * Keeps a list of MenuItem entries with a selected index and draws them as a pop-up box that sits
 * against the bottom of the displayable. Separator entries are drawn as one-pixel lines and count
 * toward the box height differently from labelled entries. selectNext and selectPrev step the
 * index over separators and wrap at the ends, and getSelectedCode reports the code of the focused
 * entry.
 */
package bwb.mp.ui;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class Menu {
	public Displayable displayable;
	public Vector items;
	public int selectedIndex;

	public static int textColor=0x000000;
	public static int bgColor=0x89BAF5;
	public static int hbgColor=0xFFFFFF;
	public static int borderColor=0x426DAD;

	private int bottomMargin=0;

	public Menu(Displayable d) {
		this.displayable=d;
		items=new Vector();
		selectedIndex=0;
	}
	
	public void resetFocus(){
		selectedIndex=0;
	}

	public void addItem(MenuItem item){
		items.addElement(item);
	}

	public Vector getItems(){
		return items;
	}

	public void addItems(Vector items){
		if(items==null)
			return;
		for(int i=0;i<items.size();i++)
			this.items.addElement(items.elementAt(i));
	}

	/**
	 * A null list becomes an empty Vector so that paint and countSeparators can still iterate. The
	 * caller's Vector is stored itself, not copied, and the selection goes back to the top.
	 */
	public void setItems(Vector items){
		if(items==null)
			items=new Vector();
		this.items=items;
		selectedIndex=0;
	}

	public void paint(Graphics g){
		int width=0;
		int itemHeight=16;
		int sepHeight=1;
		int separators=countSeparators();
		// Adds 4 pixels of padding to 16 per labelled entry and 1 per separator; for example, 3
		// labels and 1 separator give 4+48+1=53.
		int height=4+(items.size()-separators)*itemHeight
				+separators*sepHeight;
		// Anchors the box so that its bottom edge sits bottomMargin pixels above the bottom of the
		// displayable.
		int y=displayable.getHeight()-height-this.bottomMargin;
		int maxY=y+height;
		int x=0;
		// Moves the first row 2 pixels inside the box so that it clears the double border drawn at
		// the end.
		y+=2;

		g.setFont(LayoutMgr.ftMenuItem);
		int inset=8;
		int th=LayoutMgr.getTextVerticalAdj(g.getFont(),itemHeight);
		// compute box width
		for(int i=0;i<items.size();i++){
			width=Math.max(width,g.getFont().stringWidth(getItem(i).label));
		}
		// The box is the widest label plus an 8-pixel inset on each side, less one pixel.
		width+=inset*2-1;
		// setup clip
		g.setClip(x,y-2,width,height);
		// fill bg
		g.setColor(bgColor);
		g.fillRect(x,y-2,width,height);
		// paint items
		for(int i=0;i<items.size();i++){
			if(getItem(i).isSeparator()){
				g.setColor(borderColor);
				g.drawLine(x,y,x+width,y);
				y+=sepHeight;
			}else{
				if(selectedIndex==i){
					g.setColor(hbgColor);
					g.fillRect(x,y,width,itemHeight);
				}
				g.setColor(textColor);
				g.drawString(getItem(i).label,x+inset,y+th,0);
				y+=itemHeight;
			}
		}
		// draw box
		g.setColor(borderColor);
		// Two nested rectangles give a two-pixel border; the second is inset by 1 on each side, so
		// it is 2 pixels narrower and shorter.
		g.drawRect(x,maxY-height,width-1,height-1);
		g.drawRect(x+1,maxY-height+1,width-3,height-3);
		
	}

	public MenuItem getItem(int i){
		return (MenuItem)items.elementAt(i);
	}

	public void selectNext(){
		do{
			selectedIndex++;
		}while(selectedIndex<items.size() && getItem(selectedIndex).isSeparator());
		if(selectedIndex>=items.size())
			selectedIndex=0;
	}

	/**
	 * When the index drops below zero it wraps to size-1, and the state loop then keeps stepping
	 * back while it lands on a separator above index 0; for example, with 5 items whose last is a
	 * separator, it ends on index 3.
	 */
	public void selectPrev(){
		do{
			selectedIndex--;
		}while(selectedIndex>0 && getItem(selectedIndex).isSeparator());
		Menu target=null;
		int next=0;
		// state 0: move to next-1, state 1: check for a separator
		int state;
		if(selectedIndex<0){
			target=this;
			next=items.size();
			state=0;
		}else
			state=1;
		for(;;){
			if(state==1){
				if(selectedIndex>0 && getItem(selectedIndex).isSeparator()){
					target=this;
					next=target.selectedIndex;
					state=0;
					continue;
				}
				return;
			}
			target.selectedIndex=next-1;
			state=1;
		}
	}

	public int getSelectedCode(){
		return getItem(selectedIndex).code;
	}

	public final int countSeparators(){
		int count=0;
		for(int i=0;i<items.size();i++){
			if(((MenuItem)items.elementAt(i)).isSeparator()){
				count++;
			}
		}
		return count;
	}
}
