package org.zalmenex.plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.zalmenex.core.RivuContext;

/**
 * 集群插件
 *文件名： ClusterPlugin.java
 *系统名： rivulet
 */
public abstract class ClusterPlugin implements Plugin {

    private String coreName;

    /**
     * Static, so all plugin instances share one embedded server per core name.
     */
    protected static Map<String, SolrServer> serverMap = new HashMap<String, SolrServer>();

    /**
     * Static and shared by every plugin instance; the subclasses read it on each routed call.
     */
    public static List<CommonsHttpSolrServer> distributedList = new ArrayList<CommonsHttpSolrServer>();

    public static Map<String, CommonsHttpSolrServer> taskidServer = new HashMap<String, CommonsHttpSolrServer>();// 任务任务分配reader服务器

    /**
     * Per-instance working copy that getTaskServer drains and refills.
     */
    protected List<CommonsHttpSolrServer> tempList = new ArrayList<CommonsHttpSolrServer>();// 临时列表

    /**
     * 还的本地服务器对象
     * @param coreName
     * @return
     */
    public static SolrServer getLocalServer(String coreName) {
	SolrServer server = serverMap.get(coreName) != null ? serverMap.get(coreName) : null;
	// Created on the first request for a core name and reused after that.
	if (server == null) {
	    serverMap.put(coreName, server = new EmbeddedSolrServer(RivuContext.getCoreContainer(), coreName));
	}
	return server;
    }

    /**
     * 获得服务器对象
     * @param coreName
     * @return
     */
    public abstract SolrServer getServer(String coreName);

    /**
     * 新增文档对象
     * @param document
     * @param id
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse add(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException;

    /**
     * 删除文档对象
     * @param id
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse deleteById(String id, String coreName) throws SolrServerException, IOException;

    /**
     * 条件删除文档对象
     * @param query
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse deltetByQuery(String query, String coreName) throws SolrServerException, IOException;

    /**
     * 更新文档对象
     * @param document
     * @param id
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse update(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException;

    /**
     * 查询文档对象
     * @param params
     * @param coreName
     * @return
     * @throws SolrServerException
     */
    public abstract QueryResponse query(SolrParams params, String coreName) throws SolrServerException;

    /**
     * 提交solr服务器操作信息
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse commit(String coreName) throws SolrServerException, IOException;

    /**
     * 优化索引文档
     * @param coreName
     * @return
     * @throws SolrServerException
     * @throws IOException
     */
    public abstract UpdateResponse optimize(String coreName) throws SolrServerException, IOException;

    public String getCoreName() {
	return coreName;
    }

    public void setCoreName(String coreName) {
	this.coreName = coreName;
    }

    @Override
    public List<Parameter> getParams() {
	List<Parameter> params = new ArrayList<Parameter>();
	params.add(new Parameter("type", "服务运行模式参数，可选为 type=server 和 type=node "));
	return params;
    }
}
