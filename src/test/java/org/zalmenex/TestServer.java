package org.zalmenex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as web.xml starts it, in an embedded Jetty on a free port of this machine, once for the
 * whole test run, over a fresh data folder (the system property rivu.data, set by the build), and a
 * browser-like client that keeps its session cookie.
 */
public class TestServer {
	private static Server server;
	private static String base;

	/**
	 * Every request calls this, so no test has to start the server itself. Being synchronized with
	 * a null check means only the first call starts it.
	 */
	public static synchronized String start() throws Exception {
		if (server == null) {
			// Empties the data folder so every run sees a first start. The rivu.data property must
			// be set, since new File(null) throws a NullPointerException.
			deleteAll(new File(System.getProperty("rivu.data")));
			// A process-wide cookie manager lets HttpURLConnection send the session cookie back.
			// All tests share that one session, so a sign-in lasts until the next sign-in or
			// logout.
			CookieHandler.setDefault(new CookieManager());
			server = new Server(0);
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			// Classes from the test classpath win over WEB-INF/lib. Tests and webapp then share
			// the same static RivuContext and RivuDataContext, which the tests read directly.
			webapp.setParentLoaderPriority(true);
			// Limits container jar scanning to the Struts core and apache-jsp jars.
			webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
			// Turns on annotation and ServletContainerInitializer scanning, which apache-jsp needs
			// to set up JSP support.
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					AnnotationConfiguration.class.getName());
			server.setHandler(webapp);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** A GET; returns "status body". */
	public static String get(String path) throws Exception {
		return send((HttpURLConnection) new URL(start() + path).openConnection());
	}

	/** A form POST of name, value pairs; returns "status body". */
	public static String post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// params must hold an even number of entries, or params[i + 1] throws. Only values are
		// URL-encoded, so names must already be form-safe.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		// With output on, HttpURLConnection sends a POST with the form-urlencoded content type.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return send(conn);
	}

	/** The name, value pairs of a followed by those of b. */
	public static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** A multipart POST of one file (field, file name, bytes; its type guessed from the name) and name, value pairs; returns "status body". */
	public static String upload(String path, String field, String fileName, byte[] content, String... params) throws Exception {
		// The boundary must not occur inside any part. A nanoTime suffix keeps it unlikely for the
		// small bodies sent here.
		String boundary = "----rivu" + System.nanoTime();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		for (int i = 0; i < params.length; i += 2) {
			// Values are written raw in UTF-8, without encoding.
			form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		String type = URLConnection.guessContentTypeFromName(fileName);
		form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
		form.write(content);
		// The closing boundary carries the extra trailing "--".
		form.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.getOutputStream().write(form.toByteArray());
		conn.getOutputStream().close();
		return send(conn);
	}

	private static String send(HttpURLConnection conn) throws Exception {
		int status = conn.getResponseCode();
		// For a status of 400 or more the body is on the error stream, and getInputStream would
		// throw. The error stream may be null when there is no body.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) {
			body.write(b, 0, n);
		}
		// For example "400 " followed by the error page. Callers strip the first 4 characters to
		// get the body of a 3-digit status.
		return status + " " + body.toString("UTF-8");
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that is not empty. Failures
	 * are ignored, and a missing path is a no-op.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
