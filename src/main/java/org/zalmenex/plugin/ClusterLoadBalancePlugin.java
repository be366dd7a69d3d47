/*
 * Copies every added document to all servers in distributedList and hands each query to a single
 * server in turn, so every server receives every added document. Deletes, commits and optimizes
 * are inherited and already fan out to every server. The "searchhis" and "recom" cores stay on
 * their local embedded servers.
 */
package org.zalmenex.plugin;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;

/**
 * 负载均衡集群插件
 *文件名： ClusterLoadBalancePlugin.java
 *系统名： rivulet
 */
public class ClusterLoadBalancePlugin extends ClusterDistributedPlugin {

    /**
     * Next position in distributedList for the query rotation; it is read and advanced only under
     * the instance lock.
     */
    private int index = 0;

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterDistributedPlugin#query(org.apache.solr.common.params.SolrParams, java.lang.String)
     */

    @Override
    public QueryResponse query(SolrParams query, String coreName) throws SolrServerException {
	QueryResponse queryResponse = null;
	if (coreName.equals("searchhis") || coreName.equals("recom")) {
	    queryResponse = getLocalServer(coreName).query(query);
	} else {
	    // 轮询选择集群服务器
	    SolrServer server;
	    synchronized (this) {
		// The reset runs before the get, so a list that shrank since the last call can't cause an
		// out-of-range access. With three servers, successive queries use 0, 1, 2, 0.
		if (index >= distributedList.size()) {
		    index = 0;
		}
		if (distributedList.size() > 0) {
		    server = distributedList.get(index++);
		} else {
		    // Inherited getServer returns the local embedded "search" core.
		    server = super.getServer("search");
		}
	    }
	    // The query runs outside the lock, so a slow search does not block other callers from
	    // picking a server.
	    queryResponse = server.query(query);
	}
	return queryResponse;
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#add(org.apache.solr.common.SolrInputDocument, java.lang.String, java.lang.String)
     */

    @Override
    public UpdateResponse add(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException {
	UpdateResponse updateResponse = null;
	if (coreName.equals("searchhis") || coreName.equals("recom")) {
	    getLocalServer(coreName).add(document);
	} else {
	    if (distributedList.size() > 0) {
		// Each server receives the document; only the last server's response is returned.
		for (SolrServer server : distributedList) {
		    updateResponse = server.add(document);
		}
		return updateResponse;
	    } else {
		updateResponse = this.getServer("search").add(document);
	    }
	}
	return updateResponse;
    }

}
