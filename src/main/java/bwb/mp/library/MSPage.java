/*
 * Describes a page that can appear in up to four views (home, music store, play view, radio view),
 * each with a flag, an image URL and the downloaded image bytes. loadImages fills the bytes: it
 * first borrows bytes from other pages in the given list that use the same URL, then fetches each
 * still-missing image for a flagged view over HTTP GET, reusing bytes an earlier view already
 * holds for the same URL. getImage later decodes the stored bytes for one view into an Image, so
 * loadImages must run first.
 */
package bwb.mp.library;

import bwb.mp.conf.Configuration;
import bwb.utils.BwbStreaming;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class MSPage {
	/**
	 * View codes accepted by getImage.
	 */
	public static byte IN_HOME = 0x01;
	public static byte IN_MUSIC_STORE = 0x02;
	public static byte IN_PLAYVIEW = 0x03;
	public static byte IN_RADIOVIEW = 0x04;
	
	public String id = "";
	public String title = "";
	public char type;
	
	public boolean inHome = false;
	public String imgHomeUrl = "";
	public byte[] imageHome = null;
	public boolean inMS = false;
	public String imgMSUrl = "";
	public byte[] imageMS = null;
	public boolean inPV = false;
	public String imgPVUrl = "";
	public byte[] imagePV = null;
	public boolean inRV = false;
	public String imgRVUrl = "";
	public byte[] imageRV = null;
	
	public Vector songs = new Vector();
	/**
	 * getImage
	 * 
	 * Returns the image loaded for the given view.
	 * @return Image
	 */
	public Image getImage(byte page) {
		// Decodes the bytes on every call. Returns null for a code other than the four view
		// constants, and for the music store view when no bytes are loaded.
		if (page == IN_HOME) {
			return Image.createImage(imageHome, 0, imageHome.length);
		} else if (page == IN_MUSIC_STORE) {
			if (imageMS == null) return null;
			return Image.createImage(imageMS, 0, imageMS.length);
		} else if (page == IN_PLAYVIEW) {
			return Image.createImage(imagePV, 0, imagePV.length);
		} else if (page == IN_RADIOVIEW) {
			return Image.createImage(imageRV, 0, imageRV.length);
		}
		return null;
	}

	/**
	 * Copies bytes from other pages where this page's URL is non-empty and equal to theirs; empty
	 * URLs never match, and this page itself is skipped. The scan stops once every non-empty URL
	 * here has bytes: with home and music store URLs set, finding home bytes on the first page and
	 * music store bytes on the second ends the loop after the second.
	 */
	private void copyImagesFrom(Vector library) {
		for (int i=0; i<library.size(); i++) {
			MSPage other = (MSPage) library.elementAt(i);
			if (this != other) {
				if (imgHomeUrl.length() > 0 & imgHomeUrl.equals(other.imgHomeUrl)) {
					if (other.imageHome != null) imageHome = other.imageHome;
				}
				if (imgMSUrl.length() > 0 & imgMSUrl.equals(other.imgMSUrl)) {
					if (other.imageMS != null) imageMS = other.imageMS;
				}
				if (imgPVUrl.length() > 0 & imgPVUrl.equals(other.imgPVUrl)) {
					if (other.imagePV != null) imagePV = other.imagePV;
				}
				if (imgRVUrl.length() > 0 & imgRVUrl.equals(other.imgRVUrl)) {
					if (other.imageRV != null) imageRV = other.imageRV;
				}
				// The empty branch keeps scanning while any view with a URL still lacks bytes.
				if ((imgHomeUrl.length() > 0 && imageHome == null) ||
					(imgMSUrl.length() > 0 && imageMS == null) ||
					(imgPVUrl.length() > 0 && imagePV == null) ||
					(imgRVUrl.length() > 0 && imageRV == null)) {
				} else {
					break; // All filled!
				}
			}
		}
	}
	
    /**
     * Returns true once all flagged views are handled without an exception, false otherwise; bytes
     * loaded before a failure are kept. Borrowing from the list runs first so images already held
     * by another page cost no second request.
     */
    public boolean loadImages(Vector library)
    {
		// HTTP data stream objects
		HttpConnection hc = null;
		DataInputStream dis = null;
    	try {
    		
    		// Search - and fill pre-loaded images
    		copyImagesFrom(library);
    		
    		
    		////////////////  HOME PAGE IMAGE  ////////////////
    		if (inHome) {
	    		if (imageHome == null) // Load
	    		{
					hc = (HttpConnection) Connector.open(imgHomeUrl);
			        hc.setRequestMethod(HttpConnection.GET);
			        Configuration.setUserAgent(hc);
			        dis = hc.openDataInputStream();
			        imageHome = BwbStreaming.getBytesToEndOfStream(dis);
			        // Close connection
			        dis.close();
			        hc.close();
	    		} 
    		}
    		
	        ////////////////  MUSIC STORE PAGE IMAGE  ////////////////
	        if (inMS) {
	        	// The blocks run in the order home, music store, play view, radio view, so each
	        	// later view can reuse bytes an earlier one just loaded.
	        	if (imageMS == null) // Load
	        	{
	        		// Reuses the home bytes when both views share a URL instead of opening another
	        		// connection.
	        		if (imageHome != null && imgMSUrl.equals(imgHomeUrl)) { // Load from HomePage
		                imageMS = imageHome;
	        		} 
	        		else 
	        		{
						hc = (HttpConnection) Connector.open(imgMSUrl);
				        hc.setRequestMethod(HttpConnection.GET);
				        Configuration.setUserAgent(hc);
				        dis = hc.openDataInputStream();
				        imageMS = BwbStreaming.getBytesToEndOfStream(dis);
				        // Close connection
				        dis.close();
				        hc.close();
	        		}
	        	}
	        }

	        ////////////////   PLAY VIEW PAGE IMAGE  ////////////////
	        if (inPV) {
	        	if (imagePV == null) // Load
	        	{
	        		// Checks home first, then music store, before downloading.
	        		if (imageHome != null && imgPVUrl.equals(imgHomeUrl)) { // Load from HomePage
	        			imagePV = imageHome;
	        		} else if (imageMS != null && imgPVUrl.equals(imgMSUrl)) { // Load from MusicStore
	        			imagePV = imageMS;
	        		} else {
						hc = (HttpConnection) Connector.open(imgPVUrl);
				        hc.setRequestMethod(HttpConnection.GET);
				        Configuration.setUserAgent(hc);
				        dis = hc.openDataInputStream();
				        imagePV = BwbStreaming.getBytesToEndOfStream(dis);
				        // Close connection
				        dis.close();
				        hc.close();
	        		}
	        	}
	        }
	        
	        ////////////////   RADIO VIEW PAGE IMAGE  ////////////////
	        if (inRV) {
	        	// The radio view checks all three earlier views in turn before downloading.
	        	if (imageRV == null) {
	        		// Load
	        		if (imageHome != null && imgRVUrl.equals(imgHomeUrl)) { // Load from HomePage
	        			imageRV = imageHome;
	        		} else if (imageMS != null && imgRVUrl.equals(imgMSUrl)) { // Load from MusicStore
	        			imageRV = imageMS;
	        		} else if (imagePV != null && imgRVUrl.equals(imgPVUrl)) { // Load from PV
	        			imageRV = imagePV;
	        		} else {
						hc = (HttpConnection) Connector.open(imgRVUrl);
				        hc.setRequestMethod(HttpConnection.GET);
				        Configuration.setUserAgent(hc);
				        dis = hc.openDataInputStream();
				        imageRV = BwbStreaming.getBytesToEndOfStream(dis);
				        // Close connection
				        dis.close();
				        hc.close();
	        		}
	        	}
	        }
	        		    
	        return true;
		} catch (Exception e) {
			// Closes whichever stream or connection was open when the failure happened; errors
			// while closing are ignored.
			try {
				if (dis != null) dis.close();
				if (hc != null) hc.close();
			} catch (Exception e2) {
			}
			return false;
		}
    }
}
