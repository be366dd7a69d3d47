/*
 * Runs analysis queries on the search-history index. The user query is narrowed to a datetime
 * range and, optionally, to a type. The facet, pivot, limit and offset fields become Solr facet
 * parameters. Hits are wrapped as RivuDocuments without highlighting and appended to result. The
 * facet list of result is then filled from the response's field, query and date facets under one
 * new Category. By default, the range covers the month up to the moment the handler is created.
 */
package org.zalmenex.web.handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.zalmenex.core.RivuContext;
import org.zalmenex.solr.RivuDocument;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.solr.SearchResult;
import org.zalmenex.web.model.Category;

/**
 * 搜索引擎日志分析
 */
public class LogAnalyzerHandler extends SearchHandler {

	/**
	 * 检索结果
	 */
	private SearchResult result = new SearchResult();
	/**
	 * 索引内容
	 */
	private RivuDocument document;
	/**
	 * 统计字段
	 */
	private String[] facet;
	/**
	 * 查询类型
	 */
	private String ty;

	/**
	 * 结束时间
	 */
	private Date td = new Date();
	/**
	 * 开始时间
	 */
	private Date sd = getLastMon();

	/**
	 * 时间格式
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final long serialVersionUID = 1L;

	private String q;

	private String pivot;

	private String limit;

	private String offset;

	/**
	 * Returns the current time minus one calendar month and serves as the default range start.
	 * When the earlier month is shorter, Calendar clamps the day to its last day.
	 */
	private static Date getLastMon() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}

	/**
	 * 检索分析
	 */
	public String analyzer() {

		// Nothing is queried when q is empty, and the method still returns success with result
		// left as it was.
		if (this.q != null && this.q.length() > 0) {
			try {
				StringBuffer strb = new StringBuffer();
				// Produces q AND datetime:[sd TO td], an inclusive range. Both ends are formatted
				// with the handler's pattern, which appends a literal Z.
				strb.append(q)
						.append(" AND datetime:[")
						.append(dateFormat.format(sd))
						.append(" TO ")
						.append(dateFormat.format(td))
						.append("]");
				// When set, ty adds one more AND clause on the ty field.
				if (this.ty != null && this.ty.length() > 0)
					strb.append(" AND ty:").append(this.ty);

				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("q", strb.toString());
				if (this.facet != null && this.facet.length > 0) {
					// facet is set to true whenever field facets or a pivot is requested, and both
					// may be given together.
					paramMap.put("facet", "true");
					paramMap.put("facet.field", this.facet);
				}
				if (this.pivot != null && this.pivot.length() > 0) {
					paramMap.put("facet", "true");
					paramMap.put("facet.pivot", this.pivot);

				}
				// limit and offset go in as strings and, as plain facet parameters, apply to every
				// facet field.
				if (this.limit != null && this.limit.length() > 0) {
					paramMap.put("facet.limit", this.limit);
				}

				if (this.offset != null && this.offset.length() > 0) {
					paramMap.put("facet.offset", this.offset);
				}

				RivuParams params = new RivuParams(paramMap);
				SolrQuery query = new SolrQuery();
				query.add(params);

				// Queries the search-history server, not the main index server used by the index
				// and logic-database handlers.
				QueryResponse rsp = RivuContext.getSearchHisServer().query(
						query);
				for (int i = 0; i < rsp.getResults().size(); i++) {
					// After the loop, document holds the last hit of the page, or keeps its
					// earlier value when there are no hits.
					this.document = new RivuDocument(rsp.getResults().get(i), null);
					this.result.getDocList().add(document);
				}
				// One fresh Category is shared by all three facet conversions.
				Category category = new Category();
				this.result.getFacetList().setFaceFieldList(
						rsp.getFacetFields(), category);
				this.result.getFacetList().setFacetQuery(rsp.getFacetQuery(),
						category);
				this.result.getFacetList().setFacetDateList(
						rsp.getFacetDates(), category);

			} catch (Exception ex) {
				// Any failure is printed, and whatever was already added to result stays.
				ex.printStackTrace();
			}
		}
		return "success";
	}

	@Override
	public String getQ() {
		return q;
	}

	@Override
	public void setQ(String q) {
		this.q = q;
	}

	@Override
	public SearchResult getResult() {
		return result;
	}

	@Override
	public void setResult(SearchResult result) {
		this.result = result;
	}

	public String[] getFacet() {
		return facet;
	}

	public void setFacet(String[] facet) {
		this.facet = facet;
	}

	@Override
	public RivuDocument getDocument() {
		return document;
	}

	@Override
	public void setDocument(RivuDocument document) {
		this.document = document;
	}

	public Date getTd() {
		return td;
	}

	public void setTd(Date td) {
		this.td = td;
	}

	public Date getSd() {
		return sd;
	}

	public void setSd(Date sd) {
		this.sd = sd;
	}

	@Override
	public String getTy() {
		return ty;
	}

	@Override
	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getPivot() {
		return pivot;
	}

	public void setPivot(String pivot) {
		this.pivot = pivot;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

}
