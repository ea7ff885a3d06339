/*
 * Fills title, artist, album and genre from an MP3 file's tags, all in the constructor. It reads
 * the 10-byte header; when that starts with "ID3" it reads the whole tag body, sized from header
 * bytes 6 to 9, and walks its frames. Otherwise, for a file of at least 128 bytes, it skips to the
 * last 128 bytes and reads an ID3v1 block. Any exception leaves the fields as they stand, empty
 * strings at first, and the finally block closes the stream and the connection. Genre is only read
 * from ID3v2.
 */
package bwb.utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads the ID3 tags (ID3v2 text frames, else ID3v1) of an MP3 file
 * through FileConnection. Its strings are never null.
 */
public class Mp3Info {

	public boolean hasTags = false;
	public String title = "";
	public String artist = "";
	public String album = "";
	public String genre = "";

	public Mp3Info(String dirUrl, String fileName, boolean phone) {
		FileConnection fc = null;
		DataInputStream in = null;
		try {
			fc = (FileConnection) Connector.open(dirUrl + fileName, Connector.READ);
			// The file size is needed to find the ID3v1 block at the file's end.
			long size = fc.fileSize();
			in = fc.openDataInputStream();
			byte[] header = new byte[10];
			in.readFully(header);
			if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
				int tagSize = synchsafe(header, 6);
				byte[] tag = new byte[tagSize];
				in.readFully(tag);
				readId3v2(tag, header[3]);
			} else if (size >= 128) {
				// The 10 header bytes are already read, so size - 138 bytes remain before the
				// block: a 1000-byte file skips 862 bytes and reads bytes 872 to 999. skip may
				// stop short, so it loops, and a skip of 0 ends the loop.
				for (long left = size - 128 - 10, skipped = 1; left > 0 && skipped > 0; left -= skipped)
					skipped = in.skip(left);
				byte[] tag = new byte[128];
				in.readFully(tag);
				readId3v1(tag);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (in != null)
					in.close();
				if (fc != null)
					fc.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each byte carries 7 bits and its top bit is dropped: bytes 00 00 02 01 give (2 << 7) | 1 =
	 * 257.
	 */
	private static int synchsafe(byte[] b, int off) {
		return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
	}

	private void readId3v2(byte[] tag, int version) {
		int pos = 0;
		// ID3v2.2 frames have 3-character ids and 6-byte headers with 24-bit sizes; v2.3 and v2.4
		// use 4-character ids and 10-byte headers, with plain 32-bit sizes in v2.3 and synchsafe
		// ones in v2.4.
		int idLen = version == 2 ? 3 : 4;
		// A zero byte where an id would start marks padding and ends the walk, as does running
		// short of bytes for a frame header.
		while (pos + idLen * 2 <= tag.length && tag[pos] != 0) {
			String id = new String(tag, pos, idLen);
			int size;
			if (version == 2) {
				size = ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff);
				pos += 6;
			} else {
				size = version == 4 ? synchsafe(tag, pos + 4) : ((tag[pos + 4] & 0xff) << 24)
						| ((tag[pos + 5] & 0xff) << 16) | ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff);
				pos += 10;
			}
			// A zero size, or one that overruns the tag, stops parsing; fields already found are
			// kept.
			if (size <= 0 || pos + size > tag.length)
				break;
			// Only text frames, whose ids start with T, are decoded; any other frame is stepped
			// over by its size.
			String text = id.startsWith("T") ? text(tag, pos, size) : null;
			if (text != null) {
				if (id.equals("TIT2") || id.equals("TT2"))
					title = text;
				else if (id.equals("TPE1") || id.equals("TP1"))
					artist = text;
				else if (id.equals("TALB") || id.equals("TAL"))
					album = text;
				else if (id.equals("TCON") || id.equals("TCO"))
					genre = text;
			}
			pos += size;
		}
		hasTags = title.length() > 0 || artist.length() > 0 || album.length() > 0;
	}

	// a text frame: an encoding byte, then the text
	private static String text(byte[] tag, int pos, int size) {
		String enc;
		// The first frame byte names the text encoding as ID3v2 defines it: 1 is UTF-16 with a
		// byte order mark, 2 is UTF-16BE, 3 is UTF-8, and 0 or any other value is read as
		// ISO-8859-1.
		switch (tag[pos]) {
		case 1:
			enc = "UTF-16";
			break;
		case 2:
			enc = "UTF-16BE";
			break;
		case 3:
			enc = "UTF-8";
			break;
		default:
			enc = "ISO-8859-1";
		}
		try {
			// size - 1 leaves out the encoding byte; NUL terminators and separators become spaces,
			// which trim then removes at the ends.
			return new String(tag, pos + 1, size - 1, enc).replace('\0', ' ').trim();
		} catch (IOException e) {
			return new String(tag, pos + 1, size - 1).trim();
		}
	}

	private void readId3v1(byte[] tag) {
		// An ID3v1 block starts with "TAG"; without it the fields keep their defaults.
		if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G')
			return;
		// ID3v1 holds title, artist and album as three 30-byte, NUL-padded fields at offsets 3, 33
		// and 63.
		title = field(tag, 3, 30);
		artist = field(tag, 33, 30);
		album = field(tag, 63, 30);
		hasTags = title.length() > 0 || artist.length() > 0 || album.length() > 0;
	}

	private static String field(byte[] tag, int off, int len) {
		int end = off;
		// The field ends at its first NUL byte or after len bytes, whichever comes first.
		while (end < off + len && tag[end] != 0)
			end++;
		return new String(tag, off, end - off).trim();
	}
}
