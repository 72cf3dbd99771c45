package welsalin;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Watches a directory with a WatchService and turns create, modify and delete events into Upload
 * calls. Deletes first ask the server whether the name was a directory, because the local entry is
 * already gone.
 */
public class WatchDir {

	private final WatchService watcher;
	/**
	 * Maps each registered key to its directory. An event carries only a name relative to that
	 * directory, so the full path is rebuilt from this map.
	 */
	private Map<WatchKey, Path> keys;
	private final boolean recursive;
	private boolean trace = false;
	/**
	 * Static and overwritten by every register call, so it holds the last directory registered by
	 * any instance.
	 */
	static Path dir;
	int flag = 1;
	WatchKey key;
	private int userid ;
	private String email;
	
	/**
	 * Called only after OVERFLOW is skipped. The create, delete and modify events registered here
	 * carry a Path as context.
	 */
	@SuppressWarnings("unchecked")
	static <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}

/**
 * This method is used to add directory and corresponding key into map for watching subfiles and directories.
 * @param dir
 * @throws IOException
 */
	private void register(Path dir) throws IOException {
		this.dir = dir;
		// OVERFLOW is delivered even though it is not requested. Registering a directory again
		// returns the same key.
		key = this.dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
				StandardWatchEventKinds.ENTRY_MODIFY);
		// Trace is off during the constructor's initial scan. Only directories registered later
		// print "register" or "update".
		if (trace) {
			Path prev = keys.get(key);
			if (prev == null) {
				System.out.format("register: %s\n", this.dir);
			} else {
				if (!this.dir.equals(prev)) {
					System.out
							.format("update: %s -> %s\n", prev, this.dir);
				}
			}
		}
		keys.put(key, this.dir);
	}

	/**
	 * System.exit ends the whole JVM with status 0, not just this watcher.
	 */
	public void close() throws IOException {

		keys = new HashMap<WatchKey, Path>();
		System.exit(0);
		System.out.println("closing " );
	}
/**
 * This method registers all the directory andn sub directories into map
 * @param start
 * @throws IOException
 */
	private void registerAll(final Path start) throws IOException {
		// register directory and sub-directories
		Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir,
					BasicFileAttributes attrs) throws IOException {
				// Runs for the start directory itself and then for each sub-directory before its
				// contents. Files are never registered.
				register(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}
	/**
	 * WatchDir Constructor
	 * @param dir
	 * @param userid specific user and domain
	 * @param  email specific user and domain
	 * @param recursive
	 * @throws IOException
	 */
	WatchDir(Path dir,int userid,String email, boolean recursive) throws IOException {
		this.watcher = FileSystems.getDefault().newWatchService();
		this.keys = new HashMap<WatchKey, Path>();
		this.recursive = recursive;
		this.userid = userid;
		this.email = email;
		if (recursive) {
			System.out.format("Scanning %s ...\n", dir);
			registerAll(dir);
			System.out.println("Done.");
		} else {
			register(dir);
		}

		// Turned on only after the initial registration so the first scan stays quiet.
		this.trace = true;
	}
	
	

	/**
	 * Set once, when the instance is created; the log file is named after this day.
	 */
	Date date=Calendar.getInstance().getTime();
	
	/**
	 * notofy performing operation (create,modify, rename, and delete) on specific files and folder.
	 * @throws HttpException
	 * @throws IOException
	 */
	public void processEvents() throws HttpException, IOException {
		Logger logger = Logger.getLogger("MyLog");  
		  
		
	    FileAppender fh;  
	    try 
	    {  
	    	
	        // This block configure the logger with handler and formatter  
	    	fh= new FileAppender(new SimpleLayout(),System.getProperty("user.home")+File.separator+".welsalin"+File.separator+ "MyLogFile "+date.getDate()+"-"+(date.getMonth()+1)+"-"+(date.getYear()+1900)+".log");
	    	
	        // The appender replaces the one of an earlier watch on the shared "MyLog" logger, so
	        // each event is logged once.
	        logger.removeAllAppenders();
	        logger.addAppender(fh);
	         
	        fh.setLayout(new SimpleLayout());  
	  
	    } catch (SecurityException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
		
		// Ends when no keys remain, when take is interrupted, or when the last key turns invalid.
		for (;;) {
			// wait for key to be signalled
			WatchKey key=null;
			if(keys.isEmpty()){
				return;
			}
			try {
				// Blocks until some key is signalled. An interrupt ends processing quietly instead
				// of rethrowing.
				key = watcher.take();
			} catch (InterruptedException x) {
				return;
			}

			Path dir = keys.get(key);
			// An unknown key is skipped without reset.
			if (dir == null) {
				System.err.println("WatchKey not recognized!!");
				continue;
			}

			for (WatchEvent<?> event : key.pollEvents()) {
				
				WatchEvent.Kind<?> kind = event.kind();

				// pollEvents has already removed these events. Changes made while watching is off
				// are dropped, not replayed later.
				if(Home.watchDir == false){
					continue;
				}
				
				System.out.println("watchDir: working");
				// OVERFLOW means events were lost. Its context is not a Path, so it must be
				// skipped before the cast.
				if (kind == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}
			
				WatchEvent<Path> ev = cast(event);

				Path name = ev.context();
				Path child = dir.resolve(name);
				FileTime time = null ;
				String modifiedtime = null;
				// A deleted entry has no modified time, so modifiedtime stays null for deletes.
				if (kind != StandardWatchEventKinds.ENTRY_DELETE) {

					// An entry that vanished before this check, or that is neither file nor
					// directory, is skipped.
					if(new File(child.toString()).isFile() || new File(child.toString()).isDirectory()){
						

						// get the last modified time of a file or directory
						time = Files.getLastModifiedTime(child);
						 modifiedtime = ""+time.toMillis();
					}
					else{
						System.out.println("filed check point 2" + child.toString());
						continue;
					}
				}
				

				/**
				 * removing default syncing directory path
				 */
				String p = child.toString().replace(Properties.g_defaultpath, "home"); // Getting path after replacing the default sync directory with "home".
				
				
				// Splits at the last separator, e.g. "home/docs/a.txt" gives path "home/docs" and
				// filename "a.txt". A top-level entry gets path "home".
				String path = p.substring(0, p.lastIndexOf(File.separator)); // getting path
				String filename = p.substring(p.lastIndexOf(File.separator) + 1, p.length()); // getting file name
				System.out.println(path);
				System.out.println(filename);
				
				
				if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
					
					if (new File(child.toString()).isFile()){ // checking whether file is created or not
						Upload.uploadFile(userid,email,path,filename,modifiedtime);
					}
					else if (new File(child.toString()).isDirectory()){ // checking whether a directory is created or not
						Upload.createDirectory(userid,path,filename,email);
					}

				}
				// A directory gets modify events when its entries change. Such events are sent as
				// renameDirectory.
				if (kind == StandardWatchEventKinds.ENTRY_MODIFY){ // checking whether file or a directory s modified
					if (new File(child.toString()).isFile() ){ // modifying file
						Upload.uploadFile(userid,email,path,filename,modifiedtime);
					}
					else if (new File(child.toString()).isDirectory()){ // modifying directory
						Upload.renameDirectory(userid,path,filename,email);
					}

				}

				/*
				 * Deletion of file and directory.
				 */
				try{
					// The server decides file versus directory. The local entry can no longer be
					// inspected.
					if (kind == StandardWatchEventKinds.ENTRY_DELETE){
						PostMethod filePost = new PostMethod(HttpURLConnections.url+"desktoplogin/isdirectory/"); 
						HttpClient client = new HttpClient();
						filePost.addParameter("id",""+userid);
						System.out.println(path);

						// Path and name are sent Base64-encoded from the platform default charset.
						filePost.addParameter("path",Base64.encodeBase64String(path.getBytes()));
						filePost.addParameter("name",Base64.encodeBase64String(filename.getBytes()));
						filePost.addParameter("system_code",Main.system_code);

						System.out.println("This path" + path);
						System.out.println("This Name" + filename);
						
						try {
							client.executeMethod(filePost);

						} catch (Exception e) {
							
							/**
							 * When the request fails, the deletion is recorded in a local xml file
							 */
							File localXmlFile = new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator + Main.email + File.separator + "locallist.xml");
						
								DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
								Document localdoc = dBuilder.parse(localXmlFile);
								NodeList localDirs = localdoc.getElementsByTagName("dir");
								Element localElement = null;

								/**
								 * Loop to find the deleted directory in local xml file
								 */
								for (int temp = 0; temp < localDirs.getLength(); temp++) {
									Node localNode = localDirs.item(temp);	
									System.out.println("\nCurrent Element :"+ localNode.getNodeName());
									if (localNode.getNodeType() == Node.ELEMENT_NODE) { 
										if(((Element) localNode).getAttribute("path").equals(path) && ((Element) localNode).getAttribute("name").equals(filename)){
											localElement = (Element) localNode;
											break;
										}
										
									}
								}
								// localElement is the entry whose path and name match, a folder or
								// a file; with no match it stays null and nothing is recorded.
								NodeList localFiles = localdoc.getElementsByTagName("file");
								
								/**
								 * Loop to find the deleted file in local xml file
								 */
								for (int temp = 0; temp < localFiles.getLength(); temp++) {
									Node localNode = localFiles.item(temp);	
									System.out.println("\nCurrent Element :"
											+ localNode.getNodeName());
									
									if (localNode.getNodeType() == Node.ELEMENT_NODE) { 
										
										if(((Element) localNode).getAttribute("path").equals(path) && ((Element) localNode).getAttribute("name").equals(filename)){
											localElement = (Element) localNode;
											break;
										}
										System.out.println("Deleted File Path"+((Element) localNode).getAttribute("path"));
										System.out.println("Deleted File Name"+((Element) localNode).getAttribute("name"));
									}
								}
								
								if (localElement != null) {
								DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					               DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
					               
					               File deletelist = new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+ Main.email +File.separator + "localdeletelist.xml");
					               // The entry is added to the records already there, so none is lost.
					               Document doc = deletelist.isFile() ? docBuilder.parse(deletelist) : docBuilder.newDocument();
					               // E.g. userid 7 gives root "List_of_Files_and_Folders_of_7".
					               if (doc.getDocumentElement() == null) doc.appendChild(doc.createElement("List_of_Files_and_Folders_of_" + userid));
					               Element rootElement = doc.getDocumentElement();

						            				/**
											 * change the deleted attribute value
											 */
							            localElement.setAttribute("deleted", "true");
						            // The deleted flag is also set on the parsed locallist.xml in
						            // memory, but only localdeletelist.xml is written.
						            Node firstDocImportedNode = doc.importNode(localElement, true); //import node from the target document
						            
						            rootElement.appendChild(firstDocImportedNode);
						            System.out.println(Properties.g_defaultpath);
						             TransformerFactory transformerFactory = TransformerFactory.newInstance();
						               Transformer transformer = transformerFactory.newTransformer();
						               DOMSource source = new DOMSource(doc);
						               StreamResult result = new StreamResult(deletelist); // writing into xml file

						               transformer.transform(source, result);
						               System.out.println("File saved!");
								}
							
								
							}

						try{
							// A body of 1 means directory; any other number is treated as a file.
							// A missing or non-numeric body ends in the catch, and neither delete
							// runs.
							if (Integer.parseInt(new String(filePost.getResponseBody())) == 1) {
								System.out.println(new String(filePost.getResponseBody()));
								Upload.deleteDirectory(userid,path,filename,email);

							} else {
								Upload.deleteFile(userid,path,filename,"modifiedtime",email);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					// Logging into file and Displaying the event in command line

						logger.info("At "+new Date()+":"+event.kind().name()+ ": " + child);
						System.out.format("%s: %s\n", event.kind().name(), child);
						
				
				}catch(Exception e){
					e.printStackTrace();
				}

				// if directory is created, and watching recursively, then
				// register it and its sub-directories
				if (recursive && (kind == StandardWatchEventKinds.ENTRY_CREATE)) {
					// Registration happens after the create event is handled. Entries already
					// inside the new directory raise no events of their own. Symlinked directories
					// are not walked, and an IOException leaves the directory unwatched.
					try {
						if (Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
							registerAll(child);
						}
					} catch (IOException x) {
					}
				}
			}

			// reset key and remove from set if directory no longer accessible
			boolean valid = key.reset();
			// reset must run for every signalled key, or its directory reports nothing more. It
			// returns false once the directory is gone.
			if (!valid) {
				keys.remove(key);

				// all directories are inaccessible
				if (keys.isEmpty()) {
					break;
				}
			}

		}
	}

	static void usage() { // this is a function which displays whats the correct way of using the application
		System.err.println("usage: java WatchDir [-r] dir");
		System.exit(-1);
	}

	/**
	 * Always recursive. Events are handled only after processEvents is called on the returned
	 * watcher.
	 */
	public static WatchDir autoSync(Path dir,int userid,String email) throws IOException{
		
		// register directory and its sub-directories recursively
		
		return new WatchDir(dir,userid,email, true);

	}
}
