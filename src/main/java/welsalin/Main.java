/*
 * Starts the client: it allows one running copy through a JUnique lock, loads or requests the
 * machine's system code, and then either resumes a remembered login or shows the login form. State
 * lives in ~/.welsalin, where .system.dat holds the system code and context.dat holds the last
 * login answer as one JSON line. The argument clear skips the lock and deletes context.dat so that
 * the login form appears. Results are left in static fields such as email, userid, js and
 * system_code, which Login and other classes read.
 */
package welsalin;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;
import org.json.JSONException;
import org.json.JSONObject;

public class Main{

	 protected Shell shlmncloud;
	 static private File systemFile;
	 protected static String email;
	 public static File rootdir;
	 public static File userdir;
	 public static File contextFile;
	 public static Main window=null;
	public static Login login=null; 
	public static JSONObject js;
	public static FileReader inFile=null;
	public static FileWriter outFile=null;
	public static int userid;
	public static String system_code;
	private static HttpURLConnections http = new HttpURLConnections();
	private static FileWriter outWriter;
	 public static String localFile;
	 public static String remoteFile;  
	 
	
	 /**
	  * Main(true) reruns start-up inside the current process with the clear argument, which
	  * forgets the saved login.
	  */
	 Main(boolean clear) throws IOException{
		this();
		if(clear)main(new String[] {"clear"});
		
	}

	Main(){
}
	/**
	 * Launch the application.
	 */
	
	public static void main(String[] args) throws IOException{
		
		
		String appId = "myapplicationid";
		boolean alreadyRunning;
		// "clear", the restart after logout inside the running process, takes no lock.
		if(args.length!=0&&args[0].equals("clear"))
			alreadyRunning=false;
		else try {
		    // A second launch fails to get the lock and only shows a message saying the program is
		    // already running.
		    JUnique.acquireLock(appId);
		    alreadyRunning = false;
	    } catch (AlreadyLockedException e) {
		    alreadyRunning = true;
	    }
	if(!alreadyRunning){
			     // The system code is loaded before any login, since Login sends Main.system_code
			     // with the credentials.
			     readsystemfile();
		
		// Deleting context.dat makes the checks below fall through to the login form.
		if(args.length!=0 && args[0].equals("clear")){
		rootdir = new File(System.getProperty("user.home") + File.separator
					+ ".welsalin");
		if (rootdir.isDirectory()){
              contextFile = new File(System.getProperty("user.home") + File.separator
				+ ".welsalin" + File.separator + "context.dat");
            if(contextFile.isFile()){
            contextFile.delete();
               }	}
	}	
		try {
			if(HttpURLConnections.checkConnection()){
			    rootdir = new File(System.getProperty("user.home") + File.separator
				+ ".welsalin");
		if (rootdir.isDirectory()) {
			contextFile = new File(System.getProperty("user.home") + File.separator
					+ ".welsalin" + File.separator + "context.dat");
			if (contextFile.isFile()) {			
				inFile = new FileReader(contextFile);
                   
        BufferedReader br = new BufferedReader(inFile);
        String s=br.readLine();
        br.close();
        // An empty file, as left by Login.logout, means signed out.
        if(s==null)
        {
        	login=new Login(contextFile,1);
        }
        else {
        	js=new JSONObject(s);
        	System.out.println(js.get("rememberme"));
        	email=js.getString("email");
        	userid=js.getInt("cid");
        // Login stores rememberme as a string, so the check is against the string true.
        if(js.get("rememberme").equals("true"))
        {System.out.println("you are remebered");
        	try {
        		// With remember-me set, Home starts on a new thread and no login window is shown.
        		Thread t = new Thread(new Home(email));
        		 t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	}
        else{login=new Login(contextFile,0);
        	 System.out.println("you are not remebered");
       	  	 Login.logout();
      	  	 main(args);
        }
        }
		
			}
            else {
        
        	login=new Login(contextFile,1);
            }
			}
               else {
            	   // When the folder is missing it is only created, and no window opens on this
            	   // path.
            	   rootdir.mkdir();
                   System.out.println(Main.rootdir);
                 
                   }
			}
			else {
				System.out.println("no network");
			
				// contextFile may still be null here; Login with status -2 reports the network
				// error and exits without using it.
				login=new Login(contextFile,-2);
				
			}
				
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
}
else {
			
			Display d=Display.getDefault();
			Shell shlmncloudsettings = new Shell(d,SWT.TITLE | SWT.MIN);
	MessageDialog.openInformation(shlmncloudsettings,"Files are there...","[mn]cloud already running! you can open it from tray!");
		}

	
}
// Loads the system code from .system.dat, asking the server for one when the file is missing.
private static void readsystemfile() throws IOException {
	rootdir = new File(System.getProperty("user.home") + File.separator
			+ ".welsalin");
	System.out.println(rootdir);

	
	
	if (!rootdir.isDirectory()) {
		           
		            rootdir.mkdir();
		
		
	}
	systemFile= new File(System.getProperty("user.home") + File.separator
			+ ".welsalin"+File.separator+".system.dat"); 
 
	// When the file is missing, the code is requested from the server. If the reply is not valid
	// JSON, a system code of 0 is stored so the next start asks again, and system_code is not
	// assigned in this run.
	if (!systemFile.isFile()) {
		try {
		  String systemcode=http.getSystemCode();
			JSONObject js1 = new JSONObject(systemcode);
			system_code=(String) js1.get("system_code");
			outWriter = new FileWriter(systemFile);
			 outWriter.write(js1.toString().toCharArray());
			System.out.println(js1.toString() +"is written in file"+systemFile.getName());
		 outWriter.close();
		} catch (JSONException e) {
			outWriter = new FileWriter(systemFile);
			 outWriter.write("{\"system_code\":\"0\"}");
			
			System.out.println("0" +"is written in file"+systemFile.getName());
			outWriter.close();

			 e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	} else {
               
		 try {
			
			FileReader inFile = new FileReader(systemFile);
			BufferedReader br = new BufferedReader(inFile);
			String systemcode=br.readLine();
			br.close();
			JSONObject js1 = new JSONObject(systemcode);
		// A stored "0" is replaced by a fresh code from the server, which is written back.
		if(((String) js1.get("system_code")).equals("0"))js1=new JSONObject(http.getSystemCode());
		system_code=(String) js1.get("system_code");
		 // The file is rewritten even when the code did not change.
		 outWriter = new FileWriter(systemFile);
		 outWriter.write(js1.toString().toCharArray());
		 System.out.println(js1.toString() +"is there in in file"+systemFile.getName());
		 outWriter.close();
		
			
		} catch (JSONException e) {
			// A first line that is not JSON, or a refetch whose reply is not JSON, also leaves 0
			// stored for the next start.
			outWriter = new FileWriter(systemFile);
			 outWriter.write("{\"system_code\":\"0\"}");
			
			System.out.println("0" +"is written in file"+systemFile.getName());
			outWriter.close();
			 e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(system_code);
	
	}

}
	/**
	 * Open the window.
	 */
	public void open() {
		// Blocks in the event loop until the window is closed.
		Display display = Display.getDefault();
		createContents();
		shlmncloud.open();
		shlmncloud.layout();
		while (!shlmncloud.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
	}
	
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		shlmncloud = new Shell();
		shlmncloud.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		shlmncloud.setSize(272, 452);
		shlmncloud.setText("[mn]cloud");
		
	}

}
