// Stand-in for lotus.domino.NotesException of the groupware server's client API, which cannot be had.
// The real class extends a CORBA exception; this one is a plain checked exception with a message.
package lotus.domino;

/**
 * A failure of a call of the client API.
 */
public class NotesException extends Exception {

	public NotesException(String message) {
		super(message);
	}
}
