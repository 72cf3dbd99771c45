/*
 * Runs two other main classes of the build, split and Icon, in separate JVMs through Gui.java and
 * checks their console output. start is called only to prepare the shared home directory and
 * server.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welsalin.Gui.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ProgramsTest {

	@Test
	void splitPrintsEight() throws Exception {
		start();
		File output = new File(HOME, "split.out");
		// waitFor on the Process returns false on timeout, which fails the test if split has not
		// ended within 30 seconds.
		assertTrue(java(output, "split").waitFor(30, TimeUnit.SECONDS));
		assertEquals("8", Files.readString(output.toPath()).trim());
	}

	@Test
	void iconShowsItsShellAndTrayIcon() throws Exception {
		start();
		File output = new File(HOME, "icon.out");
		Process icon = java(output, "Icon");
		try {
			waitFor(() -> output.length() > 0 && read(output).contains("tray"), "the tray");
			Thread.sleep(1000);
			assertTrue(icon.isAlive(), "the shell stays open");
			// The expected output depends on whether the platform has a system tray. With one, the
			// menu item message must also appear; without one, the unavailability message must.
			assertTrue(read(output).contains("System tray initiated") ? read(output).contains("menu item creted") : read(output).contains("The system tray is not available"));
		} finally {
			icon.destroy();
		}
	}
}
