// Stand-in for lotus.domino.Session of the groupware server's client API, which cannot be had.
// Its "databases" are folders under one data folder of this machine, named by the system property
// notes.data (default: the folder "notes" in the working directory). A database path such as
// "names.nsf" or "mail/news.nsf" names the folder of that path under the data folder.
package lotus.domino;

import java.io.File;

/**
 * A session with a server; the server name only labels it, every session reads the same folder.
 */
public class Session {
	private String serverName;

	Session(String serverName) {
		this.serverName = serverName;
	}

	static File dataFolder() {
		return new File(System.getProperty("notes.data", new File(System.getProperty("user.dir"), "notes").getPath()));
	}

	/**
	 * The host the session was opened on, or "" for a local session.
	 */
	public String getServerName() throws NotesException {
		return serverName;
	}

	/**
	 * The database of the path; the server is not used. Throws when there is no such folder.
	 */
	public Database getDatabase(String server, String path) throws NotesException {
		File folder = path == null ? null : new File(dataFolder(), path.replace('\\', '/'));
		if (folder == null || !folder.isDirectory()) {
			throw new NotesException("Database " + path + " does not exist in " + dataFolder());
		}
		return new Database(folder);
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
