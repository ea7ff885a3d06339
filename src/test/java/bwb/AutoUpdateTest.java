package bwb;

import static bwb.Phone.*;

import java.io.File;
import java.nio.file.Files;

import org.microemu.app.ui.Message;

import org.junit.Test;

/** Job 13: the server's configuration names a newer MIDlet. */
public class AutoUpdateTest {

	@Test
	public void aNewerVersionAsksByItsSeverityAndOkOpensTheUpdateUrl() throws Exception {
		// Phone hands catalogue to the store server only when the phone is first created, so it
		// has to be set before start().
		String text = new String(Files.readAllBytes(new File("stubs/catalogue.txt").toPath()), "UTF-8");
		catalogue = new File("target/newer-catalogue.txt");
		Files.write(catalogue.toPath(), text.replace("config|1.0.0|1|", "config|1.1.0|2|").getBytes("UTF-8"));
		start();
		await("the player view", () -> get("playview.currentSong") != null);
		home();
		open("Genrer", RIGHT);
		// severity 2: a critical update, No returns
		await("the question", () -> alert() != null && alert().contains("opdater"));
		press(SOFT_RIGHT);
		await("back", () -> alert() == null || !alert().contains("opdater"));
		// the stored configuration makes the next start's question a forced one: OK opens the URL and exits
		restart();
		home();
		StringBuffer requests = new StringBuffer();
		// The update URL is looked for in MicroEmulator's messages.
		Message.addListener((level, title, message, error) -> requests.append(message));
		// After the exit, midlet() no longer returns this object.
		Object midlet = midlet();
		open("Kunstnere", RIGHT);
		await("the forced update", () -> alert() != null && alert().contains("opdater"));
		press(SOFT_RIGHT);
		await("the update URL", () -> requests.toString().contains("http://musicshop.example/download/3player.jad"));
		await("the exit", () -> midlet() != midlet);
	}
}
