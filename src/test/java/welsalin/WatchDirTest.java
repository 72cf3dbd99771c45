/*
 * Tests the running client's directory watch. After a sync, creating, changing and deleting files
 * and folders locally must reach the server without another sync. With the url pointed at port 1
 * so requests fail, folder deletes must be recorded in localdeletelist.xml, while deleting a file
 * uploaded only by the watch is just logged.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welsalin.Gui.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WatchDirTest {

	@BeforeEach
	void open() throws Exception {
		home();
	}

	static boolean holds(File file, String text) {
		// Exact match; a missing file reads as "" and so never holds text.
		return read(file).equals(text);
	}

	static boolean listed(String entry) {
		try {
			// Fetches the server's listing at generatexml/1 and searches its raw text. Any failure
			// counts as not listed, so waitFor keeps polling.
			return new String(new java.net.URL(HttpURLConnections.url + "desktoplogin/generatexml/1").openStream().readAllBytes()).contains(entry);
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void changesAreSentAfterASync() throws Exception {
		sync("3");
		Files.writeString(local("w.txt").toPath(), "one");
		waitFor(() -> holds(new File(CLOUD, "w.txt"), "one"), "upload of a new file");
		Files.writeString(local("w.txt").toPath(), "two");
		waitFor(() -> holds(new File(CLOUD, "w.txt"), "two"), "upload of a modified file");
		local("wdir").mkdir();
		waitFor(() -> new File(CLOUD, "wdir").isDirectory(), "createdirectory");
		Files.writeString(local("wdir/in.txt").toPath(), "in");
		waitFor(() -> holds(new File(CLOUD, "wdir/in.txt"), "in"), "upload in a new folder");
		local("w.txt").delete();
		// A deleted file stays listed: w.txt keeps its entry with size 3 (from "two"), and an
		// entry carries deleted="1".
		waitFor(() -> listed("name=\"w.txt\" size=\"3\"") && listed("deleted=\"1\""), "deletefile");
		FileUtils.deleteDirectory(local("wdir"));
		waitFor(() -> !new File(CLOUD, "wdir").exists(), "deletedirectory");
		// The folder leaves the cloud folder but keeps its entry in the listing.
		assertTrue(listed("<dir path=\"home\" name=\"wdir\""));
	}

	@Test
	void offlineDeletesOfFoldersAreAllRecorded() throws Exception {
		local("offline").mkdir();
		local("offline2").mkdir();
		// This sync makes both folders known to the server before the deletes go offline.
		sync("3");
		String url = HttpURLConnections.url;
		HttpURLConnections.url = "http://localhost:1/";
		try {
			local("offline").delete();
			local("offline2").delete();
			File record = new File(HOME, ".welsalin/" + EMAIL + "/localdeletelist.xml");
			waitFor(() -> read(record).contains("name=\"offline\"") && read(record).contains("name=\"offline2\""), "the records");
			// The records mark the deleted folders with deleted="true".
			assertTrue(read(record).contains("deleted=\"true\""));
		} finally {
			HttpURLConnections.url = url;
		}
	}

	@Test
	void anOfflineDeleteOfAnUnlistedEntryIsLoggedAndNotRecorded() throws Exception {
		Files.writeString(local("unlisted.txt").toPath(), "new");
		waitFor(() -> holds(new File(CLOUD, "unlisted.txt"), "new"), "upload of a new file");
		Thread.sleep(500);
		String url = HttpURLConnections.url;
		HttpURLConnections.url = "http://localhost:1/";
		try {
			local("unlisted.txt").delete();
			String line = "ENTRY_DELETE: " + local("unlisted.txt");
			waitFor(() -> read(new File(HOME, ".welsalin").listFiles((dir, name) -> name.startsWith("MyLogFile"))[0]).contains(line), "the log line");
			// The delete is logged, but the record file must not mention it.
			assertFalse(read(new File(HOME, ".welsalin/" + EMAIL + "/localdeletelist.xml")).contains("unlisted.txt"));
		} finally {
			HttpURLConnections.url = url;
		}
	}
}
