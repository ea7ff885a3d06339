package musicshop;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Part of the stand-ins, not of the MIDlet: writes the phone's music files (silent MP3 frames at
 * 128 kbit/s after an ID3v2.3 tag) from a list such as stubs/music.txt into a memory root of
 * MicroEmulator's file system.
 * Usage: PhoneFiles <list> <root folder>
 */
public class PhoneFiles {

	public static final int BYTES_PER_SECOND = 16000;

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			String[] f = line.split("\\|", -1);
			write(new File(args[1], f[0]), f[1], f[2], f[3], f[4], Integer.parseInt(f[5].trim()));
		}
		in.close();
	}

	public static void write(File file, String title, String artist, String album, String genre, int seconds)
			throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(mp3(title, artist, album, genre, seconds));
		out.close();
	}

	public static byte[] mp3(String title, String artist, String album, String genre, int seconds) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", title);
		frame(frames, "TPE1", artist);
		frame(frames, "TALB", album);
		frame(frames, "TCON", genre);
		if (frames.size() > 0) {
			int size = frames.size();
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
					(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
			frames.writeTo(out);
		}
		// MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of silence
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) 0x90;
		for (int n = 0; n < seconds * BYTES_PER_SECOND / frame.length; n++)
			out.write(frame);
		return out.toByteArray();
	}

	private static void frame(ByteArrayOutputStream out, String id, String text) throws IOException {
		if (text.length() == 0)
			return;
		byte[] value = text.getBytes("UTF-16");
		int size = value.length + 1;
		out.write(id.getBytes("ISO-8859-1"));
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1 });
		out.write(value);
	}
}
