package org.zalmenex;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as web.xml starts it, in an embedded Jetty on a free port of this machine, once for the
 * whole test run, over a fresh data folder (the system property rivu.data, set by the build).
 */
public class TestServer {
	private static Server server;

	public static synchronized String start() throws Exception {
		if (server == null) {
			deleteAll(new File(System.getProperty("rivu.data")));
			server = new Server(0);
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
		}
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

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
