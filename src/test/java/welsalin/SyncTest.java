/*
 * Tests synchronization between the local default folder and CLOUD. It covers full syncs of types
 * 1, 2 and 3 run as Sync Now does, a sync that fails, and the per-entry rules of ReadXMLFile fed
 * with hand-written listings. Types match the settings radio buttons: 1 upload only, 2 download
 * only, 3 both. The directory watch is turned off before each test, so only the sync under test
 * moves files, and is turned back on afterwards.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welsalin.Gui.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SyncTest {

	/**
	 * Fixed millisecond time set on files on both sides so comparisons are exact; T + 10000 makes
	 * one side 10 seconds newer.
	 */
	static final long T = 1760000000000L;

	@BeforeEach
	void watchOff() throws Exception {
		home();
		Home.watchDir = false;
	}

	@AfterEach
	void watchOn() throws Exception {
		Thread.sleep(300);
		Home.watchDir = true;
	}

	static File write(File file, String text, long time) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		// Set after writing, because the write itself would set the time to now.
		file.setLastModified(time);
		return file;
	}

	@Test
	void bothUploadsAndDownloadsWhatIsNewOrNewer() throws Exception {
		write(local("t3/up-new.txt"), "up new", T);
		write(local("t3/up-newer.txt"), "local newer", T + 10000);
		write(new File(CLOUD, "t3/up-newer.txt"), "cloud older", T);
		// 8 * 1024 * 1024 + 5 = 8388613 bytes of seeded random data, compared byte for byte after
		// the upload.
		byte[] big = new byte[8 * 1024 * 1024 + 5];
		new Random(1).nextBytes(big);
		Files.write(local("t3/big.bin").toPath(), big);
		local("t3/localdir").mkdirs();
		write(new File(CLOUD, "t3/down-new.txt"), "down new", T);
		write(new File(CLOUD, "t3/down-newer.txt"), "cloud newer", T + 10000);
		write(local("t3/down-newer.txt"), "local older", T);
		new File(CLOUD, "t3/remotedir").mkdirs();
		// Same time on both sides: neither copy moves, so each keeps its own text.
		write(new File(CLOUD, "t3/same.txt"), "cloud same", T);
		write(local("t3/same.txt"), "local same", T);

		sync("3");

		assertEquals("up new", read(new File(CLOUD, "t3/up-new.txt")));
		// The uploaded copy keeps the local modification time T, and the download below keeps the
		// cloud's.
		assertEquals(T, new File(CLOUD, "t3/up-new.txt").lastModified());
		assertEquals("local newer", read(new File(CLOUD, "t3/up-newer.txt")));
		assertArrayEquals(big, Files.readAllBytes(new File(CLOUD, "t3/big.bin").toPath()));
		assertTrue(new File(CLOUD, "t3/localdir").isDirectory());
		assertEquals("down new", read(local("t3/down-new.txt")));
		assertEquals(T, local("t3/down-new.txt").lastModified());
		assertEquals("cloud newer", read(local("t3/down-newer.txt")));
		assertTrue(local("t3/remotedir").isDirectory());
		assertEquals("cloud same", read(new File(CLOUD, "t3/same.txt")));
		assertEquals("local same", read(local("t3/same.txt")));
	}

	@Test
	void aSyncThatCannotReachTheServerIsNotReportedAsDone() throws Exception {
		// On a failed sync, both the last-sync label and the <lastsync> node must keep their
		// earlier value.
		String lastSync = ui(() -> Home.lblLastSyncAt.getText());
		String url = HttpURLConnections.url;
		HttpURLConnections.url = "http://localhost:1/";
		try {
			click(button("Sync Now"));
			// The first dialog is the Sync Now confirmation.
			answer("OK");
			assertEquals("Sync failed, please check the network connection and try again!", answer("OK"));
		} finally {
			HttpURLConnections.url = url;
		}
		waitFor(() -> "Synchronization failed!".equals(ui(() -> Home.progressLabel.getText())), "the end of the sync");
		assertEquals(lastSync, ui(() -> Home.lblLastSyncAt.getText()));
		// The label reads "Last Sync At: " followed by the same text that is stored in <lastsync>.
		assertTrue(Files.readString(new File(HOME, ".welsalin/" + EMAIL + "/settings.xml").toPath()).contains("<lastsync>" + lastSync.substring("Last Sync At: ".length()) + "</lastsync>"));
	}

	@Test
	void anEntryThatCannotBeReadDoesNotStopTheSync() throws Exception {
		local("odd").mkdirs();
		// A symbolic link to a missing target cannot be read; the 20 files beside it must still be
		// uploaded.
		Files.createSymbolicLink(local("odd/broken-link").toPath(), new File(HOME, "nowhere").toPath());
		for (int i = 0; i < 20; i++) {
			write(local("odd/" + i + ".txt"), "" + i, T);
		}
		sync("1");
		for (int i = 0; i < 20; i++) {
			assertEquals("" + i, read(new File(CLOUD, "odd/" + i + ".txt")), "a file beside a broken link is listed");
		}
		write(local("rules/over2g.txt"), "here", T);
		write(local("rules/after.txt"), "after", T);
		// entry writes size "4"; replacing it gives 3000000000, past the int maximum of
		// 2147483647. over2g.txt is marked deleted in the cloud, so only after.txt should move,
		// and it moves only if reading the listing survives the large size.
		File remote = listing("remote.xml", entry("file", "over2g.txt", T, "1", "0").replace("\"4\"", "\"3000000000\""));
		File local = listing("local.xml", entry("file", "over2g.txt", T, "0", "0"), entry("file", "after.txt", T, "0", "0"));
		readXmlFile("3", remote, local);
		assertEquals("after", read(new File(CLOUD, "rules/after.txt")), "a size over 2 GB is read");
		// Download.main with no arguments must not throw.
		assertDoesNotThrow(() -> Download.main(new String[0]), "an empty time");
	}

	@Test
	void uploadOnlyDownloadsNothing() throws Exception {
		write(local("t1/up.txt"), "up", T);
		write(new File(CLOUD, "t1/down.txt"), "down", T);
		sync("1");
		assertEquals("up", read(new File(CLOUD, "t1/up.txt")));
		assertFalse(local("t1/down.txt").exists());
	}

	@Test
	void downloadOnlyUploadsNothing() throws Exception {
		write(local("t2/up.txt"), "up", T);
		write(new File(CLOUD, "t2/down.txt"), "down", T);
		sync("2");
		assertEquals("down", read(local("t2/down.txt")));
		assertFalse(new File(CLOUD, "t2/up.txt").exists());
	}

	@Test
	void syncNowConfirmsShowsTheEndAndRecordsIt() throws Exception {
		write(new File(CLOUD, "now.txt"), "now", T);
		click(button("Sync Now"));
		assertEquals("Are you sure you want to sync [mn]cloud now?", answer("OK"));
		assertEquals("Sync Completed Successfully!", answer("OK"));
		waitFor(() -> ui(() -> button("Sync Now").isEnabled() && button("Save").isEnabled()), "buttons enabled");
		String lastSync = ui(() -> Home.lblLastSyncAt.getText()).substring("Last Sync At: ".length());
		assertTrue(Files.readString(new File(HOME, ".welsalin/" + EMAIL + "/settings.xml").toPath()).contains("<lastsync>" + lastSync + "</lastsync>"));
		assertEquals("now", read(local("now.txt")));
	}

	@Test
	void theAutoSyncAtStartDownloads() throws Exception {
		assertEquals("welcome", read(local("welcome.txt")));
	}

	/** Listings as the server and RecursiveFileDisplay write them, with the given entries. */
	static File listing(String name, String... entries) throws Exception {
		File file = new File(HOME, name);
		// The root element wraps the given entries; with none, the listing is empty.
		Files.writeString(file.toPath(), "<List_of_Files_and_Folders_of_1>" + String.join("", entries) + "</List_of_Files_and_Folders_of_1>");
		return file;
	}

	static String entry(String tag, String name, long time, String deleted, String invited) {
		// Path "home" is the root of both folders, so home/rules names the rules folder on each
		// side. deleted and invited take "1" or "0".
		return "<" + tag + " path=\"home/rules\" name=\"" + name + "\" size=\"4\" modifiedtime=\"" + time + "\" deleted=\"" + deleted + "\" invited=\"" + invited + "\"/>";
	}

	static void readXmlFile(String type, File remote, File local) throws Exception {
		Properties.setG_synctype(type);
		Home.maxsize = 100;
		// ReadXMLFile does its whole comparison in the constructor, so the object is not kept.
		new ReadXMLFile(remote, local, EMAIL);
	}

	@Test
	void deletedEntriesAreNeitherUploadedNorDownloaded() throws Exception {
		write(new File(CLOUD, "rules/cloud-deleted.txt"), "gone", T);
		write(local("rules/local-deleted.txt"), "kept", T);
		local("rules/localdir-deleted").mkdirs();
		// Entries marked deleted in the remote listing never move: cloud-only ones are not
		// downloaded, and local ones are not uploaded even though the local listing has them
		// undeleted.
		File remote = listing("remote.xml", entry("dir", "clouddir-deleted", T, "1", "0"), entry("file", "cloud-deleted.txt", T, "1", "0"),
				entry("file", "local-deleted.txt", T, "1", "0"), entry("dir", "localdir-deleted", T, "1", "0"));
		File local = listing("local.xml", entry("file", "local-deleted.txt", T, "0", "0"), entry("dir", "localdir-deleted", T, "0", "0"));
		readXmlFile("3", remote, local);
		assertFalse(local("rules/cloud-deleted.txt").exists());
		assertFalse(local("rules/clouddir-deleted").exists());
		assertFalse(new File(CLOUD, "rules/local-deleted.txt").exists());
		assertFalse(new File(CLOUD, "rules/localdir-deleted").exists());
	}

	@Test
	void invitedEntriesAreDownloadedOnlyWithSaveInvite() throws Exception {
		write(new File(CLOUD, "rules/shared.txt"), "mine", T);
		local("rules").mkdirs();
		// Invited entries (invited 1) are downloaded only while L_saveinvite is 1. The finally
		// restores 1, the default the other tests expect.
		File remote = listing("remote.xml", entry("dir", "shareddir", T, "0", "1"), entry("file", "shared.txt", T, "0", "1"));
		File local = listing("local.xml");
		try {
			Properties.setL_saveinvite(0);
			readXmlFile("2", remote, local);
			assertFalse(local("rules/shared.txt").exists() || local("rules/shareddir").exists());
			Properties.setL_saveinvite(1);
			readXmlFile("2", remote, local);
			assertTrue(local("rules/shared.txt").exists() && local("rules/shareddir").isDirectory());
		} finally {
			Properties.setL_saveinvite(1);
		}
	}

	@Test
	void onlyAStrictlyNewerTimeMovesAFile() throws Exception {
		write(new File(CLOUD, "rules/older.txt"), "cloud", T);
		write(local("rules/older.txt"), "here", T);
		write(new File(CLOUD, "rules/newer.txt"), "cloud", T);
		write(local("rules/newer.txt"), "here", T);
		// The listings differ by one millisecond while the files on disk all share T, so only the
		// listings decide. older.txt is older in the cloud and gets uploaded; newer.txt is newer
		// there and gets downloaded.
		File remote = listing("remote.xml", entry("file", "older.txt", T - 1, "0", "0"), entry("file", "newer.txt", T + 1, "0", "0"));
		File local = listing("local.xml", entry("file", "older.txt", T, "0", "0"), entry("file", "newer.txt", T, "0", "0"));
		readXmlFile("3", remote, local);
		assertEquals("here", read(new File(CLOUD, "rules/older.txt")), "a newer local file is uploaded");
		assertEquals("cloud", read(local("rules/newer.txt")), "a newer cloud file is downloaded");
	}
}
