// Stand-in for lotus.domino.Database of the groupware server's client API, which cannot be had.
// A database is a folder; each file NAME.txt in it is a document (see Document), taken in the
// order of the file names.
package lotus.domino;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A folder of documents.
 */
public class Database {
	private static final Pattern FORMULA = Pattern.compile("\\s*([^\\s=\"]+)\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*");
	private File folder;

	Database(File folder) {
		this.folder = folder;
	}

	/**
	 * True while the folder exists.
	 */
	public boolean isOpen() throws NotesException {
		return folder.isDirectory();
	}

	/**
	 * All documents, in the order of their file names.
	 */
	public DocumentCollection getAllDocuments() throws NotesException {
		File[] files = folder.listFiles();
		if (files == null) {
			throw new NotesException("Database " + folder + " cannot be read");
		}
		Arrays.sort(files);
		List<Document> docs = new ArrayList<Document>();
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".txt")) {
				docs.add(new Document(file));
			}
		}
		return new DocumentCollection(docs);
	}

	/**
	 * The documents that match a formula of the one form field="value" (a quote or backslash in
	 * the value is escaped with a backslash): those with an item of that name, one of whose values
	 * is the value. Names and values are compared ignoring case. Any other formula is refused.
	 */
	public DocumentCollection search(String formula) throws NotesException {
		Matcher m = FORMULA.matcher(formula == null ? "" : formula);
		if (!m.matches()) {
			throw new NotesException("Formula not understood: " + formula);
		}
		String value = m.group(2).replaceAll("\\\\(.)", "$1");
		List<Document> docs = new ArrayList<Document>();
		DocumentCollection all = getAllDocuments();
		for (Document doc = all.getFirstDocument(); doc != null; doc = all.getNextDocument()) {
			if (doc.hasValue(m.group(1), value, true)) {
				docs.add(doc);
			}
		}
		return new DocumentCollection(docs);
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
