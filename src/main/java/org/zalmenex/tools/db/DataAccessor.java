/*
 * Opens one Berkeley DB JE environment and a "favorites" entity store when the class loads, then
 * serves static save, lookup and delete calls for Favorites through a FavoritesAccessor's indexes.
 * Each write sets a dirty flag while holding the primary index's lock. sync() flushes the store
 * and the environment only when that flag is set. close() must run last, because every other
 * method uses the open store.
 */
package org.zalmenex.tools.db;

import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.StoreConfig;

import java.io.File;

import org.zalmenex.core.ClusterContext;

public class DataAccessor {
	private static EnvironmentConfig envConfig = new EnvironmentConfig();
	private static Environment env = null;
	private static StoreConfig storeConfig = new StoreConfig();
	private static EntityStore store = null;
	private static FavoritesAccessor favoritesAccessor=null;
	static {
		envConfig.setAllowCreate(true);
		envConfig.setTransactional(false);
		// Set the cache size to 5,000,000 byte
		envConfig.setCacheSize(5000000);
		// Caps each log file at 1,000,000,000 bytes; setConfigParam takes the value as a string.
		envConfig.setConfigParam(EnvironmentConfig.LOG_FILE_MAX, String.valueOf(1000000000));
		env = new Environment(new File(ClusterContext.DATA_FILE,"db"), envConfig);
		storeConfig.setAllowCreate(true);
		storeConfig.setTransactional(false);
		storeConfig.setDeferredWrite(false);
		store = new EntityStore(env, "favorites", storeConfig);
		favoritesAccessor=new FavoritesAccessor(store);
	}
	/**
	 * Every write method sets this and sync() clears it, so a second sync with no write in between
	 * does nothing.
	 */
	private static boolean sync=false;
	public static void saveFavorites(Favorites favorites){
		synchronized (favoritesAccessor.id) {
			sync=true;
			// putNoReturn does not fetch the replaced entity; saveFavoritesWrite calls put, which
			// does, but the result is dropped.
			favoritesAccessor.id.putNoReturn(favorites);
		}
	}
	
	public static void saveFavoritesWrite(Favorites favorites){
		synchronized (favoritesAccessor.id) {
			sync=true;
			favoritesAccessor.id.put(favorites);
		}
	}

	public static Favorites getFavoritesByID(String id){
		return favoritesAccessor.id.get(id);
	}
	
	public static EntityCursor<Favorites> getFavoritesByUser(String username){
		return favoritesAccessor.user.subIndex(username).entities();
	}
	
	public static void clearByID(String id){
		synchronized (favoritesAccessor.id) {
			sync=true;
			favoritesAccessor.id.delete(id);
		}
	}
	
	public static void clearByUser(String username){
		synchronized (favoritesAccessor.id) {
			sync=true;
			// Removes every Favorites whose user key matches, through the secondary index, under
			// the same lock as the primary-key writes.
			favoritesAccessor.user.delete(username);
		}
	}
	public synchronized static void sync(){
		if(sync){
			sync=false;
			store.sync();
			env.sync();
		}
	}
	public static void close() {
		store.close();
		env.close();
	}

}
