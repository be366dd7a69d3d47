// Stand-in for lotus.domino.NotesThread of the groupware server's client API, which cannot be had.
// The real class sets up the native client for the calling thread; this stand-in has no native part,
// so there is nothing to set up or end.
package lotus.domino;

/**
 * Marks the start and end of the client API's use on a thread.
 */
public class NotesThread {

	/**
	 * Nothing to set up: the stand-in reads plain folders.
	 */
	public static void sinitThread() {
	}

	/**
	 * Nothing to end.
	 */
	public static void stermThread() {
	}
}
