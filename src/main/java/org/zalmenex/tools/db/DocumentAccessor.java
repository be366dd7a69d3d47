/*
 * Holds the primary index of RivuDocument entities, keyed by String id, opened from a given entity
 * store.
 */
package org.zalmenex.tools.db;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;

public class DocumentAccessor {
	public PrimaryIndex<String, RivuDocument> id;

	public DocumentAccessor(EntityStore store) throws DatabaseException {
		id = store.getPrimaryIndex(String.class, RivuDocument.class);
	}
}
