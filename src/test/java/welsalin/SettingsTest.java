/*
 * Drives the settings window of the client started by Gui.home: defaults for a new user, saving
 * changed options, Sync Now with pending changes, changing the watched folder, a broken settings
 * file, closing to the tray and the help menu. The first three tests are ordered because each
 * starts from the option state the previous one left. Test 2 toggles every option twice, ending
 * with auto sync on, Both, and delete-in-cloud unchecked. Test 3 then toggles delete once, so a
 * change is pending.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welsalin.Gui.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {

	@BeforeAll
	static void open() throws Exception {
		home();
	}

	static String settings() throws Exception {
		// Each user's settings are stored under .welsalin/<email>/settings.xml.
		return Files.readString(new File(HOME, ".welsalin/" + EMAIL + "/settings.xml").toPath());
	}

	@Test
	@Order(1)
	void theWindowShowsTheDefaultsWrittenForANewUser() throws Exception {
		// A new user's default folder is "<email>'s welsalin" directly under the home directory.
		String folder = HOME.getPath() + File.separator + EMAIL + "'s welsalin";
		assertTrue(new File(folder).isDirectory());
		assertTrue(settings().contains("<synctype>3</synctype>"));
		assertTrue(ui(() -> find(Home.shlmncloudsettings, Label.class, "Default Folder: " + folder, 0) != null));
		assertTrue(ui(() -> find(Home.shlmncloudsettings, Label.class, "User: " + EMAIL, 0) != null));
		assertTrue(ui(() -> button("Auto Sync").getSelection() && button("Save Invited Folders").getSelection()
				&& !button("Delete Files When Deleted in cloud").getSelection() && button("Both").getSelection()));
	}

	@Test
	@Order(2)
	void saveWritesTheChangesAndSyncsWhenAutoSyncIsChecked() throws Exception {
		click(button("Save"));
		// Saving with nothing changed must bring up no dialog; one second is allowed for one to
		// appear.
		Thread.sleep(1000);
		assertFalse(ui(() -> {
			for (Shell shell : Home.display.getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					return true;
				}
			}
			return false;
		}), "nothing changed: no prompt");

		click(button("Auto Sync"));
		click(button("Upload only"));
		click(button("Delete Files When Deleted in cloud"));
		click(button("Save"));
		assertEquals("Are you sure you want to change default settings ?", answer("OK"));
		// The window minimizes after a confirmed save, which marks the save as done before the
		// file is read.
		waitFor(() -> ui(Home.shlmncloudsettings::getMinimized), "minimized window");
		assertTrue(settings().contains("<autosync>0</autosync>") && settings().contains("<synctype>1</synctype>")
				&& settings().contains("<deletefileinlocal>1</deletefileinlocal>"));
		assertEquals("1", Properties.g_synctype);
		assertEquals(0, Properties.l_autosync);
		// With auto sync off, a new local file must not reach the cloud within 1.5 s.
		Files.writeString(local("unwatched.txt").toPath(), "not sent");
		Thread.sleep(1500);
		assertFalse(new File(CLOUD, "unwatched.txt").exists(), "auto sync off: no upload");

		click(button("Auto Sync"));
		click(button("Both"));
		click(button("Delete Files When Deleted in cloud"));
		// Cleared so waitForSync waits for the sync this save starts, not an earlier one.
		ui(() -> { Home.progressLabel.setText(""); return null; });
		click(button("Save"));
		answer("OK");
		waitForSync();
		assertTrue(settings().contains("<autosync>1</autosync>") && settings().contains("<synctype>3</synctype>"));
		// Turning auto sync back on and saving runs a sync, which uploads the file the watch
		// skipped.
		assertEquals("not sent", Files.readString(new File(CLOUD, "unwatched.txt").toPath()));
	}

	@Test
	@Order(3)
	void syncNowAfterAChangeRunsOneSyncAndTheWatchGoesOn() throws Exception {
		click(button("Delete Files When Deleted in cloud"));
		ui(() -> { Home.progressLabel.setText(""); return null; });
		click(button("Sync Now"));
		// The first dialog confirms Sync Now. The next one asks to save the pending delete change
		// before syncing.
		answer("OK");
		assertEquals("Are you sure you want to change default settings before synchronizing?", answer("OK"));
		assertEquals("Sync Completed Successfully!", answer("OK"));
		waitForSync();
		Files.writeString(local("after.txt").toPath(), "sent");
		// The upload after the sync shows the watch still runs after Sync Now.
		waitFor(() -> "sent".equals(read(new File(CLOUD, "after.txt"))), "upload after Sync Now");
	}

	@Test
	void aFolderPickedWithBrowseIsWatchedOnceSaved() throws Exception {
		File moved = new File(HOME, "moved");
		moved.mkdirs();
		// Browse opens a native folder dialog, so the chosen path is set directly instead. The
		// Save button's listener is an inner class of Home, and its this$0 field refers to the
		// enclosing Home; that Home's private dir field is overwritten.
		Object save = ui(() -> ((TypedListener) button("Save").getListeners(SWT.Selection)[0]).getEventListener());
		Field home = save.getClass().getDeclaredField("this$0");
		Field dir = Home.class.getDeclaredField("dir");
		home.setAccessible(true);
		dir.setAccessible(true);
		dir.set(home.get(save), moved.getPath());
		ui(() -> { Home.progressLabel.setText(""); return null; });
		click(button("Save"));
		answer("OK");
		waitForSync();
		Files.writeString(new File(moved, "moved.txt").toPath(), "sent");
		waitFor(() -> "sent".equals(read(new File(CLOUD, "moved.txt"))), "upload from the new folder");
	}

	@Test
	void aSettingsFileThatCannotBeReadGetsTheDefaultsAndNoUpdate() throws Exception {
		File file = new File(HOME, "broken/settings.xml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "");
		// An empty file is unreadable, so readXML rewrites it with the defaults (synctype 3) and
		// reports success.
		XmlController xml = new XmlController(file.getPath(), "settings", EMAIL, "1");
		assertTrue(xml.readXML("settings") && read(file).contains("<synctype>3</synctype>"));
		Files.writeString(file.toPath(), "<settings>");
		// The unclosed root makes the file unparseable. updateNodeXML must not throw or repair it,
		// so readXML still returns false.
		xml.updateNodeXML("synctype", "1");
		assertFalse(xml.readXML("settings"));
	}

	@Test
	void closeMinimizesTheWindowAndTheTraysSettingsRestoresIt() throws Exception {
		click(button("Close"));
		waitFor(() -> ui(Home.shlmncloudsettings::getMinimized), "minimized window");
		// Called on the UI thread, as the tray's Settings item would call it.
		ui(() -> { Home.show(); return null; });
		assertFalse(ui(Home.shlmncloudsettings::getMinimized));
	}

	@Test
	void getHelpTellsWhereHelpIs() throws Exception {
		click(ui(() -> Home.shlmncloudsettings.getMenuBar().getItem(1).getMenu().getItem(0)));
		assertTrue(answer("OK").contains(HttpURLConnections.url));
	}
}
