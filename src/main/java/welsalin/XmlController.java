/*
 * Keeps a user's settings in an XML file whose path is given to the constructor. The constructor
 * writes a default document whenever isValid finds no parseable file there. readXML parses the
 * file and stores elements with a given tag name into the shared settings map as strings or nested
 * maps. writeXml replaces the whole file with a document built from a map. updateNodeXML edits one
 * element's text in place and saves the file again.
 */
package welsalin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XmlController {

	/**
	 * Set once in the constructor. Every method that reads or writes the file uses this path.
	 */
	public String xmlfile;

	/**
	 * Creates the per-user folder under ~/.welsalin named after Main.email.
	 */
	public static void main(String args[]){
		// mkdirs also creates the .welsalin folder if it is missing. If the folder already exists,
		// nothing is created.
		if (!new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+ Main.email +File.separator ).isDirectory()){
			new File(System.getProperty("user.home")+File.separator+".welsalin"+File.separator+ Main.email +File.separator ).mkdirs();
		}
	}
	/**
	 * Only readXML fills this map, and nothing clears it. Calls therefore accumulate, and an
	 * element name read again replaces the earlier entry.
	 */
	Map<String,Object> settings = new HashMap<>();

	/**
	 * XmlController Constructor to write the xml file with default preferences
	 * @param filePath
	 * @param root root element name
	 * @param email
	 * @param userid
	 */
	public XmlController(String filePath,String root,String email,String userid){
		// This must be set before isValid runs, because isValid parses this path.
		this.xmlfile=filePath;
		// Defaults are written when the file is missing, or is empty or broken and can't be read.
		if(!isValid()){
			/**
			* Default preferences
			*/
			try {
				// If a broken file already exists, createNewFile leaves it alone. writeXml below
				// overwrites it anyway.
				new File(xmlfile).createNewFile();
				Map<String,Object> sections = new HashMap<String,Object>();
				Map<String,Object> local = new HashMap<String,Object>();
				Map<String,Object> cloud = new HashMap<String,Object>();
				Map<String,Object> general = new HashMap<String,Object>();
				// Every value is a String because writeXml casts each leaf value to String. Flags
				// use "1" for on and "0" for off.
				local.put("autosync", "1");
				local.put("saveinvite", "1");
				local.put("keepfileinlocal", "1");
				local.put("deletefileinlocal", "0");
				cloud.put("autoupdatechanges", "1");
				cloud.put("leaveinvite", "1");
				cloud.put("keepfileincloud", "1");
				cloud.put("deletefileincloud", "0");
				general.put("lastsync", "N/A");
				// Default sync folder is "<home>/<email>'s welsalin", e.g. "/home/u/a@b's welsalin".
				// mkdir creates only that last folder.
				if(!new File(System.getProperty("user.home")+File.separator+email +"'s welsalin").isDirectory())
					new File(System.getProperty("user.home")+File.separator+email +"'s welsalin").mkdir();
				general.put("defaultpath", System.getProperty("user.home")+File.separator+email +"'s welsalin");
				general.put("user", email);
				general.put("userid", userid);
				general.put("synctype", "3");
				sections.put("local", local);
				sections.put("generalsettings", general);
				sections.put("cloud", cloud);
				// This produces a root with three section elements, e.g. a local section holding
				// autosync with text 1. The section order follows HashMap iteration, not the order
				// of the put calls.
				writeXml(sections,false,root);
			} catch (IOException e) {
				// If createNewFile throws, for example because the parent folder is missing,
				// writeXml is skipped and no defaults are written.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Method to check the XML file exists
	 * @return
	 */
	private boolean isValid() {
		
		// True for an existing regular file that parses.
		if (new File(xmlfile).isFile()){
			try {
				// The parsed document is thrown away; only whether parsing succeeds matters. A
				// failure returns false, and the constructor then rewrites the defaults.
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlfile));
				return true;
			} catch (ParserConfigurationException | SAXException | IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
/**Method to read xml file and parse the data into a Map
 * 
 * @param tagName
 * @return
 */
	public boolean readXML(String tagName) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document readxml = null;
			try {
				System.out.println(xmlfile);
				readxml = db.parse(new File(xmlfile));
			} catch (SAXException  | IOException e) {
				e.printStackTrace();
				return false;
			}
			// getElementsByTagName searches the whole document, so every element with this name is
			// processed, at any depth.
			NodeList nl = readxml.getElementsByTagName(tagName);
			for (int i = 0; i < nl.getLength(); i++) {

				Node nodes = nl.item(i);
				if(nodes instanceof Text){
			          if(((Text)nodes).getNodeValue().trim().equals("")){
			        	  continue;
			            }
				}
				// Example with tagName "local", whose child is autosync holding text 1. The
				// autosync child has a text child, so submap gets autosync mapped to a map of
				// "#text" to "1".
				if (nodes.hasChildNodes()) {
					NodeList snl = (NodeList) nl.item(i);
					Map<String,Object> submap = new HashMap<String,Object>();
					for (int j = 0; j < snl.getLength(); j++) {
						Node subNodes = snl.item(j);
						if(subNodes instanceof Text){
					          if(((Text)subNodes).getNodeValue().trim().equals("")){
					        	  continue;
					            }
						}
						if(subNodes.hasChildNodes()){
							Map<String,Object> ssubmap = new HashMap<String,Object>();
							NodeList ssnl = subNodes.getChildNodes();
							for (int k = 0; k < ssnl.getLength(); k++) {
								Node ssNodes = ssnl.item(k);
								if(ssNodes instanceof Text){
							          if(((Text)ssNodes).getNodeValue().trim().equals("")){
							        	  continue;
							            }
								}
									// For a grandchild that is a text node, the key is "#text" and
									// the value is its text.
									ssubmap.put(ssNodes.getNodeName(), ssNodes.getTextContent());
								}
	if(subNodes instanceof Text){
          if(((Text)subNodes).getNodeValue().trim().equals("")){
        	  continue;
            }
	}
							// Children with no children of their own, such as an empty element,
							// never reach submap.
							submap.put(subNodes.getNodeName(), ssubmap);
							}
					}
					// Each match replaces any entry of the same name, so with several matches the
					// last one wins.
					settings.put(nodes.getNodeName(), submap);
					continue;
				}
				if(nodes instanceof Text){
			          if(((Text)nodes).getNodeValue().trim().equals("")){
			        	  continue;
			            }
				}
				System.out.println(nodes.getNodeName());
				// An element with no children is stored as its text content, which is "" for an
				// empty element.
				settings.put(nodes.getNodeName(), nodes.getTextContent());
			}
			// This returns true after any successful parse, even when no element matched. It
			// returns false only on a parse or parser-setup failure.
			return true;
		} catch (ParserConfigurationException pce) {
			System.out.println(pce.getMessage());
		}
		return false;
	}



	/**Method to write data into xml.
	 * 
	 * @param tag
	 * @param sub
	 * @param root
	 */

	public void writeXml(Map<String,Object> tag,boolean sub,String root) {
		try {
			DocumentBuilderFactory documentBuilderFactory = 
					DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			Document dom = documentBuilder.newDocument();
	
			Element settingele = dom.createElement(root);
			// The output element order follows the map's key iteration.
			Set set = tag.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				Element detailElement = dom.createElement(key);
				Object subValue = tag.get(key);
				// Only one level of nesting is written. Map entries must hold Strings, and other
				// values must be Strings. A ClassCastException is not caught here and propagates
				// to the caller.
				if (subValue instanceof Map){
					Set subset = ((Map) subValue).keySet();
					Iterator subiterator = subset.iterator();
					while(subiterator.hasNext())
					{
						String subkey = (String)subiterator.next();
						Element subElement = dom.createElement(subkey);
						subElement.appendChild(dom.createTextNode(((Map<String, String>) subValue).get(subkey)));
						detailElement.appendChild(subElement);
					}
				}
				else{
					detailElement.appendChild(dom.createTextNode((String)tag.get(key)));
					
				}
				settingele.appendChild(detailElement);
			}
			// Appended last, after all children are built, as the document's single root.
			dom.appendChild(settingele);
			System.out.println(settingele);
			try {
				Transformer tr = TransformerFactory.newInstance().newTransformer();
				tr.setOutputProperty(OutputKeys.INDENT, "yes");
				tr.setOutputProperty(OutputKeys.METHOD, "xml");
				tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				// Opening the stream truncates the existing file before transform writes to it.
				// Try-with-resources closes the stream even when transform throws.
				try (FileOutputStream out = new FileOutputStream(xmlfile)) {
					tr.transform(new DOMSource(dom), 
							new StreamResult(out));
				}
			} catch (TransformerException te) {
				System.out.println(te.getMessage());
			} catch (IOException ioe) {
				System.out.println(ioe.getMessage());
			}
		} catch (ParserConfigurationException pce) {
			System.out.println("UsersXML: Error trying to instantiate DocumentBuilder " + pce);
		}
	}
/**
 * method to modify a particular node values
 * @param nodeName
 * @param value
 */
	public void updateNodeXML(String nodeName, String value) {
		 // nodeName must exist, otherwise element is null. Only the first match anywhere in the
		 // document changes.
		 DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder docBuilder = null;
			try {
				docBuilder = docFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
	        Document doc = null;
			try {
				doc = docBuilder.parse(new File(xmlfile));
			} catch (SAXException | IOException e) {
				// A file that can't be read takes no update.
				e.printStackTrace();
				return;
			}

	        //Get the first element with the given name
	        Node element = doc.getElementsByTagName(nodeName).item(0);

			// setTextContent replaces all children of the element with one text node. Using a
			// section name such as "local" would therefore remove its child settings.
			element.setTextContent(value);

			System.out.println(element.getTextContent());

	         //write the content into xml file
	         TransformerFactory transformerFactory = TransformerFactory.newInstance();
	         Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
	         DOMSource source = new DOMSource(doc);
	         // This transformer sets no output properties, unlike the one in writeXml. The saved
	         // file keeps whatever whitespace the parsed document had.
	         StreamResult result = new StreamResult(new File(xmlfile));
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}

	         System.out.println("Done");
	    }
	
	/**
	 * Returns the value of the first child of the first matching element below doc. For example, a
	 * user element holding a@b gives "a@b". It returns null when no element matches or the match
	 * is empty.
	 */
	private String getTextValue(Element doc, String tag) {
		NodeList nl = doc.getElementsByTagName(tag);
		if(nl.getLength() > 0 && nl.item(0).hasChildNodes()) {
			// If that first child is an element rather than text, DOM getNodeValue returns null.
			return nl.item(0).getFirstChild().getNodeValue();
		}
		return null;
	}


}
