/*
 * Represents a song in the media library, linking it to an artist, an album and a genre list, and
 * carrying pricing, subscription and leaf-state data. It can be built from a list entry (id, name,
 * leaf flag, price), from file metadata, or from an "mlsong" XML element. addToXML writes the same
 * five children (title, artist, album, genre, filepath) that the XML constructor reads back, so
 * the two must change together. Equality and ordering compare name, album name and artist name
 * without regard to case.
 */
package bwb.mp.library;

import bwb.mp.ui.StringTable;

import java.util.Vector;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class MLSong extends MLItem
{
	public int id = 0;
	public String songID = "";
	public String audioID = "";
	public String videoID = "";
	public String filePath = "";
	public boolean inPlayList = false;
	public boolean inLastSongs = false;
	public MLArtist artist = null;
	public MLAlbum album = null;
	public String price = "";
	/**
	 * Three states: -1 means not set, 0 means not a leaf, 1 means a leaf; only 1 makes isLeaf
	 * return true.
	 */
	private int leafState = -1; 
	public String subscriptionState = "";
	public String subscriptionDate = "";
	public int subscriptionConsuptions = -1;
	public int fileSize = 0;
	public String fileExtension = null;
	public String retailPrice = null;
	public String subPrice = null;
	public String mediaSubPrice = null;
	public String chargePrice = null;
	public String customerSubType = null;
	public String paymentUrl = null;
	public boolean noHttpLicence = false;
	
	public MLSong() {
		super();
	}

	public MLSong(String name) {
		this.name = name;
	}

	public MLSong(int id, String name, boolean isLeaf, String price) {
		this.id = id;
		this.name = name;
		this.leafState = (isLeaf == true ? 1 : 0);
		this.price = price;
	}

	// songID is not stored
	public MLSong(String songID,
				    	String audioID,
				    	String videoID,
				    	String title,
				  	 	String filepath,
				  	   String album,
				  	   String artist)
	{
		this.name = title;
		this.audioID = audioID;
		this.videoID = videoID;
		this.filePath = filepath;
		this.album = new MLAlbum();
		this.album.name = album;
		this.album.artist = new MLArtist();
		this.album.artist.name = artist; 
		// The song's artist and the album's artist become the same object, so equals (which reads
		// album.artist) and compareTo (which reads artist) agree.
		this.artist = this.album.artist;
	}

	// XML importing constructor
	public MLSong(Element mlsong){
		super("");
		// Each of the five child elements must be present; getText(0) reads its first text node.
		String title = mlsong.getElement(null, "title").getText(0);
		String artistName = mlsong.getElement(null, "artist").getText(0);
		String albumName = mlsong.getElement(null, "album").getText(0);
		String genreName = mlsong.getElement(null, "genre").getText(0);
		String filepath = mlsong.getElement(null, "filepath").getText(0);
		
		MLArtist artist = new MLArtist(artistName);
		MLAlbum album = new MLAlbum(albumName);
		MLGenre genre = new MLGenre(genreName);
		
		Vector genres = new Vector();
		genres.addElement(genre);
		
		this.name = title;
		this.artist = artist;
		this.album = album;
		this.album.artist = artist;
		// Replaces the inherited genre list with one holding only this genre, which is the element
		// addToXML later writes.
		super.genres = genres;
		this.filePath = filepath;
		
	}
	
	/**
	 * getPriceInfo
	 * 
	 * Returns the price and information about the song.
	 * @return String
	 */
	public String getPriceInfo() {
		// customerSubType, chargePrice and retailPrice or subPrice must be set first, since
		// customerSubType is dereferenced directly. Example: chargePrice "10", type "media" and
		// retailPrice "20" give "10" + currency + " (värde 20" + currency + ")"; any type other
		// than media or package shows "pren" with subPrice instead.
		boolean showVatPrice = false;
		if (customerSubType.equalsIgnoreCase("media") || customerSubType.equalsIgnoreCase("package"))
			showVatPrice = true;
		String pricestr = chargePrice + StringTable.LV_INFO_CURRENCY + " (";
		if (showVatPrice) pricestr += "värde " + retailPrice + StringTable.LV_INFO_CURRENCY + ")";
		else pricestr += "pren " + subPrice + StringTable.LV_INFO_CURRENCY + ")";
		return pricestr;
	}
	
	public void forceLeaf(boolean leaf) {
		leafState = (leaf == true ? 1 : 0);
	}
	
	public void addToXML(Document settings){

		Element root = settings.getRootElement();
		Element mlsong = root.createElement(null, "mlsong");
		// Requires album, album.artist and at least one MLGenre in genres; the artist is taken
		// from the album, not from the artist field.
		addCdataElement(mlsong, "title",name);
		addCdataElement(mlsong, "artist",album.artist.name);
		addCdataElement(mlsong, "album",album.name);
		addCdataElement(mlsong, "genre",((MLGenre)genres.elementAt(0)).name);
		addCdataElement(mlsong, "filepath",filePath);
		root.addChild(settings.getChildCount() - 1, Node.ELEMENT, mlsong);
	
	}
	
	public boolean equals(MLSong other) {
		// Same song: name, album and artist match, ignoring case.
		if (	this.name.equalsIgnoreCase(other.name) &&
				this.album.name.equalsIgnoreCase(other.album.name) &&
				this.album.artist.name.equalsIgnoreCase(other.album.artist.name)) return true;
		return false;
	}
	/**
	 * Orders by name, then album name, then artist name, each upper-cased first, so "abc" and
	 * "ABC" tie and the next key decides.
	 */
	public int compareTo(MLSong other) {
		// Compare name.
		int value = this.name.toUpperCase().compareTo(other.name.toUpperCase());
		if ( value == 0)
		{
			// Compare album
			value = this.album.name.toUpperCase().compareTo(other.album.name.toUpperCase());
			if (value == 0) {
				// Compare artist
				value = this.artist.name.toUpperCase().compareTo(other.artist.name.toUpperCase());
				return value;
			} else {
				return value;
			}
		} else {
			return value;
		}
	}

	public boolean isLeaf() {
		if (leafState > -1){
			return (leafState < 1)?false:true;
		}
		return false;
	}
}
