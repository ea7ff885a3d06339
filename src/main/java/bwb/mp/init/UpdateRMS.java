/*
 * Rebuilds the in-memory music library from XML documents kept as the first record of RMS record
 * stores, rescans the configured song folders and writes the library back. The run method resets
 * the library and loads the playlist store, which is seeded from a bundled XML resource when
 * empty. It then hands the playlist to the player view and loads the file-system store. Each
 * store's XML is parsed into a kXML Document. Song elements whose files still open are added to
 * the library, and bought songs whose files are gone go into songs2. One progress counter, shared
 * by all steps, is reported to an optional listener, and the aborted flag makes the loops return
 * early.
 */
package bwb.mp.init;

import bwb.bootstrap.MPMidlet;
import bwb.mp.library.MLGenre;
import bwb.mp.library.MLSong;
import bwb.mp.library.MLSong2;
import bwb.mp.library.MLibrary;
import bwb.utils.BwbStreaming;
import bwb.utils.Mp3Info;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Runs as its own thread, so start can be called only once per instance; setAbort stops the loops
 * at their next per-item check.
 */
public class UpdateRMS extends Thread {
	private MLibrary library;
	private MPMidlet midlet;
	/**
	 * Operation codes for the listener; every progress and completion event this class sends uses
	 * OP_FS, including those from the playlist step.
	 */
	public static int OP_PLAYLIST = 1;
	public static int OP_SPECIALS = 2;
	public static int OP_FS = 3;

	// Complete progress for all levels, 0 to 100. If a step is completed to
	// 60%, the progress will be set to 60
	private int progress = 0;
	private UpdateRMSEventListener listener;
	/**
	 * Share of the 45 folder-scan progress points given to each configured folder; scanSongFolders
	 * sets it and dirScan reads it, so nested folders reuse their parent's share.
	 */
	private double folderStep = 0;

	/**
	 * Set by setAbort; the loops return early when it is set, and run then skips both marking the
	 * library initialised and the completion event.
	 */
	private boolean aborted = false;

	public UpdateRMS(MPMidlet midlet, MLibrary library) {
		this.library = library;
		this.midlet = midlet;
	}

	public void setAbort() {
		aborted = true;
	}

	public void addEventListener(UpdateRMSEventListener eventListener) {
		// Only one listener is held, so a second call replaces the first.
		listener = eventListener;
	}

	public void resetEventListener() {
		listener = null;
	}

	private void notifyProgress(int op, int amount) {
		if (listener != null) listener.checkProgressChanged(op, amount);
	}

	private void notifyCompleted(int op) {
		if (listener != null) listener.checkCompleted(op);
	}

	public void run() {
		// Each stage has its own catch, so a failure in the playlist or player step still lets the
		// file-system load run.
		try {
			progress = 0;
			// Reset
			library.clearAllButSpecials();
			library.clearCache();

			// Playlist 1
			try {
				if (!aborted) initPlaylist(Init.RECORD_STORE_PLAYLIST);
			} catch (Exception e) {
			}

			// Update playlist in mplayer
			try {
				if (!aborted) {
					Vector playList = library.getPlayList();
					// The view is cleared first so that an empty playlist leaves it empty rather
					// than showing stale songs; a non-empty playlist then starts at its first
					// song.
					midlet.playview.setList(new Vector(), null, false, false);
					if (playList != null && playList.size() > 0) {
						midlet.playview.setList(playList, (MLSong) playList
								.elementAt(0), false, false);
					}
				}
			} catch (Exception e) {
			}

			// File system
			try {
				if (!aborted) initFS(Init.RECORD_STORE);
			} catch (Exception e) {
			}

		} catch (Exception e) {
		}
		// Completion is reported whenever the run was not aborted, even if the swallowed
		// exceptions above cut a stage short.
		if (!aborted) {
			MLibrary.initClosed = true;
			notifyCompleted(OP_FS);
		}
	}

	/**
	 * Seeds the store if it is empty, loads its songs into the library and play list, then writes
	 * the play list plus songs2 back to the same store; the two explicit bumps add 5 points on top
	 * of the per-song ones.
	 */
	public void initPlaylist(String recordStore) {
		addDefaultPlaylist(recordStore);
		Document doc = new Document();
		readStoreIntoDocument(recordStore, doc);
		progress += 2;
		notifyProgress(OP_FS, progress);
		addSongsFromDocument(doc, true);
		writeLibrary(recordStore, midlet.mlibrary.getPlayList(),
				midlet.mlibrary.songs2);
		progress += 3;
		notifyProgress(OP_FS, progress);
	}

	private void initFS(String recordName) {
		initFS(recordName, false);
	}

	/**
	 * With expectNoNewSongs true, only the stored songs are loaded and extracted: there is no
	 * folder scan, no library-completed event and no write-back. Otherwise progress is pinned to
	 * 25, 45, 90 and 100 at the stage boundaries, whatever the counting loops reached in between.
	 */
	public void initFS(String recordName, boolean expectNoNewSongs) {
		Document doc = new Document();
		readStoreIntoDocument(recordName, doc);
		progress = 25;
		notifyProgress(OP_FS, progress);
		addSongsFromDocument(doc, false);
		progress = 45;
		notifyProgress(OP_FS, progress);
		// Run extract on the songs read from the record store
		try {
			library.runExtractLocal();
			if (!expectNoNewSongs) {
				library.fireLibraryHttpAsyncCompleted(-1);
			}
		} catch (Exception e) {
		}
		if (!expectNoNewSongs) {
			scanSongFolders(doc);
			// Run extract after scanning folders
			try {
				library.runExtractLocal();
				library
						.fireLibraryHttpAsyncCompleted(-1);
			} catch (Exception e) {
			}
			progress = 90;
			notifyProgress(OP_FS, progress);
			writeLibrary(recordName, midlet.mlibrary.getLocalSongs(),
					midlet.mlibrary.songs2);
			progress = 100;
			notifyProgress(OP_FS, progress);
		}
	}

	private static void readStoreIntoDocument(String recordName, Document doc) {
		RecordStore store = null;
		InputStream bis = null;
		try {

			store = RecordStore.openRecordStore(recordName, true);
			// A new or empty store gets a root element named after the store, so later
			// getRootElement calls succeed.
			if (store.getNumRecords() == 0) {
				Element root = doc.createElement(null, recordName);
				doc.addChild(Node.ELEMENT, root);
			} else {
				// Only the first record is read, because writeLibrary keeps the whole document
				// there.
				byte[] data = store.getRecord(1); // record ID are starting with 1
				bis = new ByteArrayInputStream(data);
				KXmlParser p = new KXmlParser();
				p.setInput(bis, "utf-8");
				doc.parse(p); // read in XML document from input
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// a record that can't be read gives an empty library, as a new store does
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
			// kXML's getRootElement throws when no root element exists, so a root is added only in
			// that case.
			try {
				doc.getRootElement();
			} catch (Exception e2) {
				doc.addChild(Node.ELEMENT, doc.createElement(null, recordName));
			}
		}
	}

	private void addSongsFromDocument(Document doc, boolean initPlaylist) {
		Element el;
		int total = 0;
		Element root = doc.getRootElement();
		// Loading is worth about 20 progress points. With 40 songs, step is 0.5 and progress rises
		// on every second song; with 10 songs, step is 2 and it rises on each song.
		final int MAX_PERCENT = 20;
		for (int i = 0; i < doc.getRootElement().getChildCount(); i++) {
			total++;
		}
		// Keeps the division below defined when the root has no children.
		if (total <= 0) total = 1;
		double step = (double) MAX_PERCENT / total;
		double curStep = 0;

		Element pathElement;
		for (int i = 0; i < doc.getRootElement().getChildCount(); i++) {
			if (aborted) return;
			// Update progress
			curStep += step;
			// curStep is reset to 0 instead of being reduced by 1, so with step 0.3 a point is
			// added only on every fourth song.
			if (curStep >= 1) {
				curStep = 0;
				// Update Progress
				progress += 1;
				notifyProgress(OP_FS, progress);
			}

			el = (Element) doc.getRootElement().getChild(i);
			pathElement = el.getElement(null, "path");
			try {
				// Playlist entries carry no bought element and keep the empty string.
				String bought = "";
				if (!initPlaylist) {
					bought = el.getElement(null, "bought").getText(0);

				}
				String path = pathElement.getText(0);
				// Only entries whose bought text is false, ignoring case, are dropped for an
				// excluded path or extension; playlist entries with an empty flag are kept.
				if (midlet.um.getCurrentConfig().midletInfo
						.excludeFilePath(path)
						|| !midlet.um.getCurrentConfig().midletInfo
								.extensionFound(path)) {
					// Song is not included - due to path or filetype
					if (!bought.equalsIgnoreCase("false")) {
						// Bought songs will always be added, even if they
						// are among the excluded or of non-playable file
						// types.
					} else {
						continue;
					}
				}
				FileConnection tmpFc = null;
				try {
					// An exception is thrown if the file can't be opened
					try {
						// If opening throws, the entry never reaches the library; the catch
						// decides between songs2 and skipping.
						tmpFc = (FileConnection) Connector
								.open(pathElement.getText(0),
										Connector.READ);
					} catch (Exception e) {
						// A bought song that can't be opened is kept in songs2
						if (bought.equalsIgnoreCase("true")) {
							String name = el.getElement(null, "name")
									.getText(0);
							String artist = el.getElement(null,
									"artist").getText(0);
							String album = el.getElement(null,
									"album").getText(0);
							String genre = el.getElement(null,
									"genre").getText(0);
							String songid = el.getElement(null, "songid")
									.getText(0);

							midlet.mlibrary.addSong2ToMLSong2(name, songid,
									artist, album, genre, pathElement.getText(0)
											.substring(8));
						}
						continue;
					}
					if (tmpFc.exists()) {
						String name = el.getElement(null, "name")
								.getText(0);
						String artist = el.getElement(null,
								"artist").getText(0);
						String album = el.getElement(null,
								"album").getText(0);
						String genre = el.getElement(null,
								"genre").getText(0);
						String songid = el.getElement(null, "songid")
								.getText(0);

						// addGenre returns the genre object that addSong links the song to.
						MLGenre mlgenre = library.addGenre(genre, 0, false,
								(byte) 1, false);
						MLSong song = library.addSong(songid, "", "", name,
								artist, album, mlgenre, 0, 0, "", pathElement
										.getText(0).substring(8),
								bought.equalsIgnoreCase("true"), false,
								false);

						// Playlist loading also puts each song into the play list, while bought
						// songs go into the last-songs list in both modes.
						if (initPlaylist) {
							library.addInPlayList(song, false);
						}

						if (bought.equalsIgnoreCase("true"))
							library.addInLastSongs(song, false);
					} else {
						// File is not existent. If it's a bought song, add
						// it to songs2, since it's not in the local file
						// system anymore
						if (bought.equalsIgnoreCase("true")) {
							String name = el.getElement(null, "name")
									.getText(0);
							String artist = el.getElement(null,
									"artist").getText(0);
							String album = el.getElement(null,
									"album").getText(0);
							String genre = el.getElement(null,
									"genre").getText(0);
							String songid = el.getElement(null, "songid")
									.getText(0);

							midlet.mlibrary.addSong2ToMLSong2(name, songid,
									artist, album, genre, pathElement.getText(0)
											.substring(8));
						}
					}
					// A failing getElement or library call lands in the catch below, which closes
					// the connection and drops only this entry.
					tmpFc.close();
				} catch (Exception e) {
					try {
						if (tmpFc != null) tmpFc.close();
					} catch (Exception e2) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void scanSongFolders(Document doc) {
		Vector folders = midlet.um.getCurrentConfig().midletInfo.songsFolders;
		if (folders.size() > 0) {
			// The folder scan is given 45 progress points; with 3 folders, each gets 15.
			folderStep = (double) 45 / folders.size();
		} else {
			folderStep = 45;
		}

		for (int i = 0; i < folders.size(); i++) {
			if (aborted) return;
			// Add new songs
			String folder = (String) folders.elementAt(i);
			boolean scanSubDirectories = folder.startsWith("1");
			dirScan(doc, "file://" + folder.substring(2), scanSubDirectories);
		}
	}

	/**
	 * Scans a directory and adds new songs to the library and the document,
	 * descending into subdirectories if requested
	 * 
	 * @param path
	 *            String - the directory to scan
	 */
	public void dirScan(Document doc, String path, boolean scanSubDirectories) {
		FileConnection fc = null;
		Enumeration folderItems = null;
		int folderItemCount = 0;
		MLSong existingSong = null; 
		FileConnection child;
		double step, curStep = 0;
		
		// Count how many files are in the folder (calculating each
		// file's progress)
		try {
			// The folder is listed twice because counting uses up the first enumeration.
			fc = (FileConnection) Connector.open(path);
			folderItems = fc.list();
			fc.close();
			Enumeration e = folderItems;
			while (e.hasMoreElements()) {
				folderItemCount++;
				e.nextElement();
			}
			// Worked example: 15 points over 30 entries gives a step of 0.5, which adds a point on
			// every third entry, since curStep must exceed 1 and then resets to 0.
			step = folderStep / folderItemCount;

			fc = (FileConnection) Connector.open(path);
			folderItems = fc.list();
			fc.close();
			while (folderItems.hasMoreElements()) {
				if (aborted) return;
				// Update progress
				curStep += step;
				if (curStep > 1) {
					curStep = 0;
					// Update Progress
					progress += 1;
					notifyProgress(OP_FS, progress);
				}

				String name = (String) folderItems.nextElement();
				String fullname = path + name;

				// Check if the file is to be excluded
				if (midlet.um.getCurrentConfig().midletInfo
						.excludeFilePath(fullname)) {
					continue;
				}

				// An entry that can't be opened or queried is passed over
				boolean isDirectory;
				try {
					// fullname stays a URL; directory names from list end with a slash, so path
					// plus name is a valid folder URL for the recursive call.
					child = (FileConnection) Connector.open(fullname);
				} catch (Exception ex) {
					continue;
				}
				try {
					isDirectory = child.isDirectory();
				} catch (Exception ex) {
					child.close();
					continue;
				}
				// If a folder, call this method recursively with that folder
				if (isDirectory) {
					child.close();
					if (!scanSubDirectories) continue;
					// Scan directory otherwise:
					dirScan(doc, path + name, scanSubDirectories);
					continue;
				}
				// This is not a folder
				// Close the stream and then make your checks.
				child.close();

				// Check file type
				if (!midlet.um.getCurrentConfig().midletInfo
						.extensionFound(fullname)) {
					continue;
				}
				String filePath = fullname.substring(8);

				// Songs already in the library are not added again
				existingSong = library.getSong(filePath);
				if (existingSong == null) {
					String title = null;
					String artist = null;
					String album = null;
					String genre = null;

					MLGenre mlgenre;
					// Only .mp3 files are read for tags; for untagged files or other extensions,
					// the file name becomes the title, with empty artist, album and genre.
					if (fullname.toLowerCase().endsWith(".mp3")) {
						Mp3Info mp3 = new Mp3Info(path, name, midlet.um
								.getCurrentConfig().midletInfo.phone);
						if (mp3.hasTags) {
							title = mp3.title;
							artist = mp3.artist;
							album = mp3.album;
							mlgenre = library.addGenre(mp3.genre, 0, false,
									(byte) 1, false);
						} else {
							// Use file name as name
							title = name;
							artist = "";
							album = "";
							mlgenre = library.addGenre("", 0, false,
									(byte) 1, false);
						}

						MLSong song = library.addSong("", "", "", title,
								artist, album, mlgenre, 0, 0, "", filePath,
								false, false, false);
						// Each new song is also appended to the in-memory document as a not-bought
						// entry.
						addSongEntry(doc, song, "false");
						continue;
					} else {
						// Use file name as name

						title = name;
						artist = "";
						album = "";
						mlgenre = library.addGenre("", 0, false,
								(byte) 1, false);

						MLSong song = library.addSong("", "", "", title,
								artist, album, mlgenre, 0, 0, "", filePath,
								false, false, false);
						addSongEntry(doc, song, "false");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void addSongElement(Document doc, Element root, String name,
			String songid, String artist, String album, String genre,
			String path, String bought) {
		try {
			Element el = root.createElement(null, "song");
			addCdataElement(el, "name", name);
			addTextElement(el, "songid", songid);
			addCdataElement(el, "artist", artist);
			addCdataElement(el, "album", album);
			addCdataElement(el, "genre", genre);
			addCdataElement(el, "path", "file:///" + path);
			addTextElement(el, "bought", bought);
			root.addChild(doc.getChildCount() - 1, Node.ELEMENT, el);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same layout as addSongElement, but the values come from an MLSong, using its first genre.
	 */
	private void addSongEntry(Document doc, MLSong song, String inMusicStoreStr) {
		Element root = doc.getRootElement();
		Element el = root.createElement(null, "song");
		addCdataElement(el, "name", song.name);
		addTextElement(el, "songid", song.songID);
		addCdataElement(el, "artist", song.artist.name);
		addCdataElement(el, "album", song.album.name);
		addCdataElement(el, "genre", ((MLGenre) song.genres.elementAt(0)).name);
		addCdataElement(el, "path", "file:///" + song.filePath);
		addTextElement(el, "bought", inMusicStoreStr);
		root.addChild(doc.getChildCount() - 1, Node.ELEMENT, el);
	}

	/**
	 * Appends a child element holding plain text; addCdataElement below does the same with a CDATA
	 * section.
	 */
	public static void addTextElement(Element root, String name, String content) {
		Element el = root.createElement(null, name);
		el.addChild(Node.TEXT, content);
		root.addChild(Node.ELEMENT, el);
	}

	public static void addCdataElement(Element root, String name,
			String content) {
		Element el = root.createElement(null, name);
		el.addChild(Node.CDSECT, content);
		root.addChild(Node.ELEMENT, el);
	}

	/**
	 * Serialises songs, then songs2, each in reverse order, into a fresh document whose root is
	 * named after the store, and saves the UTF-8 bytes as record 1. The 10 progress points are
	 * split over both lists, so 30 songs and 10 songs2 give a step of 0.25.
	 */
	final public void writeLibrary(String recordStoreName, Vector songs,
			Vector songs2) {
		try {
			RecordStore store = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bos, "UTF-8");

			Document doc = new Document();
			Element root = doc.createElement(null, recordStoreName);
			doc.addChild(0, Node.ELEMENT, root);
			double curStep = 0;
			double step = 0;

			if (songs != null && songs.size() != 0 && songs2 != null
					&& songs2.size() != 0) {
				step = (double) 10
						/ ((double) songs.size() + (double) songs2.size());
			} else if (songs != null && songs.size() != 0) {
				step = 10 / (double) songs.size();
			} else if (songs2 != null && songs2.size() != 0) {
				step = 10 / (double) songs2.size();
			} else {
				step = 10;
			}
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (aborted) return;
				// Update progress
				curStep += step;
				if (curStep > 1) {
					curStep = 0;
					// Update Progress
					progress += 1;
					notifyProgress(OP_FS, progress);
				}

				MLSong song = (MLSong) songs.elementAt(i);
				// inMusicStore becomes the bought flag that addSongsFromDocument reads back on the
				// next load.
				if (song.inMusicStore) {
					addSongElement(doc, root, song.name,
							song.songID, song.artist.name, song
									.album.name, ((MLGenre) song
									.genres.elementAt(0)).name, song
									.filePath, "true");
				} else {
					addSongElement(doc, root, song.name,
							song.songID, song.artist.name, song
									.album.name, ((MLGenre) song
									.genres.elementAt(0)).name, song
									.filePath, "false");
				}
			}
			if (songs2 != null) {
				for (int i = songs2.size() - 1; i >= 0; i--) {
					if (aborted) return;
					// Update progress
					curStep += step;
					if (curStep > 1) {
						curStep = 0;
						// Update Progress
						progress += 1;
						notifyProgress(OP_FS, progress);
					}
					MLSong2 song = (MLSong2) songs2.elementAt(i);
					// Every songs2 entry is written as bought, so on the next load it returns to
					// songs2 if its file is still missing, or to the library if it opens.
					addSongElement(doc, root, song.title, song.songid,
							song.artist, song.album, song.genere, song.path,
							"true");
				}
			}
			doc.write(serializer);

			byte[] xmlBytes = bos.toByteArray();
			// the library is replaced in its record: a failed write keeps the old one
			store = RecordStore.openRecordStore(recordStoreName, true);
			try {
				// Record 1 is overwritten when present and created otherwise, which keeps the
				// library in a single record.
				if (store.getNumRecords() > 0)
					store.setRecord(1, xmlBytes, 0, xmlBytes.length);
				else
					store.addRecord(xmlBytes, 0, xmlBytes.length);
			} finally {
				store.closeRecordStore();
			}
			bos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Only a store with no records is seeded, so a library saved by writeLibrary is not
	 * overwritten by the default.
	 */
	public void addDefaultPlaylist(String recordStoreName) {
		RecordStore store = null;
		// Fill an empty record store with the bundled default playlist
		try {
			store = RecordStore.openRecordStore(recordStoreName, true);
			if (store.getNumRecords() == 0) {
				InputStream is = this.getClass().getResourceAsStream(
						"/bwb/mp/init/Playlist_DK_SEK800I.xml");
				byte[] xmlBytes = BwbStreaming.getBytesToEndOfStream(is);
				store.addRecord(xmlBytes, 0, xmlBytes.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
