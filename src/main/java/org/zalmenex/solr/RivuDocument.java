package org.zalmenex.solr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrDocument;

/**
 * One search hit: the stored Solr document and its highlighted snippets by field name. The
 * snippets start as the ones Solr returned for the document and RivuDefaultHight may replace
 * them; the stored values themselves are never changed by highlighting.
 */
public class RivuDocument {

	private SolrDocument document;

	/**
	 * The entries of the given map are copied in, so putting a field here leaves the caller's map
	 * unchanged. The snippet lists themselves are shared.
	 */
	private Map<String, List<String>> highlight = new HashMap<String, List<String>>();

	public RivuDocument(SolrDocument document, Map<String, List<String>> highlighting) {
		this.document = document;
		if (highlighting != null) {
			highlight.putAll(highlighting);
		}
	}

	/**
	 * The stored value of a field, the first one if the field has several; null when absent.
	 */
	public Object get(String field) {
		return document.getFirstValue(field);
	}

	public SolrDocument getDocument() {
		return document;
	}

	public Map<String, List<String>> getHighlight() {
		return highlight;
	}
}
