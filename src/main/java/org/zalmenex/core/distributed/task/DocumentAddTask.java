/*
 * Serializable task that carries one Solr document and its id so that both travel together and the
 * add runs where call() executes. It uses the server returned by RivuContext.getServer().
 */
package org.zalmenex.core.distributed.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.zalmenex.core.RivuContext;

/**
 *文件名： DocumentAddTask.java
 *系统名： rivulet
 */
public class DocumentAddTask  implements Callable<UpdateResponse>,Serializable{
	
	private static final long serialVersionUID = 161781486914067631L;
	
	private SolrInputDocument document;
	private String id;
	
	public DocumentAddTask(SolrInputDocument document, String id) {
		super();
		this.document = document;
		this.id = id;
	}

	@Override
	public UpdateResponse call() throws Exception {
		// The result is whatever that server's add returns; exceptions propagate to the caller of
		// call().
		return RivuContext.getServer().add(document,id);
	}

	public SolrInputDocument getDocument() {
		return document;
	}

	public void setDocument(SolrInputDocument document) {
		this.document = document;
	}

	
}
