/*
 * Holds one search's result as plain fields filled through setters. The hit list and facets start
 * empty rather than null, so a page can read them before any search fills them. Every other field
 * keeps its Java default (0, false or null) until it is set.
 */
package org.zalmenex.solr;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.response.SpellCheckResponse;

/**
 * What a search page shows: the counts and timing of one query, its hits, its facets and the
 * spelling suggestions, or the error that stopped it.
 */
public class SearchResult {

	private long docNum;
	private long start;
	private int rows;
	private int time;
	private int status;
	private int pageSize;
	private String q;
	private String encodeq;
	private boolean error;
	private String errormsg;
	/**
	 * Stays null unless a spelling response is set.
	 */
	private SpellCheckResponse spellcheck;
	/**
	 * Begins as an empty list; setDocList replaces it with the caller's own list, not a copy.
	 */
	private List<RivuDocument> docList = new ArrayList<RivuDocument>();
	/**
	 * A fresh FacetList's three lists are empty, so a result without facets still yields empty
	 * lists rather than null.
	 */
	private FacetList facetList = new FacetList();

	public long getDocNum() {
		return docNum;
	}

	public void setDocNum(long docNum) {
		this.docNum = docNum;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public void setEncodeq(String encodeq) {
		this.encodeq = encodeq;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public SpellCheckResponse getSpellcheck() {
		return spellcheck;
	}

	public void setSpellcheck(SpellCheckResponse spellcheck) {
		this.spellcheck = spellcheck;
	}

	public List<RivuDocument> getDocList() {
		return docList;
	}

	/**
	 * A null argument makes getDocList return null, losing the empty-list default.
	 */
	public void setDocList(List<RivuDocument> docList) {
		this.docList = docList;
	}

	public FacetList getFacetList() {
		return facetList;
	}

	public void setFacetList(FacetList facetList) {
		this.facetList = facetList;
	}
}
