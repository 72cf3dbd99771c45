/*
 * Synchronises a local folder tree with a remote server by comparing two XML listings, one of
 * local entries and one of remote entries, built from "dir" and "file" elements that carry path,
 * name, size, modifiedtime, deleted and invited attributes. The constructor picks the direction
 * from Properties.g_synctype: "1" pushes local to remote, "2" pulls remote to local, and "3"
 * pushes first and then pulls. The push side asks the server over HTTP POST whether each folder
 * and file exists, creates missing folders, and uploads through Upload.uploadFile; the pull side
 * creates missing folders and calls Download.downloadFile. Both sides check the shared
 * Home.synchronize flag before each entry and add byte counts to Home.selection through
 * Home.display.syncExec, so progress updates run on the UI thread and the sync thread waits for
 * them.
 */
package welsalin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReadXMLFile {

	/**
	 * Set by main from the first line of catelog.dat; the sync methods send Main.userid instead.
	 */
	static int userid;
	/**
	 * Filled by getEmailId from Main.email; the sync methods use their own email parameter.
	 */
	private static String email=null;

	private DownloadThread downloadThread;
	/**
	 * Only reads the user id and email from disk; it starts no sync.
	 */
	public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException, ParseException {

		// The listings and catelog.dat all live in the .welsalin folder under the user's home
		// directory.
		File remoteFile=new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+"remotelist.xml");
		File localFile=new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+"locallist.xml");

		File catelog =new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+"catelog.dat");

		FileReader inFile = null;

		// A missing catelog.dat is printed here, not thrown.
		try {
			inFile = new FileReader(catelog);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		BufferedReader inStream = new BufferedReader(inFile);

		String cat = null;
		try {
			cat = inStream.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Integer.parseInt throws NumberFormatException for a line that is not a decimal int, and
		// that exception leaves main.
		userid = Integer.parseInt(cat);
		getEmailId();
	}
	/**
	 * The whole sync runs inside the constructor on the calling thread. IOException is printed and
	 * passed on, as parser and runtime exceptions are, so the caller knows the sync did not end.
	 */
	public ReadXMLFile(File remoteFile, File localFile, String email) throws ParserConfigurationException, SAXException, ParseException, IOException
	{
		FileReader inFile = null;
		try {
			// A value other than "1", "2" or "3" returns without syncing. In mode 3 both passes
			// read the same remoteFile from disk.
			if (Properties.g_synctype.equals("1")) {
				localToRemoteSync(localFile, remoteFile,email);
			} else if (Properties.g_synctype.equals("2")) {
				remoteToLocalSync(remoteFile, localFile,email);
			} else if (Properties.g_synctype.equals("3")) {
				localToRemoteSync(localFile, remoteFile,email);
				remoteToLocalSync(remoteFile, localFile,email);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Runs in two phases: folders first, then files. A failed HTTP call or a bad numeric attribute
	 * throws and ends the remaining entries.
	 */
	private void localToRemoteSync(File localFile, File remoteFile, String email) throws HttpException, IOException, ParserConfigurationException, SAXException {
		File localdeletedXmlFile =new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+"localdeletelist.xml");
		Document localdoc;
		Document remotedoc;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// If the parser does not support one of these features, setFeature throws
		// ParserConfigurationException and the sync stops before any file is read.
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// A missing listing throws IOException and a malformed one throws SAXException.
		localdoc = dBuilder.parse(localFile);
		remotedoc = dBuilder.parse(remoteFile);
		remotedoc.getDocumentElement().normalize();

		// getElementsByTagName returns every matching descendant in document order, so "dir"
		// elements are found at any depth.
		NodeList localDirs = localdoc.getElementsByTagName("dir");
		NodeList nremoteList = remotedoc.getElementsByTagName("dir");
		
		// Keeps the label text up to and including the first ':' and appends a phase note. For
		// example, "Syncing: 3 MB/10 MB" becomes "Syncing: (Checking folders in remote!)".
		Home.display.syncExec(new Runnable() {
			public void run() {
				Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " (Checking folders in remote!)");
			}
		});
		
		
		
		// The stop flag is read before each entry. After a break the file phase still starts, but
		// it breaks on its first check.
		for (int temp = 0; temp < localDirs.getLength(); temp++) {
			if(!Home.synchronize){
				System.out.println("Sync stopped");
				break;
			}
			else{
				if(localdeletedXmlFile.isFile()){

				}
			}
			Node localNode = localDirs.item(temp);
			if (localNode.getNodeType() == Node.ELEMENT_NODE) {
				Element localElement = (Element) localNode;

				// The first four characters of the path attribute are dropped, and the rest is
				// appended to g_defaultpath. For example, path "root/docs" with base
				// "/home/u/Sync" gives "/home/u/Sync/docs". A path shorter than four characters
				// throws StringIndexOutOfBoundsException.
				String path=Properties.g_defaultpath+localElement.getAttribute("path").substring(4);
				File relativelocaldir=new File(path+File.separator+localElement.getAttribute("name"));
				PostMethod filePost = new PostMethod(HttpURLConnections.url+"desktoplogin/" + "isdirectory/");
				HttpClient client = new HttpClient();

				filePost.addParameter("id", Main.userid + "");
				// Path and name are sent Base64-encoded from getBytes(), which uses the platform
				// default charset.
				filePost.addParameter("path", Base64.encodeBase64String(localElement.getAttribute("path").getBytes()));
				filePost.addParameter("system_code", Main.system_code);
				filePost.addParameter("name", Base64.encodeBase64String(localElement.getAttribute("name").getBytes()));
				filePost.getParams().setContentCharset("utf-8");

				// executeMethod blocks until the server answers. An IOException here leaves the
				// method, and the constructor rethrows it.
				client.executeMethod(filePost);
				System.out.println(localElement.getAttribute("path")+localElement.getAttribute("name"));
				System.out.println(filePost.getResponseBodyAsString());

				// The server answer is read as an integer: 0 means the directory is missing
				// remotely, and anything else is only logged. A body that is not a number is mapped
				// to 10, as for files below, so it does not abort the whole sync.
				int isdirectory = 10;
				try {
					isdirectory = Integer.parseInt(new String(filePost.getResponseBody()));
				} catch (NumberFormatException e) {
					// the body is logged below
				}
				if (isdirectory == 0) {
					System.out.println("directory not there in remote");
					//need to check file deleted in remote
					int keepfileinlocalflag=0;

					// The first remote "dir" with the same name and path decides the outcome. If
					// that entry is marked deleted="1", the folder is not recreated remotely.
					for(int i=0;i< nremoteList.getLength();i++){
						Node remoteNode = nremoteList.item(i);
						if (remoteNode.getNodeType() == Node.ELEMENT_NODE) 
						{
							Element el = (Element) nremoteList.item(i);
							if(el.getAttribute("name").equals(localElement.getAttribute("name")) && el.getAttribute("path").equals(localElement.getAttribute("path"))){
								if(el.getAttribute("deleted").equals("1")){
									keepfileinlocalflag=1; // dont delete this file from local as this flag true
									System.out.println("this folder deleted in cloud....");
								}
								break;
							}
						}
					}

					// The server answers "1" on success; any other number is logged, and a
					// non-numeric body is caught and printed.
					if(keepfileinlocalflag==0){
						System.out.println(HttpURLConnections.url+"desktoplogin/createdirectory/");
						PostMethod filecreatePost = new PostMethod(HttpURLConnections.url+"desktoplogin/" + "createdirectory/");

						filecreatePost.addParameter("id", Main.userid + "");
						filecreatePost.addParameter("path", Base64.encodeBase64String(localElement.getAttribute("path").getBytes()));
						filecreatePost.addParameter("name", Base64.encodeBase64String(localElement.getAttribute("name").getBytes()));
						filecreatePost.addParameter("system_code", Main.system_code);
						filecreatePost.getParams().setContentCharset("utf-8");

						client.executeMethod(filecreatePost);
						try {
							if(Integer.parseInt(new String(filecreatePost.getResponseBody()))==1){
								System.out.println(new String(filecreatePost.getResponseBody()));
								System.out.println(localElement.getAttribute("name")+" folder create at remote path"+localElement.getAttribute("path"));
							}
							else{
								System.out.println(new String(filecreatePost.getResponseBody()));
								System.out.println("not able to create ");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						// Both branches only log, and no local folder is removed here.
						if(Properties.l_keepfileinlocal==1){
							System.out.println("not deleting in local");
						}
						else{
							System.out.println("need to delete in local");
						}
					}
				}
				else {
					// Any answer other than 0 is logged.
					System.out.println(new String(filePost.getResponseBody()));
				}
			}
		}

		//copy file from local to remote
		NodeList remoteList = remotedoc.getElementsByTagName("file");
		NodeList localList = localdoc.getElementsByTagName("file");
		// From here on, nremoteList holds remote "file" elements instead of "dir" elements.
		nremoteList = remotedoc.getElementsByTagName("file");
		System.out.println("----------------------------");
		for (int temp = 0; temp < localList.getLength(); temp++) {
			if(!Home.synchronize){
				System.out.println("Sync stopped");
				break;
			}
			Node localNode = localList.item(temp);
			if (localNode.getNodeType() == Node.ELEMENT_NODE) {
				Element localElement = (Element) localNode;
				// Set to 1 when the matching remote file is marked deleted, which skips the server
				// check and any upload.
				int keepfileinlocalflag=0;
				for(int i=0;i< nremoteList.getLength();i++){

					Node remoteNode = nremoteList.item(i);
					if (remoteNode.getNodeType() == Node.ELEMENT_NODE) 
					{
						Element el = (Element) nremoteList.item(i);
						if(el.getAttribute("name").equals(localElement.getAttribute("name"))&&el.getAttribute("path").equals(localElement.getAttribute("path")))
						{
							// The parsed value is discarded, but a missing or non-numeric size on
							// the matching remote entry throws NumberFormatException here and
							// stops the sync.
							Long.parseLong(el.getAttribute("size"));
							if(el.getAttribute("deleted").equals("1")){
								keepfileinlocalflag=1; // dont delete this file from local as this flag true
							}
							break;
						}
					}
				}
				if(keepfileinlocalflag==0)
				{
					PostMethod filePost = new PostMethod(HttpURLConnections.url+"desktoplogin/" + "isfile/");
					HttpClient client = new HttpClient();

					filePost.addParameter("id", Main.userid + "");
					filePost.addParameter("system_code", Main.system_code+"");

					filePost.addParameter("path", Base64.encodeBase64String(localElement.getAttribute("path").getBytes()));
					filePost.addParameter("name", Base64.encodeBase64String(localElement.getAttribute("name").getBytes()));
					filePost.getParams().setContentCharset("utf-8");

					client.executeMethod(filePost);

					filePost.addParameter("system_code", Main.system_code);

					// Answer 0 means the file is missing remotely and is uploaded. Answer 1 means
					// it exists, so modification times are compared. A non-numeric body is mapped
					// to 10 and only logged.
					int i = 0;
					try {
						i = Integer.parseInt(new String(filePost.getResponseBody()));
					} catch (NumberFormatException e) {
						System.out.println(new String(filePost.getResponseBody()));
						i=10;
					}
					if (i == 0) {
						System.out.println(localElement.getAttribute("name"));
						System.out.println("File not found in remote copying.... from local :"+localElement.getAttribute("name") + "file copied successfully!" );

						// The size is parsed before uploading, so a bad size attribute fails
						// before any transfer starts.
						final long  size = Long.parseLong(localElement.getAttribute("size"));
						Upload.uploadFile(Main.userid, email, localElement.getAttribute("path"), localElement.getAttribute("name"), localElement.getAttribute("modifiedtime"));
						// Adds the file's bytes to the running total and sets a percentage by
						// integer arithmetic. For example, selection 250 with maxsize 1000 gives
						// 25.
						Home.display.syncExec(new Runnable() {
							public void run() {
								Home.selection = Home.selection + size;
								Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
								Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
							}
						});
						System.out.println();
					} else if (i == 1) {
						{
							// There is no break, so every remote entry with the same name and path
							// is compared in turn.
							for (int temp1 = 0; temp1 < remoteList.getLength(); temp1++) {
								Node remoteNode = remoteList.item(temp1);
								if (remoteNode.getNodeType() == Node.ELEMENT_NODE) {
									Element remoteElement = (Element) remoteNode;
									if (localElement.getAttribute("name").equals(remoteElement.getAttribute("name")) && localElement.getAttribute("path").equals(remoteElement.getAttribute("path"))) {
										final long  size = Long.parseLong(localElement.getAttribute("size"));
										// Uploads only when the local time is strictly greater.
										// For example, 1700 against 1600 uploads, while equal
										// times count as up to date.
										if (Long.parseLong(localElement.getAttribute("modifiedtime")) > Long.parseLong(remoteElement.getAttribute("modifiedtime"))) {
											System.out.println("File Not equal to the remote file" + localElement.getAttribute("name"));
											Upload.uploadFile(Main.userid, email, localElement.getAttribute("path"), localElement.getAttribute("name"), localElement.getAttribute("modifiedtime"));
											Home.display.syncExec(new Runnable() {
												public void run() {
													Home.selection = Home.selection + size;
													Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
													Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
												}
											});
											System.out.println("updating ...." + localElement.getAttribute("name"));
											// filePost still holds the isfile answer, not the
											// result of the upload.
											System.out.println("Response: " + new String(filePost.getResponseBody()));
										} else {
											// Up-to-date files still add their size, so the
											// progress total can reach maxsize without every file
											// being transferred.
											final long  size2 = Long.parseLong(localElement.getAttribute("size"));
											Home.display.syncExec(new Runnable() {
												public void run() {
													Home.selection = Home.selection + size2;
													Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
													Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
												}
											});
											System.out.println(localElement.getAttribute("path") + "/" + localElement.getAttribute("name") + " is upto date!@!!");
										}
									}
								}
							}
						}
					} else {
						System.out.println("Response: " + new String(filePost.getResponseBody()));
					}
				}
			}
		}
	}

	/**
	 * Mirrors localToRemoteSync in the other direction. Folders are created before files, so
	 * downloads can land in folders made during this pass.
	 */
	public void remoteToLocalSync(File remoteFile, File localFile, String email) throws ParseException, ParserConfigurationException, SAXException, IOException {
		Document localdoc;
		Document remotedoc;

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		remotedoc = dBuilder.parse(remoteFile);
		localdoc = dBuilder.parse(localFile);
		// Only the remote document is normalized; the comparisons read attributes only.
		remotedoc.getDocumentElement().normalize();

		NodeList remoteDirs = remotedoc.getElementsByTagName("dir");
		Home.display.syncExec(new Runnable() {
			public void run() {
				Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " (Checking folders in local!)");
			}
		});
		for (int temp = 0; temp < remoteDirs.getLength(); temp++) {
			if(!Home.synchronize){
				System.out.println("Sync stopped");
				break;
			}
			Node remoteNode = remoteDirs.item(temp);
			if (remoteNode.getNodeType() == Node.ELEMENT_NODE) {
				Element remoteElement = (Element) remoteNode;

				// The local target is built the same way as in the push phase: the first four path
				// characters are dropped and the rest is put under g_defaultpath.
				File localdir = new File(Properties.g_defaultpath+remoteElement.getAttribute("path").substring(4) + File.separator +  remoteElement.getAttribute("name"));
				// Entries whose path or name leads outside g_defaultpath, for example through
				// "..", are logged and skipped before anything is created.
				if (!isInsideSyncFolder(localdir)) {
					System.out.println("Skipping entry outside sync folder: " + remoteElement.getAttribute("path") + remoteElement.getAttribute("name"));
					continue;
				}

				// Folders are created only when an email is given; the file phase below has no
				// such check.
				if (email != null) {
					if (!localdir.isDirectory() && remoteElement.getAttribute("deleted").equals("0")) {
						// Invited entries are taken only when Properties.l_saveinvite is 1; other
						// entries need invited="0".
						if(remoteElement.getAttribute("invited").equals("0")||(remoteElement.getAttribute("invited").equals("1") && Properties.l_saveinvite==1)){
							if(remoteElement.getAttribute("deleted").equals("0")){
								// mkdir creates only the last level, so it returns false when the
								// parent is missing. Permissions are set only if the remote
								// modification time was applied.
								if (localdir.mkdir()) {
									if(localdir.setLastModified(Long.parseLong(remoteElement.getAttribute("modifiedtime")))){
										localdir.setExecutable(true);
										localdir.setWritable(true);
										localdir.setReadable(true);
									}
								}
							}
						}
					}
				}
			}
		}

		// localList is searched for each remote file that already exists on disk.
		NodeList remoteList = remotedoc.getElementsByTagName("file");
		NodeList localList = localdoc.getElementsByTagName("file");
		for (int temp = 0; temp < remoteList.getLength(); temp++) { //copy file from remote to local
			if(!Home.synchronize){
				System.out.println("Sync stopped");
				break;
			}
			Node remoteNode = remoteList.item(temp);
			if (remoteNode.getNodeType() == Node.ELEMENT_NODE) {
				Element remoteElement = (Element) remoteNode;

				File localelementfile = new File(Properties.g_defaultpath+remoteElement.getAttribute("path").substring(4) + File.separator +  remoteElement.getAttribute("name"));
				if (!isInsideSyncFolder(localelementfile)) {
					System.out.println("Skipping entry outside sync folder: " + remoteElement.getAttribute("path") + remoteElement.getAttribute("name"));
					continue;
				}
				{
					System.out.println("file name: " + remoteElement.getAttribute("path") + remoteElement.getAttribute("name"));
					System.out.println("file path: " + remoteElement.getAttribute("path"));
					System.out.println("file size: " + remoteElement.getAttribute("size"));
				}
				// A file missing on disk is downloaded unless it is marked deleted or excluded by
				// the invitation rule. Its size is counted only when it is downloaded.
				if (!localelementfile.isFile()) {
					System.out.println("File not found in local copying.... from remote");
					if(remoteElement.getAttribute("deleted").equals("0")){
						if(remoteElement.getAttribute("invited").equals("0")||(remoteElement.getAttribute("invited").equals("1") && Properties.l_saveinvite==1)){
							Download.downloadFile(Main.userid,email, remoteElement.getAttribute("path"), remoteElement.getAttribute("name"), remoteElement.getAttribute("modifiedtime"),Main.system_code);
							Home.display.syncExec(new Runnable() {
								public void run() {
									Home.selection = Home.selection + Long.parseLong(remoteElement.getAttribute("size"));
									Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
									Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
								}
							});
						}
					}
				} else if (localelementfile.isFile()) {
					// If no local listing entry matches a file that exists on disk, nothing is
					// downloaded or counted.
					for (int temp1 = 0; temp1 < localList.getLength(); temp1++) {
						Node localNode = localList.item(temp1);
						if (localNode.getNodeType() == Node.ELEMENT_NODE) {
							Element localElement = (Element) localNode;
							if (remoteElement.getAttribute("name").equals(localElement.getAttribute("name")) && remoteElement.getAttribute("path").equals(localElement.getAttribute("path"))) {
								// Downloads only when the remote time is strictly greater than the
								// local listing's time, and the entry is neither deleted nor
								// excluded as an invitation.
								if (Long.parseLong(remoteElement.getAttribute("modifiedtime")) > Long.parseLong(localElement.getAttribute("modifiedtime"))) 
								{
									if(remoteElement.getAttribute("deleted").equals("0")){
										if(remoteElement.getAttribute("invited").equals("0")||(remoteElement.getAttribute("invited").equals("1") && Properties.l_saveinvite==1)){
											System.out.println(Long.parseLong(remoteElement.getAttribute("modifiedtime"))+">"+Long.parseLong(localElement.getAttribute("modifiedtime")));
											System.out.println("File is not Equal in local downloading from remote");
											Download.downloadFile(Main.userid, email, remoteElement.getAttribute("path"), remoteElement.getAttribute("name"), remoteElement.getAttribute("modifiedtime"),Main.system_code);
											Home.display.syncExec(new Runnable() {
												public void run() {
													Home.selection = Home.selection + Long.parseLong(remoteElement.getAttribute("size"));
													Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
													Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
												}
											});
										}
									}
								} else {
									// Files whose remote time is not newer still add their size to
									// the progress total.
									Home.display.syncExec(new Runnable() {
										public void run() {
											Home.selection = Home.selection + Long.parseLong(remoteElement.getAttribute("size"));
											Home.setSelection((int) (Home.selection * 100 / Home.maxsize));
											Home.progressLabel.setText(Home.progressLabel.getText().substring(0, Home.progressLabel.getText().indexOf(":") + 1) + " " + Home.formatByteSize(Home.selection) + "/" + Home.formatByteSize(Home.maxsize));
										}
									});
									System.out.println(localElement.getAttribute("path") + "/" + localElement.getAttribute("name") + " is upto date!@!!");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both paths are made absolute and normalized, which removes "." and ".." without reading the
	 * file system. Path.startsWith compares whole name elements, so "/home/u/Sync2/a" is not
	 * inside "/home/u/Sync".
	 */
	private static boolean isInsideSyncFolder(File target) {
		Path base = new File(Properties.g_defaultpath + "").getAbsoluteFile().toPath().normalize();
		Path resolved = target.getAbsoluteFile().toPath().normalize();
		return resolved.startsWith(base);
	}

	/**
	 * Visits only the direct children of n and casts the element children; it returns nothing and
	 * changes no state.
	 */
	public void Nodes(Node n){

		NodeList list = n.getChildNodes();

		for(int i=0;i<list.getLength();i++){
			Element  element;
			Node nNode = list.item(i);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element) nNode;
			}
		}
	}
	/**
	 * Opens catelog.dat again, the same way main does, before copying Main.email into the static
	 * email field.
	 */
	private static void getEmailId() throws IOException{

		File catelog =new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+"catelog.dat");

		FileReader inFile = null;
		try {
			inFile = new FileReader(catelog);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		BufferedReader inStream = new BufferedReader(inFile);

		String cat = null;
		try {
			cat = inStream.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The parsed value goes into a local variable, so the static userid is unchanged; a bad
		// line still throws before email is set.
		int userid = Integer.parseInt(cat);
		email=welsalin.Main.email;
	}
}
