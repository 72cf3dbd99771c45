/*
 * Tests the start of Main: how readsystemfile obtains and keeps this machine's system code in
 * .welsalin/.system.dat, the single-instance check between two JVMs, and copying the tray image.
 * readsystemfile is private and static, so it is invoked by reflection with a null target.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static welsalin.Gui.*;

import java.awt.SystemTray;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class StartupTest {

	static final File SYSTEM_FILE = new File(HOME, ".welsalin/.system.dat");

	static String readSystemFile() throws Exception {
		Method read = Main.class.getDeclaredMethod("readsystemfile");
		read.setAccessible(true);
		read.invoke(null);
		// Returns the code now stored in the file, for comparison with Main.system_code.
		return new JSONObject(Files.readString(SYSTEM_FILE.toPath())).getString("system_code");
	}

	@Test
	void theFirstStartStoresTheIssuedCodeAndLaterStartsReuseIt() throws Exception {
		start();
		SYSTEM_FILE.delete();
		String code = readSystemFile();
		// With no file, the code comes from the server and must not be "0". Reading again must
		// return the same code, not a new one.
		assertNotEquals("0", code);
		assertEquals(code, Main.system_code);
		assertEquals(code, readSystemFile());
	}

	@Test
	void aStoredZeroIsReplacedByAFreshCode() throws Exception {
		start();
		SYSTEM_FILE.getParentFile().mkdirs();
		// A stored "0" counts as having no code, so readsystemfile must fetch and store a fresh
		// one.
		Files.writeString(SYSTEM_FILE.toPath(), "{\"system_code\":\"0\"}");
		String code = readSystemFile();
		assertNotEquals("0", code);
		assertEquals(code, Main.system_code);
	}

	@Test
	void aSecondStartEndsWhileOneRunsButTheRestartAfterLogoutGoesOn() throws Exception {
		home();
		File second = new File(HOME, "second");
		// The client in this JVM already runs from home, and both new JVMs use the fresh home
		// "second". The plain start must stop at its message: it stays alive, and its output never
		// mentions .welsalin. The start with clear must go on, which the test sees from the second
		// directory appearing.
		Process running = java(new File(HOME, "running.out"), "-Duser.home=" + second, "welsalin.Main");
		Process clear = java(new File(HOME, "clear.out"), "-Duser.home=" + second, "welsalin.Main", "clear");
		try {
			waitFor(() -> second.isDirectory(), "the restart");
			Thread.sleep(2000);
			assertTrue(running.isAlive(), "the message is shown");
			assertFalse(Files.readString(new File(HOME, "running.out").toPath()).contains(".welsalin"), "a second start goes no further");
		} finally {
			running.destroy();
			clear.destroy();
		}
	}

	@Test
	void theTrayImageIsCopiedWhereTheTrayLoadsIt() throws Exception {
		home();
		// Skips the test where AWT has no system tray.
		assumeTrue(SystemTray.isSupported());
		waitFor(() -> new File(HOME, ".welsalin/mntray1.jpg").isFile(), "the tray image");
	}
}
