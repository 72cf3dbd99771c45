// Stand-in for the [mn]cloud server, which can't be had here: a small working server on loopback
// that answers the requests of the client as PROTOCOL.md lists them, JDK only. Accounts come from
// the command line (cid = the account's place, from 1) and each account's files are kept under
// <folder>/<cid>/. Start: java stubs/cloud/CloudServer.java <port> <folder> <email:password>...
package cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudServer {

	private final File folder;
	private final String[] accounts;
	/** Entries deleted through the server, by "cid|path|name", listed with deleted="1" until brought back. */
	private final Map<String, String> deleted = new LinkedHashMap<>();

	private CloudServer(File folder, String[] accounts) {
		this.folder = folder;
		this.accounts = accounts;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), List.of(args).subList(2, args.length).toArray(new String[0]));
		System.out.println("[mn]cloud stand-in at http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on loopback; port 0 takes a free one. */
	public static HttpServer start(int port, File folder, String... accounts) throws IOException {
		CloudServer cloud = new CloudServer(folder, accounts);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", cloud::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/**
	 * Answers one request at a time, but sends outside the lock: the client leaves the body of a
	 * download's status check unread, which blocks that exchange's thread once the file is larger
	 * than the socket's buffers.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().getRawPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		byte[] reply;
		synchronized (this) {
			try {
				if (uri.startsWith("/play/gotdesk/")) {
					File file = download(uri.substring("/play/gotdesk/".length()));
					if (file == null) {
						status = 404;
						reply = "not found".getBytes(StandardCharsets.UTF_8);
					} else {
						reply = Files.readAllBytes(file.toPath());
					}
				} else if (uri.startsWith("/desktoplogin/")) {
					String[] segments = uri.substring("/desktoplogin/".length()).split("/");
					reply = answer(segments, body, ex.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
				} else {
					reply = "[mn]cloud stand-in".getBytes(StandardCharsets.UTF_8);
				}
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
				status = 500;
				reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
		}
		send(ex, status, reply);
	}

	private static void send(HttpExchange ex, int status, byte[] reply) throws IOException {
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private String answer(String[] segments, byte[] body, String contentType) throws IOException {
		switch (segments[0]) {
		case "getsystemcode":
			return "{\"system_code\":\"" + UUID.randomUUID() + "\"}";
		case "login":
			Map<String, String> login = form(body);
			for (int i = 0; i < accounts.length; i++) {
				if (accounts[i].equals(login.get("email") + ":" + login.get("password"))) {
					return "{\"status\":\"success\",\"email\":\"" + login.get("email") + "\",\"cid\":" + (i + 1) + "}";
				}
			}
			return "{\"status\":\"fail\"}";
		case "generatexml":
			return listing(segments[1]);
		case "upload":
			return upload(segments[1], Integer.parseInt(segments[segments.length - 1]), body, contentType);
		}
		Map<String, String> form = form(body);
		String cid = form.get("id");
		String path = decode(form.get("path"));
		String name = decode(form.get("name"));
		File file = file(cid, path, name);
		String key = cid + "|" + path + "|" + name;
		switch (segments[0]) {
		case "isdirectory":
			return file.isDirectory() ? "1" : "0";
		case "isfile":
			return file.isFile() ? "1" : "0";
		case "createdirectory":
		case "renamedirectory":
			file.mkdirs();
			deleted.remove(key);
			return file.isDirectory() ? "1" : "0";
		case "deletedirectory":
			if (!file.isDirectory()) {
				return "0";
			}
			List<Path> entries;
			try (Stream<Path> walk = Files.walk(file.toPath())) {
				entries = walk.collect(Collectors.toList());
			}
			for (Path entry : entries) {
				remember(cid, entry.toFile());
			}
			for (int i = entries.size() - 1; i >= 0; i--) {
				Files.delete(entries.get(i));
			}
			return "1";
		case "deletefile":
			if (!file.isFile()) {
				return "0";
			}
			remember(cid, file);
			return file.delete() ? "1" : "0";
		}
		throw new IllegalArgumentException("unknown request " + segments[0]);
	}

	/** Chunk 0 starts the file, each later chunk is appended; the file takes the sent time. */
	private String upload(String cid, int chunk, byte[] body, String contentType) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		Map<String, String> parts = new HashMap<>();
		String data = "";
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find()) {
				continue;
			}
			String value = part.substring(head + 4, part.length() - 2);
			if (part.substring(0, head).contains("filename=")) {
				data = value;
			} else {
				parts.put(name.group(1), value);
			}
		}
		String path = decode(parts.get("path"));
		String name = decode(parts.get("filename"));
		File file = file(cid, path, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, chunk > 0)) {
			out.write(data.getBytes(StandardCharsets.ISO_8859_1));
		}
		file.setLastModified(Long.parseLong(parts.get("modifiedtime")));
		deleted.remove(cid + "|" + path + "|" + name);
		return "1";
	}

	/**
	 * The file of play/gotdesk/<cid>/<b64 path>/<b64 name>/<system code>, or null. Base64 may hold
	 * "/", so path and name are told apart by their padding and the path starting with "home".
	 */
	private File download(String rest) {
		String[] segments = rest.split("/");
		for (int k = 2; k < segments.length - 1; k++) {
			String path = String.join("/", List.of(segments).subList(1, k));
			String name = String.join("/", List.of(segments).subList(k, segments.length - 1));
			if (path.length() % 4 != 0 || name.length() % 4 != 0) {
				continue;
			}
			try {
				File file = file(segments[0], decode(path), decode(name));
				if (decode(path).startsWith("home") && file.isFile()) {
					return file;
				}
			} catch (IllegalArgumentException e) {
				// not Base64 at this split
			}
		}
		return null;
	}

	/** Every folder and file of the user, a folder before what it holds, then the deleted ones. */
	private String listing(String cid) throws IOException {
		File root = new File(folder, cid);
		root.mkdirs();
		StringBuilder xml = new StringBuilder("<List_of_Files_and_Folders_of_" + cid + ">\n");
		try (Stream<Path> walk = Files.walk(root.toPath())) {
			for (Path entry : walk.sorted().collect(Collectors.toList())) {
				if (!entry.equals(root.toPath())) {
					xml.append(entry(cid, entry.toFile(), "0"));
				}
			}
		}
		for (Map.Entry<String, String> entry : deleted.entrySet()) {
			if (entry.getKey().startsWith(cid + "|")) {
				xml.append(entry.getValue());
			}
		}
		return xml.append("</List_of_Files_and_Folders_of_").append(cid).append(">\n").toString();
	}

	private void remember(String cid, File file) {
		String path = path(cid, file);
		deleted.put(cid + "|" + path + "|" + file.getName(), entry(cid, file, "1"));
	}

	private String entry(String cid, File file, String isDeleted) {
		String attributes = " path=\"" + escape(path(cid, file)) + "\" name=\"" + escape(file.getName()) + "\""
				+ (file.isDirectory() ? "" : " size=\"" + file.length() + "\"")
				+ " modifiedtime=\"" + file.lastModified() + "\" deleted=\"" + isDeleted + "\" invited=\"0\"/>\n";
		return (file.isDirectory() ? "  <dir" : "  <file") + attributes;
	}

	/** "home" for the account's own folder, "home/docs" below it. */
	private String path(String cid, File file) {
		String relative = new File(folder, cid).toPath().relativize(file.getParentFile().toPath()).toString();
		return relative.isEmpty() ? "home" : "home/" + relative.replace(File.separatorChar, '/');
	}

	private File file(String cid, String path, String name) {
		return new File(new File(folder, cid), path.substring(4) + File.separator + name);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
