/*
 * Fetches one file for a user from the server into the local folder named by
 * Properties.g_defaultpath, and fetches the user's directory listing as XML. downloadFile builds a
 * URL from the user id, the Base64 forms of path and file name, and the system code. It checks the
 * response status, copies the body into place, then sets the file's modified time. Properties must
 * be loaded before these calls, since g_defaultpath is read here.
 */
package welsalin;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

public class Download {

	public static void main(String[] args) throws ParseException{
		downloadFile(10, "user@mail.example", "home", "test(1).png", "","");
	}

	/**
	 * The path must be at least four characters long. A modifiedtime that is not decimal
	 * milliseconds leaves the file's time as it is.
	 */
	public static void downloadFile(int userid, String email,
            String path,String filename, String modifiedtime,String system_code) throws ParseException {
		try {
			String encodedPath = Base64.encodeBase64String(path.getBytes());
			System.out.println(HttpURLConnections.url+"play/gotdesk/"+userid+"/"+encodedPath+"/"+Base64.encodeBase64String(filename.getBytes())+"/"+system_code);
			// The local target is the default path plus the remote path minus its first four
			// characters: default path /data and path home/docs give /data/docs/ followed by the
			// file name.
			File file=new File(Properties.g_defaultpath+path.substring(4)+File.separator+filename);
			System.out.println(Properties.g_defaultpath+path.substring(4)+File.separator+filename);
			// Both sides are made canonical first, so a path whose .. steps lead out of the
			// default folder fails here and no request is sent.
			if(!isInside(new File(Properties.g_defaultpath+File.separator), file)){
				System.out.println("copying failed..");
				return;
			}
			HttpURLConnection huc = (HttpURLConnection) 
				     new URL(HttpURLConnections.url+"play/gotdesk/"+userid+"/"+Base64.encodeBase64String(path.getBytes())+"/"+Base64.encodeBase64String(filename.getBytes())+"/"+system_code).openConnection();
			System.out.println(huc.getResponseCode());
			// Only the status is read, so the connection is closed before the copy.
			huc.disconnect();
            	
            	// Any status except 404 starts the copy, which opens a second request to the same
            	// URL.
            	if(huc.getResponseCode()!=404){
            	System.out.println("copying file... ");
            	FileUtils.copyURLToFile(new URL(HttpURLConnections.url+"play/gotdesk/"+userid+"/"+Base64.encodeBase64String(path.getBytes())+"/"+Base64.encodeBase64String(filename.getBytes())+"/"+system_code), file);
            	}
            	else System.out.println("copying failed..");
            	file.setLastModified(Long.parseLong(modifiedtime));
            }

	 
		
		catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A trailing separator is added to the base so that /data does not match /database; a file
	 * equal to the base itself also fails, since /data does not start with /data/.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}
	/**
	 * Overwrites ~/welsalin/dirlist.xml. A failure is printed and passed on, so no sync runs on an
	 * old listing.
	 */
	public static void generateXml(int userid) throws IOException{
		
		try {
			FileUtils.copyURLToFile(new URL(HttpURLConnections.url+"desktoplogin/generatexml/"+userid), new File(System.getProperty("user.home")+File.separator+"welsalin"+File.separator+"dirlist.xml"));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
