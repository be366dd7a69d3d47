/*
 * Opens the Favorites primary index by String key, plus secondary indexes on the "user" and
 * "docid" fields, all from one entity store; DataAccessor reads and writes through these fields.
 */
package org.zalmenex.tools.db;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.SecondaryIndex;

public class FavoritesAccessor {
	PrimaryIndex<String, Favorites> id;
	SecondaryIndex<String, String, Favorites> user;
	SecondaryIndex<String, String, Favorites> docid;

	public FavoritesAccessor(EntityStore store) throws DatabaseException {
		id = store.getPrimaryIndex(String.class, Favorites.class);
		user = store.getSecondaryIndex(id, String.class, "user");
		docid = store.getSecondaryIndex(id, String.class, "docid");
	}
}
