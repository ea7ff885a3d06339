/*
 * Loads the player's song lists at start-up on a background thread and saves bought songs, keeping
 * each list as one XML document in record 1 of an RMS record store. run shows a working alert and
 * fills the playlist from its store, seeding that store from a bundled XML resource when it is
 * empty. It then lets the library initialise and extract local songs, loads the song store and
 * hands the library playlist to the play view. readStore parses a store into a kXML Document that
 * loadSongs turns into library songs, while addBoughtSong reads the store, appends through
 * appendSong and writes back through writeStore. checkRMS must run before any store name is used,
 * because it can rename every store.
 */
package bwb.mp.init;

import bwb.bootstrap.MPMidlet;
import bwb.mp.conf.Configuration;
import bwb.mp.library.MLGenre;
import bwb.mp.library.MLSong;
import bwb.mp.library.MLibrary;
import bwb.mp.ui.AlertPanel;
import bwb.mp.ui.StringTable;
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
 * run dereferences midlet, so only the two-argument constructor suits starting this thread; the
 * one-argument form leaves midlet null.
 */
public class Init extends Thread
{
    public MLibrary library;
    public MPMidlet midlet;
    /**
     * The store names are mutable statics because checkRMS may append a suffix to them at
     * start-up.
     */
    public static String RECORD_STORE = "MPSongs";
    public static String RECORD_STORE_PLAYLIST = "MPPlaylist";
    private AlertPanel alert;

    public Init(MLibrary library)
    {
        this.library = library;
    }

    public Init(MLibrary library, MPMidlet midlet)
    {
        this.library = library;
        this.midlet = midlet;
    }
    
    /**
     * Opens the song store without creating it; if that throws, for example because the store does
     * not exist yet, every store name here, in Configuration and in MLibrary gets "_new" appended,
     * so later opens with create set to true work on stores under the new names.
     */
    public static void checkRMS()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, false);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            RECORD_STORE += "_new";            
            RECORD_STORE_PLAYLIST += "_new";
            Configuration.RECORD_STORE += "_new";
            MLibrary.RECORD_STORE_SPECIALS += "_new";
            MLibrary.RECORD_STORE_SUFFIX_IMG_SPECIAL += "_new";
            MLibrary.RECORD_STORE_PLAYLIST += "_new";
            MLibrary.RECORD_STORE_LAST_SONGS_PLAYED += "_new";
            MLibrary.RECORD_STORE += "_new";
        }
    }

    /**
     * Each stage has its own try, so a failure in one still lets the later stages run, and
     * initClosed and killAlert are reached even when every stage fails.
     */
    public void run()
    {
        try
        {
            // The alert is kept in a field so the same panel can be dismissed once all stages are
            // done.
            alert = this.midlet.playview.showAlert("", StringTable.INIT_LOADING,
                AlertPanel.OP_WORKING | AlertPanel.OP_NOTITLE | AlertPanel.OP_MINSIZE, 0);

            try
            {
                initPlaylist(RECORD_STORE_PLAYLIST);
            } catch (Exception e)
            {
            }

            try
            {
                this.library.init();
                this.library.fireLibraryHttpAsyncCompleted(-1);
            } catch (Exception e)
            {
            }

            try
            {
                this.library.runExtractLocal();
                this.library.fireLibraryHttpAsyncCompleted(-1);
            } catch (Exception e)
            {
            }

            try
            {
                // The song store is loaded after the playlist, then the first playlist song is
                // handed to the play view as the current one.
                initFSDefault(RECORD_STORE);
                Vector playList = this.library.getPlayList();
                // The null and size checks keep elementAt(0) from throwing on an empty playlist.
                if ((playList != null) && (playList.size() > 0))
                {
                    this.midlet.playview.setList(playList, (MLSong)playList.elementAt(0), false, false);
                }

            } catch (Exception e)
            {
            }

        } catch (Exception e)
        {
        }

        MLibrary.initClosed = true;

        this.midlet.playview.killAlert(alert);
    }

    /**
     * Seeds the store only when it has zero records, so an existing playlist is never overwritten;
     * the resource bytes become record 1, which readStore then parses. Any exception leaves the
     * store as it was.
     */
    public void addDefaultPlaylist(String store)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0)
            {
                InputStream is = getClass().getResourceAsStream("/bwb/mp/init/Playlist_DK_SEK800I.xml");
                byte[] bytes = BwbStreaming.getBytesToEndOfStream(is);
                rs.addRecord(bytes, 0, bytes.length);
            }
            rs.closeRecordStore();
        } catch (Exception e)
        {
        }
    }

    /**
     * Playlist mode means the entries need no bought element, and each loaded song is also added
     * to the library playlist.
     */
    public void initPlaylist(String rsPlayList)
    {
        addDefaultPlaylist(rsPlayList);
        Document document = new Document();
        readStore(rsPlayList, document);
        loadSongs(document, true);
    }

    private void initFSDefault(String store)
    {
        initFS(store, false);
    }

    /**
     * Reads the store and loads it in non-playlist mode, where each entry must carry a bought
     * element.
     */
    public void initFS(String store, boolean empty)
    {
        Document document = new Document();
        readStore(store, document);
        loadSongs(document, false);
    }

    /**
     * Read-modify-write of the whole document: the store is parsed, the song is appended with
     * bought set to "true", and the full document is written back.
     */
    public void addBoughtSong(MLSong song)
    {
        Document document = new Document();
        readStore(RECORD_STORE, document);
        appendSong(document, song, "true");
        writeStore(RECORD_STORE, document);
    }

    /**
     * Only record 1 is read. An empty store yields a document whose single root element is named
     * after the store, so getRootElement in loadSongs still succeeds. Parsing as utf-8 matches the
     * UTF-8 that writeStore emits.
     */
    private static void readStore(String store, Document document)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0)
            {
                Element rootelem = document.createElement(null, store);
                document.addChild(0, Node.ELEMENT, rootelem);
            } else
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                KXmlParser parser = new KXmlParser();
                parser.setInput(bais, "utf-8");
                document.parse(parser);
            }
            rs.closeRecordStore();
        } catch (Exception e)
        {
            // a record that can't be read gives an empty list, as a new store does
            try
            {
                rs.closeRecordStore();
            } catch (Exception e2) {}
            try
            {
                // getRootElement throws when the document has no root, and only then is a root
                // added, so a document that did get a root is not given a second one.
                document.getRootElement();
            } catch (Exception e2)
            {
                document.addChild(Node.ELEMENT, document.createElement(null, store));
            }
        }
    }

    /**
     * Treats every child of the root as a song element; an exception in one entry skips only that
     * entry, and the loop goes on with the next.
     */
    private void loadSongs(Document document, boolean playListMode)
    {
        Node root = document.getRootElement();
        for (int j = 0; j < root.getChildCount(); j++)
        {
            Element song = (Element)root.getChild(j);
            Node path = song.getElement(null, "path");

            try
            {
                // In playlist mode bought stays "", which is not "false", so the extension check
                // below is bypassed. For example, a playlist entry ending in an unknown extension
                // is still loaded if its path is not excluded.
                String bought = "";
                if (!playListMode)
                {
                    // A missing bought element makes this line throw, and the entry is skipped.
                    bought = song.getElement(null, "bought").getText(0);
                }

                String filePath = path.getText(0);
                // An entry is kept when its path is not excluded and either the extension is known
                // or bought is anything but "false"; so a stored entry with bought "true" is
                // loaded even with an unknown extension.
                if ((!this.midlet.um.getCurrentConfig().midletInfo.excludeFilePath(filePath)) &&
                        ((this.midlet.um.getCurrentConfig().midletInfo.extensionFound(filePath)) ||
                            (!bought.equalsIgnoreCase("false"))))
                {
                    try
                    {
                        String name = song.getElement(null, "name").getText(0);
                        String artist = song.getElement(null, "artist").getText(0);
                        String album = song.getElement(null, "album").getText(0);
                        String genre = song.getElement(null, "genre").getText(0);
                        String songId = song.getElement(null, "songid").getText(0);

                        MLGenre g = this.library.addGenre(genre, 0, false, (byte) 1, false);
                        // substring(8) toglie il prefisso "file:///"
                        MLSong mlSong = this.library.addSong(
                                songId, "", "", name, artist, album, g, 0, 0, "",
                                    path.getText(0).substring(8), bought.equalsIgnoreCase("true"), false, false);

                        if (playListMode)
                        {
                            this.library.addInPlayList(mlSong, false);
                        }

                        // Bought songs are also added to the last-songs list.
                        if (bought.equalsIgnoreCase("true"))
                        {
                            this.library.addInLastSongs(mlSong, false);
                        }

                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * root must be a directory URL ending in "/", because entries are appended to it directly;
     * JSR-75 list() returns subdirectory names with a trailing "/", so the recursive call gets a
     * valid URL. With dirScan false only the top level is scanned. An exception that escapes the
     * loop, for example from addSong, ends the scan of this directory, while a failure in a
     * subdirectory is caught inside its own call.
     */
    public void dirScan(String root, boolean dirScan)
    {
        FileConnection fileConnection = null;

        try
        {
            fileConnection = (FileConnection)Connector.open(root);
            Enumeration enumeration = fileConnection.list();

            // Chiudo la FileConnection
            fileConnection.close();

            while (enumeration.hasMoreElements())
            {
                String entry = (String)enumeration.nextElement();
                String tempFullpath = root + entry;
                if (this.midlet.um.getCurrentConfig().midletInfo.excludeFilePath(tempFullpath))
                {
                    // file path da escludere
                    continue;
                }

                // Apro la FileConnection a tempFullpath
                FileConnection tempFileConn;
                try
                {
                    tempFileConn = (FileConnection)Connector.open(tempFullpath);
                } catch (Exception e)
                {
                    // an entry that can't be opened is passed over
                    continue;
                }
                // Se e' una cartella, allora scandisco in modo ricorsivo
                boolean isDir;
                try
                {
                    isDir = tempFileConn.isDirectory();
                } catch (Exception e)
                {
                    // an entry that can't be read is passed over
                    tempFileConn.close();
                    continue;
                }
                // Directories are recursed into only when the dirScan flag is set.
                if (isDir)
                {
                    // chiudo la tempFileConn e scandisco la cartella che mi e' stata passata come parametro, cioe' '(file:///)root/tempFullPath'
                    tempFileConn.close();
                    if (dirScan)
                    {
                        dirScan(root + entry, dirScan);
                    }
                }
                else
                {
                    tempFileConn.close();

                    // e' sicuramente un file, ma potrebbe essere di altro tipo, quindi lo scarto in caso
                    boolean isFormatOK = this.midlet.um.getCurrentConfig().midletInfo.extensionFound(tempFullpath);
                    if (!isFormatOK)
                    {
                        // ufficialmente, si tratta di un file, ma non e' di tipo audio: lo salto
                        continue;
                    }

                    // e' un file
                    // Se il file esiste in libreria, allora non processo i files
                    String filePath = tempFullpath.substring(8);
                    MLSong fileFound = this.library.getSong(filePath);
                    if (fileFound == null)
                    {
                        // Se il formato e' .mp3, lo scandisco con l'estrazione dei tags
                        if (tempFullpath.toLowerCase().endsWith(".mp3"))
                        {
                            // Se File MP3 ...
                            Mp3Info mp3 = new Mp3Info(root, entry, this.midlet.um.getCurrentConfig().midletInfo.phone);
                            // With tags, the title, artist, album and genre come from the MP3;
                            // otherwise the file name is the title and the other fields are empty.
                            if (mp3.hasTags)
                            {
                                MLGenre g = this.library.addGenre(
                                        mp3.genre, 0, false, (byte) 1, false);

                                this.library.addSong(
                                        "", "", "", mp3.title, mp3.artist, mp3.album, g, 0, 0, "", filePath, false, false, false);
                            }
                            else
                            {
                                MLGenre g = this.library.addGenre("", 0, false, (byte) 1, false);
                                this.library.addSong(
                                        "", "", "", entry, "", "", g, 0, 0, "", filePath, false, false, false);
                            }
                        }
                        else
                        {
                            // Aggiungo lo stesso il file dato che non e' possibile estrarre i tags da formati diversi dall'MP3
                            MLGenre g = this.library.addGenre("", 0, false, (byte) 1, false);
                            this.library.addSong(
                                    "", "", "", entry, "", "", g, 0, 0, "", filePath, false, false, false);
                        }
                    }
                    else
                    {
                        continue;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Serialises the whole document. An existing record 1 is overwritten through setRecord;
     * otherwise the bytes are added as the first record. Errors are printed and not rethrown, so
     * addBoughtSong gets no signal when a write fails.
     */
    private static void writeStore(String store, Document document)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            KXmlSerializer serializer = new KXmlSerializer();
            serializer.setOutput(baos, "UTF-8");
            document.write(serializer);

            byte[] b = baos.toByteArray();

            // the document is replaced in its record: a failed write keeps the old one
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try
            {
                if (rs.getNumRecords() > 0)
                    rs.setRecord(1, b, 0, b.length);
                else
                    rs.addRecord(b, 0, b.length);
            } finally
            {
                // finally closes the store even when setRecord or addRecord throws.
                rs.closeRecordStore();
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
     	}
    }
    
    /**
     * Builds a song element with the same child names that loadSongs reads. Free-text fields go in
     * as CDATA so markup characters stay literal, while songid and bought are plain text. The song
     * must have at least one genre, or elementAt(0) throws.
     */
    private void appendSong(Document document, MLSong song, String bought)
    {
        Element element = document.getRootElement();
        Element newSong = element.createElement(null, "song");
        addCdataChild(newSong, "name", song.name);
        addTextChild(newSong, "songid", song.songID);
        addCdataChild(newSong, "artist", song.artist.name);
        addCdataChild(newSong, "album", song.album.name);
        addCdataChild(newSong, "genre", ((MLGenre) song.genres.elementAt(0)).name);
        addCdataChild(newSong, "path", "file:///" + song.filePath);
        addTextChild(newSong, "bought", bought);
        element.addChild(document.getChildCount() - 1, Node.ELEMENT, newSong);
    }

    /**
     * The child is created from the parent element and appended after any existing children.
     */
    public static void addTextChild(Element element, String name, String value)
    {
        Element child = element.createElement(null, name);
        child.addChild(Node.TEXT, value);
        element.addChild(Node.ELEMENT, child);
    }

    /**
     * Same as addTextChild, but the value is stored as a CDATA section, so characters such as <
     * and & are kept as they are.
     */
    public static void addCdataChild(Element element, String name, String value)
    {
        Element child = element.createElement(null, name);
        child.addChild(Node.CDSECT, value);
        element.addChild(Node.ELEMENT, child);
    }
}
