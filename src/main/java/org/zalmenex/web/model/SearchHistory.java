package org.zalmenex.web.model;

import java.io.Serializable;

/**
 * One recent query of the signed-in user: its position in the list, the query, the category
 * and filter it ran with and the number of documents found. It is kept in the session only.
 */
public class SearchHistory implements Serializable {
	/**
	 * It is serializable because it lives in the session; every field is a primitive or a String,
	 * so nothing else needs to be serializable.
	 */
	private static final long serialVersionUID = 1L;
	private int index;
	private String query;
	private String categoryid;
	private String filter;
	private int num;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
