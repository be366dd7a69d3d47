/*
 * Stores Lucene documents as RivuDocument records keyed by their "id" field, in a JE environment
 * opened at class load in a "db" folder under the site's search index directory. Saves, lookups
 * and deletes go through the DocumentAccessor's primary index. getDocument swaps an incoming
 * document for its stored copy when one exists. sync() and close() act on the one shared store and
 * environment.
 */
package org.zalmenex.tools.db;

import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.StoreConfig;

import java.io.File;

import org.apache.lucene.document.Document;
import org.zalmenex.core.RivuContext;

public class DocumentDatabase {
	private static EnvironmentConfig envConfig = new EnvironmentConfig();
	private static Environment env = null;
	private static StoreConfig storeConfig = new StoreConfig();
	private static EntityStore store = null;
	private static DocumentAccessor documentAccessor=null;
	static {
		envConfig.setAllowCreate(true);
		envConfig.setTransactional(false);
		// Set the cache size to 150,000,000
		envConfig.setCacheSize(150000000);
		envConfig.setConfigParam(EnvironmentConfig.LOG_FILE_MAX, String.valueOf(1000000000));
		// The folder is created first so that the Environment below has a home directory to open.
		File f=new File(RivuContext.getRivuSite().getSearchindex(), "db");
				if(!f.exists()){
					f.mkdirs();
				}
		env = new Environment(f, envConfig);
		storeConfig.setAllowCreate(true);
		storeConfig.setTransactional(false);
		storeConfig.setDeferredWrite(false);
		store = new EntityStore(env, "document", storeConfig);
		documentAccessor=new DocumentAccessor(store);
	}
	public static void saveDocument(RivuDocument document){
		// A record without an id is skipped without notice, since the index needs a primary key.
		if(document.getId()!=null){
			synchronized (documentAccessor.id) {
				documentAccessor.id.putNoReturn(document);
			}
		}
	}
	public static DocumentAccessor getAccessor(){
		return documentAccessor;
	}
	
	public static RivuDocument getDocumentById(String id){
		return documentAccessor.id.get(id);
	}
	
	public static boolean deleteDocumentById(String id){
		return documentAccessor.id.delete(id);
	}
	
	public static Document getDocument(Document indoc){
		RivuDocument doc=null;
		if(indoc!=null&&indoc.get("id")!=null){
			doc=documentAccessor.id.get(indoc.get("id"));
		}
		// Returns the input itself when it is null, has no "id", or has no stored match; for
		// example, an id that is not in the store returns indoc unchanged.
		return doc!=null? doc.getDocumentFromByte():indoc;
	}
	public synchronized static void sync(){
		store.sync();
		env.sync();
	}
	public static void close() {
		store.close();
		env.close();
	}

}
