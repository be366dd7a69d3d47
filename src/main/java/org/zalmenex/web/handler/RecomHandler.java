/*
 * Maintains recommendation entries in the Solr index returned by RivuContext.getRecomServer(),
 * covering paging, adding, loading one for editing, saving edits and deleting. Add and editdo
 * build the same SolrInputDocument from the bound RecomData. Quoted keyword tokens go to keymatch
 * with their quotes stripped, and the rest go to keyfuzz. Add derives the id from an MD5 of the
 * session id, keyword and user name, and rm deletes from both the index and DocumentDatabase.
 * Every write is followed by a commit.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.CommonParams;
import org.zalmenex.core.RivuContext;
import org.zalmenex.solr.RivuDocument;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.solr.SearchResult;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.db.DocumentDatabase;
import org.zalmenex.web.model.RecomData;

public class RecomHandler extends Handler {
	
	private RecomData data;
	
	private RivuDocument document;
	
	/**
	 * Created up front so list can append hits straight into its doc list.
	 */
	private SearchResult result = new SearchResult();

	private static final long serialVersionUID = -2475030522669585924L;
	
	public String list() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(CommonParams.Q, "*:*");
		// Pages hold 10 documents, so page "3" starts at offset 20. A missing or non-numeric page
		// starts at 0.
		paramMap.put(CommonParams.START, p!=null&&p.matches("[\\d]+")?String.valueOf(((Integer.parseInt(p)-1)*10)):"0");
		RivuParams params = new RivuParams(paramMap);
		SolrQuery query = new SolrQuery();
		query.add(params);
		try {
			QueryResponse rsp = RivuContext.getRecomServer().query(query);
			for(int i=0;i<rsp.getResults().size();i++) {
				// Each hit is wrapped and appended; the document field ends up holding the last
				// hit.
				this.document = new RivuDocument(rsp.getResults().get(i),null);
				this.result.getDocList().add(document);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "success";
	}
	
	public String add() throws IOException {
		SolrInputDocument document = new SolrInputDocument();
		// The same session, keyword text and user always give the same id, so resubmitting
		// identical keywords within one session is rejected below.
		String id = RivuTools.md5(new StringBuffer(request.getSession().getId())
						.append(data.getKeyword()).append(super.getUser().getUsername()).toString());
		if(DocumentDatabase.getDocumentById(id)==null) {
			document.addField("id", id);
			document.addField("title", data.getTitle());
			document.addField("text", data.getText());
			document.addField("username", data.getUsername());
			document.addField("type", data.getType());
			document.addField("category", data.getCategory());
			document.addField("matchtype", data.getMatchtype());
			document.addField("area", data.getArea());
			document.addField("url",data.getUrl());
			document.addField("keyword", data.getKeyword());

			// Tokens are split on newlines, commas and spaces. For example, "shoes" (with its
			// quotes) followed by boots,hat gives keymatch "shoes" and keyfuzz "boots hat".
			String[] keywords = data.getKeyword().split("[\n, ]");
			
			StringBuffer strb  = new StringBuffer();
			StringBuffer fuzzstrb = new StringBuffer();
			
			// quoted keywords are exact matches, the rest are fuzzy
			int mat = 0;
			int fuzzy = 0;
			for(String keyword:keywords) {
				if(keyword.startsWith("\"")) {
					if(mat>0) {
						strb.append(" ");
					}
					strb.append(keyword);
					mat++;
				} else {
					if(fuzzy>0) {
						fuzzstrb.append(" ");
					}
					fuzzstrb.append(keyword);
					fuzzy++;
				}
			}
			
			// Every double quote is removed from the exact-match text.
			document.addField("keymatch", strb.toString().replaceAll("\"", ""));
			document.addField("keyfuzz", fuzzstrb.toString());
			try {
				RivuContext.getRecomServer().add(document,id);
				RivuContext.getRecomServer().commit();
				return "rv1";
			} catch(Exception e) {
				super.sendError(e.getMessage());
			}
		} else {
			// Sent when DocumentDatabase already holds a document with this id.
			super.sendError("关键词已存在，请输入其他推荐关键词");
		}
		return "rv1";
	}
	
	public String rm() throws SolrServerException, IOException {
		if(data!=null && data.getId()!=null) {
			// Removes the entry from both the index and the document database, then commits once.
			RivuContext.getRecomServer().deleteById(data.getId());
			DocumentDatabase.deleteDocumentById(data.getId());
			RivuContext.getRecomServer().commit();
		}
		return "rv1";
	}
	
	public String edit() {
		if(data!=null && data.getId()!=null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The id is escaped so any special characters in it are treated as plain text in the
			// query.
			paramMap.put("q", "id:"+ClientUtils.escapeQueryChars(data.getId()));
			RivuParams params = new RivuParams(paramMap);
			SolrQuery query = new SolrQuery();
			query.add(params);
			try {
				QueryResponse rsp = RivuContext.getRecomServer().query(query);
				// Only the first hit is used. Its fields are copied onto the bound data for the
				// rv4 form, and username is not reloaded.
				if(rsp.getResults().size() > 0) {
					SolrDocument document = rsp.getResults().get(0);
					data.setKeyword((String)document.getFieldValue("keyword"));
					data.setArea((String)document.getFieldValue("area"));
					data.setText((String)document.getFieldValue("text"));
					data.setTitle((String)document.getFieldValue("title"));
					data.setType((String)document.getFieldValue("type"));
					data.setCategory((String)document.getFieldValue("category"));
					data.setUrl((String)document.getFieldValue("url"));
					data.setMatchtype((String)document.getFieldValue("matchtype"));
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return "rv4";
	}
	
	public String editdo() throws IOException {
		// Writes under the existing id, replacing the stored entry, with no duplicate check.
		SolrInputDocument document = new SolrInputDocument();
		if(data!=null && data.getId()!=null) {
			document.addField("id", data.getId());
			document.addField("title", data.getTitle());
			document.addField("text", data.getText());
			document.addField("username", data.getUsername());
			document.addField("matchtype", data.getMatchtype());
			document.addField("category", data.getCategory());
			document.addField("type", data.getType());
			document.addField("area", data.getArea());
			document.addField("url",data.getUrl());
			document.addField("keyword", data.getKeyword());
			
			String[] keywords = data.getKeyword().split("[\n, ]");
			
			StringBuffer strb  = new StringBuffer();
			StringBuffer fuzzstrb = new StringBuffer();
			
			int mat = 0;
			int fuzzy = 0;
			for(String keyword:keywords) {
				if(keyword.startsWith("\"")) {
					if(mat>0) {
						strb.append(" ");
					}
					strb.append(keyword);
					mat++;
				} else {
					if(fuzzy>0) {
						fuzzstrb.append(" ");
					}
					fuzzstrb.append(keyword);
					fuzzy++;
				}
			}
			
			// Same quote stripping as add.
			document.addField("keymatch", strb.toString().replaceAll("\\\"", ""));
			document.addField("keyfuzz", fuzzstrb.toString());
			
			try {
				RivuContext.getRecomServer().add(document,data.getId());
				RivuContext.getRecomServer().commit();
				return "rv1";
			} catch(Exception e) {
				super.sendError(e.getMessage());
			}
		} else {
			// Without an id nothing is written, and the same error text as add's duplicate case is
			// sent.
			super.sendError("关键词已存在，请输入其他推荐关键词");
		}
		return "rv1";
	}
	
	public RecomData getData() {
		return data;
	}

	public void setData(RecomData data) {
		this.data = data;
	}
	public RivuDocument getDocument() {
		return document;
	}
	public void setDocument(RivuDocument document) {
		this.document = document;
	}
	public SearchResult getResult() {
		return result;
	}
	public void setResult(SearchResult result) {
		this.result = result;
	}
}
