// Stand-in for JUnique (not served by Maven Central): a lock between processes, taken as a
// FileChannel lock on a file named after the id in the temporary folder, held until the process
// ends. The process that holds it may acquire it again.
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike JUnique, this stub has no releaseLock and no messages to the holder, so a lock lasts
 * until the process ends.
 */
public class JUnique {

	private static final Map<String, FileLock> locks = new HashMap<>();

	public static synchronized void acquireLock(String id) throws AlreadyLockedException {
		if (locks.containsKey(id)) {
			return;
		}
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), "junique-" + id + ".lock");
			FileLock lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
			if (lock == null) {
				throw new AlreadyLockedException(id);
			}
			locks.put(id, lock);
		} catch (IOException e) {
			throw new AlreadyLockedException(id);
		}
	}
}
