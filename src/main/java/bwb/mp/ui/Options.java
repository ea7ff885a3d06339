/*
 * Defines the codes for menu options and a shared MenuItem for each, and orders a set of items
 * into a menu list. arrangeItems goes through the sections array in order, picks the items for
 * each section by code range, sorts them by ascending code, and puts a separator between non-empty
 * sections. A lower code therefore places an item higher within its section.
 */
package bwb.mp.ui;

import java.util.Vector;

public class Options {
	// option codes and precedence order
	public static int OP_PLAY=115;
	public static int OP_BUY=120;
	public static int OP_INFO=125;
	public static int OP_MOVE_UP=140;
	public static int OP_MOVE_DOWN=145;
	public static int OP_PLAY_PLAYLIST=150;
	public static int OP_TOGGLE_PLAYTYPE=151;
	public static int OP_GOTO_PLAYLIST=152;
	public static int OP_ADDTOPLAYLIST=155;
	public static int OP_SHUFFLE=157;
	public static int OP_REMOVE_ITEM=160;
	public static int OP_REMOVE_ALL=165;
	public static int OP_REMOVE_PERSONALLIST=168;
	public static int OP_ORDERBY_ASC=170;
	public static int OP_ORDERBY_DESC=175;
	// system codes
	public static int OP_GO_ONLINE=500;
	public static int OP_GO_OFFLINE=510;
	public static int OP_VOLUME_CONTROL=520;
	public static int OP_AUTO_UPDATE=530;
	public static int OP_UPDATE_TRACK=535;
	public static int OP_MINIMIZE=540;
	public static int OP_HELP=545;
	public static int OP_ABOUT=550;
	public static int OP_DOWNLOAD_TERMS=560;
	public static int OP_KEY_LOCK=565;
	public static int OP_EXIT=570;
	// menu item types
	public static MenuItem MI_REMOVE_PERSONALLIST=new MenuItem(StringTable.SK_REMOVE_PERSONALLIST,OP_REMOVE_PERSONALLIST);
	public static MenuItem MI_ORDERBY_ASC=new MenuItem(StringTable.SK_ORDER_AZ,OP_ORDERBY_ASC);
	public static MenuItem MI_ORDERBY_DESC=new MenuItem(StringTable.SK_ORDER_ZA,OP_ORDERBY_DESC);
	public static MenuItem MI_GO_ONLINE=new MenuItem(StringTable.SK_GO_ONLINE,OP_GO_ONLINE);
	public static MenuItem MI_GO_OFFLINE=new MenuItem(StringTable.SK_GO_OFFLINE,OP_GO_OFFLINE);
	public static MenuItem MI_ADDTOPLAYLIST=new MenuItem(StringTable.SK_ADDTOPLAYLIST,OP_ADDTOPLAYLIST);
	public static MenuItem MI_REMOVE_ALL=new MenuItem(StringTable.SK_DELETE_ALL,OP_REMOVE_ALL);
	public static MenuItem MI_REMOVE_ITEM=new MenuItem(StringTable.SK_DELETE,OP_REMOVE_ITEM);
	public static MenuItem MI_MOVE_UP=new MenuItem(StringTable.SK_MOVEUP,OP_MOVE_UP);
	public static MenuItem MI_MOVE_DOWN=new MenuItem(StringTable.SK_MOVEDOWN,OP_MOVE_DOWN);
	public static MenuItem MI_BUY=new MenuItem(StringTable.SK_BUY,OP_BUY);
	public static MenuItem MI_GOTO_PLAYLIST=new MenuItem(StringTable.SK_GOTO_PLAYLIST,OP_GOTO_PLAYLIST);
	public static MenuItem MI_PLAY_PLAYLIST=new MenuItem(StringTable.SK_PLAY_PLAYLIST,OP_PLAY_PLAYLIST);
	public static MenuItem MI_AUTO_UPDATE=new MenuItem(StringTable.SK_AUTO_UPDATE,OP_AUTO_UPDATE);
	public static MenuItem MI_VOLUME_CONTROL=new MenuItem(StringTable.SK_VOLUME,OP_VOLUME_CONTROL);
	public static MenuItem MI_SHUFFLE=new MenuItem(StringTable.SK_SHUFFLE,OP_SHUFFLE);
	public static MenuItem MI_ABOUT=new MenuItem(StringTable.SK_ABOUT,OP_ABOUT);
	public static MenuItem MI_DOWNLOAD_TERMS=new MenuItem(StringTable.SK_DOWNLOAD_TERMS,OP_DOWNLOAD_TERMS);
	public static MenuItem MI_UPDATE_TRACK=new MenuItem(StringTable.SK_UPDATE_TRACK,OP_UPDATE_TRACK);
	public static MenuItem MI_HELP=new MenuItem(StringTable.SK_HELP,OP_HELP);
	public static MenuItem MI_MINIMIZE=new MenuItem(StringTable.SK_MINIMIZE,OP_MINIMIZE);
	public static MenuItem MI_KEY_LOCK=new MenuItem(StringTable.SK_KEY_LOCK,OP_KEY_LOCK);
	public static MenuItem MI_EXIT=new MenuItem(StringTable.SK_EXIT,OP_EXIT);
	// configuration
	public static int sections[]={0,1};

	/**
	 * For example, codes 570, 115, 155 and 520 come out as 115, 155, SEPARATOR, 520, 570. An item
	 * whose code falls in no listed section, such as SEPARATOR at -1, is left out. An empty input
	 * gives an empty Vector.
	 */
	public static Vector arrangeItems(Vector items){
		Vector arranged=new Vector();
		boolean first=true;
		for(int i=0;i<sections.length;i++){
			Vector thisSection=itemsInSection(items,sections[i]);
			if(thisSection.size()>0){
				// A separator is placed only before the second and later non-empty groups, so no
				// leading separator, trailing separator or two separators in a row can appear.
				if(!first)
					arranged.addElement(MenuItem.SEPARATOR);
				for(int j=0;j<thisSection.size();j++){
					arranged.addElement(thisSection.elementAt(j));
				}
				first=false;
			}
		}
		return arranged;
	}

	public static Vector itemsInSection(Vector items,int section){
		Vector sectionItems=new Vector();
		for(int i=0;i<items.size();i++){
			if(itemInSection(((MenuItem)items.elementAt(i)),section)){
				sectionItems.addElement(items.elementAt(i));
			}
		}
		// A list of zero or one items is already in order, so it is returned unsorted.
		if(sectionItems.size()>1)
			sortByCode(sectionItems);
		return sectionItems;
	}

	/**
	 * Section 0 covers codes 100 to 499 and section 1 covers 500 to 599, with the lower bound
	 * inclusive and the upper exclusive. Any other section number accepts every item.
	 */
	public static boolean itemInSection(MenuItem item,int section){
		if(section==0){
			if((item.code>=100) && (item.code<500))
				return true;
			else
				return false;
		}else if(section==1){
			if((item.code>=500) && (item.code<600))
				return true;
			else
				return false;
		}else
			return true;
	}

	/**
	 * Sorts in place by exchanging position i with each later item that has a smaller code, which
	 * gives ascending order in O(n²) comparisons. Items are re-read on each comparison because a
	 * swap changes what sits at i.
	 */
	private static void sortByCode(Vector items){
		for(int i=0;i<items.size()-1;i++){
			for(int j=i+1;j<items.size();j++){
				MenuItem a=(MenuItem)(items.elementAt(i));
				MenuItem b=(MenuItem)(items.elementAt(j));
				if(b.code<a.code){
					items.setElementAt(b,i);
					items.setElementAt(a,j);
				}
			}
		}
	}
}
