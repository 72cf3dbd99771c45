/*
 * Sends the client's HTTP requests to the server whose base address is the static url: a
 * reachability check, a request for a new system code, and a form-encoded login POST. The last two
 * read the whole reply body as UTF-8 through read. Because url is public and mutable, every
 * request built after it changes goes to the new address.
 */
package welsalin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The requests of the startup and the login. url is the server's base address, ending in "/",
 * taken from the system property welsalin.url.
 */
public class HttpURLConnections {

	public static String url = System.getProperty("welsalin.url", "http://localhost:8080/");

	/**
	 * True when the server answers 200 at url.
	 */
	public static boolean checkConnection() {
		try {
			HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 counts as unreachable. So does an IOException, such as a
			// refused connection.
			return huc.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The JSON reply holding a new system_code for this machine.
	 */
	public String getSystemCode() throws IOException {
		return read((HttpURLConnection) new URL(url + "desktoplogin/getsystemcode/").openConnection());
	}

	/**
	 * The JSON reply to a login: status, and email and cid when it succeeds.
	 */
	public String sendLogin(String email, String password, String system_code) throws IOException {
		HttpURLConnection huc = (HttpURLConnection) new URL(url + "desktoplogin/login/").openConnection();
		huc.setRequestMethod("POST");
		huc.setDoOutput(true);
		// system_code + "" turns a null code into the text "null", so encode never receives null
		// for it.
		String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&system_code=" + URLEncoder.encode(system_code + "", "UTF-8");
		try (OutputStream out = huc.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(huc);
	}

	/**
	 * getInputStream throws an IOException for error statuses, so callers only ever get the body
	 * of a successful reply.
	 */
	private static String read(HttpURLConnection huc) throws IOException {
		try (InputStream in = huc.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
