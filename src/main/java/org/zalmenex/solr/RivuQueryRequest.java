package org.zalmenex.solr;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.LocalSolrQueryRequest;

/**
 * A request built in process from a query's parameters, used to hand those parameters (the hl.*
 * settings) and the core's schema to RivuDefaultHight.
 */
public class RivuQueryRequest extends LocalSolrQueryRequest {

	public RivuQueryRequest(SolrParams params, SolrCore core) {
		// The parent takes the core first, then the parameters.
		super(core, params);
	}
}
