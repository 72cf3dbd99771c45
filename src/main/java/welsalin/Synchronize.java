package welsalin;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

public class Synchronize {

	/**
	 * Watch directory status restored to Home once synchronization is done
	 */
	static boolean watchDir = false;
	/**
	 * Set when the sync ran to its end; one that an exception ended is not reported as done.
	 */
	static boolean completed;

	/**
	 * Unless silent, it shows a dialog to the user when synchronization completes. One sync runs
	 * at a time; a second waits until the first has put the watch back.
	 */
	public static synchronized void sync(boolean silent) {
		completed = false;
		try {
			// The watch is off while the sync writes into the folder; the end puts it back.
			watchDir = Home.watchDir;
			Home.watchDir = false;
			new RecursiveFileDisplay(Main.userid, Main.email);
			Download.generateXml(Main.userid);
			Main.remoteFile = System.getProperty("user.home") + File.separator + "welsalin" + File.separator + "dirlist.xml";
			// syncExec blocks until the UI thread has set up the bar, so maxsize is known before
			// ReadXMLFile runs. The label shows half of maxsize, times two.
			Home.display.syncExec(new Runnable() {

				@Override
				public void run() {
					Home.progressBar.setVisible(true);
					Home.progressBar.setSelection(0);
					try {
						Home.maxsize = Home.getMaxSize(new File(Main.remoteFile), new File(Main.localFile));
						Home.progressLabel
								.setText("Progressing files size approximately ("
										+ Home.formatByteSize(Home.maxsize / 2L)
										+ " X 2 = "
										+ Home.formatByteSize(Home.maxsize)
										+ "): ");
					} catch (ParserConfigurationException | SAXException
							| IOException e) {
						e.printStackTrace();
					}
				}
			});

			System.out.println("read to sync now");

			// Reading remote file which is locally archived in appdata folder
			 new ReadXMLFile(new File(Main.remoteFile), new File(Main.localFile),
					Main.email);
			completed = true;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("completed");
		// Runs even when a caught exception ended the sync early, so the buttons are always
		// re-enabled.
		Home.display.syncExec(new Runnable() {

			@Override
			public void run() {
				// The first open shell parents the dialog, so at least one shell must exist.
				Shell shell = Home.display.getShells()[0];
				Home.btnSyncNow.setEnabled(true);
				Home.btnSyncNow.setText("Sync Now");
				Home.btnBrowse.setEnabled(true);
				Home.btnSave.setEnabled(true);
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
				String formattedDate = sdf.format(date);

				if (completed) {
					Home.xmlfile.updateNodeXML("lastsync", formattedDate);
					new Properties(Home.xmlfile);
					Home.lblLastSyncAt.setText("Last Sync At: " + formattedDate);
				}
				
				System.out.println( Home.progressBar.getSelection());
				Home.progressBar.setSelection(Home.progressBar.getMaximum());
				if (!silent && completed) {
					MessageDialog.openInformation(shell,"Completed","Sync Completed Successfully!");
				} else if (!silent) {
					MessageDialog.openError(shell, "error", "Sync failed, please check the network connection and try again!");
				}
				Home.watchDir = Synchronize.watchDir;
				try {
					// Keeps the full bar visible for a second. This sleeps on the UI thread, so
					// events wait meanwhile.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Home.selection = 0L;
				Home.progressBar.setSelection(0);
				Home.progressBar.setVisible(false);
				if (!Home.synchronize) {
					Home.progressLabel.setText("Synchronization Stopped!");
				} else if (!completed) {
					Home.progressLabel.setText("Synchronization failed!");
				} else {
					Home.progressLabel.setText("Synchronization completed successfully!");
				}
			}
		});

	}

}
