/*
 * Holds update metadata plus lists of song extensions, song folders, exclusions and payment
 * folders read from an XML resource bundled with the MIDlet. The constructor fills the lists once
 * through load. excludeFilePath and extensionFound then test paths and file names against them.
 * Configuration either keeps this object or swaps in the server's copy in syncWithServer.
 */
package bwb.mp.conf;

import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class MidletInfo {

	public boolean phone = true;
	public String version = "1.0";
	public int severity = 0;
	/**
	 * Number of non-critical checks between update prompts; counter counts up toward it in
	 * UpdateManager.checkUpdate.
	 */
	public int wait = 5;
	public int counter = 0;
	public String update_url;
	public Vector songsExtensions = new Vector();
	public Vector songsFolders		= new Vector();
	public Vector songsExclusions	= new Vector();
	public Vector paymentFolders = new Vector();
	public byte davide[] = new byte[32];

	public MidletInfo() {
		load();
	}

	//load the predefined info bundled with the midlet
	private void load() {
		// Clearing first means the lists hold only what this load reads.
		songsExtensions.removeAllElements();
		songsFolders.removeAllElements();
		songsExclusions.removeAllElements();
		paymentFolders.removeAllElements();

		try {
			InputStream stream	= this.getClass().getResourceAsStream("/bwb/mp/conf/DK_SEK800I.xml");
			KXmlParser parser 	= new KXmlParser();
			parser.setInput(stream, "utf-8"); //parse
			Document doc 		= new Document(); //KXmL KDOM document
			Node rootElement 	= doc; //document node
			doc.parse(parser);		

			// The songs or payment section may be absent, which leaves its lists empty.
			Node configuration	= rootElement.getElement(null, "configuration");
			Node songs			= configuration.getElement(null, "songs");
			Node payment		= configuration.getElement(null, "payment");



			// songs
			String value;
			if(songs != null) {			

				// extensions
				Node extensions = songs.getElement(null, "extensions");
				if(extensions != null) {
					for(int i=0; i<extensions.getChildCount(); i++) {
						// Whitespace text between elements trims to empty and is skipped; other
						// children are read as elements whose first child is the value.
						if(extensions.getChild(i).toString().trim().length() != 0) {
							value = (String)(((Element)extensions.getChild(i)).getChild(0));
							songsExtensions.addElement(value);
						}
					}
				}

				// folders
				Node folders				= songs.getElement(null, "folders");
				if(folders != null) {
					for(int i=0; i<folders.getChildCount(); i++) {
						if(folders.getChild(i).toString().trim().length() != 0) {
							Element node	= (Element)folders.getChild(i);
							value				= node.getAttributeValue(null, "path");
							String recursive				= node.getAttributeValue(null, "recursive");
							// Stored as flag|path, e.g. path music with recursive true becomes
							// 1|music; any other recursive value gives 0|.
							value							= ((recursive.equalsIgnoreCase("true")) ? "1|" : "0|") + value;
							songsFolders.addElement(value);
						}
					}
				}


				// exclusions
				Node exclusions 		= songs.getElement(null, "exclusions");
				if(exclusions != null) {
					for(int i=0; i<exclusions.getChildCount(); i++) {
						if(exclusions.getChild(i).toString().trim().length() != 0) {
							value = (String)(((Element)exclusions.getChild(i)).getChild(0));
							songsExclusions.addElement(value);
						}
					}
				}
			}

			// folders
			if(payment != null) {
				Node folders				= payment.getElement(null, "folders");
				if(folders != null) {
					for(int i=0; i<folders.getChildCount(); i++) {
						if(folders.getChild(i).toString().trim().length() != 0) {
							Element node	= (Element)folders.getChild(i);
							value				= node.getAttributeValue(null, "path");
							paymentFolders.addElement(value);
						}
					}
				}
			}

			// Any exception before this point, including a missing resource, is swallowed, and the
			// lists keep what was added so far.
			stream.close();


		} catch(Exception e) {

		}
	}



	// EVALUATE, IF THIS PATH REFERS FOR AN EXCLUDED FOLDER

	public boolean excludeFilePath(String path) {
		boolean toExclude = false;

		for(int i=0; i<songsExclusions.size(); i++) {
			if(path.equals(new StringBuffer().append("file://").append((String)songsExclusions.elementAt(i)).toString())) {
				toExclude = true;
				break;
			}
		}

		return toExclude;
	}




	// EVALUATE, IF THIS FILENAME MATCHES AN ALLOWED EXTENSION
	
	public boolean extensionFound(String src) {
		boolean exists = false;

		for(int i=0; i<songsExtensions.size(); i++) {
			// Case-insensitive suffix test, e.g. extension mp3 matches Track.MP3.
			if(src.toLowerCase().endsWith(((String)songsExtensions.elementAt(i)).toLowerCase())) {
				exists = true;
				break;
			}																					
		}

		return exists;
	}

}
