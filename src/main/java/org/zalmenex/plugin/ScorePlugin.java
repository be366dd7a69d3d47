/*
 * Scoring contract: configure from a parameter string, then score Solr input documents.
 */
package org.zalmenex.plugin;

import org.apache.solr.common.SolrInputDocument;

public interface ScorePlugin {
	
	public float getScore(SolrInputDocument solrDoc);
	
	public void  setParam(String param);

}
