package welsalin;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JFrame;

public class Tray extends JFrame {

	private TrayIcon trayIcon;
	/**
	 * Counts constructions. Only the first one adds the tray icon; later ones do nothing.
	 */
	private static int trayCount = 0;

	public static void main(String[] args) {
	}

	public Tray() {
		trayCount++;
		if (trayCount == 1) {
			Home.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (SystemTray.isSupported()) {

						// System Tray.
						SystemTray tray = SystemTray.getSystemTray();
						// Print the bundled image resource path, then load the image from the user folder.
						System.out.println(getClass().getResource(
								"/welsalin/mntray1.jpg").getPath());
						// The icon is loaded from the .welsalin folder, where the bundled image is
						// copied when it is missing; a resource inside a jar has no file path.
						File trayImage = new File(System.getProperty("user.home")+File.separator+".welsalin"
								+ File.separator + "mntray1.jpg");
						if (!trayImage.isFile()) {
							try (InputStream in = getClass().getResourceAsStream("/welsalin/mntray1.jpg")) {
								Files.copy(in, trayImage.toPath());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						Image image = Toolkit.getDefaultToolkit().getImage(
								System.getProperty("user.home")+File.separator+".welsalin"
										+ File.separator + "mntray1.jpg");
						// Check if image is copied or there
						if (new File(System.getProperty("user.home")
								+ File.separator + ".welsalin" + File.separator
								+ "mntray1.jpg").isFile()) {
							System.out.println("this is file");
						} else {
							System.out.println("This is not file");
							System.exit(0);
						}
						// Menu for a System Tray.
						// Action Listener.
						ActionListener exitListener = new ActionListener() {
							@Override
							public void actionPerformed(
									ActionEvent e) {
								System.exit(0);
							}
						};
						ActionListener settingsListener = new ActionListener() {
							@Override
							public void actionPerformed(
									ActionEvent e) {
								System.out.println("tray settings");
								// Menu listeners run on the AWT event thread, so Home.show is
								// passed to the SWT display thread.
								Home.display.asyncExec(new Runnable() {

									@Override
									public void run() {
										Home.show();
									}
								});
							}
						};
						// Fires when the icon itself is activated, not the menu items.
						ActionListener actionListener = new ActionListener() {
							@Override
							public void actionPerformed(
									ActionEvent e) {
								trayIcon.displayMessage("Event Performed",
										"An Action Event Has Been Performed!",
										TrayIcon.MessageType.INFO);
							}
						};
						PopupMenu popup = new PopupMenu();
						MenuItem settings = new MenuItem(
								"Settings");
						MenuItem exitItem = new MenuItem(
								"Exit");

						exitItem.addActionListener(exitListener);
						settings.addActionListener(settingsListener);
						popup.add(settings);
						popup.add(exitItem);

						/** Creation of a Tray Icon. */
						trayIcon = new TrayIcon(image, "[mn]cloud", popup);
						trayIcon.setImageAutoSize(true);
						// Action listener for Action Performed action of a Mouse.
						trayIcon.addActionListener(actionListener);

						try {
							// If adding fails, the program keeps running without a tray icon.
							tray.add(trayIcon);
						} catch (AWTException e) {
							System.err
									.println("Problem with adding icon to tray.");
						}
					} else {
						System.err
								.println("This system does not support a System Tray being accessed by Java");
					}

				}
			});

		}
	}

}
