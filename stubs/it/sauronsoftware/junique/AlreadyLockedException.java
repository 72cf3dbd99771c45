// Stand-in for JUnique's exception (JUnique is not served by Maven Central): thrown by
// JUnique.acquireLock when another process holds the lock.
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

	public AlreadyLockedException(String id) {
		super(id);
	}
}
