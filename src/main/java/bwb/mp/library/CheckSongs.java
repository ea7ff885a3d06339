/*
 * Runs as a thread that rebuilds the library from the song files on the device. It scans the
 * configured song folders for .cfm files and lets the library compare them with what it holds. If
 * that succeeds, it stores playlists and local songs, then clears the library and reloads it from
 * its record stores. Progress goes to the listener in steps of 20, and the aborted flag is checked
 * between stages. Any exception, or a false result from the comparison, reports CHECK_SONGS_ERROR.
 */
package bwb.mp.library;

import bwb.bootstrap.MPMidlet;
import bwb.mp.init.Init;
import bwb.mp.listview.LvFrame;
import bwb.mp.listview.LvShopMgr;
import bwb.mp.ui.StringTable;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class CheckSongs extends Thread {

	private CheckSongsEventListener listener;
	private boolean aborted = false;
	private MPMidlet midlet;
	private MLibrary library;

	public CheckSongs(LvShopMgr mgr, MLibrary library) {
		midlet = mgr.getMidlet();
		this.library = library;
	}

	public void addEventListener(CheckSongsEventListener listener) {
		this.listener = listener;
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.checkProgressChanged(progress);
		}
	}

	private void notifyCompleted(boolean success) {
		if (listener != null) {
			listener.checkCompleted(success);
		}
	}

	public void abort() {
		aborted = true;
	}

	/**
	 * Calls the listener without a null check, so addEventListener must come before start.
	 */
	public void abort(String error) {
		abort();
		listener.checkError(error);
	}

	/**
	 * <p>
	 * controlla quali sono le canzoni sincronizzate e ricompone
	 */
	public void run() {

		Vector files = null;
		try {
			files = collectSongFiles();

			if (aborted)
				return;

			notifyProgress(20);
			boolean everythingOK = library.parseCheckSongs(files);

			if (aborted) {
				return;
			}
			if (everythingOK) {

				// Playlists and local songs are stored before clearAll, and the library is then
				// reloaded from RECORD_STORE and RECORD_STORE_PLAYLIST.
				notifyProgress(40);
				LvFrame mlv = midlet.getListView("MusicListView"); 
				mlv.gotoHome();
				library.storePlaylist();

				notifyProgress(60);
				library.storeLocalSong();
				if (aborted) {
					return;
				}

				notifyProgress(80);
				Init init = new Init(library, midlet);
				library.clearAll();
				library.init();
				init.initFS(Init.RECORD_STORE, true);
				init.initPlaylist(Init.RECORD_STORE_PLAYLIST);
				notifyProgress(100);

				// Pauses half a second at 100 before reporting completion.
				Thread.sleep(500);
				notifyCompleted(!aborted);
			} else {
				abort(StringTable.CHECK_SONGS_ERROR);
			}
		} catch (Exception e) {
			abort(StringTable.CHECK_SONGS_ERROR);
		}
	}

	private Vector collectSongFiles() {

		Vector albumsLocalSongsVector = new Vector();
		try {
			Vector songsFoldV = midlet.um.getCurrentConfig().midletInfo.songsFolders;

			// ogni cartella inizia con "1" se va esaminata ricorsivamente
			for (int i = 0; i < songsFoldV.size(); i++) {
				String s = (String) songsFoldV.elementAt(i);
				boolean comp = s.startsWith("1");
				s = s.substring(2);
				dirScan(albumsLocalSongsVector,
						"file://" + s, comp);
			}
			
			return albumsLocalSongsVector;

		} catch (Exception e) {
			// Any failure returns null instead of a partial list.
			return null;
		}
	}

	/**
	 * <p>
	 * esamina ogni directory, aggiunge a data tutti i file cfm
	 */
	public void dirScan(Vector albumsLocalSongsVector, String curdir,
			boolean recursive) {
		try {
			FileConnection fc;

			// The listing is taken and the directory connection closed before the entries are
			// iterated.
			fc = (FileConnection) Connector.open(curdir);
			Connection c = fc;
			Enumeration list = fc.list();
			c.close();

			while (list.hasMoreElements()) {
				String element = (String) list.nextElement();
				// Directory names from FileConnection.list end in a slash, so plain concatenation
				// gives the child path.
				String newPath = curdir + element;

				// Excluded paths are skipped, and so are entries that fail to open or to report
				// their type.
				if (midlet.um.getCurrentConfig().midletInfo.excludeFilePath(newPath)) {
					continue;
				}

				try {
					fc = (FileConnection) Connector.open(newPath);
				} catch (Exception e) {
					continue;
				}
				c = fc;
				boolean isDirectory;
				try {
					isDirectory = fc.isDirectory();
				} catch (Exception e) {
					continue;
				} finally {
					c.close();
				}
				// Each matching file adds two consecutive entries, name then path, so entries must
				// be read in pairs.
				if (isDirectory) {

					if (recursive) {
						dirScan(albumsLocalSongsVector, curdir + element, recursive);
					}

				} else {

					// se è un cfm
					if (element.endsWith(".cfm")) {
						// aggiungo il nome del file
						albumsLocalSongsVector.addElement(element); 
						// aggiungo il percorso senza "file://"
						albumsLocalSongsVector.addElement(newPath.substring(8)); 
					}
				}

			}
		} catch (Exception e) {
		}

	}

}
