package org.zalmenex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * State of this node, set up by the first listener before Spring starts. The data folder comes from
 * the system property rivu.data (default: the folder "data" under the working directory); on a first
 * start it is laid out from WEB-INF/rivulet.sql (the Derby database) and WEB-INF/solr (the Solr home),
 * beside the folder db of the Berkeley DB store.
 */
public class ClusterContext {
	public static String DATA_FILE;
	public static String LICENSE_FILE;
	public static boolean isServer = true;
	public static boolean started = false;
	public static boolean connected = false;
	public static volatile boolean commit = false;
	public static volatile boolean optimize = false;
	public static String HTTP_PROC = "HTTP";
	public static String serverPort;
	public static String shards;
	public static int MAX_INDEX_DOCNUM = 0;

	public static void init(ServletContextEvent sce) {
		ServletContext context = sce.getServletContext();
		// Relative paths resolve against the working directory, so the path is made absolute once,
		// and every other path is built from DATA_FILE.
		File data = new File(System.getProperty("rivu.data", "data")).getAbsoluteFile();
		DATA_FILE = data.getPath();
		LICENSE_FILE = new File(data, "license").getPath();
		serverPort = System.getProperty("rivu.port", "8080");
		// Set before the folder is laid out and before Solr starts, since Solr reads its home from
		// this property.
		System.setProperty("solr.solr.home", new File(data, "solr").getPath());
		try {
			// Only the folder of the Berkeley DB store is made; mkdirs does nothing when it
			// exists.
			new File(data, "db").mkdirs();
			File solr = new File(data, "solr");
			// An existing Solr home is never overwritten, so changes to the shipped configuration
			// reach only new data folders.
			if (!solr.exists()) {
				copy(new File(context.getRealPath("/WEB-INF/solr")), solr);
			}
			// The Derby database lives in the folder rivulet; its presence alone marks the
			// database as created.
			if (!new File(data, "rivulet").exists()) {
				createDatabase(new File(context.getRealPath("/WEB-INF/rivulet.sql")));
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot lay out the data folder " + DATA_FILE, e);
		}
		// Batches commits. Others set commit, and this thread commits at most once per half
		// second, but not while an optimize runs.
		Thread committer = new Thread("rivu-commit") {
			public void run() {
				while (true) {
					try {
						if (commit && !optimize) {
							RivuContext.getServer().commit();
							commit = false;
						}
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						e.printStackTrace();
						// Cleared on failure as well, so a failing commit is not retried until
						// commit is set again.
						commit = false;
					}
				}
			}
		};
		// Daemon, so this endless loop does not keep the JVM alive at shutdown.
		committer.setDaemon(true);
		committer.start();
	}

	/**
	 * Creates the Derby database rivulet and runs the statements of the script, one per ";" at the
	 * end of a line.
	 */
	private static void createDatabase(File script) throws Exception {
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		Connection conn = DriverManager.getConnection("jdbc:derby:" + DATA_FILE + "/rivulet;create=true");
		try {
			Statement stmt = conn.createStatement();
			String text = new String(read(script), "UTF-8");
			// Splits only at a ";" that ends a line, trailing blanks allowed, so a ";" inside a
			// line stays in its statement: "a;\nb;" gives "a" and "b".
			for (String sql : text.split(";\\s*(\r?\n|$)")) {
				if (sql.trim().length() > 0) {
					stmt.execute(sql.trim());
				}
			}
			stmt.close();
		} finally {
			conn.close();
		}
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] b = new byte[(int) file.length()];
			int off = 0;
			while (off < b.length) {
				off += in.read(b, off, b.length - off);
			}
			return b;
		} finally {
			in.close();
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			OutputStream out = new FileOutputStream(to);
			try {
				out.write(read(from));
			} finally {
				out.close();
			}
		}
	}
}
