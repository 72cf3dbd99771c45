/*
 * Runs the settings window for one signed-in user. The email constructor creates the per-user
 * folder, loads settings.xml through XmlController and builds Properties from it. run() or open()
 * then builds an SWT shell whose check boxes and radios mirror the parsed local, cloud and general
 * maps, and starts a folder-watch thread and, when auto sync is stored on, a start-up sync. Save
 * compares the widgets with the maps, writes every key back, re-reads the file and restarts the
 * watch when the folder moved. Static progress fields, helpers and show() hold the state shared
 * with sync code on other threads. open() needs xmlfile already read, so the email constructor
 * must run first.
 */
package welsalin;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 *	This is where the welsalin settings window GUI elements and logic are handled,
 *	including the menu and tray features.
 *
 */

public class Home implements Runnable{
	/**
	 * Static so that show() and the listener classes reach the one settings window; a second
	 * open() replaces the shell they all refer to.
	 */
	protected static Shell shlmncloudsettings;
	private final JFileChooser fileChooser=new JFileChooser();
	/**
	 * Set only by the email constructor. It names the per-user settings folder and fills the User
	 * label.
	 */
	private String email;
	
	/**
	 * Built by menu() on every open(), so the items belong to the current shell.
	 */
	private Menu menuBar,fileMenu, helpMenu;
	private MenuItem fileMenuHeader,fileLogoutItem,fileExitItem,helpMenuHeader,helpGetHelpItem;
	/**
	 * Assigned inside tray() and also read by the action listener there, which shows its balloon
	 * through this field.
	 */
	private TrayIcon trayIcon;
	/**
	 * Static so that tray listeners running on the AWT thread can post work to the SWT display
	 * with asyncExec. xmlfile is replaced by each email-constructor call, so every instance saves
	 * to the file the last one opened.
	 */
	static Display display;
	static XmlController xmlfile;

	private String dir;
	/**
	 * Views into xmlfile.settings, reassigned after each confirmed save. localmap holds autosync,
	 * saveinvite and deletefileinlocal; cloudmap holds leaveinvite and deletefileincloud;
	 * generalmap holds synctype and defaultpath, all as "1"/"0" strings or a path.
	 */
	public Map<String,Object> settings;
	public Map<String,Object> localmap;
	public Map<String,Object> cloudmap;
	public Map<String,Object> generalmap;
	
	private Button autoSyncTo,saveInvitedFolders,deletefilesinlocal,syncuploadonly,syncdownloadonly,syncboth;
	private Button autoUpdateChanges,leaveInvitedFolder,deletefileincloud;
	/**
	 * watchDirTask is kept so savesettings can wrap the same Runnable in a new Thread after
	 * interrupting the old one. w holds the WatchDir that the running task created.
	 */
	private WatchDir w;
	private Thread watchDirThread;
	private Runnable watchDirTask;
	/**
	 * Static flags shared by every instance: watchDir mirrors the stored autosync value, and
	 * synctype holds "1", "2" or "3" from the radio buttons.
	 */
	static boolean watchDir;
	/**
	 * Sync Now disables all three. savesettings checks btnSyncNow's enabled state to tell a save
	 * made inside Sync Now from a plain Save click.
	 */
	static Button btnSave,btnBrowse,btnSyncNow;
	static String synctype;
	/**
	 * The progress of a sync: the bar takes a percent, selection counts the bytes done of
	 * maxsize. synchronize is cleared to stop a sync between entries.
	 */
	static ProgressBar progressBar;
	static Label progressLabel,lblLastSyncAt;
	static long maxsize,selection;
	/**
	 * Starts true, so a sync may proceed through its entries until something clears it.
	 */
	static boolean synchronize=true;
	
	/**
	 * Create the application.
	 * @throws ParserConfigurationException 
	 */

	Home() throws ParserConfigurationException {

			
	}


	/**
	 * Whichever thread calls open() first becomes the SWT UI thread, because Display.getDefault
	 * creates the display on that thread; every later widget call must run there.
	 */
	public void run() {

		// open() blocks in the event loop, so run() returns only after the shell is disposed or
		// the process ends.
		try {
			open();
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * constructor with email parameter for instantiating the settings.xml based on that email
	 * @param email
	 */
	Home(String email) {
		
		// The folder is user.home/.welsalin/<email>. mkdir creates only the last level and its
		// result is ignored, so .welsalin must already exist for the folder to appear.
		this.email=email;
		final String dir=System.getProperty("user.home")+File.separator+".welsalin"+File.separator+this.email;
		if(!(new File(dir).isDirectory())){
			(new File(dir)).mkdir();
		}
		// Appending "" turns Main.userid into the String the controller takes. The file is read
		// right away so that createContents finds the parsed maps in xmlfile.settings.
		xmlfile=new XmlController(dir+File.separator+"settings.xml", "settings",this.email,Main.userid+"");
		xmlfile.readXML("settings");
		// Properties is rebuilt from the same controller after every save as well, so both places
		// read the same file.
		new Properties(xmlfile);
		
	}

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// open() reads xmlfile.settings, which only the email constructor loads, so this entry
			// point depends on xmlfile having been set earlier.
			Home window = new Home();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the File and Help menus of the settings window.
	 */
	public void menu() {
		//Menubar
	    menuBar = new Menu(shlmncloudsettings, SWT.BAR);
		
		// file Menu
			fileMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
			// The ampersand marks the mnemonic letter, giving Alt+F here and Alt+H for Help, with
			// L, X and G inside the drop-downs.
			fileMenuHeader.setText("&File");
		
			fileMenu=new Menu(shlmncloudsettings,SWT.DROP_DOWN);
			fileMenuHeader.setMenu(fileMenu);
			
			fileLogoutItem=new MenuItem(fileMenu,SWT.PUSH);
			fileLogoutItem.setText("&Logout");
		
			fileExitItem=new MenuItem(fileMenu,SWT.PUSH);
			fileExitItem.setText("E&xit");
	
		//help menu
			helpMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
			helpMenuHeader.setText("&Help");
		    
			helpMenu=new Menu(shlmncloudsettings,SWT.DROP_DOWN);
			helpMenuHeader.setMenu(helpMenu);
			
			helpGetHelpItem=new MenuItem(helpMenu,SWT.PUSH);
			helpGetHelpItem.setText("&Get Help");
		
		// Listeners are attached only after every item exists. Each inner class reaches the static
		// shell to parent its dialogs.
		fileExitItem.addSelectionListener(new fileExitItemListener());
		fileLogoutItem.addSelectionListener(new fileLogoutItemListener());
		helpGetHelpItem.addSelectionListener(new helpGetHelpItemListener());
		shlmncloudsettings.setMenuBar(menuBar);
	}
	
	/**
	 * Open the window.
	 * @throws AWTException 
	 */
	public void open() throws AWTException {
		 display = Display.getDefault();
		// Title and minimize only; the window cannot be resized or maximized.
		shlmncloudsettings = new Shell(display,SWT.TITLE | SWT.MIN);
		// createContents loads the maps and starts the watch and start-up sync threads, so they
		// are already running before menu() and open() show the window.
		createContents();
		menu();
		shlmncloudsettings.open();
		shlmncloudsettings.setMaximized(false);
		// This separator is added after the shell opens, between the progress bar at y 262 and the
		// sync-type row at y 308.
		Label label=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setBounds(10,295,580, 2);
		
		// Tray is constructed on its own thread, so the event loop below starts without waiting
		// for it.
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				new Tray();
				
			}

			
		});
		t.start();
		
		
		// Standard SWT loop. Because the Close event is cancelled in createContents, the title-bar
		// button never disposes the shell, so this loop normally ends only with System.exit.
		while (!shlmncloudsettings.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlmncloudsettings.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Every widget uses absolute bounds inside this 600 by 480 shell. Moving one means
		// checking the separators at y 90, 120, 295, 338 and 404 and the column split at x 310.
		shlmncloudsettings.setSize(600, 480);
		shlmncloudsettings.setText("[mn]cloud -Settings");
		
		
		 shlmncloudsettings.addListener(SWT.Close, new Listener() {
	            public void handleEvent(Event event) {
	                // Cancelling the close and minimizing keeps the process, the watch thread and
	                // any running sync alive.
	                event.doit = false;
	                shlmncloudsettings.setMinimized(true);
	            }
	        });
		 
		final Label lblNewLabel = new Label(shlmncloudsettings, SWT.NONE);
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// The image is loaded from the classpath through the welsalin package, not from the
		// working folder.
		lblNewLabel.setImage(SWTResourceManager.getImage(Home.class, "/welsalin/logo.png"));
		lblNewLabel.setBounds(10, 10, 153, 45);
		
		
		Label horizontal=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		horizontal.setBounds(10,90,580, 2);
		
		
		Label horizontal1=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontal1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		horizontal1.setBounds(10,120,580, 2);
		
		
		Label vertical1=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.VERTICAL);
		vertical1.setBounds(310,90,2, 207);
		
		
		Label horizontal2=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontal2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		horizontal2.setBounds(10,338,580, 2);
		
		Label horizontal3=new Label(shlmncloudsettings, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontal3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		horizontal3.setBounds(10,404,580, 2);
		
		
		Label localsettings=new Label(shlmncloudsettings, SWT.NONE);
		localsettings.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		localsettings.setBounds(89, 98, 181, 17);
		localsettings.setText("Local Settings");
		
		
		Label cloudsettings=new Label(shlmncloudsettings, SWT.NONE);
		cloudsettings.setText("Cloud Settings");
		cloudsettings.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cloudsettings.setBounds(386, 97, 181, 17);
		
		
		lblLastSyncAt = new Label(shlmncloudsettings, SWT.NONE);
		// The font is requested by family name. SWTResourceManager caches it, and the platform
		// falls back to another font if that family is absent.
		lblLastSyncAt.setFont(SWTResourceManager.getFont("gargi", 11, SWT.NORMAL));
		lblLastSyncAt.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblLastSyncAt.setBounds(20, 63, 284, 29);

	
		// The label shows when this window was built, in month/day/year, 12-hour clock with an
		// AM/PM marker; it is not read from the settings.
		Date date = new Date();
	
		SimpleDateFormat sdf = 
				new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
				String currentDateTimeString = sdf.format(date);

		lblLastSyncAt.setText("Last Sync At: "+currentDateTimeString);
		
		progressLabel = new Label(shlmncloudsettings, SWT.NONE);
		progressLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		progressLabel.setBounds(10, 240, 580, 17);
		// Hidden at start. With a maximum of 100, the value passed to setSelection is a percent,
		// for example 25 for a quarter done.
		progressBar = new ProgressBar(shlmncloudsettings, SWT.HORIZONTAL);
		progressBar.setBounds(10, 262, 580, 20);
		progressBar.setMaximum(100);
		progressBar.setVisible(false);
		
		autoSyncTo=new Button(shlmncloudsettings, SWT.CHECK);
		
		
		// The check box listeners do nothing. savesettings reads getSelection from each box at the
		// moment it runs.
		autoSyncTo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				
			}
		});
		autoSyncTo.setText("Auto Sync");
		autoSyncTo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		autoSyncTo.setBounds(10, 146, 225, 24);
		
		
		 
		saveInvitedFolders=new Button(shlmncloudsettings, SWT.CHECK);
		
		saveInvitedFolders.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				
			}
		});
		saveInvitedFolders.setText("Save Invited Folders");
		saveInvitedFolders.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		saveInvitedFolders.setBounds(10, 176, 225, 24);
		
		
		deletefilesinlocal=new Button(shlmncloudsettings, SWT.CHECK);
		deletefilesinlocal.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				
			}
		});
		// This tooltip shows on hover only; it does not affect what savesettings writes.
		deletefilesinlocal.setToolTipText("This Option will delete the files in local folder when files deleting happens in cloud");
		deletefilesinlocal.setText("Delete Files When Deleted in cloud");
		deletefilesinlocal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		deletefilesinlocal.setBounds(10, 206, 294, 24);
		
		
		// All three radios have the shell as their parent, so SWT treats them as one group and
		// selecting one clears the others.
		syncuploadonly=new Button(shlmncloudsettings, SWT.RADIO);
		syncuploadonly.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		syncuploadonly.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Codes written to settings.xml: "1" upload only, "2" download only, "3" both.
				// savesettings compares this field with the stored value.
				synctype="1";
				
			}
		});
		// The radios sit below the y 295 separator, together with the Sync Type label at x 10.
		syncuploadonly.setBounds(119, 308, 114, 24);
		syncuploadonly.setText("Upload only");
		
		
		syncdownloadonly=new Button(shlmncloudsettings, SWT.RADIO);
		syncdownloadonly.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		syncdownloadonly.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				synctype="2";
				
			}
		});
		syncdownloadonly.setText("Download Only");
		syncdownloadonly.setBounds(241, 308, 127, 24);
		
		
		syncboth=new Button(shlmncloudsettings, SWT.RADIO);
		syncboth.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		syncboth.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				synctype="3";
				
				
			}
		});
		syncboth.setText("Both");
		syncboth.setBounds(385, 308, 114, 24);
		
		
		Label syncType=new Label(shlmncloudsettings, SWT.NONE);
		syncType.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		syncType.setBounds(10, 308, 70, 17);
		syncType.setText("Sync Type:");
		
		// The unchecked casts expect a "settings" map holding "local", "cloud" and
		// "generalsettings" maps; if one is missing, the next containsKey call throws
		// NullPointerException.
		settings=(Map<String, Object>) xmlfile.settings.get("settings");
		localmap=(Map<String, Object>) settings.get("local");
		cloudmap=(Map<String, Object>) settings.get("cloud");
	    generalmap=(Map<String,Object>)settings.get("generalsettings");
	    
	    // Values are compared as strings. Any value other than "1", "2" or "3" leaves no radio
	    // selected and synctype unchanged.
	    if(generalmap.containsKey("synctype")){
	    	if(generalmap.get("synctype").equals("1"))
	    	{
	    		syncuploadonly.setSelection(true);
	    		synctype="1";
	    	}
	    	else if(generalmap.get("synctype").equals("2"))
	    	{
	    		syncdownloadonly.setSelection(true);
	    		synctype="2";
	    	}
	    	else if(generalmap.get("synctype").equals("3")){
	    		syncboth.setSelection(true);
	    		synctype="3";
	    		
	    	}
	    	
	    }
		// Local flag that decides whether a start-up sync thread is launched once the watch thread
		// is prepared.
		int autosyncnow = 0;
		 // If the key is absent, the box stays unchecked and watchDir keeps whatever value it
		 // already had.
		 if(localmap.containsKey("autosync"))
		    {
		    	// The stored value is compared as a string. Any value other than "1", including
		    	// "0" or an unexpected one, clears the box and sets watchDir to false.
		    	if(localmap.get("autosync").equals("1"))
		    	{
		    		
		    		autosyncnow = 1;
		    		watchDir=true;
		    		
		    		autoSyncTo.setSelection(true);
		    	}
		    	else{
		    		watchDir=false;
		    		autoSyncTo.setSelection(false);
		    	}
		    }
		 
		 // As with autosync, an absent key leaves the box unchecked, although savesettings later
		 // requires the key to exist.
		 if(localmap.containsKey("saveinvite"))
		    {
		    	if(localmap.get("saveinvite").equals("1"))
		    	{
		    		saveInvitedFolders.setSelection(true);
		    	}
		    	else{
		    		saveInvitedFolders.setSelection(false);
		    		
		    	}
		    }
		 
		 if(localmap.containsKey("deletefileinlocal"))
		    {
		    	if(localmap.get("deletefileinlocal").equals("1"))
		    	{
		    		deletefilesinlocal.setSelection(true);
		    	}
		    	else{
		    		deletefilesinlocal.setSelection(false);
		    	}
		    }
		
		 // watches the default folder for local changes
		 watchDirThread = new Thread(watchDirTask = new Runnable(){

			@Override
			public void run() {
				// g_defaultpath is read when the thread runs, so it reflects the Properties built
				// from the file; a save that changes the folder starts a new watch.
				Path dir = Paths.get(Properties.g_defaultpath);
				 // autoSync builds the watcher for the folder and the user, and processEvents then
				 // handles events on this thread. An IOException is printed and ends the thread,
				 // leaving no watch until a save moves the folder.
				 try {
					w =  WatchDir.autoSync(dir,Main.userid,Main.email);
					w.processEvents();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
			}
			 
		 },"watchdir");
		
		 // The start-up sync runs on its own thread so the UI thread is not blocked; automatic
		 // syncs pass true, while Sync Now passes false.
		 if(autosyncnow==1){
				 new Thread(){
					 @Override
					 public void run()
					 {   
						 Synchronize.sync(true);
					 }
				 }.start();
			 }
			
		// The watch starts right after any start-up sync thread is launched, so the two run at the
		// same time.
		watchDirThread.start();
		
		leaveInvitedFolder=new Button(shlmncloudsettings, SWT.CHECK);
		leaveInvitedFolder.addSelectionListener(new SelectionAdapter() {
		
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		
		leaveInvitedFolder.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		leaveInvitedFolder.setText("Leave Invited folder when deleted in local");
		leaveInvitedFolder.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		leaveInvitedFolder.setBounds(318, 146, 272, 24);
		
		
		
		// This box has no listener; only its selection state is read at save time.
		deletefileincloud=new Button(shlmncloudsettings, SWT.CHECK);
		deletefileincloud.setText("Delete File When Deleted In Local");
		deletefileincloud.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		deletefileincloud.setBounds(318, 176, 272, 24);
		
	
		Label defaultfolder=new Label(shlmncloudsettings, SWT.NONE);
		defaultfolder.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		defaultfolder.setBounds(10, 346, 580, 17);
		
		
		// The cloud-side boxes follow the same rule as the local ones: "1" checks the box, any
		// other stored value clears it, and an absent key leaves it unchecked.
		if(cloudmap.containsKey("leaveinvite")){
			if(cloudmap.get("leaveinvite").equals("1")){
					leaveInvitedFolder.setSelection(true);
				}
				else{
					leaveInvitedFolder.setSelection(false);
				}
		}
		
		if(cloudmap.containsKey("deletefileincloud")){
			if(cloudmap.get("deletefileincloud").equals("1")){
					deletefileincloud.setSelection(true);
				}
				else{
					deletefileincloud.setSelection(false);
				}
		}
		// The field dir is the pending default folder. Browse overwrites it and savesettings
		// compares it with the stored defaultpath.
		dir=(String)(generalmap.get("defaultpath"));

		// String concatenation prints "null" here when defaultpath is absent from the general map.
		defaultfolder.setText("Default Folder: "+dir);
		
		
		btnBrowse = new Button(shlmncloudsettings, SWT.NONE);
		
		
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				 // The dialog is modal on the shell, so the listener waits at dlg.open() until the
				 // user picks or cancels.
				 DirectoryDialog dlg = new DirectoryDialog(shlmncloudsettings);
			      
			        // Set the initial filter path according
			        // to anything they've selected or typed in
			        dlg.setFilterPath(dir);
			        // Previous folder, restored when the dialog is cancelled, the folder is not
			        // writable, or the user declines to use a non-empty folder.
			        String previousDir=dir;
			        // Change the title bar text
			        dlg.setText("SWT's DirectoryDialog");

			        // Customizable message displayed in the dialog
			        dlg.setMessage("Select a directory");
			      

			        // Calling open() will open and run the dialog.
			        // It will return the selected directory, or
			        // null if user cancels
			         dir = dlg.open();
			        // A null result means the dialog was cancelled, and the previous folder is
			        // restored below.
			        if (dir != null) {
			          // Set the text box to the new selection
			        	if(isAccessible(dir)){
				        	// isDirectory is checked first because File.list() returns null for a
				        	// path that is not a directory.
				        	if((new File(dir).isDirectory())&&((new File(dir).list()).length>0)){
				        		// openConfirm returns false on Cancel, which keeps the old folder.
				        		// The label is then rewritten with that old value.
				        		if(!(MessageDialog.openConfirm(shlmncloudsettings, "Files are there...", "The selected directory is not empty do you want to continue? press Cancel if you don't want to change directory"))){
				        			dir=previousDir;
				        		}
				        	}
				        	// Only the label and the field change here; nothing is written until
				        	// savesettings.
				        	defaultfolder.setText("Default Folder: "+dir);
				        }
			        	else{
			        		// The unwritable path is shown to the user before the field reverts,
			        		// so the message names the rejected folder.
			        		MessageDialog.openInformation(shlmncloudsettings, "error", "Directory: '"+dir+"' is not accessable");
			        		dir=previousDir;
			        	}
			        }
			        else{
			        	dir=previousDir;
			        }
			}
		});
		btnBrowse.setBounds(85, 369, 91, 29);
		btnBrowse.setText("Browse...");
		
		
		
		Label lblUser = new Label(shlmncloudsettings, SWT.NONE);
		// email is null here when the window was built by the no-argument constructor, and the
		// label then reads "User: null".
		lblUser.setText("User: "+email);
		lblUser.setFont(SWTResourceManager.getFont("gargi", 11, SWT.NORMAL));
		lblUser.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblUser.setBounds(169, 10, 225, 29);
		
		
		
		 btnSave = new Button(shlmncloudsettings, SWT.NONE);
		
		 btnSave.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			
			
				// The argument completes the confirmation sentence: "... change default settings
				// ?".
				savesettings("?");
			}
			
		});
		
		// Save and Close share the bottom row under the y 404 separator.
		btnSave.setBounds(386, 413, 91, 29);
		btnSave.setText("Save");
		
		
		Button btnClose = new Button(shlmncloudsettings, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Close only minimizes, matching the title-bar close handler, so the shell is
				// never disposed from this window.
				shlmncloudsettings.setMinimized(true);
				
				
				
			}
		});
		btnClose.setBounds(483, 413, 91, 29);
		btnClose.setText("Close");
		
		 btnSyncNow = new Button(shlmncloudsettings, SWT.NONE);
		 btnSyncNow.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is disabled or saved unless the user confirms here.
				if(MessageDialog.openConfirm(shlmncloudsettings, "Confirm Sync", "Are you sure you want to sync [mn]cloud now?")){
						// Browse and Save are disabled so the folder and settings cannot be
						// changed from this window while the sync thread runs.
						btnSyncNow.setEnabled(false);
						btnSyncNow.setText("Synchronizing...");
						btnBrowse.setEnabled(false);
						btnSave.setEnabled(false);
						// This prompts only if something changed. Declining still lets the sync go
						// ahead with the stored settings.
						savesettings("before synchronizing?");
						
						// Prints the shell's description to standard output. Together with
						// "parallel executing" below, this is the only trace of a manual sync
						// start.
						System.out.println(shlmncloudsettings);
				    	// The sync runs off the UI thread, so this listener returns right away and
				    	// the window stays responsive.
				    	new Thread(){public void run()
				    		{   
				    			Synchronize.sync(false);
				    		}}.start();
				      
				    	System.out.println("parallel executing");
				}
				
			}
		});
		// Sync Now sits top right, beside the user label and logo, above the first separator.
		btnSyncNow.setBounds(421, 27, 169, 57);
		btnSyncNow.setText("Sync Now");
		
		
		Label lblChange = new Label(shlmncloudsettings, SWT.NONE);
		
		lblChange.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblChange.setBounds(10, 374, 70, 17);
		lblChange.setText("Change: ");

		
	}
	
	/**
	 * Saves the changed settings to settings.xml after the user confirms.
	 * @param about text appended to the confirmation question
	 */
	protected void savesettings(String about) {
		// flag counts the settings whose on-screen state differs from the loaded maps. For
		// example, stored autosync "1" with the box cleared plus a new folder gives 2. Zero means
		// no prompt and no write. Each stored key must exist, or get(...).equals throws
		// NullPointerException.
		int flag=0;
		if(localmap.get("autosync").equals("1")){
			if(!(autoSyncTo.getSelection())){
				flag++;
			}
		}
		else{
			if(autoSyncTo.getSelection()){
				flag++;
			}
		}
		
		if(localmap.get("saveinvite").equals("1")){
			if(!(saveInvitedFolders.getSelection())){
				flag++;
			}
		}
		else{
			if(saveInvitedFolders.getSelection()){
				flag++;
			}
		}
		
		if(localmap.get("deletefileinlocal").equals("1")){
			if(!(deletefilesinlocal.getSelection())){
				flag++;
			}
		}
		else{
			if(deletefilesinlocal.getSelection()){
				flag++;
			}
		}
		
		if(cloudmap.get("leaveinvite").equals("1")){
			if(!(leaveInvitedFolder.getSelection())){
				flag++;
			}
		}
		else{
			if(leaveInvitedFolder.getSelection()){
				flag++;
			}
		}
		
		if(cloudmap.get("deletefileincloud").equals("1")){
			if(!(deletefileincloud.getSelection())){
				flag++;
			}
		}
		else{
			if(deletefileincloud.getSelection()){
				flag++;
			}
		}
		
		// When no radio is selected, synctype is null, so any stored value counts as a change.
		if(!(generalmap.get("synctype")).equals(synctype)){
			flag++;
		}
		
		// dir is null only when defaultpath was absent or the folder was never set. A present
		// stored path compared with a null dir counts as a change.
		if(!(generalmap.get("defaultpath")).equals(dir)){
			flag++;
		}
		// Set only when the box is checked at confirmation. It decides whether a sync thread
		// starts after the settings are reloaded.
		int autosyncnow=0;
		if(flag!=0){
			// Cancelling writes nothing and leaves the widgets as the user set them, so the next
			// Save or Sync Now compares them again.
			if(MessageDialog.openConfirm(shlmncloudsettings, "Save Settings", "Are you sure you want to change default settings "+about)){
				// A sync is queued whenever the box is checked at save time, even if auto sync was
				// already on.
				if(autoSyncTo.getSelection()){
					//to sync immediately 
					autosyncnow=1;
					watchDir=true;
					// Every key is written on confirmation, changed or not. Each box writes "1"
					// when checked and "0" when clear.
					xmlfile.updateNodeXML("autosync", "1");
				}
				else{
					watchDir=false;
					xmlfile.updateNodeXML("autosync", "0");
				}
				
				if(saveInvitedFolders.getSelection()){
					xmlfile.updateNodeXML("saveinvite", "1");
				}
				else{
					xmlfile.updateNodeXML("saveinvite", "0");
				}
				
				if(deletefilesinlocal.getSelection()){
					xmlfile.updateNodeXML("deletefileinlocal", "1");
				}
				else{
					xmlfile.updateNodeXML("deletefileinlocal", "0");
				}
				
				if(leaveInvitedFolder.getSelection()){
					xmlfile.updateNodeXML("leaveinvite", "1");
				}
				else{
					xmlfile.updateNodeXML("leaveinvite", "0");
				}
				
				if(deletefileincloud.getSelection()){
					xmlfile.updateNodeXML("deletefileincloud", "1");
				}
				else{
					xmlfile.updateNodeXML("deletefileincloud", "0");
				}
				
				// These two are written unconditionally. A null dir or synctype is passed straight
				// to updateNodeXML.
				xmlfile.updateNodeXML("defaultpath", dir);
				xmlfile.updateNodeXML("synctype", synctype);
				// Re-reading the file refreshes the maps so the next comparison is made against
				// what was just saved.
				xmlfile.readXML("settings");
				// The same unchecked casts as in createContents, now on the freshly read file.
				// They need the same three sub-maps to be present.
				this.settings=(Map<String, Object>) xmlfile.settings.get("settings");
				 localmap=(Map<String, Object>) settings.get("local");
				 cloudmap=(Map<String, Object>) settings.get("cloud");
				 generalmap=(Map<String,Object>)settings.get("generalsettings");
				
				// The window is minimized before the sync starts, whether or not a sync follows.
				shlmncloudsettings.setMinimized(true);
				// Taken before new Properties(xmlfile) is built from the saved file, so it
				// compares the newly saved folder with the one being watched.
				boolean moved = !dir.equals(Properties.g_defaultpath);
				new Properties(xmlfile);
				// A new default folder is watched in place of the old one.
				if (moved) {
					watchDirThread.interrupt();
					// A finished or interrupted Thread cannot be started again, so a new Thread
					// wraps the same watchDirTask. It reads g_defaultpath when it runs, after
					// Properties has been rebuilt.
					watchDirThread = new Thread(watchDirTask, "watchdir");
					watchDirThread.start();
				}
				// Sync Now disables its button before saving and runs the sync itself.
				if(autosyncnow==1&&btnSyncNow.getEnabled()){
					 // For example, Save with Auto Sync checked finds the button enabled and
					 // starts sync(true). The same save made inside Sync Now finds the button
					 // disabled and leaves the sync to that listener's sync(false).
					 new Thread(){
						 @Override
						 public void run()
						 {   
							 Synchronize.sync(true);
						 }
					 }.start();
				}
			
			}
		}
				
	}

	/**
	 * check for the directory is writable for not
	 * @param path
	 * @return is the directory is writable
	 */
	protected boolean isAccessible(String path) {
		// Returns false for a missing path as well, since File.canWrite is false when nothing
		// exists there.
		boolean accessable = false;
		File sample=new File(path);
		// canWrite reports the platform's write permission for the path. No file is created or
		// written to test it.
		if(sample.canWrite()){
			accessable=true;
		}
		return accessable;
		
	}


	/**
	 * get default user path formed with user home + email
	 * @return the path
	 */
	public String  getDefaultFolderPath(String email){
		// Unlike the settings directory built in the constructor, this path has no ".welsalin"
		// level.
		String path=System.getProperty("user.home")+File.separator+email;
		// For user.home /home/u and email name, this returns /home/u/name on a system whose
		// separator is a slash.
		return path;
		
	}
	/**
	 * Listeners for the File and Help menu items. As inner classes they reach the instance's watch
	 * thread and the static shell.
	 */
	class fileExitItemListener implements SelectionListener{

		public void widgetSelected(SelectionEvent event) {
			if(MessageDialog.openConfirm(shlmncloudsettings, "Please confirm", "Are you sure you want to exit [mn]cloud? Note: auto sync will not work when exit.")){
			// System.exit ends the whole JVM, including the watch thread and any sync in progress.
			System.exit(0);
			}
		}

		/**
		 * Repeats the confirm-then-exit of widgetSelected, so either kind of selection event exits
		 * after one confirmation.
		 */
		public void widgetDefaultSelected(SelectionEvent event) {
			if(MessageDialog.openConfirm(shlmncloudsettings, "Please confirm", "Are you sure you want to exit [mn]cloud? Note: auto sync will not work when exit.")){
				System.exit(0);
				}
		}
		
	}

	class fileLogoutItemListener implements SelectionListener{

		public void widgetSelected(SelectionEvent event) {
			if(MessageDialog.openConfirm(shlmncloudsettings, "Please confirm", "Are you sure you want to logout [mn]cloud?")){
				// Ends this window's folder watch; a new login starts its own.
				watchDirThread.interrupt();
				MessageDialog.openInformation(shlmncloudsettings, "success", "Logged out successfully!");
				// The window is hidden before the login screen opens. If the connection check
				// fails, it stays hidden and nothing else happens.
				shlmncloudsettings.setVisible(false);
				// The login screen opens only when the connection check succeeds. Otherwise the
				// window stays hidden and the watch is already interrupted.
				if(HttpURLConnections.checkConnection()){
				try {
					// The true argument is passed to the Main constructor; an IOException from it
					// is printed, and the window stays hidden.
					new Main(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			
		}
		
	}

	class helpGetHelpItemListener implements SelectionListener{

		public void widgetSelected(SelectionEvent event) {
			// The address shown is whatever HttpURLConnections.url holds at click time.
			MessageDialog.openInformation(shlmncloudsettings, "Help", "For help with [mn]cloud, please visit "+HttpURLConnections.url);
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			
		}
		
	}
	/**
	 * Builds an AWT tray icon with Settings and Exit entries. The icon's listeners run on the AWT
	 * event thread, not the SWT one.
	 */
	public void tray(){
		// Without tray support no icon is added, and only a message goes to standard error.
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			
			// getImage loads lazily, so a missing resource shows as a blank icon rather than
			// failing here.
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/welsalin/mntray1.jpg"));
			// Tray Exit calls System.exit without the confirmation that the File menu's Exit asks
			// for.
			ActionListener exitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			System.exit(0);
			}
			};
			ActionListener settingsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			System.out.println("tray settings");
			// Menu listeners run on the AWT event thread, so the window is shown on the SWT one.
			display.asyncExec(new Runnable() {
				public void run() {
					shlmncloudsettings.setVisible(true);
				}
			});
		}
		};
		
		// Reads the trayIcon field when it fires, after that field has been assigned below.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			trayIcon.displayMessage("Event Performed", "An Action Event Has Been Performed!",
			TrayIcon.MessageType.INFO);
			}
			};
			// Settings comes first in the menu, then Exit, in the order they are added.
			PopupMenu popup = new PopupMenu();
			
			java.awt.MenuItem settings = new java.awt.MenuItem("Settings");
			java.awt.MenuItem exitItem = new java.awt.MenuItem("Exit");
			exitItem.addActionListener(exitListener);
			
			settings.addActionListener(settingsListener);
			popup.add(settings);
			popup.add(exitItem);
			
			// Double-click or another platform action on the icon shows a balloon message; the
			// popup offers Settings and Exit.
			trayIcon = new TrayIcon(image, "[mn]cloud", popup);
			// Scales the loaded image to whatever icon size the platform tray uses.
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(actionListener);
			try {
			// tray.add throws AWTException when the tray cannot take the icon. Only a message is
			// printed, and the icon is dropped.
			tray.add(trayIcon);
			} catch (AWTException e) {
			System.err.println("Problem with adding icon to tray.");
			}
			} else {
			System.err.println("This system does not support a System Tray being accessed by Java");
			}
	}
	
/**
 * Hides the window and, when the platform offers an SWT system tray, adds a tray item whose
 * context menu makes the window visible again.
 */
public boolean close() {
    System.out.println("sent to tray");
    // getShell on a Shell returns that same shell, so grandShell is the settings window.
    final Shell grandShell = shlmncloudsettings.getShell();
    grandShell.setVisible(false);
    // Display.getCurrent returns null off the UI thread, so close() must be called on the SWT UI
    // thread.
    Display display = Display.getCurrent();
    org.eclipse.swt.widgets.Tray tray = display.getSystemTray();
    if (tray != null) {
        TrayItem item = new TrayItem(tray, SWT.NONE);
        // The name has no leading slash, so it resolves relative to the welsalin package, the same
        // resource createContents loads as /welsalin/logo.png. getPath turns the URL into the file
        // path that the Image constructor reads.
        item.setImage(new org.eclipse.swt.graphics.Image(display,getClass().getResource("logo.png").getPath()));
        // The pop-up is owned by the settings shell, so it is disposed together with that shell.
        final Menu menu = new Menu(shlmncloudsettings, SWT.POP_UP);
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Areca");
        menuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	grandShell.setVisible(true);
            }
        });
        // MenuDetect fires on the platform's context-menu gesture, which shows the pop-up; its
        // single item makes the window visible again.
        item.addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event event) {
                menu.setVisible(true);
            }
        });
        System.out.println("tray");
    }
    // Always returns true; the window is hidden whether or not a system tray exists.
    return true;
}

/**
 * The sum of the size attributes of the file entries of both listings, never 0 as callers
 * divide by it.
 */
static long getMaxSize(File remoteList, File localList) throws ParserConfigurationException, SAXException, IOException {
    long size = 0;
    // The remote listing is read first, then the local one. Addition makes the order irrelevant to
    // the result.
    for (File list : new File[] {remoteList, localList}) {
        // Each listing is parsed as a whole XML document, and every element named file, at any
        // depth, adds its size attribute. A size that is not a whole number makes Long.parseLong
        // throw NumberFormatException to the caller.
        NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(list).getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            size += Long.parseLong(((Element) files.item(i)).getAttribute("size"));
        }
    }
    // Two empty listings give 0, which is returned as 1. Sizes 300 and 700 give 1000.
    return Math.max(size, 1);
}

/**
 * For example "512 B", "1.5 KB", "3.2 MB".
 */
static String formatByteSize(long bytes) {
    if (bytes < 1024) {
        return bytes + " B";
    }
    // For 1536 bytes, log(1536)/log(1024) is about 1.06, so unit is 1. Then 1536/1024 gives 1.5
    // with the letter K, producing "1.5 KB". A long stays below 1024 to the power 7, so unit never
    // exceeds 6 and charAt stays in range.
    int unit = (int) (Math.log(bytes) / Math.log(1024));
    // String.format uses the default locale, so the decimal mark may print as a comma.
    return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
}

/**
 * Like any widget call, this must run on the SWT UI thread. A caller with 512 bytes done of
 * maxsize 2048 would pass 25.
 */
static void setSelection(int percent) {
    progressBar.setSelection(percent);
}

/**
 * Brings the window to the front and restores it from the minimized state that Close and Save
 * leave it in. Must run on the SWT UI thread.
 */
public static void show(){
    // forceActive raises the window first, and clearing the minimized state then restores it from
    // the taskbar.
    shlmncloudsettings.forceActive();
    shlmncloudsettings.setMinimized(false);
    // Prints the shell's description and a marker to standard output each time the window is
    // shown.
    System.out.println(shlmncloudsettings);
    System.out.println("opened");
}

}
