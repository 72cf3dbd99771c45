/*
 * Sends local changes to the sync server as HTTP POSTs built with Commons HttpClient against
 * HttpURLConnections.url, tagged with Main.system_code. uploadFile writes the file into numbered
 * temp chunks under ~/.welsalin/<Main.email>/tmp and posts each chunk as a multipart request. The
 * delete, create and rename calls post form fields holding the path and name in Base64 and read
 * the reply body as an integer status, where 1 means success. Paths arrive in listing form, with
 * "home" standing for Properties.g_defaultpath as RecursiveFileDisplay writes them.
 */
package welsalin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class Upload {

	public static void main(String args[]) throws HttpException, IOException {
	}
	public static int split(String filepath){
		return 0;
	}

	/**
	 * Splits the file into 7 MB chunks and posts each chunk to the server
	 * @param userid
	 * @param email
	 * @param path
	 * @param filename
	 * @param modifiedtime
	 * @throws HttpException
	 * @throws IOException
	 */
	public static void uploadFile(int userid,String email,String path,
			String filename, String modifiedtime) throws HttpException,	IOException {

		// mkdir creates only the last level, so ~/.welsalin/<Main.email> must already exist for
		// chunks to be written.
		if (!new File(System.getProperty("user.home") + File.separator+ ".welsalin/" + Main.email + "/tmp/").isDirectory()) {
			new File(System.getProperty("user.home") + File.separator+".welsalin/" + Main.email + "/tmp/").mkdir();
		}
		// Encoded before the rewrite below, so the server gets the listing-form path such as
		// "home/docs", not the local folder.
		String encodedPath = Base64.encodeBase64String(path.getBytes());
		// Extract path
		path = Properties.g_defaultpath+(path.substring(4));
		// path now names the local folder: substring(4) dropped the four-letter "home" prefix, so
		// "home/docs" became Properties.g_defaultpath plus "/docs".
		File f= new File(path+File.separator+filename);
		String filepath=path+File.separator+filename;
		split(path+File.separator+filename);
		int chunks=0;
		try{
			System.out.println(filepath);
			 // 7 * 1024 * 1024 = 7,340,032 bytes per chunk; when every read fills the buffer, a
			 // 15,000,000-byte file gives chunks of 7,340,032, 7,340,032 and 319,936 bytes, so
			 // chunks ends at 3.
			 int bytesize=1024*1024*7;
			 int bytesread = 0;
			 FileInputStream inStream = new FileInputStream(filepath);
			  byte[] buffer=new byte[bytesize];
			// Ends when read returns -1 at end of file; an empty file writes no temp files and
			// leaves chunks at 0, so nothing is posted.
			while((bytesread=inStream.read(buffer))>0)
			{
				 
				// chunks ends as the chunk count. The files are named temp0 to temp(chunks-1).
				FileOutputStream fileOutputStream=new FileOutputStream(System.getProperty("user.home") + File.separator+".welsalin/" + Main.email + "/tmp/"+"temp"+chunks++);
			    fileOutputStream.write(buffer,0,bytesread);
			    fileOutputStream.close();
			    
			}
			inStream.close();
	
			   
		             
		}catch(Exception e){e.printStackTrace();}
		
		
	
		// If an exception stopped the chunk loop, chunks counts only the temp files written before
		// it, and only those are posted.
		for(int i=0;i<chunks;i++){
			 
			     
		
			// Same file the chunk loop wrote as temp+i, rebuilt here with File.separator.
			File tempFile = new File(System.getProperty("user.home") + File.separator+".welsalin"+ File.separator + Main.email+ File.separator+"tmp"+File.separator+"temp"+i); 
			
			if(tempFile.isFile()){
				System.out.println("is file");
			}
			else{
				System.out.println("is file not");
			}
			System.out.println(HttpURLConnections.url
					+ "desktoplogin/upload/"+Main.userid+"/"+i);
			System.out.println(tempFile.getAbsolutePath());
						
			// The URL carries the user id, the Base64 file name and the chunk index i, which is
			// how each request says which piece it holds.
			PostMethod filePost = new PostMethod(HttpURLConnections.url
					+ "desktoplogin/upload/"+Main.userid+"/"+Base64.encodeBase64String(f.getName().getBytes())+"/"+i);
		
			 // The chunk is sent as a file part named by the Base64 file name, beside the modified
			 // time, the listing-form path and the system code.
			 Part[] parts = {
				                new StringPart("modifiedtime",modifiedtime),
				                new StringPart("path",encodedPath),
				                new StringPart("system_code",Main.system_code),
				                new StringPart("param_name", "value"),
				                new StringPart("filename",Base64.encodeBase64String(filename.getBytes()),"utf-8"),
				                new FilePart(Base64.encodeBase64String(f.getName().getBytes()), tempFile)
				            };
		
			
			filePost.getParams().setContentCharset("utf-8");
			filePost.setRequestEntity(new MultipartRequestEntity(parts,filePost.getParams()));

			HttpClient client = new HttpClient();
			
			try {
				// The status code is not checked and any failure is printed, so the loop goes on
				// to the next chunk either way.
				client.executeMethod(filePost);
				
				System.out.println("output is:");
			    System.out.println(new String(filePost.getResponseBody()));
			    
			} catch (Exception e) {
				e.printStackTrace();

			}
			
			// Deleted whether or not the post worked, so the next upload starts again from temp0.
			tempFile.delete();
			
			
		}
		
	}

	/**
	 * @param userid
	 * @param path
	 * @param filename
	 * @param modifiedtime
	 * @param email
	 * @throws HttpException
	 * @throws IOException
	 */
	public static void deleteFile(int userid,String path,
			String filename, String modifiedtime, String email) throws HttpException,IOException {

		HttpClient client = new HttpClient();
		PostMethod filedeletePost = new PostMethod(HttpURLConnections.url
				+ "desktoplogin/deletefile/");
		
		// This method sends its userid argument as id; the three directory methods below send
		// Main.userid.
		filedeletePost.addParameter("id",userid+"");
		filedeletePost.addParameter("path", Base64.encodeBase64String(path.getBytes()));
		
		filedeletePost.addParameter("system_code", Main.system_code);
		filedeletePost.addParameter("name", Base64.encodeBase64String(filename.getBytes()));

		filedeletePost.getParams().setContentCharset("utf-8");
		
		
		try {
			client.executeMethod(filedeletePost);
			// A reply that is not a number throws NumberFormatException, which the catch below
			// prints, so neither outcome message appears.
			int status = Integer.parseInt(new String(filedeletePost.getResponseBody()));
			if(status == 1){
				System.out.println(filename+" deleted at remote path"+ path);

			}
			else{
				System.out.println("not able to delete "
					
				);
			}

			System.out.println(new String(filedeletePost.getResponseBody())
					+ " this is status code");
		} catch (Exception e) {
			e.printStackTrace();

		}

	

	}

	/**
	 * @param userid
	 * @param path
	 * @param name
	 * @param email
	 * @throws HttpException
	 * @throws IOException
	 */
	public static void createDirectory(int userid,String path, String name,String email) throws HttpException,IOException {

		HttpClient client = new HttpClient();
		PostMethod filecreatePost = new PostMethod(HttpURLConnections.url
				+ "desktoplogin/createdirectory/");
		
		// id comes from Main.userid; the userid argument is not sent.
		filecreatePost.addParameter("id",Main.userid+"");
		filecreatePost.addParameter("system_code", Main.system_code+"");
		filecreatePost.addParameter("path", Base64.encodeBase64String(path.getBytes()));
		filecreatePost.addParameter("name", Base64.encodeBase64String(name.getBytes()));

		filecreatePost.getParams().setContentCharset("utf-8");
		
		
		try {
			client.executeMethod(filecreatePost);
			// Status 1 is the only success; any other number prints the failure line, and a
			// non-numeric reply goes to the catch.
			int status = Integer.parseInt(new String(filecreatePost.getResponseBody()));
			if(status == 1){
				System.out.println(name+" folder created at remote path"+ path);

			}
			else{
				System.out.println("not able to create "
					
				);
			}

			
		} catch (Exception e) {
			e.printStackTrace();

		}

	
		

	}

	/**
	 * @param userid
	 * @param path
	 * @param name
	 * @param email
	 * @throws HttpException
	 * @throws IOException
	 */
	public static void renameDirectory(int userid,String path, String name,
			String email) throws HttpException,IOException {
		
		HttpClient client = new HttpClient();
		PostMethod dirrenamePost = new PostMethod(HttpURLConnections.url
				+ "desktoplogin/renamedirectory/");
		
		dirrenamePost.addParameter("id",Main.userid+"");
		dirrenamePost.addParameter("system_code", Main.system_code+"");
		dirrenamePost.addParameter("path", Base64.encodeBase64String(path.getBytes()));
		dirrenamePost.addParameter("name", Base64.encodeBase64String(name.getBytes()));

		dirrenamePost.getParams().setContentCharset("utf-8");
		
		
		try {
			client.executeMethod(dirrenamePost);
			// Same reply rule as createDirectory: 1 means renamed, anything else is reported as
			// not renamed.
			int status = Integer.parseInt(new String(dirrenamePost.getResponseBody()));
			if(status == 1){
				System.out.println(name+" folder create at remote path"+ path);

			}
			else{
				System.out.println("not able to rename "
					
				);
			}

			
		} catch (Exception e) {
			e.printStackTrace();

		}

	

	}

	/**
	 * @param userid
	 * @param path
	 * @param name
	 * @param email
	 * @throws HttpException
	 * @throws IOException
	 */
	public static int deleteDirectory(int userid,String path, String name,String email) throws HttpException,IOException {

		HttpClient client = new HttpClient();
		
		// The whole request sits inside the try, so any exception, including a non-numeric reply,
		// makes the method return 0.
		try{
		PostMethod dirdeletePost = new PostMethod(HttpURLConnections.url
				+ "desktoplogin/deletedirectory/");
		
		dirdeletePost.addParameter("id",Main.userid+"");
		dirdeletePost.addParameter("system_code", Main.system_code+"");
		dirdeletePost.addParameter("path", Base64.encodeBase64String(path.getBytes()));
		dirdeletePost.addParameter("name", Base64.encodeBase64String(name.getBytes()));

		dirdeletePost.getParams().setContentCharset("utf-8");
		
		
		
			client.executeMethod(dirdeletePost);
			// The body is read again on the next line for parsing; this call's result is not kept.
			dirdeletePost.getResponseBody();
			int status = Integer.parseInt(new String(dirdeletePost.getResponseBody()));
			if (status == 1) {
				System.out.println(name + " folder create at remote path"
						+ path);
				// Returns 1 only when the server answered 1; every other outcome returns 0, so
				// callers cannot tell a refusal from a network failure.
				return 1;
			} else {
				System.out.println("not able to delete ");
				return 0;
			}


			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		

	}

}
