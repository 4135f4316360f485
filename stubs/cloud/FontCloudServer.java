package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the font cloud, which can't be had here. On localhost it serves the .ttf files of
 * one folder: the catalogue (GET fontlist, ids 1.. in name order, version 1.0), register (POST,
 * kept and printed) and each font as a zip holding that .ttf (GET or HEAD font/ID, Range answered
 * 206). Run alone: java stubs/cloud/FontCloudServer.java PORT FONTDIR
 */
public class FontCloudServer implements HttpHandler {
	/** The bodies that apps sent to register. */
	public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
	private final File[] fonts;
	private final HttpServer server;

	public FontCloudServer(int port, File fontDir) throws IOException {
		List<File> ttf = new ArrayList<File>();
		for (File f : fontDir.listFiles()) {
			if (f.getName().endsWith(".ttf")) {
				ttf.add(f);
			}
		}
		Collections.sort(ttf);
		fonts = ttf.toArray(new File[0]);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/fontlist")) {
			StringBuilder json = new StringBuilder("{\"code\":0,\"fonts\":[");
			for (int i = 0; i < fonts.length; i++) {
				String name = fonts[i].getName().replaceAll("\\.ttf$", "").replace("\\", "\\\\").replace("\"", "\\\"");
				json.append(i > 0 ? "," : "").append("{\"fontId\":").append(i + 1).append(",\"fontName\":\"").append(name)
						.append("\",\"version\":\"1.0\",\"downloadUrl\":\"http://").append(ex.getRequestHeaders().getFirst("Host"))
						.append("/font/").append(i + 1).append("\"}");
			}
			send(ex, 200, json.append("]}").toString().getBytes("UTF-8"));
		} else if (path.equals("/register")) {
			String body = new String(read(ex.getRequestBody()), "UTF-8");
			registrations.add(body);
			System.out.println("register: " + body);
			send(ex, 200, "{\"code\":0}".getBytes("UTF-8"));
		} else if (path.matches("/font/\\d+") && Integer.parseInt(path.substring(6)) - 1 < fonts.length) {
			sendZip(ex, fonts[Integer.parseInt(path.substring(6)) - 1]);
		} else {
			send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}".getBytes("UTF-8"));
		}
	}

	private void sendZip(HttpExchange ex, File font) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry(font.getName());
		// a fixed time, so that every request gets the same bytes
		entry.setTime(font.lastModified());
		zip.putNextEntry(entry);
		zip.write(Files.readAllBytes(font.toPath()));
		zip.close();
		byte[] all = bytes.toByteArray();
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(all.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, all);
			return;
		}
		String[] ends = range.replace("bytes=", "").split("-");
		int start = Integer.parseInt(ends[0]);
		int end = ends.length > 1 ? Math.min(Integer.parseInt(ends[1]), all.length - 1) : all.length - 1;
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
		send(ex, 206, Arrays.copyOfRange(all, start, end + 1));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		FontCloudServer cloud = new FontCloudServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("font cloud at " + cloud.url());
	}
}
