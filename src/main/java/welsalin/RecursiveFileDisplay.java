package welsalin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Builds an XML listing of every file and folder under Properties.g_defaultpath and writes it to
 * locallist.xml in the user's .welsalin folder.
 */
public class RecursiveFileDisplay {
	/**
	 * Shared by all instances; each constructor call overwrites it.
	 */
	private static String email;

	/**
	 * Walks all directories under the default path recursively
	 * and stores all directories and files in the local xml list
	 * @param userid
	 * @param email
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public RecursiveFileDisplay(int userid,String email) throws ParserConfigurationException, TransformerException {
		
		System.out.println("RecursiveFileDisplay class called");
		RecursiveFileDisplay.email=email;
		// Create objects to generate XML file
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// Take current directory path
		File currentDir = new File(Properties.g_defaultpath); // current directory

		// Display current directory Recursively

		Document doc = docBuilder.newDocument();
		// The root tag carries the user id, so userid 42 gives List_of_Files_and_Folders_of_42.
		Element rootElement = doc.createElement("List_of_Files_and_Folders_of_"+userid);
		doc.appendChild(rootElement);
		displayDirectoryContents(currentDir, rootElement, doc);
		// Convert document object to XML file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		

		// Sets the shared Main.localFile as a side effect; other classes read the listing from
		// this path.
		Main.localFile=System.getProperty("user.home")+File.separator+".welsalin"+File.separator+Properties.g_user+File.separator+"locallist.xml";
		String deleted=System.getProperty("user.home")+File.separator+".welsalin"+File.separator+Properties.g_user+File.separator+"localdeletelist.xml";
		if(new File(deleted).isFile()){
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so external entities are never resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder;
			
				dBuilder = dbFactory.newDocumentBuilder();
				try {
					dBuilder.parse(deleted);
				} catch (SAXException | IOException e) {
					e.printStackTrace();
				}
			
			
		}
		// The old listing is removed first so the transform writes a fresh file.
		if(new File(Main.localFile).isFile()){
			new File(Main.localFile).delete();
		}
		StreamResult result = new StreamResult(new File(Main.localFile));
		System.out.println("New localxml generated"+ Main.localFile); // Save XML file on disk
		transformer.transform(source, result);

	}

	/**
	 * Recursively walk all files and directories under given directory path
	 * @param dir
	 * @param rootElement
	 * @param doc
	 * 
	 */
	public static void displayDirectoryContents(File dir, Element rootElement,Document doc) {
		// A missing dir is created with mkdir, one level only. A null listFiles result from an
		// unreadable folder adds nothing.
			if (!dir.isDirectory()) {
				
				dir.mkdir();
			}
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					try {
					// Check if its a directory
					if (file.isDirectory()) {
						

						// Capture Directory and its path in an XML
						Element direlement = doc.createElement("dir");
						// Every occurrence of g_defaultpath in the parent path becomes home, e.g.
						// /data/sync/docs with g_defaultpath /data/sync gives home/docs.
						direlement.setAttribute("path", file.getParent().replace(Properties.g_defaultpath, "home"));
						direlement.setAttribute("name", file.getName());
						rootElement.appendChild(direlement);

						// Create all directories recursively
						displayDirectoryContents(file, direlement, doc);
					}

					else {
						
						Element fileelement = doc.createElement("file");
						fileelement.setAttribute("path", file.getParent().replace(Properties.g_defaultpath, "home"));
						fileelement.setAttribute("name", file.getName());
						fileelement.setAttribute("size", file.length()+"");
						
						// An IOException here, from a broken link or an entry removed during the
						// walk, leaves out this entry alone.
						FileTime time = Files.getLastModifiedTime(Paths.get(file.getAbsolutePath()));
						
						// Milliseconds since the epoch, as a decimal string.
						fileelement.setAttribute("modifiedtime", time.toMillis()+"");
						rootElement.appendChild(fileelement);
						

					}
					} catch (IOException io) {
						io.printStackTrace();
					}
				}
			}
	}

}
