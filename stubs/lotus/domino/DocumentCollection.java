// Stand-in for lotus.domino.DocumentCollection of the groupware server's client API, which cannot
// be had. It walks a list of documents with a current position, as the real collection does.
package lotus.domino;

import java.util.List;

/**
 * Documents with a current position. Positions of getNthDocument count from 1.
 */
public class DocumentCollection {
	private List<Document> docs;
	private int current = -1;

	DocumentCollection(List<Document> docs) {
		this.docs = docs;
	}

	private Document at(int index) {
		current = Math.max(-1, Math.min(index, docs.size()));
		return current >= 0 && current < docs.size() ? docs.get(current) : null;
	}

	public int getCount() throws NotesException {
		return docs.size();
	}

	public Document getFirstDocument() throws NotesException {
		return at(0);
	}

	public Document getLastDocument() throws NotesException {
		return at(docs.size() - 1);
	}

	/**
	 * The n-th document (the first is 1), or null when there is none.
	 */
	public Document getNthDocument(int n) throws NotesException {
		return n < 1 ? null : at(n - 1);
	}

	/**
	 * The document after the current one, or null past the end.
	 */
	public Document getNextDocument() throws NotesException {
		return at(current + 1);
	}

	/**
	 * The document before the current one, or null before the start.
	 */
	public Document getPrevDocument() throws NotesException {
		return at(current - 1);
	}

	/**
	 * Nothing to free.
	 */
	public void recycle() throws NotesException {
	}
}
