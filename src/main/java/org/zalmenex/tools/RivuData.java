package org.zalmenex.tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.zalmenex.core.RivuContext;

/**
 * Duplicate checks for crawled items: whether an id is already in the search index, and which ids
 * each running job has already handled.
 */
public class RivuData {

	/**
	 * The ids handled by each job in its current run, by job id.
	 */
	private static Map<String, Set<String>> jobIds = new HashMap<String, Set<String>>();

	/**
	 * Starts with no job ids recorded.
	 */
	public static void init() {
		// Every access to jobIds locks the map itself, as HashMap has no locking of its own.
		synchronized (jobIds) {
			jobIds.clear();
		}
	}

	/**
	 * True when no document with this id is in the committed "search" index yet, and also when the
	 * index cannot be read.
	 */
	public static boolean isAva(String id) {
		CoreContainer container = RivuContext.getCoreContainer();
		// getCore raises the core's reference count, so the finally below closes it. With no
		// container or no "search" core, every id counts as new.
		SolrCore core = container != null ? container.getCore("search") : null;
		if (core == null) {
			return true;
		}
		try {
			// The searcher sees only what was committed when it opened. Each getSearcher needs
			// exactly one decref.
			RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
			try {
				// getFirstMatch returns -1 when no document has this id.
				return searcher.get().getFirstMatch(new Term("id", id)) < 0;
			} finally {
				searcher.decref();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error counts the id as new, so the item is handled again rather than skipped.
			return true;
		} finally {
			core.close();
		}
	}

	/**
	 * Records the id for the job. False when the job has already recorded it in this run.
	 */
	public static boolean add(String id, String jobId) {
		synchronized (jobIds) {
			Set<String> ids = jobIds.get(jobId);
			if (ids == null) {
				jobIds.put(jobId, ids = new HashSet<String>());
			}
			return ids.add(id);
		}
	}

	/**
	 * Forgets the ids recorded for the job.
	 */
	public static void clear(String jobId) {
		synchronized (jobIds) {
			// Afterwards add accepts this job's ids again.
			jobIds.remove(jobId);
		}
	}
}
