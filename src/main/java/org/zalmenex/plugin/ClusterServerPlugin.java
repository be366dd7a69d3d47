/*
 * Runs every Solr operation against the embedded core named by the caller, with no cluster
 * routing. Each core gets one EmbeddedSolrServer, created on first use and cached in the static
 * serverMap inherited from ClusterPlugin. Updates are a delete by id followed by an add on the
 * same core.
 */
package org.zalmenex.plugin;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.zalmenex.core.RivuContext;

/**
 * 独立的服务模式
 *文件名： ClusterServerPlugin.java
 *系统名： rivulet
 */
public class ClusterServerPlugin extends ClusterPlugin {

    /**
     * 还的服务器对象
     */
    @Override
    public SolrServer getServer(String coreName) {
	// Because serverMap is static and ClusterPlugin.getLocalServer uses the same lookup, this
	// returns the same instance that getLocalServer gives for that core name.
	SolrServer server = serverMap.get(coreName) != null ? serverMap.get(coreName) : null;
	if (server == null) {
	    serverMap.put(coreName, server = new EmbeddedSolrServer(RivuContext.getCoreContainer(), coreName));
	}
	return server;
    }

    /**
     * 新增文档对象
     */
    @Override
    public UpdateResponse add(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException {
	return getServer(coreName).add(document);
    }

    /**
     * 删除文档对象
     */
    @Override
    public UpdateResponse deleteById(String id, String coreName) throws SolrServerException, IOException {
	return getServer(coreName).deleteById(id);
    }

    /**
     * 条件删除文档对象
     */
    @Override
    public UpdateResponse deltetByQuery(String query, String coreName) throws SolrServerException, IOException {
	return getServer(coreName).deleteByQuery(query);
    }

    /**
     * 查询文档对象
     */
    @Override
    public QueryResponse query(SolrParams query, String coreName) throws SolrServerException {
	// getServer creates only EmbeddedSolrServer instances, and the cast relies on that.
	return ((EmbeddedSolrServer) getServer(coreName)).query(query);
    }

    /**
     * 更新文档对象
     */
    @Override
    public UpdateResponse update(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException {
	// Deleting first removes any earlier document with this id before the new one is added.
	deleteById(id, coreName); // 更新操作首先删除之前文档
	return add(document, id, coreName);
    }

    /**
     * 提交solr服务器操作信息
     */
    @Override
    public UpdateResponse commit(String coreName) throws SolrServerException, IOException {
	return getServer(coreName).commit();
    }

    /**
     * 优化索引文档
     */
    @Override
    public UpdateResponse optimize(String coreName) throws SolrServerException, IOException {
	return getServer(coreName).optimize();
    }
}
