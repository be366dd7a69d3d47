/*
 * Runs a Solr request on this node's "search" core through the cluster plugin, either directly as
 * a Callable or through the byte-level DistributedCall entry point. The byte entry point
 * deserializes the incoming request, runs it and serializes the resulting NamedList back. Port and
 * role come from the static ClusterContext settings.
 */
package org.zalmenex.core.distributed.task;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.util.NamedList;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.core.distributed.DistributedCall;
import org.zalmenex.tools.RivuTools;

/**
 * 远程solr命令执行
 *文件名： CommandHTTPTask.java
 *系统名： rivulet
 */
public class CommandHTTPTask implements Callable<NamedList<Object>>,DistributedCall,Serializable{
	
	private static final long serialVersionUID = 528811567139940082L;
	
	
	private SolrRequest request = null;
	
	public CommandHTTPTask(){}
	
	public CommandHTTPTask(SolrRequest request){
		this.request = request;
	}

	public byte[] call(byte[] requestBytes) throws Exception {
		// Overwrites any request passed to the constructor; the bytes must deserialize to a
		// SolrRequest or the cast throws.
		this.request = (SolrRequest)RivuTools.toObject(requestBytes);
		return RivuTools.toBytes(call());
	}
	public boolean isServer() throws Exception {
		return ClusterContext.isServer;
	}
	@Override
	public NamedList<Object> call() throws SolrServerException, IOException {
		// Routing goes through the plugin's getServer, so which server answers depends on the
		// configured ClusterPlugin subclass.
		return RivuDataContext.clusterPlugin.getServer("search").request(request);
	}
	public long getProtocolVersion(String protocol, long clientVersion)
			throws IOException {
		// Returns a fixed constant whatever the arguments are.
		return 53L;
	}
	public int getPort() throws Exception {
		// A null port, or one containing a non-digit, yields 0.
		return ClusterContext.serverPort != null && ClusterContext.serverPort.matches("[\\d]*") ? Integer.parseInt(ClusterContext.serverPort) : 0;
	}
}
