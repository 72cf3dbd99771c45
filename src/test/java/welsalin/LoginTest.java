/*
 * Tests login end to end: logging out from the settings menu, fixing a wrong password in the login
 * window, recovering from a network error, and the saved context and single file watch after a
 * successful login. A second test checks the JSON status the login request returns for right and
 * wrong credentials.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welsalin.Gui.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LoginTest {

	@Test
	void logoutShowsTheLoginWindowWhereAWrongPasswordCanBeCorrected() throws Exception {
		home();
		Shell settings = Home.shlmncloudsettings;
		// The first item of the menu bar's first menu is logout.
		click(ui(() -> settings.getMenuBar().getItem(0).getMenu().getItem(0)));
		assertEquals("Are you sure you want to logout [mn]cloud?", answer("OK"));
		assertEquals("Logged out successfully!", answer("OK"));
		// Written after logout; the 1.5 s sleep below then gives any watch time to upload it,
		// which must not happen while logged out.
		Files.writeString(local("logged-out.txt").toPath(), "not sent");
		Shell[] login = new Shell[1];
		waitFor(() -> (login[0] = ui(() -> {
			for (Shell shell : Home.display.getShells()) {
				if (shell.getText().equals("[mn]cloud - login") && shell.isVisible()) {
					return shell;
				}
			}
			return null;
		})) != null, "login window");
		assertTrue(!ui(settings::isVisible));
		Thread.sleep(1500);
		assertFalse(new File(CLOUD, "logged-out.txt").exists(), "logged out: no upload");
		Text email = ui(() -> (Text) find(login[0], Text.class, null, 0));
		Text password = ui(() -> (Text) find(login[0], Text.class, null, 1));
		Button loginButton = ui(() -> (Button) find(login[0], Button.class, "Login", 0));

		ui(() -> { email.setText(EMAIL); password.setText("wrong"); return null; });
		click(loginButton);
		assertEquals("Login failed", answer("OK"));
		assertTrue(ui(() -> email.isEnabled() && password.isEnabled()));
		String url = HttpURLConnections.url;
		// Port 1 on localhost is used to make the login fail with a network error. The enabled
		// state is read through ui, which is queued after the click. The url is restored before
		// the assert, so a failure still leaves later tests pointed at the server.
		HttpURLConnections.url = "http://localhost:1/";
		click(loginButton);
		boolean enabled = ui(() -> email.isEnabled() && password.isEnabled());
		HttpURLConnections.url = url;
		assertTrue(enabled, "a network error: the user can try again");

		ui(() -> { password.setText(PASSWORD); return null; });
		click(loginButton);
		assertEquals("Login successfully!", answer("OK"));
		// A successful login builds a new settings shell, so a changed Home.shlmncloudsettings
		// shows it opened.
		waitFor(() -> Home.shlmncloudsettings != settings, "settings window");
		waitForSync();
		JSONObject context = new JSONObject(Files.readString(new File(HOME, ".welsalin/context.dat").toPath()));
		assertEquals(1, context.getInt("cid"));
		// The remember-me box was never ticked, so login replaces the true written by Gui.home
		// with false.
		assertEquals("false", context.getString("rememberme"));
		assertEquals(EMAIL, Main.email);
		Files.writeString(local("logged-in.txt").toPath(), "sent");
		waitFor(() -> "sent".equals(read(new File(CLOUD, "logged-in.txt"))), "upload after the login");
		String log = read(new File(HOME, ".welsalin").listFiles((dir, name) -> name.startsWith("MyLogFile"))[0]);
		String line = "ENTRY_CREATE: " + local("logged-in.txt");
		// Equal first and last positions mean the create event was logged at most once, so the
		// folder is not watched twice after logging in again.
		assertEquals(log.indexOf(line), log.lastIndexOf(line), "one watch, one log line");
	}

	@Test
	void theServerAnswersTheJsonThatLoginReads() throws Exception {
		start();
		HttpURLConnections http = new HttpURLConnections();
		// The system code "code" is arbitrary. Both a wrong password and an unknown email must
		// give status fail.
		assertEquals("success", new JSONObject(http.sendLogin(EMAIL, PASSWORD, "code")).get("status"));
		assertEquals("fail", new JSONObject(http.sendLogin(EMAIL, "wrong", "code")).get("status"));
		assertEquals("fail", new JSONObject(http.sendLogin("nobody@example.com", PASSWORD, "code")).get("status"));
	}
}
