/*
 * Runs as its own thread to buy and download one song. It first picks a payment folder with enough
 * free space, then follows HTTP redirects and XML payment replies to a delivery URL, and saves the
 * audio response to a uniquely named file, writing DRM content through a CFMWriter. When the
 * download is not aborted, the saved path is registered with the library and the listener is told
 * of completion. The shared aborted flag, set by abort from any caller, makes later steps stop or
 * delete the partial file. MLibrary.noMessage is set true for the run and cleared when it finishes
 * or aborts.
 */
package bwb.mp.library;

import bwb.bootstrap.MPMidlet;
import bwb.mp.init.Init;
import bwb.mp.ui.StringTable;
import bwb.utils.FullBufferInputStream;

import com.h3g.drm.CFMWriter;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * <p>
 * Esegue il download della canzone finale per l'acquisto
 * </p>
 */
public class Buy extends Thread {
	/**
	 * Limit on hops counted by download. Redirects and reservepayment delivery URLs each add one,
	 * so the eleventh hop fails.
	 */
	private int maxRedirects = 10;

	private BuyEventListener listener;

	/**
	 * Set only by abort and polled by run, download's callers and both save loops; nothing resets
	 * it to false.
	 */
	private boolean aborted = false;

	private MPMidlet midlet;

	private MLSong song;

	private MLibrary library;

	private String url;

	/**
	 * Chosen by chooseFileName; while it is empty, chooseFileName builds a default name from the
	 * song ID.
	 */
	private String fileName = "";

	private String fileExtension;

	/**
	 * Expected byte count. It is the divisor for progress percentages and is also compared with
	 * each folder's free space.
	 */
	public int fileSize;

	private String folder;

	/**
	 * Set from the Content-Type of the 200 response before saveStream, where it picks the writer
	 * and the .dcf extension.
	 */
	private boolean isDrm;

	public Buy(MLSong song, MPMidlet midlet) {
		this.song = song;
		this.midlet = midlet;
		library = midlet.mlibrary;
	}

	public void addEventListener(BuyEventListener listener) {
		this.listener = listener;
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.downloadProgressChanged(progress);
		}
	}

	private void notifyCompleted(boolean success, MLSong song) {
		if (listener != null) {

			listener.downloadCompleted(success, song);
		}
	}

	public void abort() {
		abort(false);
	}

	/**
	 * The changePreview argument is not read; both overloads only set the flag and clear
	 * MLibrary.noMessage.
	 */
	public void abort(boolean changePreview) {
		aborted = true;
		MLibrary.noMessage = false;
	}

	// dati usati al posto di quelli della canzone quando non si è su un telefono
	private String testUrl = "http://test.example/users/demo/test.3gp";

	private int testFileSize = 520317;

	private String testExtension = "3gp";

	public void run() {
		// Suppresses library messages during the purchase; it is cleared at the end or by abort.
		MLibrary.noMessage = true;
		try {
			fileExtension = song.fileExtension;
			fileSize = song.fileSize;
			url = song.paymentUrl;

			// controlla se c'è abbastanta memoria nel telefono
			Vector v = midlet.um.getCurrentConfig().midletInfo.paymentFolders;

			String musicC = "";
			boolean todo = false;
			// Takes the first payment folder that exists and has more free bytes than fileSize,
			// and open failures move on to the next folder. For example, with 520317 bytes needed,
			// a folder reporting 400000 is skipped.
			for (int i = 0; i < v.size(); i++) {
				musicC = "file://" + (String) v.elementAt(i);
				FileConnection usedFcF = null;
				try {
					usedFcF = (FileConnection) Connector.open(musicC);
					if (usedFcF.exists()) {
						long available = usedFcF.availableSize();
						if (available > fileSize) {
							todo = true;
						}
					}
				} catch (Exception e) {
				} finally {
					if (usedFcF != null) {
						usedFcF.close();
					}
				}
				if (todo) {
					break;
				}
			}
			// Reached when no folder qualified, including when the list is empty. The listener is
			// called without a null check, so it must be registered before start.
			if (!todo) {
				abort();
				listener.downloadError(StringTable.BUY_DISK_SPACE_ERROR);
				return;
			}

			// musicC still holds the folder that broke the loop.
			folder = musicC;

			// Test values replace the song's values after the space check, which used the song's
			// own size.
			if (!midlet.um.getCurrentConfig().midletInfo.phone) {
				fileSize = testFileSize;
				fileExtension = testExtension;
				url = testUrl;
			}

			download(url, 0);

			if (!aborted) {

				String fullFilePath = folder + fileName;
				final String realFileName = fullFilePath.substring(8);

				Init bs = new Init(library);
				// buySong returns the song object used from here on, for both completion and
				// addBoughtSong; failures of addBoughtSong are ignored.
				song = library.buySong(song, realFileName);
				library.runExtractLocal();
				notifyCompleted(!aborted, song);

				try {
					bs.addBoughtSong(song);
				} catch (Exception e) {
				}
			}
			MLibrary.noMessage = false;
		} catch (Exception e) {
			abort();
			return;
		}
	}

	public final void download(String url, int redirect) {
		HttpConnection hc = null;

		try { // Apro connessione con delivery url

			hc = (HttpConnection) Connector.open(url);
			midlet.setUserAgent(hc);
			int status = hc.getResponseCode();

			// Any code from 300 to 309 that has a Location header is followed recursively after
			// this connection is closed. Without the header, it is reported as not authorized.
			if (status >= 300 && status <= 309) {
				String redirectTo;
				if ((redirectTo = hc.getHeaderField("Location")) != null) {
					hc.close();
					redirect++;
					if (redirect > maxRedirects) {
						listener
								.downloadError(StringTable.BUY_NOT_AUTHORIZED_ERROR);
						abort();
						return;
					} else {
						download(redirectTo, redirect);
					}
				} else {
					listener.downloadError(StringTable.BUY_NOT_AUTHORIZED_ERROR);
					abort();
					hc.close();
				}
			} else if (status == HttpConnection.HTTP_OK) {
				String type = null;

				// A missing Content-Type makes toLowerCase throw, and the outer catch reports that
				// as not authorized.
				type = hc.getHeaderField("Content-Type")
						.toLowerCase();
				if (type.startsWith("audio/")
						|| type.startsWith("video/")
						|| type.startsWith("application/")) {

					// il file è un drm se il tipo è application o se non può
					// essere inoltrato
					isDrm = type.startsWith("application/")
							|| type.indexOf("fwd=no") > -1;

					InputStream in = ((InputConnection) hc).openInputStream();

					saveStream(in);
					in.close();
					hc.close();
				} else if (type.startsWith("text/")) {
					InputStream in = ((InputConnection) hc).openInputStream();
					handleXml(in, hc, redirect);
					hc.close();
					in.close();
				} else {
					hc.close();
					abort();
					listener.downloadError(StringTable.BUY_NOT_AUTHORIZED_ERROR);
					return;
				}
			} else {
				// Other status codes close the connection without a report and leave aborted
				// false.
				hc.close();
			}

		} catch (Exception e) {
			listener.downloadError(StringTable.BUY_NOT_AUTHORIZED_ERROR);
			abort();
			return;
		}
	}

	private void processRoaming(Element r) {
		
		try {

			// Passes the text of a tcaoc child, if there is one, to the library. Any failure here
			// is ignored so the caller's parsing goes on.
			Node tcaoc = r.getElement(null, "tcaoc");
			if (tcaoc != null) {
				String aocStatus = (String) tcaoc.getChild(0);
				// controlla lo stato dell'aoc
				library.readRoaming(aocStatus);
			}
		} catch (Exception e) {
		}

	}

	private void handleXml(InputStream in, HttpConnection hc, int redirect) {

		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(in, "utf-8");
			Document doc = new Document();
			doc.parse(parser);

			String de;

			try {
				// An error element takes precedence, and its error_description text goes to the
				// listener. Any exception in this block, such as the element being absent, falls
				// through to the reservepayment check.
				Element r = doc.getElement(null, "music_phone_payment_error");
				processRoaming(r);
				Element d = r.getElement(null, "error_description");
				de = (String) d.getChild(0);
				listener.downloadError(de);
				abort();
				return;
			} catch (Exception e) {
			}

			Element j;

			// A reservepayment reply names the real delivery_url. Following it counts as a hop
			// toward maxRedirects, and this connection is closed before recursing.
			if ((j = doc.getElement(null, "reservepayment")) != null) {
				processRoaming(j);
				Element d;
				d = j.getElement(null, "delivery_url");
				de = (String) d.getChild(0);
				redirect++;
				in.close();
				hc.close();
				download(de, redirect);
				return;
			} else {
				listener.downloadError(StringTable.BUY_NOT_AUTHORIZED_ERROR);
				abort();
				return;
			}
		} catch (Exception e) {
			// Parse errors abort without any listener call.
			abort();
			return;
		}
	}

	public final void saveStream(InputStream in) {
		// The buffered wrapper feeds only the DRM loop; the plain loop reads the raw stream.
		FullBufferInputStream fis = new FullBufferInputStream(in);
		chooseFileName();
		String completePath = folder + fileName;
		// scarico
		int n = 0;
		int lastSize = 0;
		byte[] data = new byte[10240];
		FileConnection fc = null;
		int size = 0;

		try {
			// controlla se è un drm
			if (isDrm) { // apro file con content type per drm mp4
				CFMWriter tmpOut = CFMWriter.getInstance(completePath,
						"audio/mp4", true);

				try {

					// Each chunk of up to 10240 bytes is checked against aborted after it is read,
					// so the chunk read at abort time is dropped.
					while ((n = fis.read(data)) != -1) {
						if (aborted) {
							break;
						}
						size += n;

						try {
							tmpOut.append(data, 0, n);
						} catch (Exception e) {
							listener.downloadError(StringTable.BUY_DOWNLOAD_ERROR);
							abort();
							return;
						}

						// The percentage uses integer division: 10240 of 520317 bytes gives
						// 1024000 / 520317 = 1. A report is sent when the value changes, and on
						// every chunk while it is still 0.
						int percentage = (size * 100) / fileSize;
						if (percentage != lastSize
								|| (percentage == 0 && (size * 100) / fileSize == 0)) {
							notifyProgress(percentage);
							lastSize = percentage;
						}
					}

				} catch (Exception e) {
					abort();
				} finally {
					try {
						tmpOut.close();
						tmpOut = null;
						System.gc();
					} catch (Exception e) {
					}

					// After the writer is closed, an aborted DRM download has its partial file
					// deleted, whether abort or a failed append set the flag.
					try {
						if (aborted) {
							// cancello file
							FileConnection delFc = (FileConnection) Connector
									.open(completePath);
							delFc.delete();
							delFc.close();
						}
					} catch (Exception e) {
					}
				}
			}

			// se non è un drm creo e scrivo stream
			else {
				// create throws if the path already exists, which ends in a download error.
				fc = (FileConnection) Connector.open(completePath);
				fc.create();
				DataOutputStream out = fc.openDataOutputStream();

				while ((n = in.read(data)) != -1) {
					if (aborted) {
						break;
					}
					out.write(data, 0, n);
					size += n;

					int percentage = (size * 100) / fileSize;
					if (percentage != lastSize
							|| (percentage == 0 && (size * 100) / fileSize == 0)) {
						notifyProgress(percentage);
						lastSize = percentage;
					}
				}
				out.close();
				// se ho cancellato, cancello il file
				if (aborted) {
					fc.delete();
				}
				fc.close();
			}
		} catch (Exception e) {
			listener.downloadError(StringTable.BUY_DOWNLOAD_ERROR);
			abort();
			return;
		}
	}

	public final void chooseFileName() {

		String m = fileName;
		FileConnection fc = null;
		// controlla se il nome è vuoto

		if (m.length() == 0) {
			// Default base name; for example, song ID 42 gives DA42audio.
			m = "DA" + song.songID + "audio";
		}
		String base = m;
		if (isDrm) {
			m += ".dcf";
		} else {
			m += "." + fileExtension;
		}

		try {
			fc = (FileConnection) Connector.open(folder + m,
					Connector.READ);

			// se il nome è uguale, parto da x=1 e
			// continuo ad aggiungere finché non trovo disponibile
			if (fc.exists()) {
				fc.close();

				// Tries base_1, base_2 and so on. If DA42audio.3gp and DA42audio_1.3gp both exist,
				// the result is DA42audio_2.3gp.
				int x = 1;
				boolean available = true;

				while (available) {
					if (isDrm) {
						m = base + "_" + x + ".dcf";
					} else {
						m = base + "_" + x + "." + fileExtension;
					}

					x++;

					fc = (FileConnection) Connector.open(folder + m);
					if (!fc.exists()) {
						available = false;
					}
					fc.close();
				}
			} else {
				fc.close();
			}

			fileName = m;
		} catch (Exception e) {
			// A file-system failure reports a generic error, aborts the purchase and clears the
			// name.
			listener.downloadError(StringTable.BUY_GENERIC_ERROR);
			abort();
			fileName = "";
			return;
		}
	}
}
