/*
 * Binds a core name and forwards query, add, delete, commit and optimize calls to the static
 * RivuDataContext.clusterPlugin, passing that name. The constructor also sets the name on the
 * shared plugin, so creating another instance replaces it.
 */
package org.zalmenex.solr;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.core.CoreContainer;
import org.zalmenex.core.RivuDataContext;

/**
 * 查询的时候不需要传core参数进来，相关的插件执行的时候可以直接取 coreName操作
 */
public class RivuSolrServer {

	private String coreName = null;

	private CoreContainer coreContainer = null;

	private QueryRequest rivuRequest;

	/**
	 * The coreContainer argument is not stored; getCoreContainer returns null until
	 * setCoreContainer is called.
	 */
	public RivuSolrServer(CoreContainer coreContainer, String coreName) {
		RivuDataContext.clusterPlugin.setCoreName(coreName); // 设置core名称
		this.coreName = coreName;
		this.rivuRequest = new QueryRequest();
	}

	public QueryResponse query(SolrParams solr) throws SolrServerException {
		return RivuDataContext.clusterPlugin.query(solr, coreName);
	}

	public UpdateResponse add(SolrInputDocument doc, String key) throws SolrServerException, IOException {
		UpdateResponse rivuResponse;
		// Only the "search" core passes the key on, and "searchhis" passes null. Any other name
		// sends the document to "recom", whatever this.coreName is. A null coreName throws here.
		if (this.coreName.equals("search")) {
			rivuResponse = RivuDataContext.clusterPlugin.add(doc, key, "search");
		} else if (this.coreName.equals("searchhis")) {
			rivuResponse = RivuDataContext.clusterPlugin.add(doc, null, "searchhis");
		} else {
			rivuResponse = RivuDataContext.clusterPlugin.add(doc, null, "recom");
		}
		return rivuResponse;
	}

	public void deleteById(String id) throws SolrServerException, IOException {
		RivuDataContext.clusterPlugin.deleteById(id, this.coreName);
	}

	public void commit() throws SolrServerException, IOException {
		RivuDataContext.clusterPlugin.commit(this.coreName);
	}

	public void deleteByQuery(String query) throws SolrServerException, IOException {
		RivuDataContext.clusterPlugin.deltetByQuery(query, this.coreName);
	}

	public void optimize() throws SolrServerException, IOException {
		RivuDataContext.clusterPlugin.optimize(this.coreName);
	}

	public String getCoreName() {
		return coreName;
	}

	/**
	 * This retargets this instance only; the name set on the shared plugin by the constructor
	 * stays unchanged.
	 */
	public void setCoreName(String coreName) {
		this.coreName = coreName;
	}

	public CoreContainer getCoreContainer() {
		return coreContainer;
	}

	public void setCoreContainer(CoreContainer coreContainer) {
		this.coreContainer = coreContainer;
	}

}
