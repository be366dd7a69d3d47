// Stand-in for lotus.domino.NotesFactory of the groupware server's client API, which cannot be had.
// Sessions open the "databases" of this machine's data folder (see Session); a remote session signs
// in against the person documents of the names database names.nsf in that folder.
package lotus.domino;

/**
 * Opens sessions.
 */
public class NotesFactory {

	/**
	 * A local session, as the signed-in client of this machine: no name or password is checked.
	 */
	public static Session createSession() throws NotesException {
		return new Session("");
	}

	/**
	 * A session on the server host for the user. The user is a document of names.nsf whose
	 * FullName, ShortName or InternetAddress has the name as a value (case is ignored) and whose
	 * HTTPPassword is the password. Anyone else, an empty name included, is refused.
	 */
	public static Session createSession(String host, String user, String password) throws NotesException {
		Session session = new Session(host == null ? "" : host);
		if (user != null && user.length() > 0 && password != null) {
			DocumentCollection people = session.getDatabase("", "names.nsf").getAllDocuments();
			for (Document doc = people.getFirstDocument(); doc != null; doc = people.getNextDocument()) {
				if (doc.hasValue("HTTPPassword", password, false)
						&& (doc.hasValue("FullName", user, true) || doc.hasValue("ShortName", user, true)
								|| doc.hasValue("InternetAddress", user, true))) {
					return session;
				}
			}
		}
		throw new NotesException("Invalid user name or password: " + user);
	}
}
