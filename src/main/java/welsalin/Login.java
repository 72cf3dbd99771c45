/*
 * Shows the login window and stores the server's login answer in the context file that Main reads
 * at start-up. The constructor acts on a status: 1 opens the form; -2 opens it, reports a network
 * error and ends the process; any other value builds no window. On success the answer, with the
 * remember-me choice added, is written as one JSON line, read back into Main's static fields, and
 * Home is opened. logout empties the same file, which Main treats as signed out.
 */
package welsalin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.json.JSONObject;

public class Login   {

	
	protected Shell loginpanel;
	private Text email;
	private Text password;
	private HttpURLConnections http= new HttpURLConnections();
	private static File contextFile; 
	private static int status;
    public static String em;
   private String rememberme="false";
	private static FileWriter outWriter;
	
	
	/**
	 * For statuses 1 and -2 this call blocks in the window's event loop or exits, so it returns
	 * only once the login shell is gone; with status 0 it returns at once.
	 */
	public Login(File contextFile,int status){
		main(contextFile,status);
	}

	/**
	 * Launch the application.
	 */
	
	public static void main(String[] args) {
		// status is still 0 here, so the constructor builds nothing and open(1) shows the form.
		new Login(contextFile,status).open(1);
	}
	 public  void main(File contextFile,int status){
		Login.contextFile=contextFile;
		if(status==1){
		try {
			open(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		else if(status==-2)
		{
		
			try {
				open(status);
				errorDisplay();
			} catch (Exception e) {
				e.printStackTrace();
			}}
}
	private void errorDisplay() {
	}

	/**
	 * Open the window.
	 */
	
	
	public void open(int type){
		Display display = Display.getDefault();
		loginpanel = new Shell(display, 149);
		loginpanel.setMaximized(false);
		createContents();
	// Closing the login window ends the whole process, not just this shell.
	loginpanel.addListener(SWT.Close, new Listener(){
		
		@Override
		public void handleEvent(Event event) {
			  System.exit(0);
		}});
		loginpanel.open();
		loginpanel.layout();
		// Type -2 shows the error over the just-opened window and exits before the event loop
		// starts.
		if(type==-2){
			MessageDialog.openError(loginpanel, "error", "Please check the netwrok connection and try again!");
		loginpanel.setVisible(false);
		System.exit(0);
		}
		while (!loginpanel.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		loginpanel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		loginpanel.setSize(250, 451);
		loginpanel.setText("[mn]cloud - login");
		
		email = new Text(loginpanel, SWT.BORDER);
		email.setBounds(35, 169, 179, 27);
		
		Label lblEmail = new Label(loginpanel, SWT.NONE);
		lblEmail.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEmail.setBounds(36, 151, 70, 17);
		lblEmail.setText("Email");
		
		Label lblPassword = new Label(loginpanel, SWT.NONE);
		lblPassword.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblPassword.setBounds(35, 206, 70, 17);
		lblPassword.setText("Password");
		
		password = new Text(loginpanel, SWT.BORDER | SWT.PASSWORD);
		password.setBounds(35, 225, 179, 27);
		
		
		
		Button btnRememberMe = new Button(loginpanel, SWT.CHECK);
		btnRememberMe.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// The choice is kept as the string true or false because Main compares the stored value
		// with the string true.
		btnRememberMe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			System.out.println(e.detail);
			Button btn=(Button)e.getSource();
				System.out.println(btn.getSelection());
				if(btn.getSelection()){
				rememberme="true";}
				else rememberme="false";
			}
				
		});
		btnRememberMe.setBounds(35, 258, 148, 24);
		btnRememberMe.setText("Remember me");
		
		Button btnLogin = new Button(loginpanel, SWT.NONE);
		btnLogin.addSelectionListener(new SelectionAdapter() {
			// This field shadows the static Login.outWriter; logout uses the static one.
			private FileWriter outWriter;

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
				em=email.getText();
				email.setEnabled(false);
				password.setEnabled(false);
				// The reply must be a JSON object with a status key; otherwise the outer catch
				// prints the error and the finally block re-enables the fields.
				String response=http.sendLogin(email.getText(),password.getText(),Main.system_code);
				
                 JSONObject obj = new JSONObject(response);
                 obj.put("rememberme", rememberme);
			     // Both success and already count as logged in; any other status except fail
			     // leaves the form unchanged.
			     if(obj.get("status").equals("success") || obj.get("status").equals("already")){
					MessageDialog.openInformation(loginpanel, "success", "Login successfully!");
					Home.synchronize=true;
					outWriter = new FileWriter(contextFile);
					
					// The whole answer goes on one line, because both this handler and Main read
					// only the first line back.
					outWriter.write(obj.toString().toCharArray());
					System.out.println(obj.toString() +"is written in file"+contextFile.getName());
					outWriter.close();
					loginpanel.setVisible(false);
					FileReader inFile =null;
					try {
						// Reading the file back fills Main.js, Main.email and Main.userid the same
						// way Main does at start-up.
						inFile = new FileReader(contextFile);
						BufferedReader br = new BufferedReader(inFile);
						String s=br.readLine();
						br.close();
						Main.js=new JSONObject(s);
						System.out.println(Main.js.get("rememberme"));
						Main.email=Main.js.getString("email");
						Main.userid=Main.js.getInt("cid");
						 // Home is given the email typed in the form, em, not the email from the
						 // reply.
						 Home window = new Home(em);
				         window.open();	
					} catch (Exception e1) {
					
						e1.printStackTrace();
					}
				} else if(obj.get("status").equals("fail")){
					MessageDialog.openInformation(loginpanel, "error", "Login failed");
					
				};}catch (Exception e1) {
				
					e1.printStackTrace();
				} finally {
					// Unless the settings window took over, the user can try again.
					email.setEnabled(true);
					password.setEnabled(true);
				}
				
		
			}
		});
		btnLogin.setBounds(35, 307, 81, 29);
		btnLogin.setText("Login");
		
		
		Button btnCancel = new Button(loginpanel, SWT.NONE);
		btnCancel.setBounds(136, 307, 78, 29);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageDialog.openInformation(loginpanel, "success", "[mn]cloud is closing");
			
				loginpanel.setVisible(false);
				System.exit(0);
					
			}
		});
		
		Label lblNewLabel = new Label(loginpanel, SWT.NONE);
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setImage(SWTResourceManager.getImage(Login.class, "/welsalin/logo.png"));
		lblNewLabel.setBounds(38, 0, 135, 100);
		
	}
	
	
	/**
	 * Writing an empty string truncates the file; Main then reads a null first line and shows the
	 * login form with status 1.
	 */
	public static void logout() {
		try {
			outWriter = new FileWriter(Main.contextFile);
			outWriter.write("");
			outWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	   
}
