package musicshop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in for the operator's music server behind http://musicshop.example, which can't be had: it answers
 * the MIDlet's /mshop and /mlist requests (see the README), each reply computed from stubs/catalogue.txt.
 * Billing is not rebuilt: the payment URL answers "not paid" unless a test's own call to setPaid says
 * otherwise. The MIDlet reaches it through the JVM's http.proxyHost/http.proxyPort. It reads the requests
 * itself, as the MIDlet sends characters such as '|' unencoded in its queries.
 * Usage: StoreServer <port> <catalogue>
 */
public class StoreServer implements Runnable {

	static final String BASE = "http://musicshop.example";
	// length of every song, in its file and in a stream
	static final int SONG_SECONDS = 20;
	// length of a station's stream
	static final int STATION_SECONDS = 600;

	private static volatile boolean paid = false;

	private final ServerSocket server;
	private String[] config;
	private final List<String[]> songs = new ArrayList<String[]>(); // id, name, artist, album, genre, price, drm
	private final List<String[]> specials = new ArrayList<String[]>();
	private final List<String[]> subscriptions = new ArrayList<String[]>();
	private final List<String[]> groups = new ArrayList<String[]>();
	private final List<String[]> stations = new ArrayList<String[]>();
	// playlists: id -> id, type, media type, name, play type; their song ids apart
	private final Map<String, String[]> lists = new LinkedHashMap<String, String[]>();
	private final Map<String, List<String>> listSongs = new HashMap<String, List<String>>();
	private final Random random = new Random();
	// the playlist being streamed: its id, the position playing and when it started
	private String streamList;
	private int streamPos;
	private long streamStart;

	// for a test's own call only: no start, setting or request sets payment
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void main(String[] args) throws IOException {
		StoreServer s = new StoreServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("store stand-in on port " + s.port());
		// its thread serves until the process is ended
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
		}
	}

	public StoreServer(int port, File catalogue) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(catalogue), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			String[] f = line.split("\\|", -1);
			String[] rest = copy(f, 1, f.length);
			if (f[0].equals("config"))
				config = rest;
			else if (f[0].equals("album")) {
				String[] tracks = f[7].split(";");
				for (int i = 0; i < tracks.length; i++)
					songs.add(new String[] { String.valueOf(Integer.parseInt(f[1]) + i), tracks[i], f[2], f[3], f[4], f[5], f[6] });
			} else if (f[0].equals("special"))
				specials.add(rest);
			else if (f[0].equals("subscription"))
				subscriptions.add(rest);
			else if (f[0].equals("group"))
				groups.add(rest);
			else if (f[0].equals("station"))
				stations.add(rest);
			else if (f[0].equals("list")) {
				lists.put(f[1], copy(f, 1, 6));
				List<String> ids = new ArrayList<String>();
				Collections.addAll(ids, f[6].split(","));
				listSongs.put(f[1], ids);
			}
		}
		in.close();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this);
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						handle(socket);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// one request a connection: the request line and headers are read, the reply closes it
	private void handle(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String target = line(in).split(" ")[1];
			while (line(in).length() > 0)
				;
			URI uri = URI.create(target.replace("|", "%7C").replace(" ", "%20"));
			Map<String, String> q = query(uri.getRawQuery());
			String path = uri.getPath();
			byte[] body;
			String type = "text/xml; charset=utf-8";
			if (path.startsWith("/mshop/autoupdate/"))
				body = autoupdate();
			else if (path.startsWith("/mshop/img/")) {
				body = image(path.substring(11));
				type = "image/png";
			} else if (path.equals("/pay") || path.equals("/deliver") && !paid)
				body = pay(q.get("songid"));
			else if (path.equals("/deliver")) {
				String[] song = song(q.get("songid"));
				body = file(song);
				type = "yes".equals(song[6]) ? "application/vnd.oma.drm.content" : "audio/mpeg";
			} else if (path.equals("/stream")) {
				body = PhoneFiles.mp3("", "", "", "", streamSeconds(q.get("list")));
				type = "audio/mpeg";
			} else
				body = xml(path.substring(path.lastIndexOf('/') + 1), q);
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	private synchronized byte[] xml(String request, Map<String, String> q) throws IOException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		String root = request.endsWith(".do") ? request.substring(0, request.length() - 3) : request;
		if (root.equals("getspecials"))
			root = "getpages";
		x.append('<').append(root).append('>');
		if (request.equals("getgenres"))
			genres(x);
		else if (request.equals("getartists"))
			artists(x, q);
		else if (request.equals("getalbums"))
			albums(x, q);
		else if (request.equals("getsongs"))
			songs(x, q);
		else if (request.equals("getspecials"))
			specials(x);
		else if (request.equals("getfiledetails"))
			fileDetails(x, song(q.get("songid")));
		else if (request.equals("getsubscriptions"))
			subscriptions(x, q);
		else if (request.equals("getgroups.do")) {
			for (String[] g : groups)
				if (g[0].equals(q.get("type")))
					x.append("<group type=\"").append(esc(g[0])).append("\" name=\"").append(esc(g[1])).append("\"/>");
		} else if (request.equals("getlists.do"))
			getLists(x, q);
		else if (request.equals("playlist.do"))
			playlist(x, q);
		else if (request.equals("streamingcontrol.do"))
			streamingControl(x, q);
		else if (!changeList(request, q))
			error(x, "101", "List not found");
		x.append("</").append(root).append('>');
		return x.toString().getBytes("UTF-8");
	}

	// --- /mshop

	private void genres(StringBuilder x) {
		for (String genre : distinct(songs, 4))
			x.append("<MGenre nsongs=\"").append(count(4, genre)).append("\"><name>").append(cdata(genre)).append("</name></MGenre>");
	}

	private void artists(StringBuilder x, Map<String, String> q) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String artist : distinct(filter(songs, q.get("genre"), null, null), 2))
			rows.add(new String[] { artist });
		for (String[] r : page(rows, q, q.get("artist"))) {
			x.append("<MArtist nsongs=\"").append(count(2, r[0])).append("\"><name>").append(cdata(r[0])).append("</name>");
			for (String genre : distinct(filter(songs, null, r[0], null), 4))
				x.append("<genre nsongs=\"").append(count(4, genre)).append("\">").append(cdata(genre)).append("</genre>");
			x.append("</MArtist>");
		}
	}

	private void albums(StringBuilder x, Map<String, String> q) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] s : filter(songs, q.get("genre"), q.get("artist"), null)) {
			boolean seen = false;
			for (String[] r : rows)
				seen |= r[0].equals(s[3]) && r[1].equals(s[2]);
			if (!seen)
				rows.add(new String[] { s[3], s[2], s[4] });
		}
		String anchor = q.get("album") == null ? null : q.get("album") + "\0" + q.get("albumartist");
		for (String[] r : page(rows, q, anchor)) {
			x.append("<MAlbum nsongs=\"").append(count(3, r[0])).append("\"><name>").append(cdata(r[0])).append("</name>");
			x.append("<artist nsongs=\"").append(count(2, r[1])).append("\">").append(cdata(r[1])).append("</artist>");
			x.append("<genre nsongs=\"").append(count(4, r[2])).append("\">").append(cdata(r[2])).append("</genre></MAlbum>");
		}
	}

	private void songs(StringBuilder x, Map<String, String> q) {
		List<String[]> rows;
		if (q.get("songid") != null) {
			rows = new ArrayList<String[]>();
			rows.add(song(q.get("songid")));
		} else {
			List<String[]> all = filter(songs, q.get("genre"), q.get("artist"), q.get("album"));
			if (q.get("albumartist") != null && q.get("album") != null)
				all = filter(all, null, q.get("albumartist"), null);
			// rows sort by song name, then album and artist
			rows = new ArrayList<String[]>();
			for (String[] s : all)
				rows.add(new String[] { s[1], s[3], s[2], s[0] });
			String anchor = q.get("song") == null ? null
					: q.get("song") + "\0" + q.get("songalbum") + "\0" + q.get("songalbumartist");
			List<String[]> paged = page(rows, q, anchor);
			rows = new ArrayList<String[]>();
			for (String[] r : paged)
				rows.add(song(r[3]));
		}
		for (String[] s : rows)
			song(x, "MSong", s);
	}

	private void song(StringBuilder x, String tag, String[] s) {
		x.append('<').append(tag).append("><songid>").append(s[0]).append("</songid><name>").append(cdata(s[1])).append("</name>");
		x.append("<artist nsongs=\"").append(count(2, s[2])).append("\">").append(cdata(s[2])).append("</artist>");
		x.append("<genre nsongs=\"").append(count(4, s[4])).append("\">").append(cdata(s[4])).append("</genre>");
		x.append("<album nsongs=\"").append(count(3, s[3])).append("\">").append(cdata(s[3])).append("</album>");
		x.append("<price>").append(cdata(s[5])).append("</price></").append(tag).append('>');
	}

	private void specials(StringBuilder x) {
		for (String[] p : specials) {
			x.append("<page><id>").append(p[0]).append("</id><title>").append(cdata(p[1])).append("</title><type>")
					.append(p[2]).append("</type>");
			for (String loc : p[3].split(","))
				x.append("<location><type>").append(loc).append("</type><img>").append(BASE).append("/mshop/img/")
						.append(p[0]).append('/').append(loc).append(".png</img></location>");
			x.append("<songs>");
			for (String id : p[4].split(","))
				song(x, "MSong", song(id));
			x.append("</songs></page>");
		}
	}

	// a special page's picture: its title on a plain field, of the size its place draws
	private byte[] image(String name) throws IOException {
		String[] p = special(name.substring(0, name.indexOf('/')));
		boolean banner = name.endsWith("/pv.png") || name.endsWith("/rv.png");
		BufferedImage img = new BufferedImage(banner ? 224 : 220, banner ? 64 : 28, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x426dad));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		g.drawString(p[1], 8, img.getHeight() / 2 + 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void fileDetails(StringBuilder x, String[] s) throws IOException {
		x.append("<mfiledetails><filesize>").append(file(s).length).append("</filesize><download>");
		x.append("<fileextension>mp3</fileextension><retailprice>").append(cdata(s[5])).append("</retailprice>");
		x.append("<subprice>").append(cdata(s[5])).append("</subprice><mediasubprice>").append(cdata(s[5]));
		x.append("</mediasubprice><chargeprice>").append(cdata(s[5])).append("</chargeprice>");
		x.append("<customersubtype>prepaid</customersubtype><paymenturl>").append(cdata(BASE + "/pay?songid=" + s[0]));
		x.append("</paymenturl></download></mfiledetails>");
	}

	private byte[] file(String[] s) throws IOException {
		return PhoneFiles.mp3(s[1], s[2], s[3], s[4], SONG_SECONDS);
	}

	private byte[] pay(String songId) throws IOException {
		song(songId);
		String reply = paid
				? "<reservepayment><delivery_url>" + BASE + "/deliver?songid=" + songId + "</delivery_url></reservepayment>"
				: "<music_phone_payment_error><error_description><![CDATA[Betalingen er afvist: kontoen er ikke betalt]]>"
						+ "</error_description></music_phone_payment_error>";
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply).getBytes("UTF-8");
	}

	// newest first; n: older than the anchor's date, p: newer
	private void subscriptions(StringBuilder x, Map<String, String> q) {
		List<String[]> rows = new ArrayList<String[]>(subscriptions);
		Collections.sort(rows, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return b[2].compareTo(a[2]);
			}
		});
		String date = q.get("date");
		List<String[]> out = new ArrayList<String[]>();
		for (String[] r : rows) {
			String d = r[2].replaceAll("[-:T]", "");
			if (date == null || ("p".equals(q.get("direction")) ? d.compareTo(date) > 0 : d.compareTo(date) < 0))
				out.add(r);
		}
		int n = Integer.parseInt(q.containsKey("n") ? q.get("n") : "30");
		if ("p".equals(q.get("direction")))
			out = out.subList(Math.max(0, out.size() - n), out.size());
		for (String[] r : out.subList(0, Math.min(n, out.size()))) {
			String[] s = song(r[0]);
			x.append("<mediaitem id=\"").append(s[0]).append("\" name=\"").append(esc(s[1])).append("\"><creator name=\"")
					.append(esc(s[2])).append("\"/><mediagroup name=\"").append(esc(s[3])).append("\"/><subcategory name=\"")
					.append(esc(s[4])).append("\"/><subscriptiondetails remconsumptions=\"").append(r[1])
					.append("\" date=\"").append(r[2]).append("\"/></mediaitem>");
		}
	}

	private byte[] autoupdate() throws IOException {
		String x = "<?xml version=\"1.0\" encoding=\"utf-8\"?><autoupdate><MidletInfo Version=\"" + config[0] + "\"><Severity>"
				+ config[1] + "</Severity><Wait>" + config[2] + "</Wait><Url>" + config[3] + "</Url></MidletInfo><ClientInfo>"
				+ "<CacheSize>" + config[4] + "</CacheSize><DefaultMode>" + config[5] + "</DefaultMode></ClientInfo></autoupdate>";
		return x.getBytes("UTF-8");
	}

	// --- /mlist

	private void getLists(StringBuilder x, Map<String, String> q) {
		String id = q.get("list");
		if (id != null) {
			if (!lists.containsKey(id)) {
				error(x, "101", "List not found");
				return;
			}
			x.append("<list><listitems>");
			List<String> ids = listSongs.get(id);
			for (int i = 0; i < ids.size(); i++) {
				String[] s = song(ids.get(i));
				x.append("<item id=\"").append(s[0]).append("\" mediatype=\"audio\" name=\"").append(esc(s[1]))
						.append("\" creator=\"").append(esc(s[2])).append("\" state=\"active\" length=\"")
						.append(length(SONG_SECONDS)).append("\" orderinlist=\"").append(i + 1).append("\"/>");
			}
			x.append("</listitems></list>");
			return;
		}
		String type = q.get("type");
		String media = q.get("mediatype");
		if ("livemusic".equals(type)) {
			for (String[] st : stations)
				if ((media == null || media.equals(st[2])) && (q.get("group") == null || q.get("group").equals(st[3])))
					list(x, st[0], "livemusic", st[2], st[1], "", st[3], BASE + "/mlist/playlist.do?station=" + st[0]);
		} else {
			for (String[] l : lists.values())
				if (l[1].equals(type) && (media == null || media.equals(l[2])))
					list(x, l[0], l[1], l[2], l[3], l[4], "", BASE + "/mlist/playlist.do?list=" + l[0]);
		}
	}

	private void list(StringBuilder x, String id, String type, String media, String name, String playType, String group, String url) {
		x.append("<list id=\"").append(id).append("\" type=\"").append(type).append("\" mediatype=\"").append(media)
				.append("\" name=\"").append(esc(name)).append("\" playtype=\"").append(playType).append("\" group=\"")
				.append(esc(group)).append("\"><playurl type=\"play\">").append(cdata(url)).append("</playurl></list>");
	}

	// resolves a play URL: a station's stream, or a playlist streamed from a position (seq for ordered lists)
	private void playlist(StringBuilder x, Map<String, String> q) {
		if (q.get("station") != null) {
			for (String[] st : stations)
				if (st[0].equals(q.get("station")))
					list(x, st[0], "livemusic", st[2], st[1], "", st[3], BASE + "/stream?station=" + st[0]);
			return;
		}
		String[] l = lists.get(q.get("list"));
		List<String> ids = listSongs.get(q.get("list"));
		if (l == null || ids.isEmpty()) {
			error(x, ids == null ? "101" : "107", "List not found or empty");
			return;
		}
		streamList = l[0];
		streamPos = q.get("seq") != null ? Integer.parseInt(q.get("seq")) - 1
				: "shuffled".equals(l[4]) ? random.nextInt(ids.size()) : 0;
		streamPos = Math.max(0, Math.min(streamPos, ids.size() - 1));
		streamStart = System.currentTimeMillis();
		x.append("<list id=\"").append(l[0]).append("\" type=\"").append(l[1]).append("\" mediatype=\"").append(l[2])
				.append("\" name=\"").append(esc(l[3])).append("\" playtype=\"").append(l[4]).append("\" group=\"\">");
		mediaItem(x);
		x.append("<playurl type=\"play\">").append(cdata(BASE + "/stream?list=" + l[0])).append("</playurl></list>");
	}

	// a playlist's stream lasts its songs; a station's plays on until the user stops or changes it
	private synchronized int streamSeconds(String list) {
		return list == null ? STATION_SECONDS : listSongs.get(list).size() * SONG_SECONDS;
	}

	// the song of the streamed playlist playing now, moving on as the songs end
	private void mediaItem(StringBuilder x) {
		List<String> ids = listSongs.get(streamList);
		int elapsed = (int) ((System.currentTimeMillis() - streamStart) / 1000);
		if (elapsed >= SONG_SECONDS) {
			streamPos = (streamPos + elapsed / SONG_SECONDS) % ids.size();
			streamStart += (elapsed / SONG_SECONDS) * SONG_SECONDS * 1000L;
			elapsed %= SONG_SECONDS;
		}
		x.append("<listmedaitem id=\"").append(ids.get(streamPos)).append("\" length=\"").append(length(SONG_SECONDS))
				.append("\" remainingseconds=\"").append(SONG_SECONDS - elapsed).append("\"/>");
	}

	private void streamingControl(StringBuilder x, Map<String, String> q) {
		if (streamList == null || listSongs.get(streamList).isEmpty()) {
			error(x, "107", "Nothing is streaming");
			return;
		}
		if ("skipsong".equals(q.get("action"))) {
			int size = listSongs.get(streamList).size();
			mediaItem(new StringBuilder());
			String to = q.get("orderinlist");
			streamPos = "prev".equals(to) ? (streamPos + size - 1) % size
					: "next".equals(to) ? (streamPos + 1) % size : Math.max(0, Math.min(size - 1, Integer.parseInt(to) - 1));
			streamStart = System.currentTimeMillis();
		}
		mediaItem(x);
	}

	// manageplaytype, addmediatolist, removemediafromlist and deletelist on the personal lists
	private boolean changeList(String request, Map<String, String> q) {
		String[] l = lists.get(q.get("list"));
		if (l == null || !l[1].equals("personal"))
			return false;
		List<String> ids = listSongs.get(l[0]);
		if (request.equals("manageplaytype.do"))
			l[4] = q.get("pt");
		else if (request.equals("addmediatolist.do"))
			ids.add(song(q.get("mid"))[0]);
		else if (request.equals("removemediafromlist.do")) {
			List<Integer> orders = new ArrayList<Integer>();
			for (String item : q.get("mid").split("\\|"))
				orders.add(Integer.parseInt(item.split(",")[1]) - 1);
			Collections.sort(orders, Collections.reverseOrder());
			for (int order : orders)
				ids.remove(order);
		} else if (request.equals("deletelist.do")) {
			lists.remove(l[0]);
			listSongs.remove(l[0]);
			if (l[0].equals(streamList))
				streamList = null;
		} else
			return false;
		return true;
	}

	// --- the catalogue

	private String[] song(String id) {
		for (String[] s : songs)
			if (s[0].equals(id))
				return s;
		throw new IllegalArgumentException("no song " + id);
	}

	private String[] special(String id) {
		for (String[] p : specials)
			if (p[0].equals(id))
				return p;
		throw new IllegalArgumentException("no special page " + id);
	}

	private static List<String[]> filter(List<String[]> rows, String genre, String artist, String album) {
		List<String[]> out = new ArrayList<String[]>();
		for (String[] s : rows)
			if ((genre == null || s[4].equals(genre)) && (artist == null || s[2].equals(artist))
					&& (album == null || s[3].equals(album)))
				out.add(s);
		return out;
	}

	private static List<String> distinct(List<String[]> rows, int field) {
		List<String> out = new ArrayList<String>();
		for (String[] s : rows)
			if (!out.contains(s[field]))
				out.add(s[field]);
		return out;
	}

	private int count(int field, String value) {
		int n = 0;
		for (String[] s : songs)
			n += s[field].equals(value) ? 1 : 0;
		return n;
	}

	/**
	 * A page of rows, sorted ignoring case on their fields in order: the start/end letter range (start alone is a
	 * prefix), then n rows from the top (desc=1: from the bottom, descending), after the anchor (direction n),
	 * before it (p, ascending) or around it (a).
	 */
	static List<String[]> page(List<String[]> rows, Map<String, String> q, String anchor) {
		List<String[]> sorted = new ArrayList<String[]>();
		String start = q.get("start"), end = q.get("end");
		for (String[] r : rows) {
			String name = r[0].toUpperCase();
			if (start == null || (end == null ? name.startsWith(start.toUpperCase())
					: name.compareTo(start) >= 0 && name.compareTo(end) < 0))
				sorted.add(r);
		}
		Comparator<String[]> order = new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return key(a).compareTo(key(b));
			}
		};
		Collections.sort(sorted, order);
		int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : sorted.size();
		String direction = q.get("direction");
		if (anchor == null || direction == null) {
			if ("1".equals(q.get("desc")))
				Collections.reverse(sorted);
			return sorted.subList(0, Math.min(n, sorted.size()));
		}
		int at = 0;
		while (at < sorted.size() && key(sorted.get(at)).compareTo(anchor.toLowerCase()) < 0)
			at++;
		boolean found = at < sorted.size() && key(sorted.get(at)).equals(anchor.toLowerCase());
		if (direction.equals("n"))
			return sorted.subList(Math.min(sorted.size(), found ? at + 1 : at), Math.min(sorted.size(), (found ? at + 1 : at) + n));
		if (direction.equals("p"))
			return sorted.subList(Math.max(0, at - n), at);
		int from = Math.max(0, Math.min(at - n / 2, sorted.size() - n));
		return sorted.subList(from, Math.min(sorted.size(), from + n));
	}

	private static String key(String[] r) {
		StringBuilder k = new StringBuilder(r[0]);
		for (int i = 1; i < r.length && i < 3; i++)
			k.append('\0').append(r[i]);
		return k.toString().toLowerCase();
	}

	// --- XML

	private static void error(StringBuilder x, String code, String description) {
		x.append("<error code=\"").append(code).append("\" description=\"").append(esc(description)).append("\"/>");
	}

	private static String cdata(String s) {
		return "<![CDATA[" + s + "]]>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static String length(int seconds) {
		return String.format("%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static String[] copy(String[] a, int from, int to) {
		String[] out = new String[to - from];
		System.arraycopy(a, from, out, 0, to - from);
		return out;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}
}
