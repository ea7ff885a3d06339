/*
 * Represents a media entry read from the attributes of an XML element: id, media type mapped to an
 * int code, name, creator, state, a length converted to seconds, and its position in a list. Every
 * RMedia is a leaf. Static helpers convert media-type strings to codes and back, mapping unknown
 * values to the NONE code or the empty string.
 */
package bwb.mp.library;

import org.kxml2.kdom.Element;

public class RMedia extends MLItem
{
	/**
	 * Type codes step by 10, each paired with the string constant of the same suffix.
	 */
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
	public static String STR_STATE_ACTIVE = "active";
	public static String STR_STATE_DELETED = "deleted";

	public String mediaID = "";
	public int mediaType = 0;
	public String creator = "";
	public String state = "";
	public int orderInList = 0;
	public int length = 0;
	
	public RMedia(Element media) {
		mediaID = media.getAttributeValue(null, "id");
		mediaType = convertMediaTypeToInt(media.getAttributeValue(null, "mediatype"));
		this.name = media.getAttributeValue(null, "name");
		this.creator = media.getAttributeValue(null, "creator");
		this.state = media.getAttributeValue(null, "state");
		// A missing length attribute throws here and leaves length at 0; a malformed value instead
		// makes lengthInSeconds return -1.
		try {
			length = lengthInSeconds(media.getAttributeValue(null, "length").toString());
		} catch (Exception e) {
		}
		// A missing or non-numeric orderinlist leaves orderInList at 0.
		try {
			this.orderInList = Integer.parseInt(media.getAttributeValue(null, "orderinlist"));
		} catch (Exception e) {
		}
	}

	public boolean isLeaf() {
		return true;
	}

	/**
	 * Matching ignores case, so "Radio" gives MEDIATYPE_RADIO.
	 */
	public static int convertMediaTypeToInt(String val) {
		if (val.equalsIgnoreCase(STR_MEDIATYPE_AUDIO)) return MEDIATYPE_AUDIO;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_JUKEBOX)) return MEDIATYPE_JUKEBOX;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_RADIO)) return MEDIATYPE_RADIO;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_TOPLIST)) return MEDIATYPE_TOPLIST;
		if (val.equalsIgnoreCase(STR_MEDIATYPE_VIDEO)) return MEDIATYPE_VIDEO;
		return MEDIATYPE_NONE;
	}
	public static String convertMediaTypeToString(int val) {
		if (val == MEDIATYPE_AUDIO) return STR_MEDIATYPE_AUDIO;
		if (val == MEDIATYPE_JUKEBOX) return STR_MEDIATYPE_JUKEBOX;
		if (val == MEDIATYPE_RADIO) return STR_MEDIATYPE_RADIO;
		if (val == MEDIATYPE_TOPLIST) return STR_MEDIATYPE_TOPLIST;
		if (val == MEDIATYPE_VIDEO) return STR_MEDIATYPE_VIDEO;
		return STR_MEDIATYPE_NONE;
	}
	/**
	 * Reads the last two characters as seconds, the two before as minutes and the rest as hours.
	 * Example: "12345" gives hours 1, minutes 23+60=83, seconds 45+4980=5025. Four or fewer
	 * characters leave no hours part and return -1, as do non-numeric parts.
	 */
	public static int lengthInSeconds(String str)
	{
		try
		{
			int seconds = Integer.parseInt(str.substring(str.length() - 2));
			int minutes = Integer.parseInt(str.substring(str.length() - 4, str.length() - 2));
			int hours = Integer.parseInt(str.substring(0, str.length() - 4));
			if (hours > 0) minutes += (hours * 60);
			if (minutes > 0) seconds += (minutes * 60);
			return seconds;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		catch (StringIndexOutOfBoundsException e)
		{
			return -1;
		}
	}
	
}
