// Stand-in for lotus.domino.EmbeddedObject of the groupware server's client API, which cannot be
// had. An attachment is a file of the document's attachment folder (see Document).
package lotus.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file attached to a document.
 */
public class EmbeddedObject {
	private File file;

	EmbeddedObject(File file) {
		this.file = file;
	}

	/**
	 * The file's bytes; the caller closes the stream.
	 */
	public InputStream getInputStream() throws NotesException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new NotesException("Attachment " + file + " cannot be read: " + e);
		}
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
