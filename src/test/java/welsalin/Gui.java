/*
 * Shared test harness. start wipes the home directory, starts a server once per JVM and points
 * HttpURLConnections.url at it. home goes further: it launches Main once with a remembered login
 * and waits for the first sync. Tests drive SWT from their own thread through three helpers: ui
 * runs calls on the display thread, click posts selection events without waiting, and answer finds
 * and dismisses message dialogs. waitFor polls a condition for about 30 seconds. Every UI helper
 * needs home to have run, since they use Home.display.
 */
package welsalin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import cloud.CloudServer;

/**
 * The client as a user starts it, against the server stand-in: one UI thread for the whole test
 * run, driven from the test thread.
 */
final class Gui {

	static final String EMAIL = "user@example.com";
	static final String PASSWORD = "secret";
	static final File HOME = new File(System.getProperty("user.home"));
	static final File CLOUD = new File(HOME, "cloud/1");
	/**
	 * Zero until start has run, which makes it the run-once flag.
	 */
	static int port;

	static synchronized void start() throws Exception {
		if (port == 0) {
			// Deletes everything under user.home before the first test, so every run begins from
			// an empty home. The server gets CLOUD's parent and a single account in the form
			// email:password.
			FileUtils.deleteDirectory(HOME);
			HOME.mkdirs();
			port = CloudServer.start(0, CLOUD.getParentFile(), EMAIL + ":" + PASSWORD).getAddress().getPort();
			HttpURLConnections.url = "http://localhost:" + port + "/";
		}
	}

	/** A remembered start of Main, which opens the settings window and runs its auto sync. */
	static synchronized void home() throws Exception {
		start();
		// A set Home.display means Main already runs, so only the first call writes the login
		// context and launches the client.
		if (Home.display == null) {
			new File(HOME, ".welsalin").mkdirs();
			// With rememberme true and cid 1, Main opens the settings window without a login.
			// welcome.txt gives the first auto sync something to download.
			Files.writeString(new File(HOME, ".welsalin/context.dat").toPath(),
					"{\"rememberme\":\"true\",\"email\":\"" + EMAIL + "\",\"status\":\"success\",\"cid\":1}");
			CLOUD.mkdirs();
			Files.writeString(new File(CLOUD, "welcome.txt").toPath(), "welcome");
			Main.main(new String[0]);
			waitFor(() -> Home.display != null && Home.progressLabel != null, "settings window");
			waitForSync();
		}
	}

	/** Starts a program of the build in its own JVM, its output going to the file. */
	static Process java(File output, String... args) throws Exception {
		// Reuses this JVM's java binary and class path, so args hold JVM options and a main class
		// name, e.g. "-Duser.home=...", "welsalin.Main".
		java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(java.util.List.of(args));
		// Output and error go to the same file, which tests poll while the process runs.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	/**
	 * Missing or unreadable files read as "", so polling conditions stay false until the file
	 * appears.
	 */
	static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	static File local(String name) {
		return new File(Properties.g_defaultpath, name);
	}

	/** Runs a sync of the given type as Sync Now does, and waits for its end. */
	static void sync(String type) throws Exception {
		Properties.setG_synctype(type);
		// The label is cleared first so waitForSync cannot match the completion text left by an
		// earlier sync.
		ui(() -> { Home.progressLabel.setText(""); return null; });
		Synchronize.sync(true);
		waitForSync();
	}

	static void waitForSync() throws Exception {
		// The label is read through ui because SWT widgets may only be touched on the display
		// thread.
		waitFor(() -> "Synchronization completed successfully!".equals(ui(() -> Home.progressLabel.getText())), "end of sync");
	}

	/** Runs the call on the UI thread; fails when that thread does not come to it. */
	static <T> T ui(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<>();
		// Already on the UI thread: the call runs directly, because posting it and waiting would
		// deadlock.
		if (Home.display.getThread() == Thread.currentThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		CountDownLatch done = new CountDownLatch(1);
		// asyncExec with a latch keeps the wait bounded at 30 seconds. If the call throws, the
		// exception surfaces on the UI thread, the latch still counts down, and the caller gets
		// null.
		Home.display.asyncExec(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done.countDown();
			}
		});
		try {
			assertTrue(done.await(30, TimeUnit.SECONDS), "the UI thread is not answering");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		// 300 polls at 100 ms give about 30 seconds before the test fails.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	/** Sends a click to the widget without waiting, as a dialog it opens blocks the UI thread. */
	static void click(Widget widget) {
		Home.display.asyncExec(() -> {
			// A bare Selection event does not change a check or radio button, so the selection is
			// set first: a check box toggles, and a radio button always becomes selected.
			if (widget instanceof Button && (widget.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				((Button) widget).setSelection(!((Button) widget).getSelection() || (widget.getStyle() & SWT.RADIO) != 0);
			}
			widget.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Waits for a message dialog, presses its button and returns its message. */
	static String answer(String button) throws InterruptedException {
		AtomicReference<Shell> dialog = new AtomicReference<>();
		waitFor(() -> {
			dialog.set(ui(() -> {
				for (Shell shell : Home.display.getShells()) {
					// A MessageDialog's shell carries the dialog as its data, which sets message
					// dialogs apart from other shells.
					if (shell.getData() instanceof MessageDialog && shell.isVisible()) {
						return shell;
					}
				}
				return null;
			}));
			return dialog.get() != null;
		}, "a dialog");
		String message = ui(() -> {
			// Takes the first label with non-empty text as the message. If no label has text, find
			// returns null and the loop ends in an exception rather than a return.
			for (int i = 0;; i++) {
				String text = ((Label) find(dialog.get(), Label.class, null, i)).getText();
				if (!text.isEmpty()) {
					return text;
				}
			}
		});
		// Clicking without waiting matters here, because closing the dialog is what lets the
		// blocked UI thread go on.
		click(ui(() -> find(dialog.get(), Button.class, button, 0)));
		return message;
	}

	static Button button(String text) {
		return ui(() -> (Button) find(Home.shlmncloudsettings, Button.class, text, 0));
	}

	/** The skip-th control of the type, with the text when one is given. */
	static Control find(Composite parent, Class<?> type, String text, int skip) {
		// One-element array, so the count of matches still to skip is shared across the recursion.
		// For example, skip 1 returns the second match in depth-first order.
		int[] left = {skip};
		return find(parent, type, text, left);
	}

	private static Control find(Composite parent, Class<?> type, String text, int[] left) {
		for (Control child : parent.getChildren()) {
			// A match counts only once type and text agree, and a control is checked before its
			// own children. Text can only be given for Button or Label types, because other
			// controls are cast to Label.
			if (type.isInstance(child) && (text == null || text.equals(child instanceof Button ? ((Button) child).getText() : ((Label) child).getText())) && left[0]-- == 0) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, text, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
