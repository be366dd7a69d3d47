package org.zalmenex.web.model;

import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.zalmenex.core.RivuContext;

/**
 * Running state of this server: the cluster mode, the query counters and the number of indexed
 * documents. The state is static, so every new instance shows the same values; the getters are
 * instance methods so the values can be copied as bean properties.
 */
public class RuntimeData {
	/**
	 * The counters are changed only through the synchronized adders below, which share the class
	 * lock.
	 */
	private static ExtensionPoints cluster;
	private static long searchQueryNum;
	private static long searchQueryTime;

	/**
	 * The "cluster" extension point this server runs with.
	 */
	public ExtensionPoints getCluster() {
		return cluster;
	}

	public static void setCluster(ExtensionPoints cluster) {
		RuntimeData.cluster = cluster;
	}

	/**
	 * Adds num to the query count.
	 */
	public static synchronized void addSearchQueryNum(int num) {
		searchQueryNum += num;
	}

	/**
	 * Adds time, in milliseconds, to the total query time.
	 */
	public static synchronized void addSearchQueryTime(int time) {
		// The total is a long, so int additions take a long time to overflow it: at 1000 ms per
		// query that takes about 9.2e15 queries.
		searchQueryTime += time;
	}

	/**
	 * Number of documents in the "search" core as of its last commit; 0 while the core container
	 * is not started or the count fails.
	 */
	public int getIndexDocuments() {
		CoreContainer container = RivuContext.getCoreContainer();
		if (container == null) {
			return 0;
		}
		SolrCore core = null;
		try {
			core = container.getCore("search");
			if (core == null) {
				return 0;
			}
			// The searcher is reference counted. decref in the finally block releases it even when
			// numDocs throws, and core.close() below releases the reference taken by getCore.
			RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
			try {
				return searcher.get().getIndexReader().numDocs();
			} finally {
				searcher.decref();
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (core != null) {
				core.close();
			}
		}
	}

}
