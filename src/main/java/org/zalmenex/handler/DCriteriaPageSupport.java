package org.zalmenex.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a query's rows, with the total count of rows and where the page starts, for paging in
 * the views.
 */
public class DCriteriaPageSupport<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	private int totalCount;
	private int pageSize;
	private int startIndex;

	/**
	 * startIndex is the 0-based row offset, e.g. 40 for page 3 of 20 rows. The list may hold fewer
	 * than pageSize rows on the last page.
	 */
	public DCriteriaPageSupport(List<T> items, int totalCount, int pageSize, int startIndex) {
		super(items);
		this.totalCount = totalCount;
		this.pageSize = pageSize;
		this.startIndex = startIndex;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getStartIndex() {
		return startIndex;
	}
}
