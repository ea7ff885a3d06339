/*
 * Represents a node in a radio or playlist tree, holding its page selection, media, playlist and
 * play types, genre and play URL together with a parent link and a child list. It is built either
 * from explicit values, which fix its level to the radio level and its section to 0, or from an
 * "robject" XML element. addToXML writes exactly the children and the playUrl type attribute that
 * the XML constructor reads, so the two must change together. isLeaf decides whether the node
 * opens further pages, and static helpers map protocol strings for playlist, media and play types
 * to int codes and back.
 */
package bwb.mp.library;

import bwb.mp.listview.LvDataMgr;
import bwb.mp.listview.PObject;

import java.util.Vector;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class RObject extends PObject {

	// Page selections
	public static int RL_HOME = 300;
	public static int RL_GENRE = 301;
	public static int RL_PLAYSTREAM = 302;
	/**
	 * RL_INFO, RL_PLAY and RL_PLAY_INDIRECT are the page selections isLeaf treats as leaves when
	 * no state is forced.
	 */
	public static int RL_PLAY = 303;
	public static int RL_PLAY_INDIRECT = 304;
	public static int RL_INFO = 305;
	// Media types
	public static int MEDIATYPE_NONE = 0;
	public static int MEDIATYPE_AUDIO = 10;
	public static int MEDIATYPE_VIDEO = 20;
	public static int MEDIATYPE_JUKEBOX = 30;
	public static int MEDIATYPE_RADIO = 40;
	public static int MEDIATYPE_TOPLIST = 50;
	public static String STR_MEDIATYPE_NONE = "";
	public static String STR_MEDIATYPE_AUDIO = "audio";
	public static String STR_MEDIATYPE_VIDEO = "video";
	public static String STR_MEDIATYPE_JUKEBOX = "jukebox";
	public static String STR_MEDIATYPE_RADIO = "radio";
	public static String STR_MEDIATYPE_TOPLIST = "topplista";
	// Playlist types
	public static int RLTYPE_NONE = 0;
	public static int RLTYPE_PERSONAL = 10;
	public static int RLTYPE_DEFAULT = 20;
	public static int RLTYPE_PUBLIC = 30;
	public static int RLTYPE_LIVEMUSIC = 40;
	public static String STR_RLTYPE_NONE = "";
	public static String STR_RLTYPE_PERSONAL = "personal";
	public static String STR_RLTYPE_DEFAULT = "default";
	public static String STR_RLTYPE_PUBLIC = "public";
	public static String STR_RLTYPE_LIVEMUSIC = "livemusic";
	// Play types
	public static int PLAYTYPE_NONE = 0;
	public static int PLAYTYPE_SHUFFLED = 10;
	public static int PLAYTYPE_ORDERED = 20;

	// Playlist url types
	public static String STR_PLAYURL_TYPE_DISPLAY = "display";
	public static String STR_PLAYURL_TYPE_PLAY = "play";
	public static String STR_PLAYURL_TYPE_SUBSCRIBE = "subscribe";
	
	public static String STR_PLAYTYPE_NONE = "";
	public static String STR_PLAYTYPE_SHUFFLED = "shuffled";
	public static String STR_PLAYTYPE_ORDERED = "ordered";
	
	public int mediaType = 0;
	public int rlType = 0;
	public int playType = 0;
	public String genre = "";
	public String playUrl = ""; 
	public String playUrlType; 
	public String album = ""; 
	public String title = ""; 
	
	/**
	 * -1 means no forced state; forceLeaf sets 0 or 1, which then overrides the page-based rule.
	 */
	private int leafState = -1;

	public RObject parent;
	public Vector children;

	public RObject(String id,			String name,
				   int pageSelect,		int mediaType,
				   int rlType,			int playType,
				   String genre,		String playUrl,
				   String playUrlType,	RObject parent) {
		super(name);
		this.id = id;
		this.level = LvDataMgr.LEVEL_RADIO;
		this.pageSelect = pageSelect;
		this.section = 0;
		this.mediaType = mediaType;
		this.rlType = rlType;
		this.playType = playType;
		this.genre = genre;
		this.playUrl = playUrl;
		this.playUrlType = playUrlType;
		this.parent = parent;
	}

	public RObject(Element robject) {
		super("");
		String name = robject.getElement(null, "name").getText(0);
		String id = robject.getElement(null, "id").getText(0);
		String level = robject.getElement(null, "level").getText(0);
		String pageSelect = robject.getElement(null, "pageSelect").getText(0);
		String section = robject.getElement(null, "section").getText(0);
		String mediaType = robject.getElement(null, "mediaType").getText(0);
		String rlType = robject.getElement(null, "rlType").getText(0);
		String playType = robject.getElement(null, "playType").getText(0);
		String genre = robject.getElement(null, "genre").getText(0);
		// The playUrl element also carries the URL type in its type attribute.
		Element e = robject.getElement(null, "playUrl");
		String playUrl = e.getText(0);
		String type = e.getAttributeValue(null, "type");
		
		this.name = name;
		this.id = id;
		// Name and id are already set; everything after sits in one try, so a non-numeric value
		// stops at that field. Example: if rlType reads "x", level through mediaType are set while
		// rlType, playType, genre, playUrl and playUrlType keep 0, 0, "", "" and null.
		try {
		this.level = Integer.parseInt(level);
		this.pageSelect = Integer.parseInt(pageSelect);
		this.section = Integer.parseInt(section);
		this.mediaType = Integer.parseInt(mediaType);
		this.rlType = Integer.parseInt(rlType);
		this.playType = Integer.parseInt(playType);
		this.genre = genre;
		this.playUrl = playUrl;
		this.playUrlType = type;
		} catch (NumberFormatException nfe) {

		}
	}

	/**
	 * Name and play URL are written as CDATA so characters such as & or < pass through; the
	 * numbers are written as decimal text that the XML constructor parses back.
	 */
	public void addToXML(Document radio){
		Element root = radio.getRootElement();
		Element robject = root.createElement(null, "robject");
		MLItem.addCdataElement(robject, "name",name);
		MLItem.addTextElement(robject, "id",id);
		MLItem.addTextElement(robject, "level",String.valueOf(level));
		MLItem.addTextElement(robject, "pageSelect",String.valueOf(pageSelect));
		MLItem.addTextElement(robject, "section",String.valueOf(section));
		MLItem.addTextElement(robject, "mediaType",String.valueOf(mediaType));
		MLItem.addTextElement(robject, "rlType",String.valueOf(rlType));
		MLItem.addTextElement(robject, "playType",String.valueOf(playType));
		MLItem.addTextElement(robject, "genre",genre);
		MLItem.addCdataElement(robject, "playUrl",playUrl);
		// Looks up the playUrl element just added to attach the type attribute.
		robject.getElement(null, "playUrl").setAttribute(null, "type", playUrlType);
		root.addChild(radio.getChildCount() - 1, Node.ELEMENT, robject);
	}
	

	public void forceLeaf(boolean leaf) {
		leafState = (leaf == true ? 1 : 0);
	}

	public boolean isLeaf() {
		if (leafState < 0) { // No forced state: info and play pages are leaves.
			if (	pageSelect == RObject.RL_INFO ||
					pageSelect == RObject.RL_PLAY || 
					pageSelect == RObject.RL_PLAY_INDIRECT ) {
				return true;
			}
			return false;
		} 
		// Forced state: 1 is a leaf, 0 is not.
		if (leafState == 1) return true; else return false; 
	}

	/**
	 * Matching ignores case; anything unrecognised gives RLTYPE_NONE.
	 */
	public static int convertRLTypeToInt(String val) {
		if (val.equalsIgnoreCase(STR_RLTYPE_PERSONAL)) return RLTYPE_PERSONAL;
		if (val.equalsIgnoreCase(STR_RLTYPE_DEFAULT)) return RLTYPE_DEFAULT;
		if (val.equalsIgnoreCase(STR_RLTYPE_PUBLIC)) return RLTYPE_PUBLIC;
		if (val.equalsIgnoreCase(STR_RLTYPE_LIVEMUSIC)) return RLTYPE_LIVEMUSIC;
		return RLTYPE_NONE;
	}
	public static String convertRLTypeToString(int val) {
		if (val == RLTYPE_PERSONAL) return STR_RLTYPE_PERSONAL; 
		if (val == RLTYPE_DEFAULT) return STR_RLTYPE_DEFAULT;
		if (val == RLTYPE_PUBLIC) return STR_RLTYPE_PUBLIC;
		if (val == RLTYPE_LIVEMUSIC) return STR_RLTYPE_LIVEMUSIC;
		// Same value as STR_RLTYPE_NONE.
		return "";
	}
	public static int convertMediaTypeToInt(String val) {
		if (val.equalsIgnoreCase(STR_MEDIATYPE_AUDIO)) return MEDIATYPE_AUDIO;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_JUKEBOX)) return MEDIATYPE_JUKEBOX;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_RADIO)) return MEDIATYPE_RADIO;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_TOPLIST)) return MEDIATYPE_TOPLIST;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_VIDEO)) return MEDIATYPE_VIDEO;
		return MEDIATYPE_NONE;
	}
	/**
	 * Only "ordered" and "shuffled", in any case, are recognised.
	 */
	public static int convertPlayTypeToInt(String val) {
		if (val.equalsIgnoreCase(STR_PLAYTYPE_ORDERED)) return PLAYTYPE_ORDERED;
		if (val.equalsIgnoreCase(STR_PLAYTYPE_SHUFFLED)) return PLAYTYPE_SHUFFLED;
		return PLAYTYPE_NONE;
	}
	public static String convertMediaTypeToString(int val) {
		if (val == MEDIATYPE_AUDIO) return STR_MEDIATYPE_AUDIO;
		if (val == MEDIATYPE_JUKEBOX) return STR_MEDIATYPE_JUKEBOX;
		if (val == MEDIATYPE_RADIO) return STR_MEDIATYPE_RADIO;
		if (val == MEDIATYPE_TOPLIST) return STR_MEDIATYPE_TOPLIST;
		if (val == MEDIATYPE_VIDEO) return STR_MEDIATYPE_VIDEO;
		return STR_MEDIATYPE_NONE;
	}
	public static String convertPlayTypeToString(int val) {
		if (val == PLAYTYPE_ORDERED) return STR_PLAYTYPE_ORDERED;
		if (val == PLAYTYPE_SHUFFLED) return STR_PLAYTYPE_SHUFFLED;
		return STR_PLAYTYPE_NONE;
	}
}
