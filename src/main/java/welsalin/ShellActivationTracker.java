/*
 * Keeps activeShell pointing at the shell most recently activated on the display, starting from
 * the display's current active shell and updated by a display-wide Activate filter.
 */
package welsalin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

//Should be instantiated from UI thread only
class ShellActivationTracker implements Listener {
	
	Shell activeShell;

	ShellActivationTracker(final Display display) {
		activeShell = display.getActiveShell();
		display.addFilter(SWT.Activate, this);
	}

	public void handleEvent(Event event) {
		if (event.widget instanceof Shell)
			activeShell = (Shell) event.widget;
	}
}
