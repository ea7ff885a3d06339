/*
 * Keeps an in-memory music catalogue of genres, artists, albums and songs, merged from server XML
 * replies and from songs stored on the device, and answers the UI's browse, playlist and radio
 * queries from it. The get* query methods first filter the vectors already held and return that at
 * once. They then queue a "reqLast|reqType|url" request that the single background thread in run()
 * takes, skips if already cached, or sends through performHttp. performHttp merges each reply
 * through addGenre, addArtist, addAlbum and addSong, and the listener is then told the reqLast it
 * had been given. Radio and remote-list requests go through the same queue as a three-element
 * Vector and are handled by requestRadio. The static online flag, the reqLastID counter and the
 * cookie jar are shared across threads, and playlist, special pages and recently played lists are
 * saved as XML in MIDP record stores.
 */
package bwb.mp.library;

import bwb.bootstrap.MPMidlet;
import bwb.mp.ui.StrFmt;
import bwb.mp.ui.StringTable;
import bwb.utils.BwbPrintf;
import bwb.utils.BwbStreaming;
import bwb.utils.Cookies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/*

 Main class for the mobile data library

  */

public class MLibrary implements Runnable {
	
	/**
	 * Read by getLicenses: while it is false, every call queues the empty request that only runs
	 * the midlet's auto update.
	 */
	private boolean licencesRequested=false;
	

	/**
	 * Owning midlet, used for online state, alerts, the HTTP user agent, auto update and the play
	 * and radio views.
	 */
	public MPMidlet midlet=null;
	/**
	 * Set by readRoaming when the server reports "1", so the roaming alert is shown once per
	 * switch into roaming rather than on every reply.
	 */
	public static boolean roaming=false;
	
	/**
	 * Cookie jar shared by all instances and threads: each catalogue or radio request adds its
	 * cookies before reading and stores the reply's cookies afterwards, so server session state
	 * carries from one request to the next.
	 */
	public static Cookies cookies=new Cookies();
	
	/**
	 * When true, showError stays silent even while online.
	 */
	public static boolean noMessage=false;
	public static boolean initClosed=false;
	
	/**
	 * Pending work for the worker thread, holding at most one entry because both
	 * addInHttpReqWaiting overloads empty it first. An entry is either a String
	 * "reqLast|reqType|url" or a Vector of [reqLast as String, url, RObject parent].
	 */
	public Vector httpRequests=new Vector();
	/**
	 * Non-null while a worker thread is running. It is set under this object's lock in
	 * addInHttpReqWaiting and cleared under the same lock in moreRequests or in run's catch.
	 */
	public Thread httpThread;
	
	/**
	 * Static copy of the online mode written by setOnline; the filters use it to pick full or
	 * local vectors, and run() drops all requests while it is false.
	 */
	public static boolean online=false;
	
	/**
	 * Incremented before each catalogue, licence or radio query and sent with the request as
	 * reqLast, so a listener can tell which query a completion event answers.
	 */
	public static int reqLastID=0;
	
	/**
	 * Only one async listener is held; adding another replaces it.
	 */
	public LibraryHttpAsyncEventListener asyncListener=null;
	/**
	 * Listener for one-shot synchronous results such as file details; fireLibraryHttpSyncCompleted
	 * clears it after notifying.
	 */
	public LibraryHttpSyncEventListener syncListener=null;
	/**
	 * Value handed back to syncListener on completion, set together with the listener.
	 */
	public int syncListenerArg=0;
	
	public boolean initDone=false;
	
	
	
	/**
	 * Every URL below is built from this value when the class is initialised, so assigning
	 * BASE_URL later does not change the URLs that were already built.
	 */
	public static String BASE_URL="http://musicshop.example";
	
	/**
	 * performHttp chooses how to parse a reply by testing which of these prefixes the query starts
	 * with, so each request URL must begin with one of them.
	 */
	public static String URL_GETARTISTS =BASE_URL+"/mshop/getartists";
	public static String URL_GETALBUMS  =BASE_URL+"/mshop/getalbums";
	public static String URL_GETSONGS   =BASE_URL+"/mshop/getsongs";
	
	public static String URL_GETGENRES  =BASE_URL+"/mshop/getgenres";
	public static String URL_GETSPECIALS=BASE_URL+"/mshop/getspecials";
	public static String URL_GETFILEDETAILS=BASE_URL+"/mshop/getfiledetails";
	public static String URL_GETSUBSCRIPTIONS=BASE_URL+"/mshop/getsubscriptions";
	
	
	public static String URL_AUTOUPDATE=BASE_URL+"/mshop/autoupdate";
	
	public static String URL_CHECKSONGS =BASE_URL+"/mshop/checksongs";
	
	
	/**
	 * The mlist URLs are fetched through requestRadio, which dispatches on these prefixes in the
	 * same way performHttp does.
	 */
	public static String URL_GETLISTS  =BASE_URL+"/mlist/getlists.do";
	public static String URL_GETGROUPS  =BASE_URL+"/mlist/getgroups.do";
	
	public static String URL_DELETELIST=BASE_URL+"/mlist/deletelist.do";
	
	public static String URL_MANAGEPLAYTYPE=BASE_URL+"/mlist/manageplaytype.do";
	public static String URL_ADDMEDIATOLIST=BASE_URL+"/mlist/addmediatolist.do";
	
	public static String URL_REMOVEMEDIAFROMLIST=BASE_URL+"/mlist/removemediafromlist.do";
	
	public static String URL_STREAMINGCONTROL=BASE_URL+"/mlist/streamingcontrol.do";
	
	
	
	
	public static String URL_REDIRECT  =BASE_URL+"/search/refresh.php";
	
	
	
	//Stores
	public static String RECORD_STORE_SPECIALS     ="MPSpecials";
	/**
	 * Each special page keeps one image store per screen, named with this prefix plus the page id
	 * plus HOME, MS, PV or RV; for a page id "7" shown in the play view the store is
	 * "MPSpecialsImg7PV".
	 */
	public static String RECORD_STORE_SUFFIX_IMG_SPECIAL="MPSpecialsImg";
	public static String RECORD_STORE_PLAYLIST     ="MPPlaylist";
	public static String RECORD_STORE_LAST_SONGS_PLAYED="MPLastSongsPlayed";
	/**
	 * Record 1 holds the last radio list as XML and record 2 the name of the selected entry.
	 */
	private static String RECORD_STORE_LAST_ROBJECT="MPLastRObjectList";
	
	/**
	 * Store for the XML list of device songs written by storeLocalSong.
	 */
	public static String RECORD_STORE              ="MPSongs";
	
	//Color values
	public static byte COLORCODE_NONE =3;
	/**
	 * Color codes set by updateColorCode: 1 means all songs are on the device, 2 some and 3 none.
	 * A value of 0 means not yet set, which parseSpecialPages replaces with COLORCODE_NONE.
	 */
	public static byte COLORCODE_SOME =2;
	public static byte COLORCODE_ALL  =1;
	
	//Direction values
	public static byte DIRECTION_PREV  =1;
	/**
	 * Directions for the filter and request methods: PREV and NEXT walk away from a reference
	 * item, and AROUND joins half the requested count before the reference, the reference itself
	 * and half after it.
	 */
	public static byte DIRECTION_NEXT  =2;
	public static byte DIRECTION_AROUND=3;
	
	/**
	 * Size limit for lastSongs, enforced by addInLastSongs.
	 */
	private static int MAX_LAST_SONGS=10;
	
	
	//Event codes fired to the listener
	private static int EVENT_ONLINE_CHANGED=-1;
	/**
	 * Negative so these event codes never match a reqLastID, which is incremented before every use
	 * and so starts at 1.
	 */
	private static int EVENT_ORDER_CHANGED =-2;
	
	//Values for request types
	private static int REQ_TYPE_NORMAL=0;
	/**
	 * Tells performHttp which skip flag to set on the items of a reply: NO_GENRE sets
	 * noHttpRequest, GENRE sets noHttpRequestGenre, and NORMAL sets neither.
	 */
	private static int REQ_TYPE_NO_GENRE=1;
	private static int REQ_TYPE_GENRE=2;
	
	/**
	 * One MLCache per query already answered; inCache and addCache compare queries ignoring case,
	 * and clearCache empties the list so every query goes back to the server.
	 */
	private Vector cacheEntries=new Vector();
	
	
	/**
	 * Set once the specials have been fetched or found unchanged; until then run() fetches them
	 * each time its queue empties after a successful request.
	 */
	private boolean specialsLoaded=false;
	
	//Genres data
	private Vector genres       =new Vector();
	/**
	 * The local* vectors are subsets of the main vectors, holding only items with local>0.
	 * runExtractLocal rebuilds them, and the filters read them while offline.
	 */
	private Vector localGenres  =new Vector();
	
	//Artists data                
	private Hashtable artistIndex=new Hashtable();
	/**
	 * Kept sorted by compareTo through addInMainMLVector. artistIndex maps a lower-case first
	 * letter to the first artist with that letter, which gives insertion a start point.
	 */
	private Vector artists      =new Vector();
	private Vector localArtists =new Vector();
	
	//Albums data
	private Hashtable albumIndex=new Hashtable();
	/**
	 * Sorted and letter-indexed in the same way as the artists.
	 */
	private Vector albums       =new Vector();
	private Vector localAlbums  =new Vector();
	
	//Songs data
	public Hashtable songsIndex=new Hashtable();
	/**
	 * Every song the catalogue knows. songsIndex is public, so code outside this class can also
	 * read or change it.
	 */
	public Vector songs        =new Vector();
	/**
	 * Filled only by addSong2ToMLSong2.
	 */
	public Vector songs2       =new Vector();
	private Vector localSongs  =new Vector();
	
	//Others List
	private Vector playList      =new Vector();
	/**
	 * Most recent songs, at most MAX_LAST_SONGS, with no duplicates as decided by equals.
	 */
	private Vector lastSongs     =new Vector();
	/**
	 * Special pages currently shown. loadSpecials and the specials branch of performHttp replace
	 * this vector as a whole with newPages.
	 */
	private Vector specialPages  =new Vector();
	/**
	 * Scratch vector that parseSpecialPages fills and that is then swapped into specialPages once
	 * the parse and image loading succeed.
	 */
	private Vector newPages      =new Vector();
	/**
	 * Songs with subscription data collected by parseSubscriptions; clearLicences resets them.
	 */
	public Vector licences=new Vector();
	/**
	 * Set when a subscription page returns fewer than 30 songs; it stops getLicencesHttp until
	 * clearLicences resets it.
	 */
	public boolean stopLoadLicences=false;
	
	
	/**
	 * Remembers whether the last switch to offline was forced; it is cleared whenever
	 * setOnline(true) runs.
	 */
	private boolean offlineForced=false;
	/**
	 * Reverses the direction in which the filters walk and swaps p and n in the queries sent to
	 * the server.
	 */
	private boolean orderDesc=false;
	
	/**
	 * Null until a personal-list reply arrives; getLevelPlayList and
	 * getLevelSongAddToPlayListItems use null to mean "request it now".
	 */
	public Vector remotePlayListItems;
	/**
	 * Null until the public audio lists have arrived.
	 */
	public Vector remotePublicListItems;
	
	/**
	 * Holds the remote playlist being streamed, including the next-song pointer and the song being
	 * bought.
	 */
	public RemotePlaylist remotePlaylist=new RemotePlaylist();
	
	
	/**
	 * The constructor needs midlet.um's current config to be ready. Calling setOnline also runs
	 * runExtractLocal when starting offline and fires EVENT_ONLINE_CHANGED, which goes to no
	 * listener because none can be attached yet.
	 */
	public MLibrary(MPMidlet midlet)
	{
		this.midlet=midlet;
		setOnline(midlet.um.getCurrentConfig().clientInfo.defaultMode==1);
		remotePlaylist.midlet=this.midlet;
		
	}
	
	public void setMidlet(MPMidlet midlet)
	{
		this.midlet=midlet;
	}
	
	
	/**
	 * Asks the midlet instead of reading the static flag; setOnline keeps the two in step by
	 * updating the midlet first.
	 */
	public boolean isOnline()
	{
		return midlet.isOnline();
	}
	
	
	/**
	 * --> Add a request Http waiting 
	 */
	public synchronized void addInHttpReqWaiting(String query)
	{
		// Emptying the queue first means only the newest request waits: an older one the worker
		// has not yet taken is dropped, which suits browsing where only the latest screen matters.
		// The string must be "reqLast|reqType|url" with two integers, or run() throws while
		// parsing it and the worker stops.
		httpRequests.removeAllElements();
		httpRequests.addElement(query);
		// The check and the start happen under the same lock as moreRequests, so a worker about to
		// exit either sees this request or has already cleared httpThread and a new worker is
		// started here.
		if (httpThread==null)
		{
			httpThread=new Thread(this);
			httpThread.setPriority(Thread.MIN_PRIORITY);
			httpThread.start();
		}
	}
	
	
	/**
	 * --> Add a radio http request 
	 */
	public synchronized void addInHttpReqWaiting(int reqLast,String query,MLItem obj)
	{
		// Radio variant that uses the same replace-then-start logic as the String overload.
		httpRequests.removeAllElements();
		
		// The first element is reqLast as a String. run() reads it as the mode: 0 means
		// synchronous with a sync listener callback, -1 means a plain async event, and any other
		// value passes the returned list to the async listener.
		Vector v=new Vector();
		v.addElement(String.valueOf(reqLast));
		v.addElement(query);
		v.addElement(obj);
		
		httpRequests.addElement(v);
		if (httpThread==null)
		{
			httpThread=new Thread(this);
			httpThread.setPriority(Thread.MIN_PRIORITY);
			httpThread.start();
		}
	}
	
	
	
	
	
	/**
	 * ---> Add the library http asyncrhonous event listener
	 */
	public void addLibraryHttpAsyncListener(LibraryHttpAsyncEventListener listener)
	{
		// A single listener slot, so the last caller wins.
		this.asyncListener=listener; 
		
	}
	
	/**
	 * ---> Remove library http event listener
	 */
	public void removeLibraryHttpAsyncEventListener(LibraryHttpAsyncEventListener listener) {
		// Only clears the slot when it still holds this exact listener, so an older screen cannot
		// remove its replacement.
		if (asyncListener==listener) {
			asyncListener=null;
		}
	}
	
	/**
	 * ---> Fire library http event
	 */ 
	public void fireLibraryHttpAsyncCompleted(int query) {
		// Values passed here are either a reqLastID or one of the negative event codes (-1 for a
		// general refresh, EVENT_ONLINE_CHANGED, EVENT_ORDER_CHANGED).
		if (asyncListener!=null) {
			asyncListener.libraryHttpAsyncCompleted(query);
		}
	}
	
	/**
	 * ---> Fire library http event
	 */ 
	public final void fireLibraryHttpAsyncCompleted(Vector v,int query)
	{
		// Used for radio replies, so the listener receives the parsed RObject or RMedia list
		// together with the reqLast it queued.
		if (asyncListener!=null)
		{
			asyncListener.libraryHttpAsyncCompleted(v,query);
		}
	}
	
	
	
	
	
	/**
	 * ---> Set the library http synchronous event listener
	 */
	public void addLibraryHttpSyncEventListener(LibraryHttpSyncEventListener listener,int query)
	{
		// The query argument is stored and returned unchanged to the listener when the request
		// completes.
		this.syncListener=listener;
		this.syncListenerArg=query;
	}
	
	/**
	 * ---> Fire the synchronous completion and drop the listener
	 */
	public final void fireLibraryHttpSyncCompleted() {
		// Completion clears the listener afterwards, so each registration gets at most one
		// completion; an error, unlike a completion, leaves it registered.
		if (syncListener!=null) {
			syncListener.libraryHttpSyncCompleted(syncListenerArg);
		}
		syncListener=null;
		syncListenerArg=0;
	}
	
	/**
	 * ---> Fire the synchronous error
	 */
	public final void fireLibraryHttpSyncError(String description) {
		// Does not clear the listener, so a later completion can still reach it.
		if (syncListener!=null) {
			syncListener.libraryHttpSyncError(description);
		}
	}
	
	
	
	/**
	 * ---> True while the http thread is running
	 */
	public boolean httpInProgress()
	{
		// Looks through midlet.mlibrary, which may be a different instance from this one, and
		// returns false when that reference is null.
		boolean ret=false;
		if (midlet.mlibrary!=null) {
			ret=midlet.mlibrary.httpThread!=null;
		}
		return ret;
		
	}
	
	
	public final void showError(String message)
	{
		// Errors are shown only while online and not muted, so offline browsing never raises
		// network or parser dialogs.
		if (!noMessage && online) {
		    midlet.error(message);
		}
	}
	
	
	/**
	 * Test the tcaoc value if == 1 then show the message of roaming
	 */
	public void readRoaming(String tcaoc)
	{
		// Only the exact text "1" turns roaming on, and the alert is shown for 10000 ms only when
		// the flag changes; any other value quietly clears it. A null tcaoc, for example from an
		// empty element, throws here.
		if (tcaoc.equals("1")) {
			if (!roaming) {
				roaming=true;
				midlet.smallAlertRob(StringTable.LV_ROAMING,10000);
				
			}
		} else
		{
			if (roaming) {
				roaming=false;
			}
		}
	}
	
	
	public void resetReqLastID()
	{
		// Sets the counter back to 0; the next query gets 1 because every user increments before
		// use.
		reqLastID=0;
	}
	
	public int getReqLastID()
	{
		return reqLastID;
	}
	
	/**
	 * Find the index of MLItem in a Vector
	 */
	
	public static int indexOfMLObject(Vector v,Object item)
	{
		// Vector.indexOf already matches by equals; if it finds nothing, the typed loop below runs
		// the same equals test with casts.
		int ret=-1;
		
		if ((ret=v.indexOf(item))>-1)
		{
			return ret;
		}
		
		MLArtist artist   =null;
		MLAlbum  album    =null;
		MLSong   song     =null;
		MLGenre  genre    =null;
		MLItem   mlobject =null;
		
		// The first instanceof test that matches picks the type, in the order shown here, and the
		// casts in the loop below then expect every element of v to have that type, otherwise
		// ClassCastException is thrown. An item that is not an MLItem skips every branch and the
		// method returns -1.
		if (item instanceof MLArtist) {
			artist=(MLArtist)item;
		}
		else if (item instanceof MLGenre)
		{
			genre=(MLGenre)item;
		}
		else if (item instanceof MLAlbum) {
			album=(MLAlbum)item;
		}
		else if (item instanceof MLSong)
		{
			song=(MLSong)item;
		}
		else if (item instanceof MLItem)
		{
			mlobject=(MLItem)item;
		}
		
		for (int i=0;i<v.size();i++) 
		{
			if (item instanceof MLArtist) {
				MLArtist other=(MLArtist)v.elementAt(i);
				if (artist.equals(other)) {
					return i;
				}
			}
			else if (item instanceof MLGenre) {
				MLGenre other=(MLGenre)v.elementAt(i);
				if (genre.equals(other)) {
					return i;
				}
			}
			else if (item instanceof MLAlbum) {
				MLAlbum other=(MLAlbum)v.elementAt(i);
				if (album.equals(other)) {
					return i;
				}
			}
			else if (item instanceof MLSong) {
				MLSong other=(MLSong)v.elementAt(i);
				if (song.equals(other)) {
					return i;
				}
			}
			else if (item instanceof MLItem) {
				MLItem other=(MLItem)v.elementAt(i);
				if (mlobject.equals(other)) {
					return i;
				}
			}
			
		}
		
		return -1;
	}
	
	
	public Vector getLevelPlayList()
	{
		// The offline section and the local playlist entry always come first, so the list is never
		// empty even when the remote lists are missing.
		Vector ret=new Vector();
		
		//Add the offline item . . . .
		ret.addElement(new MLSection(0,StringTable.SYS_PLAYLIST_OFFLINEAUDIO));
		ret.addElement(new MLItem(StringTable.ID_SYS_PLAYLIST_LOCAL,StringTable.SYS_PLAYLIST_LOCAL,false));
		
		
		// Each call requests at most one missing list, public first, and both remote sections
		// appear only once both lists are loaded. Asking for both at once could lose the first
		// request, because a new request replaces a waiting one.
		if (online)
		{
			if (remotePublicListItems==null)
			{
				radio_loadRemotePublicList();
				
			}
			else if (remotePlayListItems==null)
			{
				radio_loadRemotePlayList();
			} else
			{
				ret.addElement(new MLSection(0,StringTable.SYS_PLAYLIST_ONLINEAUDIO));
				
				for (int i=0;i<remotePlayListItems.size();i++)
				{
					RObject rpi=(RObject)remotePlayListItems.elementAt(i);
					// Remote lists are forced to non-leaf here and to leaf in
					// getLevelSongAddToPlayListItems, because the same RObject instances are
					// shared by both menus.
					rpi.forceLeaf(false);
					ret.addElement(rpi);
				}
				
				ret.addElement(new MLSection(0,StringTable.SYS_PLAYLIST_PUBLIC));
				
				for (int i=0;i<remotePublicListItems.size();i++)
				{
					RObject rpi=(RObject)remotePublicListItems.elementAt(i);
					rpi.forceLeaf(false);
					ret.addElement(rpi);
				}
			}
		}
		
		return ret;
	}
	
	
	public Vector getLevelSongAddToPlayListItems(MLSong song)
	{
		Vector ret=new Vector();
		
		//--> Offline Audio
		if (song.local>0)
		{
			// The offline target is offered only for songs with a local copy.
			String root=StringTable.SYS_SONGS_HOME_ADDTOPLAYLIST_OFFLINEAUDIO;
			ret.addElement(new MLSection(0,root));
			String name=StringTable.SYS_SONGS_HOME_ADDTOPLAYLIST_ADDPLAYLIST;
			ret.addElement(new MLItem(StringTable.ID_SYS_SONGS_HOME_ADDTOPLAYLIST_ADDPLAYLIST,name,true));
		}
		
		//--> Online Audio
		if (song.inMusicStore && online)
		{
			// If the personal lists are not loaded yet, this call only requests them, and the
			// online section appears on a later call once the reply has filled
			// remotePlayListItems.
			if (remotePlayListItems==null)
			{
				radio_loadRemotePlayList();
			} else
			{
				String root=StringTable.SYS_SONGS_HOME_ADDTOPLAYLIST_ONLINEAUDIO;
				ret.addElement(new MLSection(0,root));
				
				for (int i=0;i<this.remotePlayListItems.size();i++)
				{
					RObject rpi=(RObject)this.remotePlayListItems.elementAt(i);
					rpi.forceLeaf(true);
					ret.addElement(rpi);
				}
			}
			
		}
		
		return ret;
	}
	
	

	
	/**
	 * --> Return Level Songs Home action
	 */
	public Vector getLevelSongHomeItems(MLSong song)
	{
		// The first action depends on local: a song not on the device gets a Buy item carrying
		// chargePrice and color NONE, and a local song gets Play with color ALL.
		Vector ret=new Vector();
		
		String root=StringTable.SYS_SONGS_HOME_AUDIO;
		ret.addElement(new MLSection(0,root));
		MLItem item=null;
		byte colorCode=COLORCODE_ALL;
		if (song.local==0) {
			item=new MLItem(StringTable.ID_SYS_SONGS_HOME_BUY,StringTable.SYS_SONGS_HOME_BUY,true,song.chargePrice);
			colorCode=COLORCODE_NONE;
		} else
		{
			item=new MLItem(StringTable.ID_SYS_SONGS_HOME_PLAY,StringTable.SYS_SONGS_HOME_PLAY,true);
			colorCode=COLORCODE_ALL;
		}
		item.colorCode=colorCode;
		ret.addElement(item); 
		
		
		String name=StringTable.SYS_SONGS_HOME_ADDTOPLAYLIST;
		ret.addElement(new MLItem(StringTable.ID_SYS_SONGS_HOME_ADDTOPLAYLIST,name,false));
		return ret;
	}
	
	
	
	
	
	/**
	 * Must run after the main vectors have been replaced, because the index entries point to item
	 * instances that have to be inside the vectors.
	 */
	private void rebuildIndexes()
	{
		artistIndex.clear();
		albumIndex.clear();
		songsIndex.clear();
		
		indexByFirstLetter(artists,artistIndex);
		indexByFirstLetter(albums,albumIndex);
		indexByFirstLetter(songs,songsIndex);
	}

	
	/**
	 * --> Clear all vectors
	 */
	public void clearAll()
	{
		// Each collection is replaced rather than emptied, so a caller still holding an old vector
		// keeps its old contents. cacheEntries, licences and specialPages are left as they are.
		genres    =new Vector();
		localGenres  =new Vector();
		
		artistIndex     =new Hashtable();
		artists   =new Vector();
		localArtists =new Vector();
		
		albumIndex     =new Hashtable();
		albums    =new Vector();
		localAlbums  =new Vector();
		
		songsIndex=new Hashtable();
		songs     =new Vector();
		localSongs=new Vector();
		
		playList      =new Vector();
		lastSongs     =new Vector();
		specialPages  =new Vector();
		newPages      =new Vector();
	}

	/**
	 * --> Clear all but the special pages
	 */
	public void clearAllButSpecials()
	{
		// Same as clearAll, but keeps specialPages so the home screen keeps its specials.
		genres        =new Vector();
		localGenres   =new Vector();
		
		artistIndex   =new Hashtable();
		artists       =new Vector();
		localArtists  =new Vector();
		
		albumIndex    =new Hashtable();
		albums        =new Vector();
		localAlbums   =new Vector();
		
		songsIndex    =new Hashtable();
		songs         =new Vector();
		localSongs    =new Vector();
		
		playList      =new Vector();
		lastSongs     =new Vector();
		newPages      =new Vector();
	}
	
	/**
	 * --> Clear the cache
	 */
	
	public void clearCache()
	{
		// With useLocal true, items stored on the device are kept along with the noRemove ones.
		clearCache(true);
	}
	
	
	
	
	public void clearCache(boolean useLocal)
	{
		// Only the main vectors are pruned; the local* vectors keep their items until the next
		// runExtractLocal.
		genres  =clearVectorItem(genres,useLocal);
		songs   =clearVectorItem(songs,useLocal);
		albums  =clearVectorItem(albums,useLocal);
		artists =clearVectorItem(artists,useLocal);
		// The old index entries may point to removed items, so the indexes are rebuilt from the
		// pruned vectors.
		rebuildIndexes();
		// Emptying the cache makes every later query go to the server again, even ones answered
		// before.
		cacheEntries.removeAllElements();
		System.gc();
	}
	
	
	 /**
	  * --> Build the index artist/albums/songs
	  */
	 private static void indexByFirstLetter(Vector list,Hashtable index)
	 {
		 // The list must already be sorted so that items sharing a first letter sit next to each
		 // other; the first item of each run is indexed. For ["Abba","Adele","Bach"] this gives
		 // a→Abba and b→Bach. Names must not be empty, because substring(0,1) throws on an empty
		 // string.
		 String lastChar="";
		 for (int i=0;i<list.size();i++)
		 {
			 MLItem item=(MLItem)list.elementAt(i);
			 String firstChar=item.name.substring(0,1).toLowerCase();
			 if (!firstChar.equals(lastChar))
			 {
				 lastChar=firstChar;
				 index.put(firstChar,item);
			 }
		 }
	 } 
	
	
	/**
	 * --> Clean the vector
	 */
	private Vector cleanVector(Vector data)
	{
		return clearVectorItem(data,true);
	}
	
	
	
	
	
	/*
	 * Keep only the items that must not be removed
	 */
	public Vector clearVectorItem(Vector data,boolean useLocal)
	{
		// Builds a new vector of survivors, items that are noRemove or local when useLocal is
		// true, and leaves the input vector unchanged.
		Vector ret=new Vector();
		
		for (int i=0;i<data.size();i++)
		{
			MLItem item=(MLItem)data.elementAt(i);
			
			if (item.noRemove || (item.local>0 && useLocal)) 
			{
				// Kept items get their skip flags cleared so the next browse through them asks the
				// server again, since the cache that made skipping safe is being emptied.
				item.noHttpRequest=false;
				item.noHttpRequestGenre=false;
				
				ret.addElement(item);
				
				// Artists and albums have their child vectors pruned too, always keeping local
				// children (cleanVector passes true).
				if (item instanceof MLArtist) {
					MLArtist artist=(MLArtist)item; 
					artist.albums=cleanVector(artist.albums);
				}
				else if (item instanceof MLAlbum) {
					MLAlbum album=(MLAlbum)item;
					album.songs=cleanVector(album.songs);
				}
			}
			
		}
		
		return ret;
	}
	
	
	public void init()
	{
		//Load the specials from the record store
		loadSpecials();
		// -1 tells the listener to refresh everything after the stored specials have been loaded.
		fireLibraryHttpAsyncCompleted(-1);
	}
	
	
	
	
	/*--------------------------*/
	/* SET THE COLOR FLAG ITEM  */
	/*--------------------------*/
	private static void updateColorCode(MLItem item)
	{
		// For a store item the color comes from song counts: nSongs 10 with nLocalSongs 3 gives
		// SOME, 10 with 10 gives ALL, and 0 local songs gives NONE unless local>0, which gives
		// SOME. An item not in the store is always ALL.
		if (item.inMusicStore)
		{
			if (item.nLocalSongs==0) {
				if (item.local==0) {
					item.colorCode=MLibrary.COLORCODE_NONE;
				} else
				{
					item.colorCode=MLibrary.COLORCODE_SOME;
				}
			}
			else if (item.nLocalSongs!=item.nSongs) {
				item.colorCode=MLibrary.COLORCODE_SOME;
			} else {
				item.colorCode=MLibrary.COLORCODE_ALL;
			}
		} else
		{
			item.colorCode=MLibrary.COLORCODE_ALL;
		}
		
		//A song never shows the partial color
		if (item instanceof MLSong) {
			// A single song cannot be partly on the device, so SOME is turned into ALL.
			if (item.colorCode==MLibrary.COLORCODE_SOME) {
				item.colorCode=MLibrary.COLORCODE_ALL;
			}
		} 
	} 
	
	
	

	/**
	 * --> Store the playlist in the record store
	 */
	
	public void storePlaylist()
	{
		// Deleting the store first leaves only one record in the new store, the XML written below.
		try {
			RecordStore.deleteRecordStore(RECORD_STORE_PLAYLIST);
		} catch (Exception e) {
		}
		
		try {
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bout,"UTF-8");
			
			Document doc=new Document();
			Element root = doc.createElement( null, RECORD_STORE_PLAYLIST );
			doc.addChild(0,Element.ELEMENT,root);
			
			
			// addSongToXML inserts each song at position 0 of the root, because the document has
			// one child and doc.getChildCount()-1 is 0. Walking the list from the end therefore
			// leaves the XML in playList order.
			for (int i=playList.size()-1;i>=0;i--)
			{
				MLSong song=(MLSong)playList.elementAt(i);
				// Each song needs an artist, an album and at least one genre; a missing one throws
				// and the catch below leaves the store deleted with no new record.
				addSongToXML(doc,root,song.name,song.songID,song.artist.name,song.album.name,((MLGenre)song.genres.elementAt(0)).name,song.filePath);
			}
			
			doc.write(serializer);
			byte[] fileBytes=bout.toByteArray();
			
			RecordStore record=RecordStore.openRecordStore(RECORD_STORE_PLAYLIST,true);
			record.addRecord(fileBytes,0,fileBytes.length);
			record.closeRecordStore();
			
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	} 
	
	/**
	 * --> Append a song element to the root
	 */
	public void addSongToXML(Document doc,Element root,String name,String songid,String artist,String album,String genere,String path)
	{
		Element song=root.createElement(null,"song");
		
		addCdataChild(song,"name",name);
		addTextChild(song,"songid",songid);
		addCdataChild(song,"artist",artist);
		addCdataChild(song,"album",album);
		addCdataChild(song,"genre",genere);
		addCdataChild(song,"path","file:///"+path);
		root.addChild(doc.getChildCount()-1,Element.ELEMENT,song);
	}
	
	public static void addCdataChild(Element parent,String name,String content)
	{
		Element child = parent.createElement(null,name);
		// CDATA keeps names containing markup characters intact without escaping.
		child.addChild(Node.CDSECT,content);
		parent.addChild(Node.ELEMENT,child);
	}
	
	public static void addTextChild(Element parent,String name,String content)
	{
		Element child = parent.createElement(null,name);
		child.addChild(Node.TEXT,content);
		parent.addChild(Node.ELEMENT,child);
	}
	
	
	
	/*--------------------------------------------------*/
	/* SET THE SPECIAL PAGE TO PLAYVIEW PAGE TO SHOW    */ 
	/*--------------------------------------------------*/
	private void selectPlayViewPage()
	{
		// If several pages are flagged for the play view, the last one in the list wins; null is
		// passed when none is.
		MSPage selected=null;
		
		for (int i=0;i<specialPages.size();i++) {
			
			MSPage  page=(MSPage)specialPages.elementAt(i);
			
			if (page.inPV) {
				selected=page;
			}
			
		}
		
		midlet.setPlayViewSpecial(selected);
		
	}
	
	/*-----------------------------------------*/
	/* LOAD SPECIALS FROM RECORDS STORE        */  
	/*-----------------------------------------*/
 
	private void loadSpecials()
	{
		try {
			// Opening with create=true makes sure the store exists, so the record count below is 0
			// on first run instead of throwing.
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_SPECIALS,true);
			int numRec=store.getNumRecords();
			store.closeRecordStore();
			// Pages are swapped in only when a stored specials document exists; otherwise
			// specialPages keeps what it had.
			if (numRec>0) {
				loadSpecialImages();
				specialPages=newPages;
				newPages    =new Vector();
				selectPlayViewPage();
			}
		}
		catch (Exception e) {
		}  
	}
	
	/*-----------------------------------------------*/
	/* DELETE IMAGES SPECIALS FROM RECORDS STORE     */ 
	/*-----------------------------------------------*/
	 
	private static void deleteSpecialImageStores()
	{
		// Removes every store whose name starts with the image prefix, whatever page id it
		// carries; failures on single stores are ignored so the rest are still removed.
		String[] names=RecordStore.listRecordStores();
		for (int i=0;i<names.length;i++) {
			String recordName=names[i];
			if (recordName.startsWith(RECORD_STORE_SUFFIX_IMG_SPECIAL)) {
				try {
					RecordStore.deleteRecordStore(recordName);
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}
	}
	
	/*-----------------------------------------*/
	/* RESTORE DEFAULT SPECIAL FROM REC. STORE */
	/*-----------------------------------------*/
	public void restoreDefaultSpecials()
	{
		// After this, the next specials fetch finds no stored text to compare with, so it parses
		// the reply and downloads the images again. The pages already in memory are not touched.
		deleteSpecialImageStores();
		try {
			RecordStore.deleteRecordStore(RECORD_STORE_SPECIALS);
		}
		catch (Exception e) {
			e.getMessage();
		}
	}
	
	/*---------------------------------*/
	/* SAVE SPECIAL PAGE TO RECS STORE */
	/*---------------------------------*/ 
	private static void saveSpecialImages(MSPage page)
	{
		try {
			if (page.inHome) {
				// Each flag writes its own store; one missing image array throws and skips the
				// page's remaining images. The caller deletes the old image stores first, so each
				// store ends up with a single record.
				RecordStore record=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"HOME",true);
				record.addRecord(page.imageHome,0,page.imageHome.length);
				record.closeRecordStore();
			}
			if (page.inMS) {
				RecordStore record=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"MS",true);
				record.addRecord(page.imageMS,0,page.imageMS.length);
				record.closeRecordStore();
			}
			
			if (page.inPV) {
				RecordStore record=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"PV",true);
				record.addRecord(page.imagePV,0,page.imagePV.length);
				record.closeRecordStore();
			}
			
			if (page.inRV) {
				RecordStore record=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"RV",true);
				record.addRecord(page.imageRV,0,page.imageRV.length);
				record.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
	
	/*----------------------------*/
	/* READ SPECIAL TEXT PARSED   */
	/*----------------------------*/ 
	private static String readSpecialsText()
	{
		try {
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_SPECIALS,false);
			// The specials document is always record 1; null is returned when the store is missing
			// or unreadable.
			ByteArrayInputStream bin    =new ByteArrayInputStream(store.getRecord(1));
			byte[] buffer =BwbStreaming.getBytesToEndOfStream(bin);
			store.closeRecordStore();
			String ret=new String(buffer,"utf-8");
			return ret;
		}
		catch (Exception e) {
		}  
		return null;
	}
	
	/*----------------------------*/
	/* LOAD IMAGES FROM STORE     */ 
	/*----------------------------*/
	private void loadSpecialImages()
	{
		try {
			// Parses the stored XML with fromStore=true, so the tcaoc value saved with it does not
			// trigger the roaming check again.
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_SPECIALS,true);
			ByteArrayInputStream bin    =new ByteArrayInputStream(store.getRecord(1));
			byte[] buffer =BwbStreaming.getBytesToEndOfStream(bin);
			
			if (parseSpecialPages(buffer,true)) {
				for (int i=0;i<newPages.size();i++) {
					MSPage page=(MSPage)newPages.elementAt(i);
					
					// A failure while loading one page's images skips the rest of that page but
					// moves on to the next page.
					try {
						if (page.inHome) {
							RecordStore rec=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"HOME",false);
							page.imageHome=BwbStreaming.getBytesToEndOfStream(new ByteArrayInputStream(rec.getRecord(1)));
							rec.closeRecordStore();
						}
						if (page.inMS) {
							RecordStore rec=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"MS",false);
							page.imageMS=BwbStreaming.getBytesToEndOfStream(new ByteArrayInputStream(rec.getRecord(1)));
							rec.closeRecordStore();
						}
						if (page.inPV) {
							RecordStore rec=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"PV",false);
							page.imagePV=BwbStreaming.getBytesToEndOfStream(new ByteArrayInputStream(rec.getRecord(1)));
							rec.closeRecordStore();
						}
						if (page.inRV) {
							RecordStore rec=RecordStore.openRecordStore(RECORD_STORE_SUFFIX_IMG_SPECIAL+page.id+"RV",false);
							page.imageRV=BwbStreaming.getBytesToEndOfStream(new ByteArrayInputStream(rec.getRecord(1)));
							rec.closeRecordStore();
						}
					} catch (Exception e) {
					}
				}
			}
			
			store.closeRecordStore();
		} catch (Exception e) {

		}
	}
	
	private static void parseSpecialLocation(Element elements,MSPage page)
	{
		// Children that are only whitespace text are skipped by their trimmed toString, and every
		// other child is cast to Element.
		String type="";
		String imgUrl="";
		
		for (int x=0;x<elements.getChildCount();x++) {
			if (elements.getChild(x).toString().trim().length()!=0) {
				Element element=(Element)elements.getChild(x);
				String  name   =element.getName();
				if (name.equalsIgnoreCase("type")) {
					type=(String)element.getChild(0);
				} else if (name.equalsIgnoreCase("img")) {
					imgUrl=(String)element.getChild(0);
				}
			}
		}
		
		// The type is matched ignoring case. An unknown or missing type leaves every location flag
		// unset, so the page then appears on no screen.
		if (type.equalsIgnoreCase("h")) {
			page.inHome  =true;
			page.imgHomeUrl=imgUrl;
		}
		else if (type.equalsIgnoreCase("ms")) {
			page.inMS=true;
			page.imgMSUrl=imgUrl;
		}
		else if (type.equalsIgnoreCase("pv")) {
			page.inPV=true;
			page.imgPVUrl=imgUrl;
		}
		else if (type.equalsIgnoreCase("rv")) {
			page.inRV=true;
			page.imgRVUrl=imgUrl;
		}
		
	}
	
	
	
	/**
	 * --> parse special pages
	 */
	private boolean parseSpecialPages(byte[] buffer,boolean fromStore)
	{
		
		// newPages is emptied first, so a failed parse leaves it partly filled but never mixed
		// with an older parse.
		ByteArrayInputStream bin=new ByteArrayInputStream(buffer);
		KXmlParser p=new KXmlParser();
		newPages.removeAllElements();
		
		try {
			p.setInput(bin,null);
			Document document=new Document();
			document.parse(p);
			
			Element root=document.getElement(null,"getpages");
			for (int i=0;i<root.getChildCount();i++) {
				// A new MSPage is made for every child, but only non-tcaoc elements are added to
				// newPages.
				MSPage page=new MSPage();
				if (root.getChild(i).toString().trim().length()!=0) {
					Element firstElement=(Element)root.getChild(i);
					if (firstElement.getName().equalsIgnoreCase("tcaoc")) {
						String tcaoc=(String)firstElement.getChild(0);
						// The stored copy carries an old tcaoc value, so only a fresh reply may
						// change the roaming state.
						if (!fromStore) {
							readRoaming(tcaoc);
						}
					} else {
						Element elements=firstElement;
						int numElements=elements.getChildCount();
						for (int x=0;x<elements.getChildCount();x++) {
							if (elements.getChild(x).toString().trim().length()!=0) {
								Element element=elements.getElement(x);
								String  name   =element.getName();
								
								if (name.equalsIgnoreCase("id")) {
									String id=(String)element.getChild(0);
									page.id=id;
									
								}
								else if (name.equalsIgnoreCase("title")) {
									String title=(String)element.getChild(0);
									page.title=title;
								}
								else if (name.equalsIgnoreCase("type")) {
									String type=(String)element.getChild(0);
									// Only the first character of type is kept; an empty type
									// element throws here and the whole parse fails.
									page.type=type.charAt(0);
								}
								else if (name.equalsIgnoreCase("location")) {
									parseSpecialLocation(element,page);
								}
								else if (name.equalsIgnoreCase("songs")) {
									for (int y=0;y<element.getChildCount();y++)
									{
										// Each song has its own try, so one malformed song is
										// skipped without losing the page.
										try { 
											if (element.getChild(y).toString().trim().length()!=0) {
												Element song=(Element)element.getChild(y);
												// kdom's getElement throws when the named child is
												// missing or appears more than once, so songid,
												// name, artist, genre and album are all required.
												String songID    =(String)song.getElement(null,"songid").getChild(0);
												String title     =(String)song.getElement(null,"name").getChild(0);
												
												Element eElement  =song.getElement(null,"artist");
												String  nArtistSongs=eElement.getAttributeValue(null,"nsongs");
												String artist    =(String)eElement.getChild(0);
												
												Element gElement  =song.getElement(null,"genre");
												String  nGenreSongs=gElement.getAttributeValue(null,"nsongs");
												String genre     =(String)gElement.getChild(0);
												
												
												Element alElement  =song.getElement(null,"album");
												String  nAlbumSongs=alElement.getAttributeValue(null,"nsongs");
												String album     =(String)alElement.getChild(0);
												
												String price="";
												
												// The price is optional: a missing element leaves it
												// empty instead of skipping the song.
												try {
													Element prElement  =song.getElement(null,"price");
													price=(String)prElement.getChild(0);
												} catch (Exception e) {
												}
												
												int nSongsArtist=0; 
												int nSongsAlbum =0;
												int nSongsGenre =0;
												
												// The counts are parsed in order album, artist,
												// genre, and the first failure stops the rest; album
												// "12" with artist "x" gives album 12, artist 0 and
												// genre 0.
												try {
													nSongsAlbum=Integer.parseInt(nAlbumSongs);
													nSongsArtist=Integer.parseInt(nArtistSongs);
													nSongsGenre=Integer.parseInt(nGenreSongs);
													
												} catch (NumberFormatException e) {
													e.getMessage();
												}
												
												String songPrice=price;
												// Pass justGet=true so page songs are not added to
												// the browse vectors, though the genre is still
												// added with noRemove. An existing song is returned
												// as the shared instance.
												MLGenre genreObj=addGenre(genre,nSongsGenre,true,(byte)0,true);
												MLItem mlobject=addSong(songID,"","",title,artist,album,genreObj,nSongsAlbum,nSongsArtist,songPrice,"",true,true,true);
												
												// 0 means the color was never set, which happens for
												// a song just made with justGet, so it shows as not
												// owned.
												if (mlobject.colorCode==0) {
													mlobject.colorCode=COLORCODE_NONE;
												}
												page.songs.addElement(mlobject);
											}
										} catch (Exception e) {
											
										}
										
									}
								}
								
							}
						}
						
						newPages.addElement(page);
					}
				}
			}
			
			return true;
			
		} catch (Exception e) {
			// Any structural failure returns false, so callers keep their previous specials.
			showError(StringTable.LIB_PARSER_ERROR);
			return false;
		}
	} 
	
	
	public Vector getLicenses()
	{
		// Queues "0|0|" with an empty URL: performHttp only runs auto update and returns true for
		// it, and run() then fires completion 0. Later calls hit the cache entry for "" and fire
		// completion without running auto update again.
		if (!licencesRequested) 
		{
			String request  =0+"|"+REQ_TYPE_NORMAL+"|";
			addInHttpReqWaiting(request);
			
		}
		
		Vector ret=new Vector();
		
		// The result is built from the songs vector, not licences, keeping every song with a
		// positive consumption count.
		for (int i=0;i<songs.size();i++)
		{
			MLSong song=(MLSong)songs.elementAt(i);
			if (song.subscriptionConsuptions>0) {
				ret.addElement(song);
			}
		}
		
		return ret;
	}
	
	
	private boolean parseSubscriptions(Document document)
	{
		// Counts parsed items so a short page can be detected; it shadows the songs field only
		// inside this method.
		int songs=0;
		
		try {
			Element root=document.getElement(null,"getsubscriptions");
			for (int i=0;i<root.getChildCount();i++) {
				if (root.getChild(i).toString().trim().length()!=0) {
					Element subscription=(Element)root.getChild(i);
					//SUBSCRIPTION
					if (subscription.getName().equalsIgnoreCase("mediaitem")) {
						try {
						
							// Every mediaitem needs creator, mediagroup, subcategory and
							// subscriptiondetails children, because getElement throws on a missing
							// one and the item is skipped.
							String songID=subscription.getAttributeValue(null,"id");
							String name    =subscription.getAttributeValue(null,"name");
						
							Element eElement  =subscription.getElement(null,"creator");
							String artist=eElement.getAttributeValue(null,"name");
							
							Element gElement  =subscription.getElement(null,"mediagroup");
							String album=gElement.getAttributeValue(null,"name");
							
							Element aElement  =subscription.getElement(null,"subcategory");
							String genre=aElement.getAttributeValue(null,"name");

							Element lElement  =subscription.getElement(null,"subscriptiondetails");
							String rem=lElement.getAttributeValue(null,"remconsumptions");
							String date=lElement.getAttributeValue(null,"date");
							
							String songPrice="";
							// Merged as a store song without a file path; the genre is added with
							// noRemove so clearCache keeps it.
							MLSong song=addSong(songID,"","",name,artist,album,addGenre(genre,0,true,(byte)0,true),0,0,songPrice,"",true,false,false);
							try {
								
								// A bad remconsumptions value leaves the previous count and the
								// date unset, but the song is still added to licences.
								song.subscriptionConsuptions=Integer.parseInt(rem);
								song.subscriptionDate=date;
								
							} catch (Exception e) {
							}
							
							
							licences.addElement(song);
							songs++;
						
						
						} catch (Exception e) {
						}
										
					}
				}
			} 
			
		} catch (Exception e) {
			showError(StringTable.LIB_PARSER_ERROR);
			return false;
		}
		
		// Pages are requested 30 at a time (n=30 in getLicencesHttp), so a shorter page means the
		// last page was reached and further loading stops.
		if (songs<30) {
			stopLoadLicences=true;
		}
		
		
		return true;
		
	}
	
	
	

	
	private static boolean parseFileDetails(Document document,MLSong song)
	{
		try {
			
			// Every element read here must be present exactly once, or getElement throws and false
			// is returned without changing the song.
			Element root=document.getElement(null,"getfiledetails");
			Element root1=root.getElement(null,"mfiledetails");
			
			Element fsElement=root1.getElement(null,"filesize");
			Element dElement=root1.getElement(null,"download");
			
			Element feElement=dElement.getElement(null,"fileextension");
			Element rpElement=dElement.getElement(null,"retailprice");
			Element spElement=dElement.getElement(null,"subprice");
			Element mspElement=dElement.getElement(null,"mediasubprice");
			Element cpElement=dElement.getElement(null,"chargeprice");
			Element cstElement=dElement.getElement(null,"customersubtype");
			Element urlElement=dElement.getElement(null,"paymenturl");
			
			String fs=(String)fsElement.getChild(0);
			String fe=(String)feElement.getChild(0);
			String rp=(String)rpElement.getChild(0);
			String sp=(String)spElement.getChild(0);
			String msp=(String)mspElement.getChild(0);
			String cp=(String)cpElement.getChild(0);
			String cst=(String)cstElement.getChild(0);
			String url=(String)urlElement.getChild(0);
			
			
			
			// filesize must be a decimal integer, and the fields are assigned only after all reads
			// have succeeded, so a failure leaves the song unchanged.
			song.fileSize=Integer.parseInt(fs);
			song.fileExtension=fe;
			song.retailPrice=rp;
			song.subPrice=sp;
			song.mediaSubPrice=msp;
			song.chargePrice=cp;
			song.customerSubType=cst;
			song.paymentUrl=url;
			
			return true;
		
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/*-----------------------------------*/
	/* PERFORM HTTP REQS                 */
	/*-----------------------------------*/

	
	private boolean performHttp(String query,int reqType)
	{
		
		
		try {
		// Auto update runs before every request, including the empty one queued by getLicenses,
		// and its failures are ignored.
		midlet.autoUpdate();
		} catch (Exception e2) {
		}
		
		// An empty query counts as success so run() still fires its completion event.
		if (query.length()==0) {
			return true;
		}
		
		
		// Memory is freed before opening the connection on small devices.
		System.gc();
		
		HttpConnection con=null;
		InputStream    in=null;
		
		try {
				// Cookie headers must be added before the stream is opened, which sends the
				// request; the reply's cookies can be read only after that.
				con = (HttpConnection) Connector.open(query);
				con.setRequestMethod("GET");
				midlet.setUserAgent(con);
				
				cookies.addCookiesHeader(con);
				
				in = con.openDataInputStream();
				cookies.readCookiesFromHeader(con);
			
			
			// Specials are handled first and return early, because their raw bytes are compared
			// and stored rather than parsed as a document.
			if (query.startsWith(URL_GETSPECIALS)) {
				byte[] buffer=BwbStreaming.getBytesToEndOfStream(in);
				con.close();
				
				String newPg=new String(buffer,"utf-8");
				// When the reply matches the stored text exactly, nothing is parsed or downloaded
				// and the specials count as loaded.
				String oldPg=readSpecialsText();
				if (oldPg!=null) {
					if (oldPg.equals(newPg)) {
						specialsLoaded=true;
						return true;
					}
				}
				
				// All page images must download before anything is stored: one failure returns
				// false with the old store, old images and specialPages unchanged.
				if (parseSpecialPages(buffer,false)) {
					for (int i=0;i<newPages.size();i++) {
						MSPage page=(MSPage)newPages.elementAt(i);
						try {
							
							boolean loaded=page.loadImages(newPages);
							if (!loaded) {
								return false;
							}
						} catch (Exception e) {
							e.getMessage();
							return false;
						}
					} 
					
					
					// The text store is replaced first, then every old image store is deleted and
					// the new images are saved, so the stored images always belong to the stored
					// text.
					try {
						
						try {
							RecordStore.deleteRecordStore(RECORD_STORE_SPECIALS);
						} catch (Exception e) {
						}
						
						RecordStore record=RecordStore.openRecordStore(RECORD_STORE_SPECIALS,true);
						record.addRecord(buffer,0,buffer.length);
						record.closeRecordStore();
						
						
					} catch (Exception e) {
						e.toString();
					}
					
					deleteSpecialImageStores();
					
					for (int i=0;i<newPages.size();i++) {
						MSPage page=(MSPage)newPages.elementAt(i);
						saveSpecialImages(page);
					}
					
					// Swapping in the vector, rather than copying it, gives newPages a fresh empty
					// vector for the next parse.
					specialPages=newPages;
					newPages    =new Vector();
					selectPlayViewPage();
					
					specialsLoaded=true;
					
					return true;
				} else {
					return false;
				}
				
			}
			
			KXmlParser p=null;
			Document document=null;
			
			// All other replies are parsed as UTF-8 XML and the connection is closed before
			// dispatch, so the handlers below work only on the document.
			p=new KXmlParser();
			p.setInput(in,"utf-8");
			document=new Document();
			document.parse(p);
			in.close();
			con.close();
			
			
			if (query.startsWith(MLibrary.URL_GETFILEDETAILS)) {
				
				// The song id is whatever follows "?songid=", so URL_GETFILEDETAILS+"?songid=42"
				// gives "42"; no other parameter may follow it.
				String songid=query.substring((MLibrary.URL_GETFILEDETAILS+"?songid=").length());
				// Catalogue songs are searched first, then songs on special pages, which are not
				// in the songs vector. The result goes to the sync listener, and run() fires no
				// async event for this query.
				for (int i=0;i<songs.size();i++)
				{
					MLSong song=(MLSong)songs.elementAt(i);
					if (song.songID.equals(songid))
					{
						if (parseFileDetails(document,song))
						{
							fireLibraryHttpSyncCompleted();
						}
						else
						{
							fireLibraryHttpSyncError(StringTable.LIB_PARSER_ERROR);
						}
						return true;
					}
				}
				
				
				//Search in the special pages
				
				for (int i=0;i<specialPages.size();i++)
				{
					// Special-page songs made with justGet stay outside songs until addSong
					// replaces them, so they have to be searched here separately.
					MSPage page=(MSPage)specialPages.elementAt(i);
					Vector songs1=page.songs;
					for (int j=0;j<songs1.size();j++)
					{
						MLSong song=(MLSong)songs1.elementAt(j);
						if (song.songID.equals(songid))
						{
							if (parseFileDetails(document,song))
							{
								fireLibraryHttpSyncCompleted();
							}
							else
							{
								fireLibraryHttpSyncError(StringTable.LIB_PARSER_ERROR);
							}
							return true;
						}
					}
				}
				
				// An id found in neither place is reported as a parser error to the sync listener.
				fireLibraryHttpSyncError(StringTable.LIB_PARSER_ERROR);
				
					
			}
			else if (query.startsWith(URL_GETSUBSCRIPTIONS)) {
				// The return value is ignored, so a failed subscription parse still counts as
				// processed.
				parseSubscriptions(document);
			}
			else if (query.startsWith(URL_GETARTISTS)) { 
				 
				try {
					// The reply must have a getartists root exactly once, or the parser error
					// below is shown and false returned.
					Element root=document.getElement(null,"getartists");
					
					MLArtist retArtist1=null;
					MLItem returnArtist=null;
					
					// Replies may mix a tcaoc element with MArtist elements; each MArtist carries
					// an nsongs attribute and name and genre children.
					for (int i=0;i<root.getChildCount();i++) {
						if (root.getChild(i).toString().trim().length()!=0) {
							Element artistElement=(Element)root.getChild(i);
							
							String rootName=artistElement.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)artistElement.getChild(0);
								readRoaming(tcaoc);
							} else if (rootName.equalsIgnoreCase("MArtist")) {
								String nSongs=artistElement.getAttributeValue(null,"nsongs");
								
								
								String  artistName    ="";
								Vector  artistGenreList=new Vector();
								for (int a=0;a<artistElement.getChildCount();a++) {
									if (artistElement.getChild(a).toString().trim().length()!=0) {
										Element artistItem=(Element)artistElement.getChild(a);
										
										String name=artistItem.getName();
										if (name.equalsIgnoreCase("name")) { 
											artistName=(String)artistItem.getChild(0);
										}
										else if (name.equalsIgnoreCase("genre")) { 
											String genre=(String)artistItem.getChild(0);
											
											String  nGenreSongs=artistItem.getAttributeValue(null,"nsongs");
											int     nSongsGenre=0;
											try {
												nSongsGenre=Integer.parseInt(nGenreSongs);
											} catch (NumberFormatException e3) {
												e3.getMessage();
											}
											
											// Genres are added globally without noRemove and also
											// collected as this artist's genre list.
											addMLObjectInVector(artistGenreList,addGenre(genre,nSongsGenre,true,(byte)0,false));
										}
									}
								}
								
								
								int nSongs1=0;
								try {
									nSongs1=Integer.parseInt(nSongs);
								}
								catch (NumberFormatException e) {
									e.getMessage();
								}
								
								// Artists from the store are merged with local 0, so an existing
								// local artist keeps its local state.
								MLItem artist=addArtist(artistName,artistGenreList,nSongs1,true,(byte)0,false,false);
								
								
								// The first artist of the reply keeps its skip flags, and every
								// later one gets the flag for this request type. After the loop
								// the last one is cleared again, so only the items in between skip
								// a new request when getArtists uses them as reference, and
								// scrolling past either end still asks for more.
								if (retArtist1==null) {
									retArtist1=(MLArtist)artist;
								} else
								{
									// With REQ_TYPE_NORMAL neither flag is set.
									if (reqType==REQ_TYPE_NO_GENRE) {
										artist.noHttpRequest=true;
									}
									else if (reqType==REQ_TYPE_GENRE) {
										artist.noHttpRequestGenre=true;
									}
								}
								
								returnArtist=artist;
								
							}
						
							
						}
					}
					
					// The last artist parsed is the end of the page, so it stays requestable.
					if (returnArtist!=null) {
						
						if (reqType==REQ_TYPE_NO_GENRE) {
							returnArtist.noHttpRequest=false;
						}
						else if (reqType==REQ_TYPE_GENRE) {
							returnArtist.noHttpRequestGenre=false;
						}
				
					}
				
				
				} catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return false;
				}
				
				
			}
			else if (query.startsWith(URL_GETALBUMS)) {
				try {
					Element root            =document.getElement(null,"getalbums");
					
					MLAlbum retAlbum=null;
					MLItem  returnAlbum     =null;
					
					
					for (int i=0;i<root.getChildCount();i++) {
						if (root.getChild(i).toString().trim().length()!=0) {
							Element albumElement=(Element)root.getChild(i);
							
							String rootName=albumElement.getName();
							
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)albumElement.getChild(0);
								readRoaming(tcaoc);
							} else if (rootName.equalsIgnoreCase("MAlbum")) {
								String albumName      ="";
								// nArtistSongs starts empty, so an album without an artist child
								// fails parseInt and gets an artist count of 0; the album count
								// parsed before it is kept.
								String nAlbumSongs    =albumElement.getAttributeValue(null,"nsongs");
								
								String artistName     ="";
								String nArtistSongs   ="";
								
								Vector albumGenreList  =new Vector();
								
								for (int a=0;a<albumElement.getChildCount();a++) {
									if (albumElement.getChild(a).toString().trim().length()!=0) {
										Element albItem=(Element)albumElement.getChild(a);
										String name=albItem.getName();
										if (name.equalsIgnoreCase("name")) { 
											albumName=(String)albItem.getChild(0);
										}
										else if (name.equalsIgnoreCase("artist")) {
											artistName=(String)albItem.getChild(0);
											nArtistSongs=albItem.getAttributeValue(null,"nsongs");
										}
										else if (name.equalsIgnoreCase("genre")) {
											String genreName=(String)albItem.getChild(0);
											String nGenreSong=albItem.getAttributeValue(null,"nsongs");
											
											int nGenSongs=0;
											try {
												nGenSongs=Integer.parseInt(nGenreSong);
											}
											catch (NumberFormatException e){
												e.getMessage();
											}
											
											MLGenre genre=addGenre(genreName,nGenSongs,true,(byte)0,false);
											addMLObjectInVector(albumGenreList,genre);
										}
									}
								}
								
								
								int nSongs1  =0;
								int nASongs1 =0;
								
								try {
									nSongs1     =Integer.parseInt(nAlbumSongs);
									nASongs1    =Integer.parseInt(nArtistSongs);
								}
								catch (NumberFormatException e) {
									e.getMessage();
								}
								
								// addAlbum creates or merges the artist first, so the album always
								// links to the shared artist instance.
								MLItem album=addAlbum(albumName,artistName,albumGenreList,nSongs1,nASongs1,true,(byte)0,false,false);
								if (retAlbum==null) {
									retAlbum=(MLAlbum)album;
								}
								else {
									if (reqType==REQ_TYPE_NO_GENRE) {
										album.noHttpRequest=true;
									}
									else if (reqType==REQ_TYPE_GENRE) {
										album.noHttpRequestGenre=true;
									}
								}
								
								returnAlbum=album;
								
							}
						}
					}
					
					
					if (returnAlbum!=null) {
						if (reqType==REQ_TYPE_NO_GENRE) {
							returnAlbum.noHttpRequest=false;
						}
						else if (reqType==REQ_TYPE_GENRE) {
							returnAlbum.noHttpRequestGenre=false;
						}
					}
					
					
					
				} catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return false;
				}
			}
			else if (query.startsWith(URL_GETSONGS)) 
			{
				try {
					
					// Same first, middle and last flag rule as artists, applied to songs.
					Element root=document.getElement(null,"getsongs");
					
					MLSong retSong=null;
					MLItem returnSong=null;
					
					for (int i=0;i<root.getChildCount();i++) {
					
					// Each child has its own try, so a malformed song is skipped without aborting
					// the page.
					try {
							
					if (root.getChild(i).toString().trim().length()!=0) 
					{
						Element songElement=(Element)root.getChild(i);
						
						
						
						String rootName=songElement.getName();
						
						if (rootName.equalsIgnoreCase("tcaoc")) {
							String tcaoc=(String)songElement.getChild(0);
							readRoaming(tcaoc);
						}
						
						else if (rootName.equalsIgnoreCase("MSong")) {
							
							String songID       =(String)songElement.getElement(null,"songid").getChild(0);
							
							String audioID      ="";
							String videoID      ="";
							
							// songid, name, artist, genre and album are required; a missing one
							// throws into the per-child catch.
							String title     =(String)songElement.getElement(null,"name").getChild(0);
							
							Element eElement  =songElement.getElement(null,"artist");
							String nArtistSongs=eElement.getAttributeValue(null,"nsongs");
							String artist    =(String)eElement.getChild(0);
							
							Element gElement  =songElement.getElement(null,"genre");
							String nGenreSongs=gElement.getAttributeValue(null,"nsongs");
							String genre     =(String)gElement.getChild(0);
							
							Element alElement  =songElement.getElement(null,"album");
							String nAlbumSongs=alElement.getAttributeValue(null,"nsongs");
							String album     =(String)alElement.getChild(0);
							
							
							String songPrice="";
							
							//Songs without a price are skipped
							try {
								Element prElement  =songElement.getElement(null,"price");
								songPrice=(String)prElement.getChild(0);
							} catch (Exception e) {
								continue;
							}
							
							
							
							
							int nSongsArtist=0;
							int nSongsAlbum =0;
							int nSongsGenre =0;
							
							// The album count is parsed first, so a bad artist count also leaves
							// the genre count at 0.
							try {
								nSongsAlbum=Integer.parseInt(nAlbumSongs);
								nSongsArtist=Integer.parseInt(nArtistSongs);
								nSongsGenre=Integer.parseInt(nGenreSongs);
							} 
							catch (NumberFormatException e) {
								e.getMessage();
							}
							// Store songs are merged without a file path, so an existing local
							// song keeps its path and local state.
							MLItem mlobject=addSong(songID,audioID,videoID,title,artist,album,addGenre(genre,nSongsGenre,true,(byte)0,false),nSongsAlbum,nSongsArtist,songPrice,"",true,false,false);
							
							
							
							// The first song keeps its flags so browsing before it still asks the
							// server.
							if (retSong==null) {
								retSong=(MLSong)mlobject;
							} 
							else {
								if (reqType==REQ_TYPE_NO_GENRE) {
									mlobject.noHttpRequest=true;
								}
								else if (reqType==REQ_TYPE_GENRE) {
									mlobject.noHttpRequestGenre=true;
								}
							}
							returnSong=mlobject;
							
						}
						
						
					}
					
				} catch (Exception e2) {
				}
				}
				
				// The last song is cleared so browsing after it still asks the server.
				if (returnSong!=null) {
					if (reqType==REQ_TYPE_NO_GENRE) {
						returnSong.noHttpRequest=false;
					}
					else if (reqType==REQ_TYPE_GENRE) {
						returnSong.noHttpRequestGenre=false;
					}
				}
				
				
				
				} catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return false;
				}		
				
			}
			
			else if (query.startsWith(MLibrary.URL_GETGENRES)) {
				try {
					Element root=document.getElement(null,"getgenres");
					for (int i=0;i<root.getChildCount();i++) {
						
						
						if (root.getChild(i).toString().trim().length()!=0) {

							Element genreElement=(Element)root.getChild(i);
							
							String rootName=genreElement.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)genreElement.getChild(0);
								readRoaming(tcaoc);
								
							} else if (rootName.equalsIgnoreCase("MGenre")) {
								
								// Each MGenre needs one name child; its nsongs attribute defaults
								// to 0 when it cannot be parsed.
								Element nameElement=genreElement.getElement(null,"name");
								String nSongs=genreElement.getAttributeValue(null,"nsongs");
								String genre=(String)nameElement.getChild(0);

								int nSongs1=0;
							try {
								nSongs1=Integer.parseInt(nSongs);
							}
							catch (NumberFormatException e) {
							}

								// Genres are merged without noRemove, so clearCache can drop them
								// unless they are on the device.
								MLItem genre1=addGenre(genre,nSongs1,true,(byte)0,false);

							}
							
							
						}
					}
					
				} catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return false;
				}
			}
			
			
			// Reached after any handler that did not return early, including a prefix none of the
			// branches matched.
			return true;
		
		}
		
		catch (Exception e1) {
			// Connection or stream failures land here, show the HTTP error and make run() drop its
			// queue.
			showError(StringTable.LIB_HTTP_ERROR);
			return false;
		}
	}

	
	public void clearLicences()
	{
		// Sets each song back to no subscription data, so getLicenses stops listing it.
		for (int i=0;i<licences.size();i++)
		{
			MLSong song=(MLSong)licences.elementAt(i);
			song.subscriptionConsuptions=-1;
			song.subscriptionDate=null;
			song.subscriptionState=null;
			song.noHttpLicence=false;
		}
		// A new vector, plus stopLoadLicences=false, lets getLicencesHttp start paging from the
		// beginning.
		licences=new Vector();
		stopLoadLicences=false;
	}
	
	
	
	
	
	/**
	 * ---> True while requests wait; else the http thread ends, in step with addInHttpReqWaiting
	 */
	private synchronized boolean moreRequests()
	{
		// Clearing httpThread and checking the queue happen under the same lock as
		// addInHttpReqWaiting, so the worker exits only when nothing is waiting, and the next
		// request then starts a new worker.
		if (httpRequests.size()==0) {
			httpThread=null;
		}
		return httpThread!=null;
	}
	
	/**
	 * --> Process the waiting http requests
	 */
	public void run()
	{
		
		// The loading alert is shown at most once per worker run, before the first request that
		// actually goes to the network.
		boolean bShowSmallMessage=true;
		
		System.gc();
		
		try {
			
		// moreRequests ends the loop and clears httpThread once the queue is empty.
		while (moreRequests()) {
			
			// Offline, every waiting request is dropped; the loop then finds the queue empty and
			// the worker ends.
			if (!online)
			{
				httpRequests.removeAllElements();
				continue;
			}
				
			// The head entry is read first and removed inside each branch, so the String and
			// Vector forms are told apart before anything is taken out.
			Object obj=httpRequests.elementAt(0);
			String query;
			int    reqLast;
			int    reqType;
			
			if (obj instanceof String) {
				query=(String)obj;
				
				httpRequests.removeElementAt(0);
			
			
				
				// Splits "reqLast|reqType|url": URL_GETARTISTS+"?n=10" queued as "5|1|" plus that
				// URL gives reqLast 5, reqType 1 (REQ_TYPE_NO_GENRE) and the bare URL.
				int pos1=query.indexOf("|");
				reqLast=Integer.parseInt(query.substring(0,pos1));
				
				query=query.substring(pos1+1,query.length());
				int pos2=query.indexOf("|");
			
				//reqType and query
				reqType=Integer.parseInt(query.substring(0,pos2));
				query=query.substring(pos2+1,query.length());
				
				// A query already answered is not sent again: its timestamp is refreshed and
				// completion fired as if it had run. Subscription pages are always fetched,
				// because they carry changing consumption counts.
				if (inCache(query) && !query.startsWith(URL_GETSUBSCRIPTIONS)) {
					addCache(query);
					fireLibraryHttpAsyncCompleted(reqLast);
			
				} else
				{
					//Show the loading alert when request server
					if (bShowSmallMessage && !query.startsWith(URL_GETFILEDETAILS)) {
						
						
						// File-details requests show no loading alert because they are usually
						// part of a purchase flow with its own UI.
						midlet.smallAlert(StringTable.HTTP_CONNECTING_LOAD_SHOP_ITEMS);
						bShowSmallMessage=false;
					}
					
					// performHttp merges the reply into the catalogue before any event is fired,
					// so listeners see the new data.
					boolean processed=performHttp(query,reqType);
				
					// On failure, every waiting request is dropped so the worker stops after an
					// error instead of running into more.
					if (!processed) {
						httpRequests.removeAllElements();
					} else
					{
						// File details have already reported through the sync listener inside
						// performHttp, so they get neither an async event nor a cache entry.
						if (!query.startsWith(URL_GETFILEDETAILS)) {
							fireLibraryHttpAsyncCompleted(reqLast);
							addCache(query);
							// Once the queue has drained, the specials are fetched if they have
							// not been loaded yet, and -1 tells the listener to refresh.
							if (httpRequests.size()==0) {
								
								if (!online)
								{
									httpRequests.removeAllElements();
									continue;
								}
								
								// The specials request is made directly and not queued, so it
								// never replaces a user request.
								if (!specialsLoaded && online) {
									
									performHttp(URL_GETSPECIALS,MLibrary.REQ_TYPE_NORMAL);
									fireLibraryHttpAsyncCompleted(-1);
								}
							}
						}
					}
				}
				
				

			}
			else if (obj instanceof Vector) {
				// Element 0 doubles as the mode value (0 sync, -1 plain async, anything else async
				// with a list). Element 2 is the parent RObject, or null for list management
				// calls.
				Vector qo=(Vector)obj;
				String  scReq     =(String)qo.elementAt(0);
				reqType= Integer.parseInt(scReq);
				String  pOut   =(String)qo.elementAt(1);
				RObject  pIn    =(RObject)qo.elementAt(2);
				
				httpRequests.removeElementAt(0);
				// Synchronous radio calls (mode 0) are sent with noMessage so no loading alert
				// covers the caller's screen.
				Vector listRet=requestRadio(pOut,pIn,reqType==0);
				
				// A null result means an error or an unknown URL; any list, even empty, counts as
				// success.
				if (listRet!=null) {
					if (reqType==0) {
						fireLibraryHttpSyncCompleted();
					} else {
						if (reqType==-1) {
							fireLibraryHttpAsyncCompleted(reqType);
						} else {
							fireLibraryHttpAsyncCompleted(listRet,reqType);
						}
					}
				
				} else {
					// A failure fires errors only for synchronous calls, and for every mode drops
					// the rest of the queue.
					if (reqType==0) {
						fireLibraryHttpSyncError("");
					fireLibraryHttpAsyncCompleted(-1);
					}
					httpRequests.removeAllElements();
				}
			}
		}
		} catch (Exception e) {
			e.getMessage();
			// Any unexpected exception, such as a badly formed request string, clears the queue
			// and httpThread under the lock, so the next addInHttpReqWaiting starts a fresh
			// worker.
			synchronized (this) {
				httpRequests.removeAllElements();
				httpThread=null;
			}
			// -1 lets the UI leave its loading state after the worker has stopped.
			fireLibraryHttpAsyncCompleted(-1);
		}
	} 
	
	
	public boolean inCache(String query)
	{
		// Linear search ignoring case, so queries that differ only in letter case count as the
		// same.
		for (int i=0;i<cacheEntries.size();i++) 
		{
			MLCache obj =(MLCache)cacheEntries.elementAt(i);
			if ((obj.query.equalsIgnoreCase(query)))
			{
				return true;
			}
		}
		return false;
	}
	
	public MLCache addCache(String query)
	{
		for (int i=0;i<cacheEntries.size();i++) 
		{
			MLCache obj =(MLCache)cacheEntries.elementAt(i);
			if ((obj.query.equalsIgnoreCase(query)))
			{
				// An existing entry only gets a new timestamp and null is returned, so a non-null
				// result means a new entry was added.
				obj.lastRequest=new Date();
				return null;
			}
		}
		
		MLCache Ncache=new MLCache();
		Ncache.lastRequest=new Date();
		Ncache.query=query;
		cacheEntries.addElement(Ncache);
		
		return Ncache;
	}	
	
	
	/**
	 * --> Empty local playList
	 */

	public int clearPlayList()
	{
		// The inPlayList flags are cleared first, because addInPlayList uses them to avoid
		// duplicates.
		for (int i=0;i<playList.size();i++)
		{
			MLSong song=(MLSong)playList.elementAt(i);
			song.inPlayList=false;
		}
		playList.removeAllElements();
		
		// Saves the empty list, leaving an XML document with no songs in the store.
		storePlaylist();
		return 0;
	}
	

	public void runExtractLocal()
	{
		// Rebuilds each local subset from the current main vectors, so it must run after any
		// change to local flags for offline views to see it.
		localArtists =extractLocal(artists);
		localAlbums  =extractLocal(albums);
		localSongs   =extractLocal(songs);
		localGenres  =extractLocal(genres);
		
		// Each local artist and album gets its own local child list (lalbums, lsongs), which the
		// filters use when no connection is available.
		for (int i=0;i<localArtists.size();i++) {
			MLArtist artist=(MLArtist)localArtists.elementAt(i);
			artist.lalbums=extractLocal(artist.albums);
		}
		
		for (int i=0;i<localAlbums.size();i++) {
			MLAlbum album=(MLAlbum)localAlbums.elementAt(i);
			album.lsongs=extractLocal(album.songs);
		}
		
		// setOnline(false) calls this and then fires the same event again, so listeners may get
		// EVENT_ONLINE_CHANGED twice.
		fireLibraryHttpAsyncCompleted(EVENT_ONLINE_CHANGED);
	}
	
	public void setOnline(boolean online,boolean offlineForced)
	{
		// The forced flag is recorded only when going offline; going online clears it inside
		// setOnline.
		if (!online)
		{
			this.offlineForced=offlineForced;
		}
		
		setOnline(online);
	}
	
	
	
	public void setOnline(boolean online)
	{
		// The midlet is updated before the static flag, so isOnline() and the static flag agree by
		// the time runExtractLocal and the event run.
		midlet.setOnline(online);
		MLibrary.online=online;
		if (!MLibrary.online)
		{
			// Offline browsing reads the local* vectors, so they are rebuilt at the moment of
			// switching.
			runExtractLocal();
		} else
		{
			offlineForced=false; 
		} 
		fireLibraryHttpAsyncCompleted(EVENT_ONLINE_CHANGED);
	}
	
	/*
	 * --> Return only local items
	 */ 
	
	public Vector extractLocal(Vector source)
	{
		// Keeps the source order and the same instances, and leaves the source vector unchanged.
		Vector ret=new Vector();
		for (int i=0;i<source.size();i++) {
			MLItem item=(MLItem)source.elementAt(i);
			if (item.local>0) {
				ret.addElement(source.elementAt(i));
			}
		}
		return ret;
	}
	
	public boolean getOfflineForced()
	{
		return offlineForced;
	}
	
	
	
	
	
	public void setOrderDesc(boolean orderDesc)
	{
		// EVENT_ORDER_CHANGED lets the listener refetch, since the filters and queries read
		// orderDesc when they run.
		this.orderDesc=orderDesc;
		fireLibraryHttpAsyncCompleted(EVENT_ORDER_CHANGED);
	}
		
	
	public boolean getOrderDesc()
	{
		return this.orderDesc;
	}
	
	/**
	 * --> Get List of songs --> Only local
	 */
	public Vector getLocalMLItems(Vector data) {
		
		// Same rule as extractLocal: items with local>0, in their original order.
		Vector ret=new Vector();
		for (int i=0;i<data.size();i++) {
			MLItem item=(MLItem)data.elementAt(i);
			if (item.local>0) {
				ret.addElement(item);
			}
		}
		return ret;
	} 
	
	/**
	 * --> Add in the play list mlitem
	 */
	public int addInPlayList(MLItem mlitem,boolean store)
	{
		// A song is added directly, even when it is not on the device, while albums, artists and
		// genres contribute only their local songs.
		Vector list=new Vector();
		MLSong song=null;
		
		if (mlitem instanceof MLSong)
		{
			song=(MLSong)mlitem;
			list.addElement(song);
		}
		else if (mlitem instanceof MLAlbum)
		{
			MLAlbum obj=(MLAlbum)mlitem;
			list=getLocalMLItems(obj.songs);
		}
		else if (mlitem instanceof MLArtist) 
		{
			MLArtist obj=(MLArtist)mlitem;
			list=getLocalMLItems(obj.getSongs(false));
		}
		else if (mlitem instanceof MLGenre)
		{
			MLGenre obj=(MLGenre)mlitem;
			// Lists every artist of the genre with justList=true, so no HTTP request is queued,
			// though reqLastID still increases; nSong 0 means the filter applies no count limit.
			Vector vArtist=getArtists(obj,null,(byte)0,null,null,0,(byte)1,false,true,false);
			for (int i=0;i<vArtist.size();i++)
			{
				
				Vector internal=getLocalMLItems(((MLArtist)vArtist.elementAt(i)).getSongs(false));
				for (int j=0;j<internal.size();j++)
				{
					list.addElement(internal.elementAt(j));
				}
			}
		}
		
		// inPlayList guards against duplicates, so adding an album twice adds each song once.
		for (int i=0;i<list.size();i++)
		{
			song=(MLSong)list.elementAt(i);
			if (song.inPlayList==false)
			{
				 playList.addElement(song);
				 song.inPlayList=true;
				
			}
		}
		
		
		// store=false lets a caller add many items and save once at the end.
		if(store){storePlaylist();}
		return 0;
	}
	
	/**
	 *  -->  Add in last songs
	 */
	public void addInLastSongs(MLSong song,boolean before)
	{
		// A song already present is left where it is rather than moved to the front.
		MLSong exist=(MLSong)findEqualItem(lastSongs,song);
		if (exist!=null) {
			
		} else {
			if (before) {
				lastSongs.insertElementAt(song,0);
			}
			else {
				lastSongs.addElement(song);
			}
			// When the limit is passed, the last element is dropped: with 10 songs and
			// before=false, the song just appended at index 10 is the one removed again.
			if (lastSongs.size()>MAX_LAST_SONGS) {
				lastSongs.removeElementAt(lastSongs.size()-1);
			}
		}
	}
	
	
	/**
	 * --> Remove song from list
	 */
	public int removeFromPlayList(MLSong song)
	{
		// The song is found by equals rather than identity, so an equal instance can be removed
		// too.
		if (song.inPlayList) {
			int curPos=indexOfMLObject(playList,song);
			playList.removeElementAt(curPos);
			song.inPlayList=false;
		}

		// The store is rewritten even when the song was not in the list.
		storePlaylist();
		return 0;
	}
	
	
	
	/**
	 * --> Move UP the song in the list
	 */
	public int moveUpInPlayList(MLSong song)
	{
		// Swaps with the previous entry; the first entry stays where it is, and the store is still
		// rewritten.
		if (song.inPlayList) {
			int pos=indexOfMLObject(playList,song);
			if (pos>0) {
				Object tmp=playList.elementAt(pos-1);
				playList.setElementAt(playList.elementAt(pos),pos-1);
				playList.setElementAt(tmp,pos);
			}
			storePlaylist();
			return 0;
		} else
		{
			return 0; 
		}
	}
	
	
	/**
	 * --> Move DOWN the song in the playlist
	 */
	public int moveDownInPlayList(MLSong song)
	{
		// Swaps with the next entry; the last entry stays where it is.
		if (song.inPlayList) {
			int pos=indexOfMLObject(playList,song);
			if (pos<playList.size()-1) {
				Object tmp=playList.elementAt(pos+1);
				playList.setElementAt(playList.elementAt(pos),pos+1);
				playList.setElementAt(tmp,pos);
			}
			storePlaylist();
			return 0; 
		} else
		{
			return 0;
		}
	}
	
	
	/*------------------------------------------------*/
	/* ADD A ROOT ITEM MLITEM IN THE VAR STRUCTURE    */
	/*------------------------------------------------*/

	public void addInMainMLVector(MLItem mlitem)
	{
		// Only artists, albums and songs are accepted: any other type leaves index null and the
		// lookup below throws. The item's name must not be empty.
		Hashtable index=null;
		Vector vector  =null;
		
		if (mlitem instanceof MLArtist) {
			index =artistIndex;
			vector=artists;
		} else
		if (mlitem instanceof MLAlbum) {
			index =albumIndex;
			vector=albums;
		} else
		if (mlitem instanceof MLSong) {
			index =songsIndex;
			vector=songs;
		}
		
		// The index key is the lower-case first character, matching indexByFirstLetter, so "Bach"
		// and "bach" share key "b".
		String firstChar=mlitem.name.substring(0,1).toLowerCase();
		MLItem tmp=(MLItem)index.get(firstChar);
		int pos=-1;
		
		// First item with this letter: it becomes the index entry, and its place is found from the
		// nearest earlier letter that has one.
		if (tmp==null) {
			index.put(firstChar,mlitem);
			
			//Look for the nearest indexed letter before this one
			int index1=firstChar.charAt(0);
			// Walks down the character codes from the letter until an indexed one is found. Adding
			// "Bach" with "a" and "c" indexed stops at "a", then the scan below starts after Abba
			// and inserts Bach before the first item that sorts after it.
			MLItem before=null;
			while (--index1>0) {
				before=(MLItem)index.get(String.valueOf((char)(index1)));
				if (before!=null) {
					break;
				}
			}
			
			// No earlier letter is indexed, so the item goes to the front; pos stays -1 so the
			// scan below starts at 0.
			if (before==null) {
				vector.insertElementAt(mlitem,0);
			}
			else {
				pos=vector.indexOf(before);
			}
			
		}
		else {
			// The letter already exists: the item is compared with the current first item of that
			// letter.
			pos=vector.indexOf(tmp);
			// An item that sorts before the current first one takes its place in the index and is
			// inserted at its position.
			if (mlitem.compareTo(tmp)<0) {
				index.remove(firstChar);
				index.put(firstChar,mlitem);
				vector.insertElementAt(mlitem,pos);
				return;
			}
		}
		
		 
		// Walks forward from pos+1 to the first item that sorts after mlitem and inserts it there;
		// an equal item means it is already present and nothing is added.
		for (int i=pos+1;i<vector.size();i++) {
			MLItem item=(MLItem)vector.elementAt(i);
			int ret =mlitem.compareTo(item);
			if (ret==0) {
				return;
			}
			else if (ret<0) {
				vector.insertElementAt(mlitem,i);
				return;
			}
		}
		// Nothing sorts after it, so it is appended.
		vector.addElement(mlitem);
	}
	
	
	
	/**
	 * Returns the shared artist instance for a name, creating it when missing. justGet=true
	 * returns a new, detached object without touching the catalogue, which addAlbum and addSong
	 * use to build items for special pages.
	 */
	public MLArtist addArtist(String name,Vector genre,int nSongs,boolean inMusicStore,byte local,boolean noRemove,boolean justGet) 
	{
		// Blank names become the "no artist" label, so every artist gets a non-empty sort key.
		if (name.trim().length()==0) {
			name=StringTable.LV_NO_ARTIST;
		}
		
		MLArtist artist=new MLArtist(name);
		artist.local=local;
		artist.nSongs=nSongs;
		artist.inMusicStore=inMusicStore;
		if (noRemove) {
			artist.noRemove=true;
		}
		
		if (justGet) {
			return artist;
		}
		
		// Artists are looked up by equals in the full vector, so a duplicate name merges into the
		// stored instance.
		MLArtist exist=(MLArtist)findEqualItem(artists,artist);
		
		if (exist==null) {
			artist.genres  =genre;
			
			addInMainMLVector(artist);
			
			
			// A new artist that is local and in the store starts with nLocalSongs 1.
			if (artist.local>0 && artist.inMusicStore) {
				artist.nLocalSongs++;
			}
			
			updateColorCode((MLItem)artist);
			
	
					
		} else 
		{
			// New genres are merged in sorted order; genres already present are left as they are.
			for (int i=0;i<genre.size();i++) {
				MLGenre genObj=(MLGenre)genre.elementAt(i);
				MLGenre niceGen=(MLGenre)findEqualItem(exist.genres,genObj);
				if (niceGen==null) {
					addMLObjectInVector(exist.genres,genObj);
					
				}
				
			}
			
			
			// inMusicStore, local and noRemove only ever turn on when merging, so a remote reply
			// never clears local state.
			if (artist.inMusicStore) {
				exist.inMusicStore=artist.inMusicStore;
			}
			
			// Counts are replaced only by positive values, so replies without nsongs keep the
			// earlier count.
			if (artist.nSongs>0) 
			{ 
				exist.nSongs=artist.nSongs;
			}
			
			// Each local merge of a store artist adds one to nLocalSongs, so the count grows with
			// every local song attached to it.
			if (artist.local>0) {
				exist.local=artist.local;
				if (exist.inMusicStore) {
					exist.nLocalSongs++;
				}
			}
			
			if (artist.noRemove) 
			{
				exist.noRemove=artist.noRemove;
			}
			
			updateColorCode((MLItem)exist);
			artist=exist;
			
		}
		
		return artist;
	}
	
	public MLAlbum addAlbum(String name,String artistName,Vector genre,int nSongs,int nArtistSongs,boolean inMusicStore,byte local,boolean noRemove,boolean justGet)
	{
		// Blank album and artist names get their placeholder labels before anything is looked up.
		if (name.trim().length()==0) {
			name=StringTable.LV_NO_ALBUM;	
		}
		
		if (artistName.trim().length()==0) {
			artistName=StringTable.LV_NO_ARTIST;	
		}
		
		MLAlbum album=new MLAlbum(name);
		album.local=local;
		
		// The artist is created or merged first with the same genre list, so album.artist is
		// always the shared instance unless justGet is set.
		MLArtist artist=addArtist(artistName,genre,nArtistSongs,inMusicStore,local,noRemove,justGet);
		
		
		album.name=name;
		album.artist=artist;
		album.nSongs=nSongs;
		album.genres=genre;
		
		album.inMusicStore=inMusicStore;
		if (noRemove)
		{
			album.noRemove=true;
		}
		
		// justGet returns an album that is not in albums and not in its artist's album list.
		if (justGet) {
			return album;
		}
		
		// Albums are found by equals in the global vector; a match returns the stored instance
		// after merging.
		MLAlbum exist=(MLAlbum)findEqualItem(albums,album);
		
		if (exist==null) {
			
			addInMainMLVector(album);
			
			// A new local store album starts with one local song.
			if (album.local>0 && album.inMusicStore) {
				album.nLocalSongs++;
			}
			
			// The new album is also added in order to its artist's albums, which filterAlbums and
			// filterSongs use to check artist and album together.
			addMLObjectInVector(artist.albums,album);
			updateColorCode((MLItem)album);
			
			
			
		} else 
		{
			// Merging follows the same one-way rules as addArtist: flags only turn on, nSongs
			// changes only when positive, and each local merge adds one to nLocalSongs.
			for (int i=0;i<genre.size();i++) {
				MLGenre genreObj=(MLGenre)genre.elementAt(i);
				
				MLGenre niceGenre=(MLGenre)findEqualItem(exist.genres,genreObj);
				if (niceGenre==null) {
					addMLObjectInVector(exist.genres,genreObj);
				}
			}
			
			if (album.inMusicStore) {
				exist.inMusicStore=album.inMusicStore;
			}
			
			if (album.nSongs>0)
			{
				exist.nSongs=album.nSongs;
			}
			
			if (album.local>0) {
				exist.local=album.local;
				if (exist.inMusicStore) {
					exist.nLocalSongs++;
				}
			}
			
			if (album.noRemove)
			{
				exist.noRemove=album.noRemove;
			}

			
			updateColorCode((MLItem)exist);
			album=exist;
		}
		
		return album;
	}
	
	
	
	public static void printArtist(String tag,MLArtist artist)
	{
		// Debug output only; nothing reads these lines back.
		BwbPrintf.println("****************");
		BwbPrintf.println("Code:"+tag);
		BwbPrintf.println("Artista:"+artist.name);
		BwbPrintf.println("NSongs:"+artist.nSongs);
		BwbPrintf.println("NLocalSongs:"+artist.nLocalSongs);
		BwbPrintf.println("****************");
	}
	
	
	public static void printAlbum(String tag,MLAlbum album)
	{
		BwbPrintf.println("****************");
		BwbPrintf.println("Code:"+tag);
		BwbPrintf.println("Album:"+album.name);
		BwbPrintf.println("Artista:"+album.artist.name);
		BwbPrintf.println("NSongs:"+album.nSongs);
		BwbPrintf.println("****************");
		
	}
	
	public static void printSong(String tag,MLSong song)
	{
		BwbPrintf.println("****************");
		BwbPrintf.println("Code:"+tag);
		BwbPrintf.println("Canzone:"+song.name+"("+song.colorCode+"-"+song.nSongs+")");
		BwbPrintf.println("Album:"+song.album.name+"("+song.album.colorCode+"-"+song.album.nSongs+")");
		BwbPrintf.println("Artista:"+song.artist.name+"("+song.artist.colorCode+"-"+song.artist.nSongs+")");
		BwbPrintf.println("****************");
	}
	
	public static void printGenre(String tag,MLGenre genre)
	{
		BwbPrintf.println("****************");
		BwbPrintf.println("Genere:"+genre.name);
		BwbPrintf.println("****************");
	}
	
	
	
	public MLGenre addGenre(String name,int nSongs,boolean inMusicStore,byte local,boolean noRemove)
	{
		// Blank genre names become the "no genre" label.
		if (name.trim().length()==0) {
			name=StringTable.LV_NO_GENRE;
		}
		
		MLGenre genre=new MLGenre(name);
		// noRemove is set directly on the new object; for an existing genre it can only turn on.
		genre.noRemove=noRemove;
		genre.local   =local;
		genre.nSongs  =nSongs;
		genre.inMusicStore=inMusicStore;
		
		// Genres have no letter index and are kept sorted by addMLObjectInVector instead.
		MLGenre exist=(MLGenre)findEqualItem(genres,genre);
		
		if (exist==null) {
			// New genres are inserted in sorted order, and an equal genre already present blocks
			// the insert.
			addMLObjectInVector(genres,genre);
			
			if (genre.local>0 && genre.inMusicStore) {
				genre.nLocalSongs++;
			}
			
			updateColorCode((MLItem)genre);
			
		} else 
		{
			// Same one-way merge rules as artists and albums.
			if (genre.inMusicStore) {
				exist.inMusicStore=genre.inMusicStore;
			}
			
			if (genre.nSongs>0)
			{
				exist.nSongs=genre.nSongs;
			}
			
			if (genre.local>0) {
				exist.local=genre.local;
				if (exist.inMusicStore) {
					exist.nLocalSongs++;
				}
			}
			
			if (genre.noRemove)
			{
				exist.noRemove=genre.noRemove;
			}
			updateColorCode((MLItem)exist);
			genre=exist;
		}
		
		
		
		return genre;
	}
	
	
	
	public MLSong addSong(String songID,String audioID,String videoID,String name,String artistName,String albumName,MLGenre genre,int nSongsAlbum,int nSongsArtist,String price,String filePath,boolean inMusicStore,boolean noRemove,boolean justGet) 
	{
		// A song counts as local exactly when filePath is non-empty; songs from the store carry ""
		// and songs on the device carry their path.
		boolean local=false;
		MLSong song=new MLSong();
		
		// For a store song without a path, nLocalSongs stays 0 and local is 0, so updateColorCode
		// gives NONE; a song outside the store is always ALL.
		if (filePath.length()>0) {
			local=true;
			song.local=1;
			if (inMusicStore) {
				song.nSongs=1;
				song.nLocalSongs=1;
			}
		} else
		{
			song.local=0;
			if (inMusicStore) {
				song.nSongs=1;
			}
			song.nLocalSongs=0;
		}
		
		// A one-element genre list is passed to addAlbum, which hands it on to addArtist.
		Vector genres1=new Vector();
		genres1.addElement(genre);
		
		// The album, and through it the artist, is resolved first; the song then links to the
		// shared instances unless justGet is set.
		MLAlbum album=addAlbum(albumName,artistName,genres1,nSongsAlbum,nSongsArtist,inMusicStore,(byte)(local?1:0),noRemove,justGet);
		
		if (album==null) {
			return null;
		}
		
		// Fields are filled before the lookup because equals, whose code is not in this class, may
		// compare any of them.
		song.songID      =songID;
		song.audioID     =audioID;
		song.videoID     =videoID;
		song.name        =name;
		song.album       =album;
		song.artist      =album.artist;
		addMLObjectInVector(song.genres,genre);
		song.price      =price;
		song.filePath   =filePath;
		song.inMusicStore=inMusicStore;
		
		if (noRemove) {
			song.noRemove=true;
		}
		
		// Songs are found by equals in the global songs vector.
		MLSong exist=(MLSong)findEqualItem(songs,song);
		if (exist==null) 
		{	
			// justGet returns the new song detached from songs and album.songs, used for special
			// pages and file-details searches.
			if (justGet) {
				return song;
			}
			
			// The song goes into the global sorted list and into its album's list, the two places
			// filterSongs reads from.
			addInMainMLVector(song);
			addMLObjectInVector(album.songs,song);
			
			if (song.local>0 && song.inMusicStore) {
				song.nLocalSongs++;
			}
			updateColorCode((MLItem)song);
			
			// A special page may already hold a detached copy of this song, which is now replaced
			// by the shared instance.
			updateSpecialPagesSong(song);
		} else
		{
			
			// A store reply takes over the song id, so the server's id replaces one that may have
			// been read from the device.
			if (song.inMusicStore) {
				exist.inMusicStore=song.inMusicStore;
				exist.songID=song.songID;
			}
			
			
			// A local copy sets path, local and counts on the existing song, so a song bought or
			// found on the device becomes playable in every list that holds it.
			if (song.local>0) {
				if (exist.local>0 && exist.inMusicStore) {
					exist.nLocalSongs++;
				}
				exist.local=song.local;
				exist.nLocalSongs=1;
				exist.nSongs=1;
				exist.filePath=song.filePath;
				exist.colorCode=song.colorCode;
			}
			
			// An empty price does not wipe out one that is already known.
			if (song.price.length()>0)
			{
				exist.price=song.price;
			}
			
			if (song.noRemove) {
				exist.noRemove=song.noRemove;
			}
			updateColorCode((MLItem)exist);
			song=exist;
			
		}
		
		return song;
	}
	
	/**
	 * --> Update song in special page to make song no remove
	 */
	private void updateSpecialPagesSong(MLSong song)
	{
		Vector songs;
		MSPage page=null;
		// Any page holding an equal song gets the shared instance in its place, and the song is
		// marked noRemove so clearCache keeps it while the page exists.
		for (int i=0;i<specialPages.size();i++) {
			page=(MSPage)specialPages.elementAt(i);
			songs=page.songs;
			MLSong tmpSong=(MLSong)findEqualItem(songs,song);
			// The page's vector is rebuilt rather than edited in place, so anyone still holding
			// the old vector keeps the old entries.
			if (tmpSong!=null) {
				song.noRemove=true;
				page.songs=replaceItem(songs,tmpSong,song);
			}
		}
		
	}
	
	private static Vector replaceItem(Vector fromList,MLItem oldItem,MLItem newItem)
	{
		// Matches by identity (==), so only the exact old instance is replaced and equal copies
		// are kept.
		Vector tmpList=new Vector();
		for (int i=0;i<fromList.size();i++) {
			MLItem item=(MLItem)fromList.elementAt(i);
			if (item==oldItem) {
				tmpList.addElement(newItem);
			} else {
				tmpList.addElement(item);
			}
		}
		return tmpList;
	}
	
	
	
	/**
	 * --> Buy a song
	 */
	public MLSong buySong(MLSong song,String filePath)
	{
		// The first genre of the song is the one whose counts are raised below.
		MLGenre genre=(MLGenre)song.genres.elementAt(0);
		song.filePath=filePath;
		
		MLSong existSong=null;
		
		// A song not in the catalogue, for example one from a special page, is merged with
		// noRemove=true and its new path, and the shared instance replaces the argument.
		int existPos=songs.indexOf(song);
		if (existPos==-1) {
			
			existSong=addSong(song.songID,"","",song.name,song.artist.name,song.album.name,genre,song.album.nSongs,song.artist.nSongs,song.price,song.filePath,song.inMusicStore,true,false);
			song=existSong;
		}
		
		// Marks the song and its album, artist and genre as local and adds one to each parent's
		// local count, then updates all four colors.
		song.local=1;
		song.nLocalSongs=1;
		song.album.local=1;
		song.album.nLocalSongs++;
		song.artist.local=1;
		song.artist.nLocalSongs++;
		genre.local=1;
		genre.nLocalSongs++;
		
		updateColorCode((MLItem)song);
		updateColorCode((MLItem)song.album);
		updateColorCode((MLItem)song.artist);
		updateColorCode((MLItem)genre);
		
		// A bought song goes to the front of the recently played list.
		addInLastSongs(song,true);
		return song;
	}
	
	/**
	 * --> Get the song by its file path
	 */
	public MLSong getSong(String filePath)
	{
		// Exact path match in the catalogue; songs from the store have "" as path, so an empty
		// filePath matches the first of them.
		for (int i=0;i<songs.size();i++)
		{
			MLSong song=(MLSong)songs.elementAt(i);
			if (song.filePath.equals(filePath)) {
				return song;
			}
		}
		return null;
	}
	
	/**
	 * --> Add in vector of the mlobject(artist/album/song)
	 */
	public void addMLObjectInVector(Vector data,Object mlobject)
	{
		// An empty vector takes the first object whatever its type.
		if (data.size()==0) {
			data.addElement(mlobject);
			return;
		}
		
		// i counts the elements that sort before mlobject; ret keeps the last comparison, so 0
		// means an equal element stops the scan.
		int ret=-1;
		int i=0;
	
		// For [A,C]: inserting B gives ret>0 against A (i=1), then ret<0 against C, so B goes in
		// at 1. Inserting C stops on an equal element with ret 0 and adds nothing.
		if (mlobject instanceof MLArtist) 
		{
			MLArtist obj=(MLArtist)mlobject;
			for (int x=0;x<data.size();x++)
			{
				ret=obj.compareTo((MLArtist)data.elementAt(x));
				if (ret>0) {
					i++;
				} else
				{
					break;
				}
			}
		}
		
		
		else if (mlobject instanceof MLAlbum)
		{
			MLAlbum obj=(MLAlbum)mlobject;
			for (int x=0;x<data.size();x++)
			{
				ret=obj.compareTo((MLAlbum)data.elementAt(x));
				if (ret>0) {
					i++;
				} else
				{
					break;
				}
			}
		}
		
		
		else if (mlobject instanceof MLSong) 
		{
			MLSong obj=(MLSong)mlobject;
			for (int x=0;x<data.size();x++)
			{
				ret=obj.compareTo((MLSong)data.elementAt(x));
				if (ret>0) {
					i++;
				} else
				{
					break;
				}
			}
		}
		
		
		else if (mlobject instanceof MLGenre)
		{
			MLGenre obj=(MLGenre)mlobject;
			for (int x=0;x<data.size();x++)
			{
				ret=obj.compareTo((MLGenre)data.elementAt(x));
				if (ret>0) {
					i++;
				} else
				{
					break;
				}
			}
		} else
		{
			return;
		}
		
		
		
		// An object of any other type returned earlier without being added.
		if (ret==0) {
			return;
		} else
		{
			// Every element sorted before the new one, so it goes at the end.
			if (i==data.size()) {
				data.addElement(mlobject);
				return;
			} else
			{
				data.insertElementAt(mlobject,i);
			}
		}
		
	}
	
	
	private static MLItem findEqualItem(Vector data,MLItem item)
	{
		// Returns the stored instance, not the argument, so callers can merge into the shared
		// object.
		MLItem mlobject=null;
		for (int i=0;i<data.size();i++)
		{
			mlobject=(MLItem)data.elementAt(i);
			if (mlobject.equals(item)) {
				return mlobject;
			}
		}
		return null;
	}
	
	/**
	 * ---> Get the filtered artists
	 */
	private Vector filterArtists(MLGenre genre,MLArtist fromArtist,byte direction,String startChars,String endChars,boolean onlyLocal,int nSongs,boolean justOne)
	{
		// Filters artists from the given reference in the given direction. It is used both for
		// showing results right away and for finding a reference artist for the server request.
		Vector  ret=new Vector();
		Vector  kb=artists;
		
		// Offline, PREV and NEXT return nothing, and any other direction lists the local artists
		// from the start, ignoring the reference.
		if (!online) {
			if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV) {
				return ret;
			} else
			{
				kb=localArtists;
				fromArtist=null;
				direction=0;
			}
		}
		
		// AROUND with a reference returns up to nSongs/2 matches before it, the reference itself,
		// and up to nSongs/2 after; nSongs 10 gives 5 + 1 + 5.
		if (direction==DIRECTION_AROUND) {
			if (fromArtist==null) {
				ret=filterArtists(genre,fromArtist,(byte)0,startChars,endChars,onlyLocal,nSongs,justOne);
			} else
			{
				// With nSongs 0 the halves are 0 too, which sets no count limit on either side.
				int around=nSongs/2;
				Vector prev=filterArtists(genre,fromArtist,DIRECTION_PREV,startChars,endChars,onlyLocal,around,false);
				prev.addElement(fromArtist);
				Vector next=filterArtists(genre,fromArtist,DIRECTION_NEXT,startChars,endChars,onlyLocal,around,false);
				for (int i=0;i<next.size();i++)
				{
					prev.addElement(next.elementAt(i));
				}
				ret=prev;
			}
			return ret;
		}
		
		int start=0;
		int end=0;
		if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV)
		{
			// An unknown reference gives -1: NEXT then starts at 0 after the step, while PREV
			// starts at -2 and returns nothing.
			int curPos=indexOfMLObject(kb,fromArtist);
			if (direction==DIRECTION_PREV) 
			{
				// The reference itself is skipped unless justOne is set; orderDesc swaps which
				// physical direction counts as previous.
				if (!orderDesc)
				{
					if (justOne==false) {
						curPos--;
					}
					start=curPos;
					end=0;
				} else
				{
					if (justOne==false) {
						curPos++;
					}
					start=curPos;
					end=kb.size()-1;
				}
				
				// PREV inserts each match at the front, so the result keeps display order even
				// though the walk goes backwards.
				if (!orderDesc)
				{
					for (int i=start;i>end-1;i--)
					{
						MLArtist artist=(MLArtist)kb.elementAt(i);
						
						// With both bounds, names are kept in the range [startChars, endChars) by
						// upper-case comparison; with startChars only, names must start with it.
						// The bounds are expected in upper case.
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!artist.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						// A genre filter keeps only artists whose genre list contains an equal
						// genre.
						if (genre!=null)
						{
							int j=indexOfMLObject(artist.genres,genre);
							if (j==-1)
							{
								continue;
							}
						}
						
						// onlyLocal keeps only artists with local>0, but the count check below
						// still runs for skipped artists.
						if (!onlyLocal || artist.local>0)ret.insertElementAt(artist,0);
						// The count limit applies only online; offline the whole range is
						// returned.
						if (ret.size()>=nSongs && nSongs>0 && online)break;
					}
				}
				else
				{
					for (int i=start;i<end+1;i++)
					{
						MLArtist artist=(MLArtist)kb.elementAt(i);
						
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!artist.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						if (genre!=null)
						{
							int j=indexOfMLObject(artist.genres,genre);
							if (j==-1)
							{
								continue;
							}
						}
						
						if (!onlyLocal || artist.local>0)ret.insertElementAt(artist,0);
						if (ret.size()>=nSongs && nSongs>0 && online)break;
					}
				}
						
			}
			else
			{
				// NEXT works like PREV but walks the other way and appends matches.
				if (direction==DIRECTION_NEXT)
				{
					if (!orderDesc)
					{
						if (justOne==false) {
							curPos++;
						}
						start=curPos;
						end=kb.size()-1;	
					} else
					{
						if (justOne==false) {
							curPos--;
						}
						start=curPos;
						end=0; 
					}
					
					if (!orderDesc) {
						for (int i=start;i<end+1;i++)
						{
							MLArtist artist=(MLArtist)kb.elementAt(i);
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!artist.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							if (genre!=null)
							{
								int j=indexOfMLObject(artist.genres,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
	
							if (!onlyLocal || artist.local>0)ret.addElement(artist);
							if (ret.size()>=nSongs && nSongs>0 && online)break;
						}
					}
					else
					{
						for (int i=start;i>end-1;i--)
						{
							MLArtist artist=(MLArtist)kb.elementAt(i);
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!artist.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							if (genre!=null)
							{
								int j=indexOfMLObject(artist.genres,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (!onlyLocal || artist.local>0)ret.addElement(artist);
							if (ret.size()>=nSongs && nSongs>0 && online)break;
						}
					}
					
					
				}
			}
		}
		else
		{
			// With no direction, the whole vector is walked from either end depending on
			// orderDesc.
			if (!orderDesc)
			{
				for (int i=0;i<kb.size();i++)
				{
					MLArtist artist=(MLArtist)kb.elementAt(i);
					
					if (startChars!=null && startChars.length()>0)
					{
						if (endChars!=null && endChars.length()>0)
						{
							if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
							{
								continue;
							}
						}
						else if (!artist.name.toUpperCase().startsWith(startChars))
						{
							continue;
						}
					}
					// Compares name references with !=, so only an artist whose name is the same
					// String object as the reference's passes.
					if (fromArtist!=null && artist.name!=fromArtist.name)
					{
						continue;
					}
					if (genre!=null)
					{
						int j=indexOfMLObject(artist.genres,genre);
						if (j==-1)
						{
							continue;
						}
					}
					
					
					
					if (!onlyLocal || artist.local>0) ret.addElement(artist);
					
					if (ret.size()>=nSongs && nSongs>0 && online)break;
				}
			}
			else
			{
				// Descending order walks from the end and appends, so the result comes out in
				// reverse vector order.
				for (int i=kb.size()-1;i>-1;i--)
				{
					MLArtist artist=(MLArtist)kb.elementAt(i);
					
					if (startChars!=null && startChars.length()>0)
					{
						if (endChars!=null && endChars.length()>0)
						{
							if (artist.name.toUpperCase().compareTo(startChars)<0 || artist.name.toUpperCase().compareTo(endChars)>=0) 
							{
								continue;
							}
						}
						else if (!artist.name.toUpperCase().startsWith(startChars))
						{
							continue;
						}
					}
					if (fromArtist!=null && artist.name!=fromArtist.name)
					{
						continue;
					}
					if (genre!=null)
					{
						int j=indexOfMLObject(artist.genres,genre);
						if (j==-1)
						{
							continue;
						}
					}
					
					if (!onlyLocal || artist.local>0) ret.addElement(artist);
					if (ret.size()>=nSongs && nSongs>0 && online)break;
				}
			}
			
			
			
		}
		return ret;
	}
	
	/**
	 * --> Queue the artists request
	 */
	private void requestArtists(int reqLast,MLGenre genre,MLArtist fromArtist,byte direction,String startChars,String endChars,int nSong)
	{
		// Artist queries without a genre use NO_GENRE, so the reply sets noHttpRequest.
		int reqType=REQ_TYPE_NO_GENRE;
		
		// Each parameter ends with "&", and the last character is cut off below, which also
		// removes a bare "?" when no parameter was added.
		String query=URL_GETARTISTS+"?";
		// A genre filter switches to REQ_TYPE_GENRE, so the reply sets noHttpRequestGenre instead.
		if (genre!=null && genre.name.length()>0)
		{
			query+="genre="+Utils.encode(genre.name)+"&";
			reqType=REQ_TYPE_GENRE;
		}
		
		if (fromArtist!=null && fromArtist.name.length()>0) {
			query+="artist="+Utils.encode(fromArtist.name)+"&";
		}
		
		// The server's p and n are swapped in descending order, so PREV always means previous on
		// screen.
		if (direction==DIRECTION_PREV)
		{
			if (!orderDesc) {
				query+="direction=p&";
			} else
			{
				query+="direction=n&";
			}
		}
		else if (direction==DIRECTION_NEXT)
		{
			if (!orderDesc) {
				query+="direction=n&";
			} else
			{
				query+="direction=p&";
			}
			
		}
		else if (direction==DIRECTION_AROUND)
		{
			query+="direction=a&";
		}
		else if (orderDesc)
		{
			// desc=1 is sent only when no direction was given; a direction already carries the
			// order.
			query+="desc=1&";
		}
		
		
		
		if (startChars!=null && startChars.length()>0) {
			query+="start="+Utils.encode(startChars)+"&";
		}
		
		if (endChars!=null && endChars.length()>0) {
			query+="end="+Utils.encode(endChars)+"&";
		}
		
		// n is sent only for positive counts, so 0 lets the server choose the page size.
		if (nSong>0) {
			query+="n="+nSong+"&";
		}
		
		// With a genre "Rock", direction NEXT, ascending order and nSong 10, the result is
		// URL_GETARTISTS+"?genre=" plus the encoded name, then "&direction=n&n=10".
		query=query.substring(0,query.length()-1); 
		
		// An answered query is not queued again; only its cache timestamp is refreshed.
		if (inCache(query)) {
			addCache(query);
			return;
		}
		
		// Prefixing reqLast and reqType produces the format run() parses.
		query=reqLast+"|"+reqType+"|"+query;
		addInHttpReqWaiting(query);
	}
	
	
	
	
	/**
	 * --> Queue the licences request
	 */
	public void getLicencesHttp(MLSong fromSong,byte direction)
	{
		// Once a short page has been seen, nothing more is requested until clearLicences.
		if (stopLoadLicences)return;
		
		// Each licence page gets its own id for the async listener.
		reqLastID++;
		int reqType=REQ_TYPE_NORMAL;
		String query=URL_GETSUBSCRIPTIONS+"?"; 
		if (fromSong!=null)
		{
			// The reference song is marked so it is not used as a paging point twice.
			fromSong.noHttpLicence=true;
				
			// The date keeps only digits and other characters, with ':', '-' and 'T' removed,
			// before it is sent as the paging point.
			String date=fromSong.subscriptionDate;
			date=StrFmt.replace(date,":","");
			date=StrFmt.replace(date,"-","");
			date=StrFmt.replace(date,"T","");
				
			query+="date="+date+"&";
		}
					
		if (direction==DIRECTION_PREV)
		{
			query+="direction=p&";
		}
		else if (direction==DIRECTION_NEXT)
		{
			query+="direction=n&";	
		}
		// Pages of 30 match the under-30 stop rule in parseSubscriptions.
		query+="n=30";
		
		
		// The query is queued directly, without a cache check here; run() never serves
		// subscription pages from the cache.
		query=reqLastID+"|"+reqType+"|"+query;
		addInHttpReqWaiting(query);
		
	} 

	
	
	
	
	public Vector getArtists(MLGenre genre,MLArtist artist,byte direction,String startChars,String endChars,int nSong,byte mode,boolean justGet,boolean justList,boolean withOutHttpFlag)
	{
		

		// Every call takes a new id, even when no request is queued, so the listener can ignore
		// replies to older calls.
		reqLastID++;
		
		// Without a reference artist there is nothing to walk from, so the direction is dropped.
		if (artist==null) {
			direction=0;
		}
		
		Vector kb;
		boolean arround=false;
		
		
		byte reqDirection=direction;
		
		// With no direction while online, the first local matching artist becomes the reference,
		// and the query turns into AROUND that artist so local items show first.
		if (direction==0)
		{
			if (justGet==false && online==true) {
				// onlyLocal=true and nSongs=1 stop at the first local artist that passes the
				// filters.
				kb=filterArtists(genre,artist,direction,startChars,endChars,true,1,false);
				if (kb.size()>0) {
					arround=true;
					reqDirection=DIRECTION_AROUND;
					direction   =DIRECTION_AROUND;
					artist=(MLArtist)kb.elementAt(0);
				}
				
			}
		}
		
		
		Vector ret=new Vector();
		if (justGet==false) {
			// The AROUND flag is passed as justOne, which matters only when the reference turns
			// out to be null.
			ret=filterArtists(genre,artist,direction,startChars,endChars,false,nSong,arround);
		}
		
		// When no reference existed but the filter found artists, the first of them becomes the
		// reference and the server is asked AROUND it.
		if (ret.size()>0 && artist==null) {
			artist=(MLArtist)ret.elementAt(0); 
			reqDirection=DIRECTION_AROUND;
		}
		
		// justList callers want only the current data, so no request is made.
		if (online && justList==false)
		{
			boolean noHttp=false;
			// The reference's skip flag, genre or not depending on the filter, marks artists
			// already inside a fetched page, so nothing is requested for them.
			if (withOutHttpFlag==false) {
				if (justGet==false) {
					if (artist!=null) {
						if (genre==null) {
							noHttp=artist.noHttpRequest;
						}
						else
						{
							noHttp=artist.noHttpRequestGenre;
						}
					}
				}
			}
			
			if (!noHttp) {
				requestArtists(reqLastID,genre,artist,reqDirection,startChars,endChars,nSong);
			}
		}
		
		return ret;
	}
		
	
	/**
	 * --> Get the filter items albums
	 */ 
	private Vector filterAlbums(MLGenre genre,MLArtist artist,MLAlbum fromAlbum,byte direction,String startChars,String endChars,boolean noHttp,int nSong,boolean justOne)
	{
		// Any exception returns null instead of a vector, so callers must be ready for null.
		try {
		
		Vector ret=new Vector();
		Vector kb=albums;
		
		
			
			// Offline, PREV and NEXT return nothing and other directions walk localAlbums from the
			// start.
			if (!online) {
				if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV) {
					return ret;
				} else
				{
					kb=localAlbums;
					fromAlbum=null;
					direction=0;
				}
			}
			
			// AROUND splits the count in two and puts the reference between the halves, as
			// filterArtists does.
			if (direction==DIRECTION_AROUND) {
				if (fromAlbum==null) {
					ret=filterAlbums(genre,artist,fromAlbum,(byte)0,startChars,endChars,noHttp,nSong,justOne);
				} else
				{
					int around=nSong/2;
					Vector prev=filterAlbums(genre,artist,fromAlbum,DIRECTION_PREV,startChars,endChars,noHttp,around,false);
					prev.addElement(fromAlbum);
					Vector next=filterAlbums(genre,artist,fromAlbum,DIRECTION_NEXT,startChars,endChars,noHttp,around,false);
					for (int i=0;i<next.size();i++)
					{
						prev.addElement(next.elementAt(i));
					}
					ret=prev;
				}
				return ret;
			}
			
			int start=0;
			int end=0; 
			if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV)
			{
				// With an artist, the walk uses that artist's albums, or its local albums while
				// offline, which is smaller than the global vector.
				if (artist!=null) {
					kb=online?artist.albums:artist.lalbums;
				} 
				
				// An empty source returns at once, before indexOf and elementAt are used.
				if (kb.size()==0) {
					return ret;
				}
				
				
				int curPos=indexOfMLObject(kb,fromAlbum);
				if (direction==DIRECTION_PREV) 
				{
					
					// The reference is skipped unless justOne, and orderDesc swaps which way
					// counts as previous.
					if (!orderDesc) {
						if (justOne==false) {curPos--;}
						start=curPos;
						end=0;
					} else
					{
						if (justOne==false) {curPos++;}
						start=curPos;
						end=kb.size()-1;
					} 
					
					
					// Matches are inserted at the front while walking backwards, keeping display
					// order.
					if (!orderDesc) {
						for (int i=start;i>end-1;i--)
						{
							MLAlbum album=(MLAlbum)kb.elementAt(i);
							
							Vector aGenre=album.genres;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!album.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							
							if (genre!=null)
							{
								int j=indexOfMLObject(aGenre,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							// With an artist, only albums whose artist equals it pass.
							if (artist!=null) {
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
							
						
							
							// Here noHttp means keep only local albums; getAlbums uses it that way
							// to find a local reference.
							if (!noHttp || album.local>0)ret.insertElementAt(album,0);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					else
					{
						for (int i=start;i<end+1;i++)
						{
							MLAlbum album=(MLAlbum)kb.elementAt(i);
							
							Vector aGenre=album.genres;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!album.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							
							if (genre!=null)
							{
								int j=indexOfMLObject(aGenre,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (artist!=null) {
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
							
						
							
							if (!noHttp || album.local>0)ret.insertElementAt(album,0);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
							
				} else if (direction==DIRECTION_NEXT) {
					
					if (!orderDesc) {
						if (justOne==false) {curPos++;}
						start=curPos;
						end=kb.size()-1;	
					} else
					{
						if (justOne==false) {curPos--;}
						start=curPos;
						end=0; 
					}
					
					if (!orderDesc) {
						for (int i=start;i<end+1;i++)
						{
							MLAlbum album=(MLAlbum)kb.elementAt(i);
							
							Vector aGenre=album.genres;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!album.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							
							if (genre!=null)
							{
								int j=indexOfMLObject(aGenre,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (artist!=null) {
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
						
							
							if (!noHttp || album.local>0)ret.addElement(album);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					else
					{
						for (int i=start;i>end-1;i--)
						{
							MLAlbum album=(MLAlbum)kb.elementAt(i);
							
							Vector aGenre=album.genres;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!album.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							
							if (genre!=null)
							{
								int j=indexOfMLObject(aGenre,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (artist!=null) {
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
							
						
							
							if (!noHttp || album.local>0)ret.addElement(album);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					
					
				} else {
					
					return ret;
					
				}
			}
			else {
				
				// With no direction, the whole source is walked in display order.
				if (!orderDesc) {
					for (int i=0;i<kb.size();i++)
					{
						MLAlbum album=(MLAlbum)kb.elementAt(i);
						Vector aGenre=album.genres;
						
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!album.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						
						if (genre!=null)
						{
							int j=indexOfMLObject(aGenre,genre);
							if (j==-1)
							{
								continue;
							}
						}
					
						if (artist!=null) {
							if (!album.artist.equals(artist))
							{
								continue;
							}
						}
						
						// With an artist, the fromAlbum check tests the reference's artist, so it
						// keeps either all or none of them; without an artist, only albums equal
						// to fromAlbum pass.
						if (fromAlbum!=null) {
							if (artist!=null) 
							{
								if (!fromAlbum.artist.equals(artist))
								{
									continue;
								}
							}
							else if (!album.equals(fromAlbum))
								{
									continue;
								}
						}
						
						
						if (!noHttp || album.local>0)ret.addElement(album);
						
						
						if (ret.size()>=nSong && nSong>0 && online) {
							
							break;
						}
					}
				} else
				{
					for (int i=kb.size()-1;i>-1;i--)
					{
						MLAlbum album=(MLAlbum)kb.elementAt(i);
						Vector aGenre=album.genres;
						
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (album.name.toUpperCase().compareTo(startChars)<0 || album.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!album.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						
						if (genre!=null)
						{
							int j=indexOfMLObject(aGenre,genre);
							if (j==-1)
							{
								continue;
							}
						}
					
						if (artist!=null) {
							if (!album.artist.equals(artist))
							{
								continue;
							}
						}
						
						if (fromAlbum!=null) {
							if (artist!=null) 
							{
								if (!fromAlbum.artist.equals(artist))
								{
									continue;
								}
							}
							else if (!album.equals(fromAlbum))
								{
									continue;
								}
						}
						
						
						if (!noHttp || album.local>0)ret.addElement(album);
						
						
						if (ret.size()>=nSong && nSong>0 && online) {
							
							break;
						}
					} 
				}
				
			}
		
		return ret;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * --> Queue the albums request
	 */
	private void requestAlbums(int reqLast,MLGenre genre,MLArtist artist,MLAlbum fromAlbum,byte direction,String startChars,String endChars,int nSong)
	{
		// Album queries use REQ_TYPE_NORMAL with an artist or a genre, so those replies set no
		// skip flags.
		String query=URL_GETALBUMS+"?";
		int reqType=REQ_TYPE_NORMAL;
		// An artist query sends only the artist and n=100, ignoring genre, reference, direction
		// and bounds.
		if (artist!=null && artist.name.length()>0) {
			query+="artist="+Utils.encode(artist.name)+"&";
			query+="n=100"+"&";
		} else 
		{
			// A reference without a direction means the albums after it.
			if (fromAlbum!=null && direction==0) {
				direction=DIRECTION_NEXT;
			}
			
			if (genre!=null && genre.name.length()>0)
			{
				query+="genre="+Utils.encode(genre.name)+"&";
			}
			else
			{
				// Only queries without a genre use NO_GENRE, which sets noHttpRequest on the
				// reply.
				reqType=REQ_TYPE_NO_GENRE;
			} 
			
			// The reference album goes with its artist, because album names alone do not identify
			// an album.
			if (fromAlbum!=null && fromAlbum.name.length()>0) {
				query+="album="+Utils.encode(fromAlbum.name)+"&";
				query+="albumartist="+Utils.encode(fromAlbum.artist.name)+"&";
			}
			
			if (direction==DIRECTION_PREV)
			{
				if (!orderDesc) {
					query+="direction=p&";
				} else
				{
					query+="direction=n&";
				}
			}
			else if (direction==DIRECTION_NEXT)
			{
				if (!orderDesc) {
					query+="direction=n&";
				} else
				{
					query+="direction=p&";
				} 
				
			}
			else if (direction==DIRECTION_AROUND)
			{
				query+="direction=a&";
			}
			else if (orderDesc)
			{
				query+="desc=1&";
			}
			
		if (startChars!=null && startChars.length()>0) {
			query+="start="+Utils.encode(startChars)+"&";
		}
		
		if (endChars!=null && endChars.length()>0) {
			query+="end="+Utils.encode(endChars)+"&";
		}
		
		if (nSong>0) {
			query+="n="+nSong+"&";
		}
			
		}
		// Cutting off the last character removes the final "&" or a bare "?".
		query=query.substring(0,query.length()-1);
		
		// Cached queries are not queued again.
		if (inCache(query)) {
			addCache(query);
			return;
		}
		
		// Prefixed with reqLast and reqType for run().
		query=reqLast+"|"+reqType+"|"+query;
	    addInHttpReqWaiting(query);
		
	}
	
	
	
	
	
	
	public Vector getAlbums(MLGenre genre,MLArtist artist,MLAlbum fromAlbum,byte direction,String startChars,String endChars,int nSong,byte mode,boolean justGet,boolean justList,boolean withOutFlagHttp)
	{
		
		// Every call takes a new id, like getArtists.
		reqLastID++;
		
		if (fromAlbum==null) {
			direction=0;
		}
		

		Vector kb;
		boolean arround=false;
		
		byte reqDirection=direction;
		// Online with no direction, the first local album found becomes the AROUND reference for
		// both the filter and the request.
		if (direction==0)
		{
			if (justGet==false && online==true) {
				// noHttp=true asks the filter for local albums only; a null result from
				// filterAlbums throws at size().
				kb=filterAlbums(genre,artist,fromAlbum,direction,startChars,endChars,true,nSong,false);
				if (kb.size()>0) {
					arround=true; 
					reqDirection=DIRECTION_AROUND;
					direction   =DIRECTION_AROUND;
					fromAlbum=(MLAlbum)kb.elementAt(0);
				}
				
			}
		}
		
		Vector ret=new Vector();
		if (justGet==false) {
			ret=filterAlbums(genre,artist,fromAlbum,direction,startChars,endChars,false,nSong,arround);
		}
		
		// When no reference existed but albums were found, the first becomes the AROUND reference.
		if (ret.size()>0 && fromAlbum==null) {
			fromAlbum=(MLAlbum)ret.elementAt(0); 
			reqDirection=DIRECTION_AROUND;
		}
		
		if (online && justList==false)
		{
			boolean noHttp=false;
			if (withOutFlagHttp==false) {
				if (justGet==false) {
					// The skip flag is checked only for unfiltered browsing, since only NO_GENRE
					// replies set noHttpRequest on albums.
					if (genre==null && artist==null && fromAlbum!=null) {
						noHttp=fromAlbum.noHttpRequest;
					}
				}
			} 
			if (!noHttp) {
				requestAlbums(reqLastID,genre,artist,fromAlbum,reqDirection,startChars,endChars,nSong);
			}
		}
		
		return ret;
		
	}
	
	
	/**
	 * --> Return the filter item
	 */
	private Vector filterGenres(MLGenre fromGenre,byte direction,String startChars,String endChars,boolean noHttp,int nSong,boolean justOne)
	{
		
		// Genres have no artist or album filter; startChars is a prefix test and endChars removes
		// names ending with it.
		Vector ret=new Vector();
		Vector kb =genres;
	
			// Offline, PREV and NEXT return nothing, and other directions list local genres from
			// the start.
			if (!online) {
				if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV) {
					return ret;
				} else
				{
					kb=localGenres;
					fromGenre=null;
					direction=0;
				}
			}
		
			// AROUND splits the count around the reference as in the other filters.
			if (direction==DIRECTION_AROUND) {
			if (fromGenre==null) {
				ret=filterGenres(fromGenre,(byte)0,startChars,endChars,noHttp,nSong,justOne);
			} else
			{
				int around=nSong/2;
				Vector prev=filterGenres(fromGenre,DIRECTION_PREV,startChars,endChars,noHttp,around,false);
				prev.addElement(fromGenre);
				Vector next=filterGenres(fromGenre,DIRECTION_NEXT,startChars,endChars,noHttp,around,false);	
				for (int i=0;i<next.size();i++)
				{
					prev.addElement(next.elementAt(i));
				}
				ret=prev;
			}
			return ret;
		}
		
		int start=0;
		int end=0;
		if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV)
		{
			// An unknown reference gives -1, so NEXT starts at 0 and PREV returns nothing.
			int curPos=indexOfMLObject(kb,fromGenre);
			if (direction==DIRECTION_PREV) 
			{
				
				if (!orderDesc) {
					if (justOne==false) {curPos--;}
					start=curPos;
					end=0;
				} else
				{
					if (justOne==false) {curPos++;}
					start=curPos;
					end=kb.size()-1;
				}
				
				if (!orderDesc) {
					for (int i=start;i>end-1;i--)
					{
						MLGenre genre=(MLGenre)kb.elementAt(i);
						
						// Genres are matched only by prefix, unlike the [start, end) range used
						// for artists, albums and songs.
						if (startChars!=null && startChars.length()>0)
						{
							if (!genre.name.toUpperCase().startsWith(startChars)) 
							{
								continue;
							}
						}
						// A genre whose upper-case name ends with endChars is excluded.
						if (endChars!=null && endChars.length()>0)
						{
							if (genre.name.toUpperCase().endsWith(endChars))
							{
								continue;
							}
						}
						
						
						// Debug output for each genre that passes.
						printGenre("100",genre);
						if (!noHttp || genre.local>0)ret.insertElementAt(genre,0);
						
						if (ret.size()>=nSong && nSong>0 && online)break;
					}
				}
				else
				{
					for (int i=start;i<end+1;i++)
					{
						MLGenre genre=(MLGenre)kb.elementAt(i);
						
						if (startChars!=null && startChars.length()>0)
						{
							if (!genre.name.toUpperCase().startsWith(startChars)) 
							{
								continue;
							}
						}
						if (endChars!=null && endChars.length()>0)
						{
							if (genre.name.toUpperCase().endsWith(endChars))
							{
								continue;
							}
						}
						
						printGenre("100",genre);
						if (!noHttp || genre.local>0)ret.insertElementAt(genre,0);
						
						if (ret.size()>=nSong && nSong>0 && online)break;
					}
				}
				
			}
			else
			{
				if (direction==DIRECTION_NEXT)
				{
					if (!orderDesc) {
						if (justOne==false) {curPos++;}
						start=curPos;
						end=kb.size()-1;	
					} else
					{
						if (justOne==false) {curPos--;}
						start=curPos;
						end=0; 
					}
					
					if (!orderDesc) {
						for (int i=start;i<end+1;i++)
						{
							MLGenre genre=(MLGenre)kb.elementAt(i);
							
							if (startChars!=null && startChars.length()>0)
							{
								if (!genre.name.toUpperCase().startsWith(startChars)) 
								{
									continue;
								}
							}
							if (endChars!=null && endChars.length()>0 )
							{
								if (genre.name.toUpperCase().endsWith(endChars))
								{
									continue;
								}
							}
							
							printGenre("101",genre);
							if (!noHttp || genre.local>0)ret.addElement(genre);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					else
					{
						for (int i=start;i>end-1;i--)
						{
							MLGenre genre=(MLGenre)kb.elementAt(i);
							
							if (startChars!=null && startChars.length()>0)
							{
								if (!genre.name.toUpperCase().startsWith(startChars)) 
								{
									continue;
								}
							}
							if (endChars!=null && endChars.length()>0)
							{
								if (genre.name.toUpperCase().endsWith(endChars))
								{
									continue;
								}
							}
							
							printGenre("101",genre);
							
							if (!noHttp || genre.local>0)ret.addElement(genre);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					
					
				}
			}
		}
		else
		{
			if (!orderDesc) {
				for (int i=0;i<kb.size();i++)
				{
					MLGenre genre=(MLGenre)kb.elementAt(i);
					
					if (startChars!=null && startChars.length()>0)
					{
						if (!genre.name.toUpperCase().startsWith(startChars)) 
						{
							continue;
						}
					}
					if (endChars!=null && endChars.length()>0)
					{
						if (genre.name.toUpperCase().endsWith(endChars))
						{
							continue;
						}
					}
					
					// Compares name references, so only the reference's own name String passes.
					if (fromGenre!=null)
					{
						if (genre.name!=fromGenre.name)
						{
							continue;
						}
					}
					
					
					printGenre("102",genre);
					if (!noHttp || genre.local>0)ret.addElement(genre);
					
					if (ret.size()>=nSong && nSong>0 && online)break;
				}
			} else
			{
				for (int i=kb.size()-1;i>-1;i--)
				{
					MLGenre genre=(MLGenre)kb.elementAt(i);
					
					if (startChars!=null && startChars.length()>0)
					{
						if (!genre.name.toUpperCase().startsWith(startChars)) 
						{
							continue;
						}
					}
					if (endChars!=null && endChars.length()>0)
					{
						if (genre.name.toUpperCase().endsWith(endChars))
						{
							continue;
						}
					}
					
					if (fromGenre!=null)
					{
						if (genre.name!=fromGenre.name)
						{
							continue;
						}
					}
					
					
					printGenre("102",genre);
					if (!noHttp || genre.local>0)ret.addElement(genre);
					
					if (ret.size()>=nSong && nSong>0 && online)break;
				} 
			}
			
		}
		return ret;
	}
	
	/**
	 * --> Queue the genres request
	 */
	private void requestGenres(int reqLast)
	{
		// Genres are always requested as one list of up to 100, with no paging parameters.
		String query=URL_GETGENRES+"?n=100";
		// NORMAL type: genre replies set no skip flags.
		query=reqLast+"|"+REQ_TYPE_NORMAL+"|"+query;
		addInHttpReqWaiting(query);
		
	}
	
	
	/**
	 * Unlike the other getters, the probe for a reference runs offline too, where the filter reads
	 * localGenres.
	 */
	public Vector getGenres(MLGenre fromGenre,byte direction,String startChars,String endChars,int nSong,byte mode,boolean justGet,boolean justList)
	{
		reqLastID++;
		
		
		
		
		Vector kb;
		boolean arround=false;
		
		// With no direction, the first local genre becomes the AROUND reference for the filter.
		if (direction==0)
		{
			if (justGet==false) {
				// justOne=true keeps the probe from skipping the reference in the walk.
				kb=filterGenres(fromGenre,direction,startChars,endChars,true,nSong,true);
				if (kb.size()>0) {
					arround=true; 
					direction   =DIRECTION_AROUND;
					fromGenre=(MLGenre)kb.elementAt(0);
				}
				
			}
		}
		
		Vector ret=new Vector();
		if (justGet==false) {
			ret=filterGenres(fromGenre,direction,startChars,endChars,false,nSong,arround);
		}
		
		if (ret.size()>0 && fromGenre==null) {
			fromGenre=(MLGenre)ret.elementAt(0);
		
		}
		
		// Genres are requested every time online unless justList, because no skip flag is checked
		// for them.
		if (online && justList==false)
		{
			requestGenres(reqLastID);
		}
		
		
		return ret;
	}
	
	
	
	
	
	/**
	 * --> Return local songs
	 */ 
	public Vector getLocalSongs()
	{
		// Returns the live vector; runExtractLocal replaces it rather than editing it, so a
		// caller's reference keeps the older list.
		return localSongs;
	}

	
	/**
	 * --> Return the filtered songs
	 */
	private Vector filterSongs(MLGenre genre,MLArtist artist,MLAlbum album,MLSong fromSong,byte direction,String startChars,String endChars,boolean noHttp,int nSong,boolean justOne)
	{
		// Songs can be filtered by genre, artist and album together.
		Vector  ret=new Vector();
		Vector  kb=songs; 
				
		// Offline, PREV and NEXT return nothing and other directions walk localSongs from the
		// start.
		if (!online) {
			if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV) {
				return ret;
			} else
			{
				kb=localSongs;
				fromSong=null;
				direction=0;
			}
		}
		
		// With an album, the walk uses only that album's songs (or local songs offline), so the
		// artist and album checks below run on a small list.
		if (album!=null)
		{
			kb=online?album.songs:album.lsongs;
		}
		
		// AROUND returns half the count on each side of the reference, with the reference between.
		if (direction==DIRECTION_AROUND) {
			if (fromSong==null) {
				ret=filterSongs(genre,artist,album,fromSong,(byte)0,startChars,endChars,noHttp,nSong,justOne);
			} else
			{
				int around=nSong/2;
				Vector prev=filterSongs(genre,artist,album,fromSong,DIRECTION_PREV,startChars,endChars,noHttp,around,false);
				prev.addElement(fromSong);
				Vector next=filterSongs(genre,artist,album,fromSong,DIRECTION_NEXT,startChars,endChars,noHttp,around,false);
				for (int i=0;i<next.size();i++)
				{
					prev.addElement(next.elementAt(i));
				}
				ret=prev;
			}
			return ret;
		}
		
		int start=0;
		int end=0;
		if (direction==DIRECTION_NEXT || direction==DIRECTION_PREV)
		{
			// An unknown reference gives -1, so NEXT starts at 0 and PREV returns nothing.
			int curPos=indexOfMLObject(kb,fromSong);
			if (direction==DIRECTION_PREV) 
			{
				
				if (!orderDesc) {
					if (justOne==false) {curPos--;}
					start=curPos;
					end=0;
				} else
				{
					if (justOne==false) {curPos++;}
					start=curPos;
					end=kb.size()-1;
				}
				
				if (!orderDesc) {
					for (int i=start;i>end-1;i--)
					{
						MLSong song=(MLSong)kb.elementAt(i);
						Vector sGenres=song.genres;
						MLArtist sArtist=song.artist;
						MLAlbum  sAlbum =song.album;
						
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!song.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						if (genre!=null)
						{
							int j=indexOfMLObject(sGenres,genre);
							if (j==-1)
							{
								continue;
							}
						}
						
						// With artist and album both set, the album must be among the artist's
						// albums; with an artist only, the song's artist must equal it.
						if (artist!=null) {
							if (album!=null) {
								if (indexOfMLObject(artist.albums,album)==-1)
								{
									continue;
								}
							} else
							{
								if (!sArtist.equals(artist))
								{
									continue;
								}
							}
						}
						
						// With an album and an artist, the album's artist must equal the artist;
						// with an album only, the song's album must equal it.
						if (album!=null) {
							if (artist!=null) 
							{
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
							else if (!sAlbum.equals(album))
								{
									continue;
								}
						}
							
						// noHttp here means keep only local songs; getSongs passes its onlyLocal
						// mode in this slot.
						if (!noHttp || song.local>0)ret.insertElementAt(song,0);
						
						if (ret.size()>=nSong && nSong>0 && online)break;
					}
				}
				else
				{
					for (int i=start;i<end+1;i++)
					{
						MLSong song=(MLSong)kb.elementAt(i);
						Vector sGenres=song.genres;
						MLArtist sArtist=song.artist;
						MLAlbum  sAlbum =song.album;
						
						if (startChars!=null && startChars.length()>0)
						{
							if (endChars!=null && endChars.length()>0)
							{
								if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
								{
									continue;
								}
							}
							else if (!song.name.toUpperCase().startsWith(startChars))
							{
								continue;
							}
						}
						if (genre!=null)
						{
							int j=indexOfMLObject(sGenres,genre);
							if (j==-1)
							{
								continue;
							}
						}
						
						if (artist!=null) {
							if (album!=null) {
								if (indexOfMLObject(artist.albums,album)==-1)
								{
									continue;
								}
							} else
							{
								if (!sArtist.equals(artist))
								{
									continue;
								}
							}
						}
						
						if (album!=null) {
							if (artist!=null) 
							{
								if (!album.artist.equals(artist))
								{
									continue;
								}
							}
							else if (!sAlbum.equals(album))
								{
									continue;
								}
						}
							
						if (!noHttp || song.local>0)ret.insertElementAt(song,0);
						
						if (ret.size()>=nSong && nSong>0 && online)break;
					}
				}
				
						
			}
			else {
				if (direction==DIRECTION_NEXT)
				{
					if (!orderDesc) {
						if (justOne==false) {curPos++;}
						start=curPos;
						end=kb.size()-1;	
					} else
					{
						if (justOne==false) {curPos--;}
						start=curPos;
						end=0; 
					}
					
					if (!orderDesc) {
						for (int i=start;i<end+1;i++)
						{
							MLSong song=(MLSong)kb.elementAt(i);
							Vector sGenres=song.genres;
							MLArtist sArtist=song.artist;
							MLAlbum  sAlbum =song.album;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!song.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							if (genre!=null)
							{
								int j=indexOfMLObject(sGenres,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (artist!=null) {
								if (album!=null) {
									if (indexOfMLObject(artist.albums,album)==-1)
									{
										continue;
									}
								} else
								{
									if (!sArtist.equals(artist))
									{
										continue;
									}
								}
							}
							
							if (album!=null) {
								if (artist!=null) 
								{
									if (!album.artist.equals(artist))
									{
										continue;
									}
								}
								else if (!sAlbum.equals(album))
									{
										continue;
									}
							}
						
							
							if (!noHttp || song.local>0)ret.addElement(song);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					else
					{
						for (int i=start;i>end-1;i--)
						{
							MLSong song=(MLSong)kb.elementAt(i);
							Vector sGenres=song.genres;
							MLArtist sArtist=song.artist;
							MLAlbum  sAlbum =song.album;
							
							if (startChars!=null && startChars.length()>0)
							{
								if (endChars!=null && endChars.length()>0)
								{
									if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
									{
										continue;
									}
								}
								else if (!song.name.toUpperCase().startsWith(startChars))
								{
									continue;
								}
							}
							if (genre!=null)
							{
								int j=indexOfMLObject(sGenres,genre);
								if (j==-1)
								{
									continue;
								}
							}
							
							if (artist!=null) {
								if (album!=null) {
									if (indexOfMLObject(artist.albums,album)==-1)
									{
										continue;
									}
								} else
								{
									if (!sArtist.equals(artist))
									{
										continue;
									}
								}
							}
							
							if (album!=null) {
								if (artist!=null) 
								{
									if (!album.artist.equals(artist))
									{
										continue;
									}
								}
								else if (!sAlbum.equals(album))
									{
										continue;
									}
							}
						
							
							if (!noHttp || song.local>0)ret.addElement(song);
							
							if (ret.size()>=nSong && nSong>0 && online)break;
						}
					}
					
					
				} else {
					
					return ret;
					
				}
			}
		}
		else {
			if (!orderDesc) {
				for (int i=0;i<kb.size();i++)
				{
					MLSong song=(MLSong)kb.elementAt(i);
					
					Vector sGenres=song.genres;
					MLArtist sArtist=song.artist;
					MLAlbum  sAlbum =song.album;
					
					if (startChars!=null && startChars.length()>0)
					{
						if (endChars!=null && endChars.length()>0)
						{
							if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
							{
								continue;
							}
						}
						else if (!song.name.toUpperCase().startsWith(startChars))
						{
							continue;
						}
					}
					
					if (genre!=null)
					{
						int j=indexOfMLObject(sGenres,genre);
						if (j==-1)
						{
							continue;
						}
					}
					
					if (artist!=null) {
						if (album!=null) {
							if (indexOfMLObject(artist.albums,album)==-1)
							{
								continue;
							}
						} else
						{
							if (!sArtist.equals(artist))
							{
								continue;
							}
						}
					}
					
					if (album!=null) {
						if (artist!=null) 
						{
							if (!album.artist.equals(artist))
							{
								continue;
							}
						}
						else if (!sAlbum.equals(album))
							{
								continue;
							}
					}
						
					if (!noHttp || song.local>0)ret.addElement(song);
					
					if (ret.size()>=nSong && nSong>0 && online)break;
				}
			}
			else
			{
				for (int i=kb.size()-1;i>-1;i--)
				{
					MLSong song=(MLSong)kb.elementAt(i);
					
					Vector sGenres=song.genres;
					MLArtist sArtist=song.artist;
					MLAlbum  sAlbum =song.album;
					
					if (startChars!=null && startChars.length()>0)
					{
						if (endChars!=null && endChars.length()>0)
						{
							if (song.name.toUpperCase().compareTo(startChars)<0 || song.name.toUpperCase().compareTo(endChars)>=0) 
							{
								continue;
							}
						}
						else if (!song.name.toUpperCase().startsWith(startChars))
						{
							continue;
						}
					}
					
					if (genre!=null)
					{
						int j=indexOfMLObject(sGenres,genre);
						if (j==-1)
						{
							continue;
						}
					}
					
					if (artist!=null) {
						if (album!=null) {
							if (indexOfMLObject(artist.albums,album)==-1)
							{
								continue;
							}
						} else
						{
							if (!sArtist.equals(artist))
							{
								continue;
							}
						}
					}
					
					if (album!=null) {
						if (artist!=null) 
						{
							if (!album.artist.equals(artist))
							{
								continue;
							}
						}
						else if (!sAlbum.equals(album))
							{
								continue;
							}
					}
					
						
					if (!noHttp || song.local>0)ret.addElement(song);
					
					if (ret.size()>=nSong && nSong>0 && online)break;
				} 
			}
				
		}
		
		return ret;
	}
	
	
	
	
	
	
	
	
	/**
	 * --> Queue the songs request
	 */
	private void requestSongs(int reqLast,MLGenre genre,MLArtist artist,MLAlbum album,MLSong fromSong,byte direction,String startChars,String endChars,int nSong)
	{
		// With an album, only album, album artist and n=100 are sent, and the other filters are
		// left out.
		String query=URL_GETSONGS+"?";
		int reqType=REQ_TYPE_NORMAL;
		// Album song queries use REQ_TYPE_NORMAL and set no skip flags.
		if (album!=null && album.name.length()>0) {
			query+="album="+Utils.encode(album.name)+"&";
			query+="albumartist="+Utils.encode(album.artist.name)+"&";
			query+="n=100"+"&";
		} else
		{
			
			// A reference song without a direction means the songs after it.
			if (fromSong!=null && direction==0) {
				direction=DIRECTION_NEXT;
			}
			
			if (genre!=null && genre.name.length()>0)
			{
				query+="genre="+Utils.encode(genre.name)+"&";
			}
			else
			{
				reqType=REQ_TYPE_NO_GENRE;
			}
			
			
			if (artist!=null && artist.name.length()>0) {
				query+="artist="+Utils.encode(artist.name)+"&";
			}
			
			// The reference song goes with its album and artist, because song names alone do not
			// identify a song.
			if (fromSong!=null && fromSong.name.length()>0) {
				query+="song="+Utils.encode(fromSong.name)+"&";
				query+="songalbum="+Utils.encode(fromSong.album.name)+"&";
				query+="songalbumartist="+Utils.encode(fromSong.artist.name)+"&";
			}
			
			if (direction==DIRECTION_PREV)
			{
				if (!orderDesc) {
					query+="direction=p&";
				} else
				{
					query+="direction=n&";
				}
			}
			else if (direction==DIRECTION_NEXT)
			{
				if (!orderDesc) {
					query+="direction=n&";
				} else
				{
					query+="direction=p&";
				}
			}
			else if (direction==DIRECTION_AROUND)
			{
				query+="direction=a&";
			}
			else if (orderDesc)
			{
				query+="desc=1&";
			}
			
			if (startChars!=null && startChars.length()>0) {
				query+="start="+Utils.encode(startChars)+"&";
			}
			
			if (endChars!=null && endChars.length()>0) {
				query+="end="+Utils.encode(endChars)+"&";
			}
			
			if (nSong>0) {
				query+="n="+nSong+"&";
			} 
		}
		
		
		// Removes the final "&" or a bare "?".
		query=query.substring(0,query.length()-1);
		
		if (inCache(query)) {
			addCache(query);
			return;
		}
		
		query=reqLast+"|"+reqType+"|"+query;
		addInHttpReqWaiting(query);
		
	}
	
	
	
	
	/**
	 * mode 1 limits the shown result to local songs, while the server request is still made.
	 */
	public Vector getSongs(MLGenre genre,MLArtist artist,MLAlbum album,MLSong fromSong,byte direction,String startChars,String endChars,int nSong,byte mode,boolean justGet,boolean justList,boolean withOutHttpFlag)
	{
		// mode 1 makes the displayed filter keep only local songs.
		boolean onlyLocal=mode==1;
		
		reqLastID++;
		
			
		if (fromSong==null) {
			direction=0;
		}
		
		Vector kb;
		boolean arround=false;
		
		byte reqDirection=direction;
		if (direction==0)
		{
			if (justGet==false && online==true) {
				// Online with no direction, the first local matching song becomes the AROUND
				// reference.
				kb=filterSongs(genre,artist,album,fromSong,direction,startChars,endChars,true,nSong,false);
				if (kb.size()>0) {
					arround=true;
					reqDirection=DIRECTION_AROUND;
					direction   =DIRECTION_AROUND;
					fromSong=(MLSong)kb.elementAt(0);
				}
			}
		}
		
		
		Vector ret=new Vector();
		if (justGet==false) {
			ret=filterSongs(genre,artist,album,fromSong,direction,startChars,endChars,onlyLocal,nSong,arround);
		}
		
		// When no reference existed but songs were found, the first becomes the AROUND reference.
		if (ret.size()>0 && fromSong==null) {
			fromSong=(MLSong)ret.elementAt(0);
			reqDirection=DIRECTION_AROUND;
		}
		
		if (online && justList==false)
		{
			boolean noHttp=false;
			if (withOutHttpFlag==false) {
				if (justGet==false) {
					// The skip flag is used only for unfiltered browsing, matching the NO_GENRE
					// flag set by song replies.
					if (genre==null && artist==null && album==null && fromSong!=null) {
						noHttp=fromSong.noHttpRequest;
					}
				}
			}
			if (!noHttp) {
				requestSongs(reqLastID,genre,artist,album,fromSong,reqDirection,startChars,endChars,nSong);
			}
		}
		return ret;
	} 
	
	
	public int addLocal(MLSong song)
	{
		return 0;
	}
	





	/**
	 * Returns the pages flagged for the given screen constant, in page order; a page can appear on
	 * several screens.
	 */
	public Vector getSpecialsIn(byte rowView)
	{
		Vector ret=new Vector();
		for (int i=0;i<specialPages.size();i++) {
			MSPage page=(MSPage)specialPages.elementAt(i);
			if (
					(rowView==MSPage.IN_HOME && page.inHome) ||
					(rowView==MSPage.IN_MUSIC_STORE && page.inMS) ||
					(rowView==MSPage.IN_PLAYVIEW && page.inPV) ||
					(rowView==MSPage.IN_RADIOVIEW && page.inRV)
			) {
				ret.addElement(page);
			}
		}
		return ret;
	}
	
	/**
	 * Return the song in the row view
	 */
	public Vector getSongsInPage(MSPage rowView)
	{
		// Online, the page's own live vector is returned; offline, a new vector holds only its
		// local songs.
		if (midlet.isOnline()) {
			return rowView.songs;
		} else {
			Vector ret=new Vector();
			for (int i=0;i<rowView.songs.size();i++) {
				MLSong song=(MLSong)rowView.songs.elementAt(i);
				if (song.local>0) {
					ret.addElement(song);
				}
			}
			return ret;
		}
	}
	
	
	
	/**
	 * Live vector: changes made by the caller are not saved until storePlaylist runs.
	 */
	public Vector getPlayList()
	{
		return playList;
	}
	
	public Vector getLastList()
	{
		return lastSongs;
	}
	
	
	/**
	 * Overwrites record 2, the selected index written as decimal text; the store must already
	 * exist, because it is opened without create.
	 */
	public void storeChangeLastSongsPlayed(int newSelected)
	{
		try {
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_LAST_SONGS_PLAYED,false);
			byte[] buffer=String.valueOf(newSelected).getBytes();
			store.setRecord(2,buffer,0,buffer.length);
			store.closeRecordStore();
			
		}
		catch (Exception e) {
		}  
	}
	
	/**
	 * --> Store last song played
	 */
	public void storeLastSongsPlayed(ListMLItems lpList)
	{
		// The old store is always deleted, so a null list leaves no saved history.
		try {
			RecordStore.deleteRecordStore(RECORD_STORE_LAST_SONGS_PLAYED);
		} catch (Exception e) {
		} 
		
		if (lpList==null) {
			return;
		}
		
		try {
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bout,"UTF-8");
			Document doc=new Document();
			Element root = doc.createElement( null, RECORD_STORE_LAST_SONGS_PLAYED );
			doc.addChild(0,Element.ELEMENT,root);
			
			// Songs are serialised from the end of the list by MLSong.addToXML.
			for (int i=lpList.list.size()-1;i>=0;i--) {
				MLSong song=(MLSong)lpList.list.elementAt(i);
				song.addToXML(doc);
			}
			
			doc.write(serializer);
			byte[] bytes=bout.toByteArray();
			
			RecordStore record=RecordStore.openRecordStore(RECORD_STORE_LAST_SONGS_PLAYED,true);
			
			// Record order matters: readLastSongsPlayed reads record 1 as the XML and record 2 as
			// the selected index, the ids a new MIDP store gives its first two records.
			record.addRecord(bytes,0,bytes.length);
			byte[] btSelected=String.valueOf(lpList.selectedIndex).getBytes();
			record.addRecord(btSelected,0,btSelected.length);
			
			record.closeRecordStore();
		}
		catch (Exception e)
		{
			e.getMessage();
		}
		
	}
	

	/**
	 * Returns null when the store is missing or any step fails.
	 */
	public ListMLItems readLastSongsPlayed()
	{
		try {
			byte[] fileBytes;
			RecordStore store=null;
			
			Document document=new Document();
			
			// Opened without create, so a missing store throws and null is returned.
			store=RecordStore.openRecordStore(RECORD_STORE_LAST_SONGS_PLAYED,false);
			
			ByteArrayInputStream bin=null;
			int selectedIndex=0;
			
			
			bin=new ByteArrayInputStream(store.getRecord(1));
			
			KXmlParser p=new KXmlParser();
			p.setInput(bin,"utf-8");
			
			document.parse(p);
			// Record 2 must hold a decimal index or parsing fails and null is returned.
			fileBytes=store.getRecord(2);
			String selection=new String(fileBytes);
			selectedIndex=Integer.parseInt(selection);
			
			store.closeRecordStore();
			
			Vector list=new Vector();
			Element root=document.getRootElement();
			int delta=0;
			// Each saved song is checked against the file system; only songs whose file still
			// exists are merged back as local songs.
			for (int i=0;i<root.getChildCount();i++)
			{
				Element element1=(Element)root.getChild(i);
				
				MLSong song=new MLSong(element1);
				
				//Songs whose file is gone are dropped and the selection shifted
				FileConnection fc;
				// A path that cannot be opened counts as missing; the continue skips the close
				// below.
				try {
					fc=(FileConnection)Connector.open("file:///"+song.filePath);
				}
				catch (Exception e) {
					// delta counts missing songs at or before the selected index, so the selection
					// keeps pointing at the same song. With selection 3 and songs 0 and 2 missing,
					// it becomes 1.
					if (i<=selectedIndex)
					{
						delta++;
					}
					continue;
				}
				
				if (fc!=null && fc.exists()==true)
				{
					// Merged with local=1 and not in the store, so the restored song is playable
					// offline and colored ALL.
					MLGenre genre =addGenre(((MLGenre)song.genres.elementAt(0)).name,0,false,(byte)1,false);
					list.addElement(addSong(song.songID,"","",song.name,song.album.artist.name,song.album.name,genre,0,0,"",song.filePath,false,false,false));
				} 
				else
				{
					if (i<=selectedIndex)
					{
						delta++;
					}
				} 
				fc.close();
			}
			
			// If the selected song itself was missing, the index moves to the song before it.
			selectedIndex=selectedIndex-delta;
			
			ListMLItems retItems=new ListMLItems(list,selectedIndex);
			return retItems;
		}
		catch (Exception e) {
		}
		return null;
	}
	
	
	
	
	/**
	 * toCheck holds pairs: an even index holds a song id and the next index its file path. Songs
	 * already known to the store are left out, and the server's matches replace local entries.
	 * Returns false on any failure.
	 */
	public boolean parseCheckSongs(Vector toCheck)
	{
		try {
		Hashtable checked=new Hashtable();
		
		String xml="<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml+="<updatetrack>";
		// An odd-length vector reads past the end here; the exception is caught and false
		// returned.
		for (int i=0;i<toCheck.size();i=i+2)
		{
			String songID=(String)toCheck.elementAt(i);
			String filePath=(String)toCheck.elementAt(i+1);
			
			MLItem item=getSong(filePath);
			if (item==null || !item.inMusicStore){
				// The position id is the 1-based pair number, so i=0 gives "1" and i=2 gives "2";
				// the server sends it back as filenameid.
				int pos=(i+2)/2;
			
				// The song id goes in CDATA so any characters pass unchanged.
				xml+="<filename id=\""+pos+"\"><![CDATA[";
				xml+=songID+"]]></filename>";
			
				checked.put(Integer.toString(pos),filePath);
			}
		}
		
		xml+="</updatetrack>";
		
		// Sent as a form POST with the XML in an "update" field, encoded by Utils.encodeUtf8.
		HttpConnection con=(HttpConnection)Connector.open(URL_CHECKSONGS,Connector.READ_WRITE);
		midlet.setUserAgent(con);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	
		DataOutputStream os=con.openDataOutputStream();
		
		String content="update="+Utils.encodeUtf8(xml);
		
		byte[] postBytes=content.getBytes();
		
		// The body is written byte by byte before the reply stream is opened.
		for (int i=0;i<postBytes.length;i++) {
			os.writeByte(postBytes[i]);
		}
		
		os.flush();
		os.close();
		
		InputStream is=con.openDataInputStream();
		byte[] buffer=BwbStreaming.getBytesToEndOfStream(is);
		con.close();
		
		ByteArrayInputStream bin=new ByteArrayInputStream(buffer);

		KXmlParser p=new KXmlParser();
		p.setInput(bin,"utf-8");
		
		Document document=new Document();
		document.parse(p);
		bin.close();
		
		// The reply root must be updatetrack exactly once, or the whole call fails with false.
		Element root=document.getElement(null,"updatetrack");
		
		Vector listItems=null;
		// The play view's current list, when present, is updated in place so it points to the new
		// song objects.
		if (midlet.playview.lp!=null)
			listItems=midlet.playview.lp.getList();
		
		for (int i=0;i<root.getChildCount();i++) {
			if (root.getChild(i).toString().trim().length()!=0) {
				Element song=(Element)root.getChild(i);
				//SONG
				if (song.getName().equalsIgnoreCase("MSong")) {
					// Only replies whose filenameid matches a pair that was sent are used.
					String attr=song.getAttributeValue(null,"filenameid");
					if (checked.get(attr)!=null)
					{	String oldFilePath=checked.get(attr).toString();
						MLSong songObj=getSong(oldFilePath);
						
							String songID    =(String)song.getElement(null,"songid").getChild(0);
							String title     =(String)song.getElement(null,"name").getChild(0);
							String artist    =(String)song.getElement(null,"artist").getChild(0);
							String genre     =(String)song.getElement(null,"genre").getChild(0);
							String album     =(String)song.getElement(null,"album").getChild(0);
							
							// The match is merged as a local store song with the old path, so it
							// takes the server's name, artist, album and genre while keeping its
							// file.
							MLSong parsedSong=addSong(songID,"","",title,artist,album,addGenre(genre,0,true,(byte)1,true),0,0,"",oldFilePath,true,false,false);
							// The old object is replaced in the playlist and the play view list,
							// then removed from songs and localSongs, and the letter index is
							// rebuilt without it.
							if (songObj!=null) {
								if (playList.contains(songObj)) {
									playList.setElementAt(parsedSong,playList.lastIndexOf(songObj));
								}
								int nPos=-1;
								if (listItems!=null)
									if ((nPos=listItems.indexOf(songObj))>-1) {
										listItems.setElementAt(parsedSong,nPos);
									}
								
								
								// The index may point at the removed object, so it is rebuilt from
								// scratch.
								songs.removeElement(songObj);
								localSongs.removeElement(songObj);
								songsIndex.clear();
								indexByFirstLetter(songs,songsIndex);
							}
						
					}
						
				}
			}
		}
		
		// The play view is reloaded at its current position so it shows the updated entries.
		if (listItems!=null)
			midlet.playview.setList(listItems,(MLSong)listItems.elementAt(midlet.playview.lp.getItemNdx()),false,false);
		
		
		return true;
		} 
		catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * --> Store local song in the records store
	 */
	
	public void storeLocalSong() {

		// Builds the XML in memory before touching the store, so a failure while building leaves
		// the old store intact.
		Document doc=new Document();
		Element root = doc.createElement(null,RECORD_STORE);
		doc.addChild(0,Element.ELEMENT,root);
		
		// Refreshes localSongs first, which also fires EVENT_ONLINE_CHANGED.
		runExtractLocal();
		
		root=doc.getRootElement();
		
		// Each song is inserted at the front of the root, since the document holds one child and
		// index doc.getChildCount()-1 is 0, so the XML lists the songs in reverse order.
		for (int i=0;i<localSongs.size();i++)
		{
			MLSong song=(MLSong)localSongs.elementAt(i);
			
			Element xsong=root.createElement(null,"song");
			addCdataChild(xsong,"name",song.name);
			addTextChild(xsong,"songid",song.songID);
			addCdataChild(xsong,"artist",song.artist.name);
			addCdataChild(xsong,"album",song.album.name);
			
			addCdataChild(xsong,"genre",((MLGenre)song.genres.elementAt(0)).name);
			addCdataChild(xsong,"path","file:///"+song.filePath);
			
			// bought records whether the song came from the store.
			addTextChild(xsong,"bought",song.inMusicStore?"true":"false");
			
			root.addChild(doc.getChildCount()-1,Element.ELEMENT,xsong);
		}
		try {
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bout,"UTF-8");
			doc.write(serializer);
			byte[] bytes=bout.toByteArray();
			
			// The old store is deleted only after serialising has succeeded.
			try {
				RecordStore.deleteRecordStore(RECORD_STORE);
			} catch (Exception e) {
			}
			RecordStore record=RecordStore.openRecordStore(RECORD_STORE,true);
			record.addRecord(bytes,0,bytes.length);
			record.closeRecordStore();
			
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		
	}
	
	
	public void radio_loadRemotePlayList()
	{
		// Personal audio lists are loaded through the queue with mode -1, so success fires a plain
		// async event. requestRadio keeps the reply in remotePlayListItems when the query text
		// matches its type check.
		String query=URL_GETLISTS;
		
		String param="type="+RObject.STR_RLTYPE_PERSONAL+"&mediatype="+RObject.STR_MEDIATYPE_AUDIO;
		query=query+"?"+param;
		// Queuing this replaces any waiting request, including a public-list load.
		addInHttpReqWaiting(-1,query,null);
	}
	
	public void radio_loadRemotePublicList()
	{
		String query=URL_GETLISTS;
		
		String param="type="+RObject.STR_RLTYPE_PUBLIC+"&mediatype="+RObject.STR_MEDIATYPE_AUDIO;
		query=query+"?"+param;
		addInHttpReqWaiting(-1,query,null);
		
	}
	
	
	/**
	 * --> Send an RTSP DESCRIBE and follow the Location header if any
	 */
	public String radio_readRedirect(String orgUrl)
	{
		
		String hostPart=orgUrl.substring(7);
		int portSepNdx=hostPart.indexOf(":");
		// portSepNdx <= 0 covers no colon (-1) and a colon at the very start.
		int sep1=hostPart.indexOf("/");
		int sepNdx=portSepNdx;
		if (portSepNdx<=0 || portSepNdx>sep1){
			sepNdx=sep1;
		}
		String host=hostPart.substring(0,sepNdx);
		// 554 is the default RTSP port, used whatever port the URL names.
		String port="554";
		
		SocketConnection sc=null;
		DataInputStream in=null;
		OutputStream dataOut=null;
		
		try {
		sc=(SocketConnection)Connector.open("socket://"+host+":"+port);
		in=sc.openDataInputStream();
		dataOut=sc.openDataOutputStream();
		} catch (IOException e) {
			return orgUrl;
		}
		
		try {
	    byte[] buffer=new byte[1024];
		// One DESCRIBE request; the reply is read once into 1024 bytes, so a Location header
		// beyond that is not seen.
		String descrCmd="DESCRIBE "+orgUrl+" RTSP/1.0\n\n";
		dataOut.write(descrCmd.getBytes());
		in.read(buffer);
		
		String answer =new String(buffer);
		String positioner="Location: ";
		int locationPos=answer.indexOf(positioner);
		int index=locationPos+positioner.length();
		int endIndex=answer.indexOf("\n",locationPos);
		String newPath=answer.substring(index,endIndex);
		
		sc.close();
		// Connection failures fall back to the original URL too, so callers always get something
		// to play.
		if (newPath.length()>7 && newPath.toLowerCase().startsWith("rtsp://")) {
			return newPath;
		} else {
			return orgUrl;
		}
		} catch (IOException e) {
			return orgUrl;
		}
		 
	}
	
	
	
	
	public Vector radio_getPageItems(RObject pi) 
	{
		
		// The home page is built locally at once; every other page is requested, returns empty now
		// and arrives through the async listener.
		if (pi.pageSelect==RObject.RL_HOME)
		{
			return radio_getCatalog(pi);
		}
		else
		{
			return requestRadioPage(pi);
		}
	}
	
	public static Vector radio_getCatalog(RObject parent)
	{
		// Fixed entries with id "0"; their page type and media or list type decide what
		// requestRadioPage asks for when they are opened.
		Vector list=new Vector();
		list.addElement(new RObject("0","Audio",RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_AUDIO,RObject.RLTYPE_LIVEMUSIC,RObject.PLAYTYPE_NONE,"","","",parent));
		list.addElement(new RObject("0","Radio",RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_RADIO,RObject.RLTYPE_LIVEMUSIC,RObject.PLAYTYPE_NONE,"","","",parent));
		list.addElement(new RObject("0","Jukebox",RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_JUKEBOX,RObject.RLTYPE_LIVEMUSIC,RObject.PLAYTYPE_NONE,"","","",parent));
		list.addElement(new RObject("0",StringTable.SYS_ONAIR_ALL_LISTS,     RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_NONE,RObject.RLTYPE_LIVEMUSIC,RObject.PLAYTYPE_NONE,"","","",parent));
		list.addElement(new RObject("0","Genre",   RObject.RL_GENRE,RObject.MEDIATYPE_NONE,RObject.RLTYPE_LIVEMUSIC,RObject.PLAYTYPE_NONE,"","","",parent));
		
		list.addElement(new RObject("0","Top Lists",   RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_TOPLIST,RObject.RLTYPE_PUBLIC,RObject.PLAYTYPE_NONE,"","","",parent));
		
		return list;
		
	}
	
	
	
	public RObject radio_getRtsp(RObject pi)
	{
		try {
			// Runs requestRadio on the caller's thread with messages on, so it blocks until the
			// reply arrives.
			String rtspUrl=pi.playUrl;
			
			
			// In ordered play, when the playlist asks for a sequence, the next song's position is
			// appended as seq so streaming continues from it.
			if (pi.playType==RObject.PLAYTYPE_ORDERED && remotePlaylist.addSeq && remotePlaylist.getNextSongInPlaylist()!=null) 
			{
				rtspUrl =rtspUrl+"&seq="+remotePlaylist.getNextSongInPlaylist().orderInList;
			}
			
			Vector items=requestRadio(rtspUrl,null,false);
			
			// Returns null when the request fails (null list) or returns nothing (firstElement
			// throws); both are caught.
			return (RObject)items.firstElement();
		} catch (Exception e) {
			return null;
		}
		
	}
	
	
	
	//--> Remote Playlist
	
	public void radio_getSongsInRemotePlaylist(RObject playList)
	{		
		// Opening the playlist that is already active switches to the radio view and toggles play
		// instead of restarting.
		if (playList==remotePlaylist.playList)
		{
			//Select the home item
			midlet.setView(midlet.radioview);
			
			try {
				midlet.radioview.lp.playPause();
			} catch (Exception e) {
			}
		}
		
		// The playlist is recorded before the fetch, so a second call during the fetch is treated
		// as the same playlist.
		remotePlaylist.playList=playList;
		
		// The fetch runs on its own thread, not through the queue, so it does not replace a
		// waiting catalogue request and cannot be dropped by one.
		Runnable run=new Runnable() 
		{
			public final void run() 
			{
				try {
					HttpConnection con=null;
					InputStream    in=null;
					
					// Asks for the songs of one list; the reply's getlists root holds a list
					// element with listitems.
					con = (HttpConnection) Connector.open(MLibrary.URL_GETLISTS+"?list="+playList.id);
					con.setRequestMethod("GET");
					midlet.setUserAgent(con);
					
					
					
					cookies.addCookiesHeader(con);
					
					in = con.openDataInputStream();
					cookies.readCookiesFromHeader(con);
					
					
				
					
					KXmlParser p=null;
					Document document=null;
					
					p=new KXmlParser();
					p.setInput(in,"utf-8");
					document=new Document();
					document.parse(p);
					
					in.close();
					con.close();
					
					// A server error element has already been shown by checkError, so nothing is
					// changed.
					if (checkError(document)) {
						return;
					} 
					
					Element root=document.getElement(null,"getlists");
					for (int i=0;i<root.getChildCount();i++) {
						if (root.getChild(i).toString().trim().length()!=0) {

							Element songList=(Element)root.getChild(i);
							
							String rootName=songList.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)songList.getChild(0);
								readRoaming(tcaoc);
								
							} else if (rootName.equalsIgnoreCase("list")) {
								
								// Only active media are kept; they become the playlist's songs and
								// the radio view shows the playlist as a one-item list.
								Vector list     	=parseListItems(songList);
								remotePlaylist.setSongsInPlaylist(list,-1);
								
								Vector retList=new Vector();
								retList.addElement(playList);
								midlet.radioview.setList(retList,playList,true);
								
							} 
							
						}
					}
					
				} catch (Exception e) {
					
					
				}
				
				
			}
			
		};
		
		
		// The thread is not tracked; errors in it are swallowed and leave the radio view as it
		// was.
		Thread thread=new Thread(run);
		thread.start();
		
		
		

	}
	
	
	/*
	 * -----> Change selected playType order/shuffle
	 */
	public void radio_changePlayType(RObject list)
	{
		// Ordered becomes shuffled, and any other play type becomes ordered.
		int newPlayType=RObject.PLAYTYPE_ORDERED;
		if (list.playType==newPlayType) {
			newPlayType=RObject.PLAYTYPE_SHUFFLED;
		} 
		
		// Mode 0 makes the change synchronous: the sync listener gets completion or an error.
		String query=URL_MANAGEPLAYTYPE+"?pt="+RObject.convertPlayTypeToString(newPlayType)+"&list="+list.id;
		addInHttpReqWaiting(0,query,null);
		
	} 
	
	/*
	 * --> Add media to list
	 */
	public void radio_addMediaToList(RObject list,String mediaID)
	{
		// The media id and list id are appended unencoded; mode 0 reports through the sync
		// listener.
		String query=URL_ADDMEDIATOLIST+"?mid="+mediaID+"&list="+list.id;
		addInHttpReqWaiting(0,query,null);
	} 
	
	/*
	 * --> Remove media from list
	 */ 
	public void radio_removeMediaFromList(RObject list,String mediaID)
	{
		String query=URL_REMOVEMEDIAFROMLIST+"?mid="+mediaID+"&list="+list.id;
		addInHttpReqWaiting(0,query,null);
	}
	
	/*
	 * --> Request the media in a list
	 */
	public Vector radio_getMediaInList(RObject list)
	{
		
		// The list arrives later through the async listener with this id; the empty vector
		// returned now is only a placeholder.
		reqLastID++;
		
		// The "?list=" form makes requestRadio parse media items instead of lists.
		String query=URL_GETLISTS+"?list="+list.id;
		
		addInHttpReqWaiting(reqLastID,query,null);
		
		Vector ret=new Vector();
		
		return ret;
	}
				/*
				 * ----> Delete a personal list
				 */
	public void radio_removePersonalList(RObject playList)
	{
		// Synchronous like the other list changes; the reply is parsed by the shared
		// list-management branch in requestRadio.
		String query=URL_DELETELIST+"?list="+playList.id;
		addInHttpReqWaiting(0,query,null);
	}
	
	
	

	
	private Vector requestRadioPage(RObject pi)
	{
		Vector items=new Vector();
		
		// The id identifies this page's reply for the async listener.
		reqLastID++;
		
		// A genre page asks for groups, filtered by list type when one is set.
		if (pi.pageSelect==RObject.RL_GENRE)
		{
			String query=URL_GETGROUPS;
			String param="";
			param=param+rlTypeParam(pi);
			if (param.length()>0)
			{
				query+="?"+param;
			}
			addInHttpReqWaiting(reqLastID,query,pi);
				
			return items;
		}
		else if (pi.pageSelect==RObject.RL_PLAYSTREAM)
		{
			String query=URL_GETLISTS;
			String param="";
			String newParam="";
			
			// Each non-empty parameter is added with a leading "&", and the first "&" is cut off
			// when building the query, giving for example
			// "?type=public&group=Jazz&mediatype=audio".
			newParam=rlTypeParam(pi);
			if (newParam.length()>0) 
			{
				param=param+"&"+newParam;
			}
			
			newParam=groupParam(pi);
			if (newParam.length()>0) 
			{
				param=param+"&"+newParam;
			}
			
			newParam=mediaTypeParam(pi);
			if (newParam.length()>0)
			{
				param=param+"&"+newParam;
			}
					
			// Without any parameters the bare list URL is requested.
			if (param.length()>0)
			{
				query+="?"+param.substring(1);
			}
			addInHttpReqWaiting(reqLastID,query,pi);
			
			return items;
		}
		else
		{
			return items;
		}
	}
	
	
	
	private static String rlTypeParam(RObject pi)
	{
		// An rlType that is not NONE but also not one of the four known types gives "type=" with
		// no value.
		String param="";
		
		// RLTYPE_NONE gives "", which requestRadioPage leaves out.
		if (pi.rlType!=RObject.RLTYPE_NONE)
		{
			param=param+"type=";
			if (pi.rlType==RObject.RLTYPE_DEFAULT)
			{
				param=param+"default";
			}
			else if (pi.rlType==RObject.RLTYPE_LIVEMUSIC)
			{
				param=param+"livemusic";
			}
			else if (pi.rlType==RObject.RLTYPE_PERSONAL)
			{
				param=param+"personal";
			}
			else if (pi.rlType==RObject.RLTYPE_PUBLIC)
			{
				param=param+"public";
			}
		}
		
		return param;
		
		
	}
	private static String groupParam(RObject pi)
	{
		// Only items opened from a genre page send their name as the group; the name is appended
		// as it stands, without encoding.
		String param="";
		if (pi.parent!=null && pi.parent.pageSelect==RObject.RL_GENRE) {
			param=param+"group="+pi.name;
		}
		return param;
	}
	
	private static String mediaTypeParam(RObject pi)
	{
		String param="";
		
		// An unknown media type gives "mediatype=" with no value; MEDIATYPE_NONE gives "".
		if (pi.mediaType!=RObject.MEDIATYPE_NONE)
		{
			param=param+"mediatype=";
			if (pi.mediaType==RObject.MEDIATYPE_AUDIO)
			{
				param=param+"audio";
			}
			else if (pi.mediaType==RObject.MEDIATYPE_JUKEBOX)
			{
				param=param+"jukebox";
			}
			else if (pi.mediaType==RObject.MEDIATYPE_RADIO)
			{
				param=param+"radio";
			}
			else if (pi.mediaType==RObject.MEDIATYPE_TOPLIST)
			{
				param=param+"toplist";
			}
			else if (pi.mediaType==RObject.MEDIATYPE_VIDEO)
			{
				param=param+"video";
			}
		}
		return param;
	}
	
	
	private boolean checkError(Document document)
	{
		// Returns true only when the reply's root holds exactly one error element; then the
		// message is shown and the caller stops. A reply without one throws inside and returns
		// false.
		try {
			// The document's first child must be the root element, or the cast throws and the
			// reply counts as error-free.
			Element root=(Element)document.getChild(0);
			Element errorElement=root.getElement(null,"error");
			String error1=errorElement.getAttributeValue(null,"description");
			String codeStr=errorElement.getAttributeValue(null,"code");
		
			String error="";
			// Known codes map to messages from the string table; any other code shows the server's
			// own description.
			if (codeStr.equals("100")) {
				error=StringTable.ERROR_CODE_100;
				midlet.error(error);
			}
			else if (codeStr.equals("101")) 
			{
				error=StringTable.ERROR_CODE_101;
				midlet.error(error);
			}
			else if (codeStr.equals("102")) 
			{
				error=StringTable.ERROR_CODE_102;
				midlet.error(error);
			}
			else if (codeStr.equals("103")) 
			{
				error=StringTable.ERROR_CODE_103;
				midlet.error(error);
			}
			else if (codeStr.equals("104")) 
			{
				error=StringTable.ERROR_CODE_104;
				midlet.error(error);
			}
			else if (codeStr.equals("105")) 
			{
				error=StringTable.ERROR_CODE_105;
				midlet.error(error);
			}
			else if (codeStr.equals("107")) 
			{
				error=StringTable.ERROR_CODE_107;
				midlet.error(error);
			}
			else if (codeStr.equals("108")) 
			{
				error=StringTable.ERROR_CODE_108;
				midlet.error(error);
			}
			else if (codeStr.equals("109")) 
			{
				error=StringTable.ERROR_CODE_109;
				midlet.error(error);
			}
			else if (codeStr.equals("110")) 
			{
				error=StringTable.ERROR_CODE_110;
				midlet.error(error);
			}
			else if (codeStr.equals("111")) 
			{
				error=StringTable.ERROR_CODE_111;
				midlet.error(error);
			}
			else if (codeStr.equals("200")) 
			{
				error=StringTable.ERROR_CODE_200;
				midlet.error(error);
			}
			else if (codeStr.equals("201")) 
			{
				error=StringTable.ERROR_CODE_201;
				midlet.error(error);
			}
			else
			{
				error=error1;
				midlet.error(error);
			}
			// Every error element shows a message through midlet.error, whether online or not.
			return true; 
		} catch (Exception e) { 
		}
		return false;
	}
	
	private static Vector parseListItems(Element root)
	{
		// listitems must appear once, or getElement throws to the caller, since this lookup is
		// outside the try.
		Node listItems=root.getElement(null,"listitems");
		listItems.getChildCount();
		Vector ret=new Vector();
		try {
			for (int i=0;i<listItems.getChildCount();i++)
			{
				Element item=(Element)listItems.getChild(i);
				RMedia rm=new RMedia(item);
				// Only media in the active state are returned; the first item that fails to parse
				// ends the loop, keeping the items before it.
				if (rm.state.equalsIgnoreCase(RMedia.STR_STATE_ACTIVE)) {
					ret.addElement(rm);
				}
				
			}
		} catch (Exception e) {
		}
		return ret;
	} 

	
	
	private RObject parseListItem(Element elementItem,RObject parent)
	{
		
		// Missing attributes come back as null and are passed on to RObject's converters.
		String id        =elementItem.getAttributeValue(null,"id");
		String type      =elementItem.getAttributeValue(null,"type");
		String mediaType =elementItem.getAttributeValue(null,"mediatype");
		String name      =elementItem.getAttributeValue(null,"name");
		String playType	 =elementItem.getAttributeValue(null,"playtype");
		String assetGroup=elementItem.getAttributeValue(null,"group");
		
		String playURL="";
		String contentType="";
		
		String medaItemID="0";
		String medaItemLength="0";
		String medaItemremainingseconds="0";
		
		// The listmedaitem child is optional; when present it moves the remote playlist's
		// next-song pointer to that media id.
		try {
			Element element=elementItem.getElement(null,"listmedaitem");
			medaItemID    =element.getAttributeValue(null,"id");
			medaItemLength=element.getAttributeValue(null,"length");
			medaItemremainingseconds=element.getAttributeValue(null,"remainingseconds");
			
			// Throwing here leaves the defaults of "0", but any fields read before the failure are
			// kept.
			remotePlaylist.setNextSongInPlaylistByMediaItemID(medaItemID);
		} catch (Exception other1) {
			
		}
		
		try {
			Element element=elementItem.getElement(null,"playurl");
			contentType    =element.getAttributeValue(null,"type");
			playURL        =(String)element.getChild(0);
			
		} catch (Exception e) {
		}
		
		// A play URL starting with http is read indirectly, and anything else is played directly.
		int pageSelect=RObject.RL_PLAY;
		if (playURL.toLowerCase().startsWith("http")) {
			pageSelect=RObject.RL_PLAY_INDIRECT;
		}
		
		RObject ret=new RObject(id,name,pageSelect,RObject.convertMediaTypeToInt(mediaType),RObject.convertRLTypeToInt(type),RObject.convertPlayTypeToInt(playType),assetGroup,playURL,contentType,parent);
		
		// These static fields keep the values of the last item parsed, so with several lists they
		// describe the last one.
		RemotePlaylist.medaItemID=medaItemID;
		RemotePlaylist.medaItemLength=RMedia.lengthInSeconds(medaItemLength);
		
		// A listmedaitem without remainingseconds leaves null, which throws here and the caller
		// reports a parser error.
		RemotePlaylist.medaItemremainingseconds=Integer.parseInt(medaItemremainingseconds);
		
		return ret;
	}
	

	
	
	/*-----------------------------------*/
	/* PERFORM RADIO HTTP REQS           */
	/*-----------------------------------*/

	
	private Vector requestRadio(String query,RObject parent,boolean noMessage)
	{
		// Sends one radio or list-management request on the calling thread and returns the parsed
		// list, or null after an error or for an unknown URL.
		System.gc();
		
		
			// The alert text depends on the query: personal lists, media in a list, or other radio
			// items; playlist.do requests never show one.
			if (!noMessage && query.indexOf("/mlist/playlist.do")==-1) {
				String smallMais="";
				if (query.indexOf("type="+RObject.STR_RLTYPE_PERSONAL)>-1) {
					smallMais=StringTable.HTTP_CONNECTING_LOAD_PERSONAL_LIST;
				}
				else if (query.indexOf("list=")>-1)
				{
					smallMais=StringTable.HTTP_CONNECTING_LOAD_MEDIA_IN_PERSONAL_LIST;	
				}
				else
				{
					smallMais=StringTable.HTTP_CONNECTING_LOAD_RADIO_ITEMS;
				}
				
				midlet.smallAlertRob(smallMais,1000);
			}

		
		// Auto update runs before every radio request, and here its exceptions are not caught.
		midlet.autoUpdate();
		
		
		Vector list=new Vector();
		
		HttpConnection con=null;
		InputStream    in=null;
		
		try {
			con = (HttpConnection) Connector.open(query);
			con.setRequestMethod("GET");
			midlet.setUserAgent(con);
			
			cookies.addCookiesHeader(con);
			
			in = con.openDataInputStream();
			cookies.readCookiesFromHeader(con);
			
			
				
			KXmlParser p=null;
			Document document=null;
			
			p=new KXmlParser();
			p.setInput(in,"utf-8");
			document=new Document();
			document.parse(p);
			in.close();
			con.close();
			
			System.gc();
			
			// A server error element returns null, which run() treats as failure.
			if (checkError(document)) {
				return null;
			}
			

			
			// Groups become RObject entries with RL_PLAYSTREAM, so opening one asks for lists with
			// that group.
			if (query.startsWith(URL_GETGROUPS))
			{
				try {
					Element root=document.getElement(null,"getgroups");
					for (int i=0;i<root.getChildCount();i++) {
						if (root.getChild(i).toString().trim().length()!=0) {

							Element groupElement=(Element)root.getChild(i);
							
							String rootName=groupElement.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)groupElement.getChild(0);
								readRoaming(tcaoc);
								
							} else if (rootName.equalsIgnoreCase("group")) {
								
							
								
								// Each group keeps its type attribute, converted by RObject.
								String type=groupElement.getAttributeValue(null,"type");
								String groupName=groupElement.getAttributeValue(null,"name");
								list.addElement(new RObject("0",groupName,RObject.RL_PLAYSTREAM,RObject.MEDIATYPE_NONE,RObject.convertRLTypeToInt(type),RObject.PLAYTYPE_NONE,"","","",parent));
								
							} 
							
						}
					}
					return list;
				}  
				catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return null;
				}
			}
			
			
			
			else if (query.startsWith(URL_GETLISTS))
			{
				// "?list=" after position 1 marks a request for one list's media rather than a
				// list of lists.
				boolean isList=query.indexOf("?list=")>1;
				
				try {
					Element root=document.getElement(null,"getlists");
					for (int i=0;i<root.getChildCount();i++) {
						
						
						if (root.getChild(i).toString().trim().length()!=0) {

							Element songList=(Element)root.getChild(i);
							
							String rootName=songList.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								
									String tcaoc=(String)songList.getChild(0);
									readRoaming(tcaoc);
								
								
							} else if (rootName.equalsIgnoreCase("list")) {
								
								// For a single list, its active media are returned as soon as the
								// list element is met.
								if (isList) {
									Vector retList=parseListItems(songList);
									return retList;
								} else {
									list.addElement(parseListItem(songList,parent));
								}
								
							} 
							
						}
					}
					
					// The query text decides where a list of lists is kept: personal lists and
					// public audio lists feed the playlist menus.
					if (query.toLowerCase().indexOf("type=personal")>-1) {
						remotePlayListItems=list;
					}
					else if (query.toLowerCase().indexOf("type=public&mediatype=audio")>-1) {
						remotePublicListItems=list;
					}
					
					
					
					return list;
				}  
				catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return null;
				}
				
				
			}
			else if (
					query.startsWith(URL_MANAGEPLAYTYPE) || query.startsWith(URL_ADDMEDIATOLIST) ||
					query.startsWith(URL_REMOVEMEDIAFROMLIST)|| query.startsWith(URL_DELETELIST))
			{
				try { 
					// The expected root is chosen from the URL prefix, so each management call
					// reads its own root name.
					Element root=document.getElement(null,query.startsWith(URL_MANAGEPLAYTYPE)?"manageplaytype":(query.startsWith(URL_ADDMEDIATOLIST)?"addmediatolist":(query.startsWith(URL_REMOVEMEDIAFROMLIST)?"removemediafromlist":"deletelist")));
					for (int i=0;i<root.getChildCount();i++) {
						if (root.getChild(i).toString().trim().length()!=0) {

							Element songList=(Element)root.getChild(i);
							
							String rootName=songList.getName();
							if (rootName.equalsIgnoreCase("tcaoc")) {
								String tcaoc=(String)songList.getChild(0);
								readRoaming(tcaoc);
								
							} else if (rootName.equalsIgnoreCase("list")) {
								
								list.addElement(parseListItem(songList,parent));
								
							} 
							
						}
					}
					return list;
				}  
				catch (Exception e) {
					showError(StringTable.LIB_PARSER_ERROR);
					return null;
				}
			}
			else if (query.indexOf("/mlist/playlist.do")>-1)
			{
					// Playlist replies use a playlist root and are parsed like list-management
					// replies.
					try { 
						Element root=document.getElement(null,"playlist");
						for (int i=0;i<root.getChildCount();i++) {
							if (root.getChild(i).toString().trim().length()!=0) {

								Element songList=(Element)root.getChild(i);
								
								String rootName=songList.getName();
								if (rootName.equalsIgnoreCase("tcaoc")) {
									String tcaoc=(String)songList.getChild(0);
									readRoaming(tcaoc);
									
								} else if (rootName.equalsIgnoreCase("list")) {
									
									list.addElement(parseListItem(songList,parent));
									
								} 
								
							}
						}
						return list;
					} 
					catch (Exception e) {
						showError(StringTable.LIB_PARSER_ERROR);
						return null;
					}
				}

			// A URL that matches no branch returns null, which run() treats as failure.
			return null;
		
		}
		
		catch (Exception e1) {
			// Network failures show the HTTP error when online and unmuted, and return null.
			showError(StringTable.LIB_HTTP_ERROR);
			return null;
		}

		
		
		
	}
	
	

	
	/*-----------------------------------*/
	/* STORE CURRENT LOCATION            */
	/*-----------------------------------*/
	
	public void radio_storeChangeRObjectSelected(String rObjectID)
	{

		// Overwrites record 2 with the selected entry's name; the store must already exist.
		try {
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_LAST_ROBJECT,false);
			byte[] buffer=rObjectID.getBytes();
			store.setRecord(2,buffer,0,buffer.length);
			store.closeRecordStore();
			
		}
		catch (Exception e) {
		}  
	}
		
	public void radio_storeLastRObjectList(ListMLItems listObjs)
	{
		// The old store is deleted first, so the new records get ids 1 and 2 as
		// radio_readLastRObjectList expects.
		try {
			RecordStore.deleteRecordStore(RECORD_STORE_LAST_ROBJECT);
		} 
		catch (Exception e) {
		} 
		
		try {
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(bout,"UTF-8");
			Document doc=new Document();
			Element root = doc.createElement( null, RECORD_STORE_LAST_ROBJECT );
			doc.addChild(0,Element.ELEMENT,root);
			
			// Objects are serialised from the end of the list by RObject.addToXML.
			for (int i=listObjs.list.size()-1;i>=0;i--) {
				RObject rObject=(RObject)listObjs.list.elementAt(i);
				rObject.addToXML(doc);
			}
			
			doc.write(serializer);
			
			byte[] bytes=bout.toByteArray();
			
			RecordStore record=RecordStore.openRecordStore(RECORD_STORE_LAST_ROBJECT,true);
			
			record.addRecord(bytes,0,bytes.length);
			// Record 2 holds the selected item's name, which is used to find it again on restore.
			byte[] buffer=listObjs.selected.name.getBytes();
			record.addRecord(buffer,0,buffer.length);
			record.closeRecordStore();
		} 
		catch (Exception e) 	
		{
			e.getMessage();
		}
	}
	
	public  ListMLItems radio_readLastRObjectList()
	{
		// Returns null when the store is missing or unreadable.
		Document document=new Document();
		String lastProducer;
		
		try {
			ByteArrayInputStream bin=null;
			
			RecordStore store=RecordStore.openRecordStore(RECORD_STORE_LAST_ROBJECT,false);
			bin=new ByteArrayInputStream(store.getRecord(1));
			
			KXmlParser p=new KXmlParser();
			p.setInput(bin,"utf-8");
			document.parse(p);
			
			// Record 2 is read as the name of the selected item.
			lastProducer=new String(store.getRecord(2));
			store.closeRecordStore(); 
		}
		catch (Exception e) {
			return null;
		}
			
			
			
		Vector items=new Vector();
		MLItem selected=null;
		Element root=document.getRootElement();
		
		for (int i=0;i<root.getChildCount();i++) {
			Element element1=(Element)root.getChild(i);
			MLItem p1=new RObject(element1);
			items.addElement(p1);
			// Names are compared ignoring case, so when names repeat the last match wins.
			if (p1.name.equalsIgnoreCase(lastProducer)) {
				selected=p1;
			}
		}
		
		// With no match, the first item becomes the selection; an empty list leaves it null.
		if (selected==null && items.size()>0)
		{
			selected=(MLItem)items.elementAt(0);
		}
		
		ListMLItems ret=new ListMLItems(items,selected);
		return ret;
	}
	
	public void addSong2ToMLSong2(String title,String songid,String artist,String album,String genere,String path)
	{
		// Builds a plain record and appends it to songs2 without any duplicate check.
		MLSong2 song=new MLSong2();
		song.title=title;
		song.album=album;
		song.artist=artist;
		song.genere=genere;
		song.path=path;
		song.songid=songid;
		songs2.addElement(song);
	} 
	
	
	/**
	 * Returns the raw reply body, or null on any error or a non-200 status. Only the check-status
	 * and skip-song actions are handled, and any other action leaves the connection null, which
	 * throws and returns null.
	 */
	public byte[] getHttpStreamingControl(int action,int orderInList) {
		HttpConnection con=null;
		InputStream    in=null;
		try {
			String query="";
			
			// Check-status needs no parameters.
			if (action==RemotePlaylist.SC_ACTION_CHECKSTATUS)
			{
				query="?action=checkstatus";
				con = (HttpConnection) Connector.open(URL_STREAMINGCONTROL+query);
			}
			else if (action==RemotePlaylist.SC_ACTION_SKIPSONG)
			{
				String value="";
				// The special previous and next constants become "prev" and "next", any other
				// value of 0 or more becomes the position itself, and anything else sends an empty
				// value.
				if (orderInList==RemotePlaylist.SC_ORDERINLIST_PREV)
				{
					value="prev";
				} else
				if (orderInList==RemotePlaylist.SC_ORDERINLIST_NEXT)
				{
					value="next";
				} 
				else if (orderInList>=0)
				{
					value=String.valueOf(orderInList);
				}
				
				
				query="?action=skipsong&orderinlist="+value;
				con=(HttpConnection) Connector.open(URL_STREAMINGCONTROL+query);
			}

			midlet.setUserAgent(con);
				
			con.setRequestMethod("GET");
			in = con.openDataInputStream();
			
			
			
			// A non-200 status closes the stream and returns null before the body is read.
			int rc=con.getResponseCode();
			if (rc!=HttpConnection.HTTP_OK) {
				in.close();
				con.close();
				return null;
			}
			
			
			con.getHeaderField("Content-Type");
			byte[] buffer=BwbStreaming.getBytesToEndOfStream(in);
			
			
			try {
				in.close();
				con.close();
			} catch (Exception e2) {
			}
			
			// The body is returned unparsed, for RemotePlaylist to interpret.
			return buffer;
									
			
		} catch (Exception e) {
			return null;
		}
	
	
	
	}
	
	public void startBuyWhileStreaming()
	{
		// Runs on its own thread: fetches the current stream song from the catalogue, stores it as
		// the song being bought, then loads its file details for the sync listener.
		Runnable run=new Runnable() 
		{
			public void run()
			{
				// If no catalogue song is found, buyingSong becomes null and loadFileDetails fails
				// quietly on it.
				RMedia medaItem=remotePlaylist.getCurrentSongInPlaylist();
				MLSong song=fetchSong(medaItem.mediaID);
				remotePlaylist.buyingSong=song;
				
				loadFileDetails(song);
				
				
			}  
							
		};
		// The thread is not tracked or joined.
		Thread thread=new Thread(run);
		thread.start();
		
	}
	
	/**
	 * Fetches file details synchronously on the calling thread and reports only success, through
	 * the sync listener; every failure is silent and the listener stays registered.
	 */
	private void loadFileDetails(MLSong song)
	{
		try {
				
					
		HttpConnection con=null;
		InputStream    in=null;
		
			// The song id is appended unencoded, the same format performHttp reads back for file
			// details.
			String query=URL_GETFILEDETAILS+"?songid="+song.songID;
		
			con = (HttpConnection) Connector.open(query);
			con.setRequestMethod("GET");
			midlet.setUserAgent(con);
		
			
		
			cookies.addCookiesHeader(con);
		
			in = con.openDataInputStream();
			cookies.readCookiesFromHeader(con);
		
		
			
		KXmlParser p=null;
		Document document=null;
		
		p=new KXmlParser();
		p.setInput(in,"utf-8");
		document=new Document();
		document.parse(p);
		
		in.close();
		con.close();
		
		
		
		// Success fires the sync completion, which then clears the listener.
		if (parseFileDetails(document,song))
		{
			fireLibraryHttpSyncCompleted();
		}
		
		
		} catch (Exception e1) {

		}
	}
	
	
	/**
	 * Looks up one song by id, merges the first priced MSong in the reply into the catalogue and
	 * returns it; returns null when none is found or the request fails.
	 */
	private MLSong fetchSong(String songUID)
	{
		try {
			
				
			HttpConnection con=null;
			InputStream    in=null;
		
				// Requested by songid, so the reply is expected to hold only that song.
				String query=URL_GETSONGS+"?songid="+songUID;
		
				con = (HttpConnection) Connector.open(query);
				con.setRequestMethod("GET");
				midlet.setUserAgent(con);
		
			
		
				cookies.addCookiesHeader(con);
		
				in = con.openDataInputStream();
				cookies.readCookiesFromHeader(con);
		
		
			
			KXmlParser p=null;
			Document document=null;
		
			p=new KXmlParser();
			p.setInput(in,"utf-8");
			document=new Document();
			document.parse(p);
		
			in.close();
			con.close();
		
			// The reply may also hold tcaoc, which is checked for roaming like in performHttp.
			Element root=document.getElement(null,"getsongs");

						
						for (int i=0;i<root.getChildCount();i++) {
								if (root.getChild(i).toString().trim().length()!=0) {
									Element songElement=(Element)root.getChild(i);
									String rootName=songElement.getName();
									if (rootName.equalsIgnoreCase("tcaoc")) {
										String tcaoc=(String)songElement.getChild(0);
										readRoaming(tcaoc);
									} else if (rootName.equalsIgnoreCase("MSong")) {
										String songID       =(String)songElement.getElement(null,"songid").getChild(0);
										String audioID      ="";
										String videoID      ="";
										String title     =(String)songElement.getElement(null,"name").getChild(0);
										
										Element artistElement  =songElement.getElement(null,"artist");
										String nArtistSongs=artistElement.getAttributeValue(null,"nsongs");
										String artist    =(String)artistElement.getChild(0);
										
										
										Element genreElement  =songElement.getElement(null,"genre");
										String nGenreSongs=genreElement.getAttributeValue(null,"nsongs");
										String genre     =(String)genreElement.getChild(0);
										
										
										Element albumElement  =songElement.getElement(null,"album");
										String nAlbumSongs=albumElement.getAttributeValue(null,"nsongs");
										String album     =(String)albumElement.getChild(0);
										
										
										
										String songPrice="";
										
										//Songs without a price are skipped
										try {
											Element songPriceElement =songElement.getElement(null,"price");
											songPrice     =(String)songPriceElement.getChild(0);
										} catch (Exception e) {
											// As in performHttp, an unpriced song is skipped and
											// the next child is tried.
											continue;
										}
										
										
										
										
										int nSongsArtist=0;
										int nSongsAlbum =0;
										int nSongsGenre =0;
										
										try {
											nSongsAlbum=Integer.parseInt(nAlbumSongs);
											nSongsArtist=Integer.parseInt(nArtistSongs);
											nSongsGenre=Integer.parseInt(nGenreSongs);
										} 
										catch (NumberFormatException e) {
										}
										// Merged as a store song without a path, so an existing
										// local copy keeps its file and local state.
										return addSong(songID,audioID,videoID,title,artist,album,addGenre(genre,nSongsGenre,true,(byte)0,false),nSongsAlbum,nSongsArtist,songPrice,"",true,false,false);
            						
									}
			
			
								}
						}
			
			// Reached when the reply has no priced MSong.
			return null;
		
		} catch (Exception e1) {
		}
	
		return null;
	}
	
	
	
	
	
}
