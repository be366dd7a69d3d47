/*
 * Serves a paged search listing, a single-document view and a delete against the index server from
 * RivuContext. list and view each put query parameters in a map, wrap it in RivuParams and add it
 * to a SolrQuery, then turn the hits into RivuDocument objects, looking up each hit's highlighting
 * by the site's unique key. The results are held in result or document for the view to read. The q
 * field is bound before list runs and is also exposed raw and URL-encoded.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.zalmenex.core.RivuContext;
import org.zalmenex.solr.RivuDocument;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.solr.SearchResult;

/**
 * RIVU 中文动态索引输出
 */
public class IndexViewHandler extends Handler {

	private static final long serialVersionUID = 1L;

	/**
	 * Hits are appended to docList and never cleared here, so it holds every hit listed on this
	 * instance.
	 */
	private SearchResult result = new SearchResult();

	private RivuDocument document;

	private String q;

	public String list() {
		SolrQuery query = new SolrQuery();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		RivuParams params = new RivuParams(paramMap);
		// A missing or empty q falls back to the match-all query *:*.
		if (this.q != null && this.q.length() > 0) {
			paramMap.put("q", this.q);
		} else {
			paramMap.put("q", "*:*");
		}
		paramMap.put("rows", "10");
		// The page number p is 1-based and becomes a zero-based offset at 10 rows per page, so p=3
		// gives start (3-1)*10 = 20. A missing or non-digit p gives 0.
		paramMap.put(
				"start",
				request.getParameter("p") != null
						&& request.getParameter("p").matches("[\\d]+") ? String
						.valueOf(((Integer.parseInt(request.getParameter("p"))) - 1) * 10)
						: "0");
		query.add(params);
		try {
			QueryResponse rsp = RivuContext.getServer().query(query);
			result.setDocNum(rsp.getResults().getNumFound());
			result.setStart(rsp.getResults().getStart());
			result.setRows(rsp.getResults().size());
			result.setTime(rsp.getQTime());
			RivuDocument rivuDocument = null;
			for (int i = 0; i < rsp.getResults().size(); i++) {
				// Highlighting is keyed by each hit's unique-key field value, so the lookup reads
				// that field from the hit. When the response carries no highlighting, the document
				// gets null.
				rivuDocument = new RivuDocument(rsp.getResults().get(i),
						rsp.getHighlighting() != null ? rsp.getHighlighting()
								.get(rsp.getResults().get(i)
										.get(RivuContext.getRivuSite().getUniquekey()))
								: null);
				result.getDocList().add(rivuDocument);
			}

		} catch (SolrServerException e) {
			e.printStackTrace();
		}
		return "success";

	}

	public String view() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String id = request.getParameter("id");
		if (id != null) {
			// The id is escaped so that query-syntax characters in it match literally in the id
			// field.
			paramMap.put("q", new StringBuilder("id:").append(ClientUtils.escapeQueryChars(id)).toString());
			RivuParams params = new RivuParams(paramMap);
			SolrQuery query = new SolrQuery();
			query.add(params);
			try {
				QueryResponse rsp = RivuContext.getServer().query(query);
				if (rsp.getResults().size() >= 1) {
					// When several documents match, the last one in the returned page is kept.
					document = new RivuDocument(rsp.getResults().get(
							rsp.getResults().size() - 1), rsp
							.getHighlighting() != null ? rsp.getHighlighting()
							.get(rsp.getResults().get(
									rsp.getResults().size() - 1).get(
											RivuContext.getRivuSite().getUniquekey()))
							: null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "rv4";
	}

	public String rm() {
		String id = request.getParameter("id");
		try {
			// The delete is committed at once so the removed document drops out of later searches.
			RivuContext.getServer().deleteById(id);
			RivuContext.getServer().commit();
			return "rv1";
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure, the exception message goes to sendError and null is returned, so no
			// result name is chosen.
			try {
				super.sendError(ex.getMessage());
			} catch (IOException e) {
			}
			return null;
		}
	}

	public SearchResult getResult() {
		return result;
	}

	public void setResult(SearchResult result) {
		this.result = result;
	}

	public String getQ() {
		// Never returns null; an unset q reads as an empty string.
		return q != null ? q : "";
	}

	public void setQ(String q) {
		this.q = q;
	}

	public RivuDocument getDocument() {
		return document;
	}

	public void setDocument(RivuDocument document) {
		this.document = document;
	}

	public String getEncodeQ() throws UnsupportedEncodingException {
		// URL-encodes q as UTF-8; an unset q gives an empty string.
		return q != null ? URLEncoder.encode(q, "UTF-8") : "";
	}

}
