package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Stand-in for the phone's audio device: MicroEmulator's Manager.createPlayer(String)
 * returns null and this machine has no sound. The locator is opened through Connector,
 * so a missing file fails as on a phone; the player it returns makes no sound.
 */
public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		InputConnection con = (InputConnection) Connector.open(locator, Connector.READ);
		try {
			InputStream in = con.openInputStream();
			// Only an .mp3 locator gets a type; real MMAPI detects the others itself.
			Player p = createPlayer(in, locator.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : null);
			in.close();
			return p;
		} finally {
			con.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) != -1)
			content.write(buffer, 0, n);
		return new SilentPlayer(content.size(), type);
	}
}
