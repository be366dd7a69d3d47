/*
 * Buffers search-history documents in memory, writes them to the search-history index from a
 * background loop, and renders that index as a small XML billboard of recent or frequent keywords.
 * Callers hand documents to saveHis on the shared instance. run, executing on that same object's
 * thread, drains the buffer one document at a time and commits and optimizes the index once the
 * running count of added documents reaches a multiple of the configured start delay. getHisXML
 * queries the same index and builds the XML by string concatenation, passing keyword text through
 * escape. The pending-document list is the only state shared between callers and the loop, and
 * main is a standalone check that URL-decodes a fixed string and prints it.
 */
package org.zalmenex.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.solr.RivuParams;

/***
 * 搜索历史保存工具类
 *
 */
public class SearchHistoryTools extends Thread {
	/**
	 * Buffer of pending history documents. It is filled by saveHis and drained only by run, front
	 * first, so documents reach the index in the order they were saved. Synchronized, because request
	 * threads add while the background thread removes.
	 */
	private List<SolrInputDocument> documentList = Collections.synchronizedList(new ArrayList<SolrInputDocument>());
	/**
	 * Created eagerly when the class loads. Because the class is a Thread, this one object is both
	 * the buffer that callers fill and the thread whose run drains it. start() must be called on
	 * it once before saved documents can reach the index.
	 */
	private static SearchHistoryTools sht = new SearchHistoryTools();

	/**
	 * Returns the shared instance and creates a new one only if the static field is null. The
	 * field is set at class load and never cleared in this class, so in practice every call
	 * returns the same object.
	 */
	public static SearchHistoryTools getInstance() {
		if (sht == null) {
			sht = new SearchHistoryTools();
		}
		return sht;
	}

	/***
	 * 保存历史记录进内存,等待定时存入索引
	 */
	public void saveHis(SolrInputDocument document) {
		// Caps the buffer at 10000 pending documents. Once it is full, further documents are
		// dropped without notice until run has removed some, so a stalled or slow index server
		// turns into lost history rather than unbounded memory.
		if (documentList.size() < 10000) {
			documentList.add(document);
		}
	}

	/**
	 * Loops forever with a one-second pause per pass, so it never returns on its own. Each pass
	 * first drains the whole buffer into the index, then decides whether to commit and optimize,
	 * then sleeps.
	 */
	@Override
	public void run() {
		// num counts documents successfully handed to the index server since the loop began.
		// optimized records that a commit and optimize already ran for the current value of num,
		// so that idle passes do not repeat them every second.
		int num = 0;
		boolean optimized = false;
		while (true) {
			if (documentList.size() > 0) {
				// Keeps removing until the list is empty. Documents saved while a drain is in
				// progress are written in the same pass, and if callers keep saving as fast as
				// adds complete, the pass keeps going before any commit check.
				while (documentList.size() > 0) {
					try {
						// remove(0) takes the oldest document before add is called. If add throws,
						// that document is already out of the buffer and is lost: it is not
						// retried and num is not incremented.
						RivuContext.getSearchHisServer().add(documentList.remove(0), null);
						// Any successful add clears optimized, so the next time num lands on a
						// multiple of the start delay a fresh commit and optimize run.
						optimized = false;
						num++;
					} catch (Exception e) {
						// ignore
					}
				}
			}
			// Commits and optimizes only when num is a nonzero exact multiple of the start delay
			// and nothing was added since the last optimize. Example with a start delay of 50: a
			// drain that ends with num at 50 triggers both calls and sets optimized, and the idle
			// passes after it skip the block. If a later drain moves num from 90 to 120, the check
			// sees 120, not 100, and waits until num again sits on an exact multiple such as 150.
			// The start delay must be nonzero, because the modulo is outside any try and a zero
			// would end the loop with an ArithmeticException.
			if (num % RivuDataContext.getSearch().getStartdelay() == 0 && num != 0 && !optimized) {
				try {
					// Commit makes the documents added so far visible to searches such as
					// getHisXML, and optimize then merges the index. If commit throws, optimize is
					// skipped and optimized stays false, so the next pass at the same num tries
					// again.
					RivuContext.getSearchHisServer().commit();
					RivuContext.getSearchHisServer().optimize();
					optimized = true;
				} catch (Exception e) {
					// ignore
				}
			}
			try {
				// The pause sets how often the buffer is polled, so a document saved just after a
				// drain waits up to about a second. Interruption is swallowed, so interrupting the
				// thread does not stop the loop.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * Commits the history index from the caller's thread, independent of the loop's own schedule,
	 * and lets any server exception reach the caller. It does not drain documentList, so documents
	 * still waiting there are not included.
	 */
	public void commit() throws Exception {
		RivuContext.getSearchHisServer().commit();
	}

	/***
	 * type 为 1 时输出搜索历史, 为 2 时输出关键词统计
	 */
	public String getHisXML(String type) {
		// One query serves both output modes. It matches every history document, returns the 100
		// newest by datetime, and also asks for facet counts on keyword. Type 1 reads the returned
		// documents, while type 2 reads the facet counts.
		SolrQuery query = new SolrQuery();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		RivuParams params = new RivuParams(paramMap);
		paramMap.put("q", "*:*");
		paramMap.put("facet", "true");
		paramMap.put("facet.field", "keyword");
		// Limits type 1 to at most 100 candidate items; duplicates, long keywords and blank
		// keywords reduce that further.
		paramMap.put("rows", "100");
		paramMap.put("start", "0");
		paramMap.put("sort", "datetime desc");
		query.add(params);
		StringBuffer strb = new StringBuffer();
		try {
			// If the query throws SolrServerException, nothing has been appended yet, so the
			// method returns an empty string rather than an empty billboard. Other exceptions are
			// not caught and reach the caller.
			QueryResponse rsp = RivuContext.getSearchHisServer().query(query);
			strb.append("<?xml version='1.0' encoding='utf-8'?>");
			strb.append("<billboard>");
			// data records keywords already handled so each appears at most once. Results arrive
			// newest first, so the occurrence kept is the most recent one.
			Map<String, String> data = new HashMap<String, String>();
			if ("1".equals(type)) {
				for (int i = 0; i < rsp.getResults().size(); i++) {
					// String.valueOf turns a document with no keyword field into the text "null",
					// which then passes the later checks like any other keyword. escape runs
					// before the length check, but it swaps single characters for single spaces,
					// so lengths are unchanged.
					String keyword = escape(String.valueOf(rsp.getResults().get(i).getFieldValue("keyword")));
					// Keywords of 20 or more characters are skipped and not recorded in data, so a
					// long keyword is checked again each time it recurs further down the results.
					if (data.get(keyword) == null && keyword.length() < 20) {
						// Blank or whitespace-only keywords produce no item but are still recorded
						// in data below, so later copies of them are skipped without this test.
						if (keyword != null && keyword.trim().length() > 0) {
							// Single and double quotes are removed because the value sits inside
							// single-quoted attributes. The same cleaned keyword fills both url
							// and query, for example it's "new" becomes its new in both.
							strb.append("<item url='").append(keyword.replaceAll("'", "").replaceAll("\"", ""))
									.append("' query='").append(keyword.replaceAll("'", "").replaceAll("\"", ""))
									.append("' trend='0' intro='' url1=''/>");
						}
						data.put(keyword, "");
					}
				}
			} else if ("2".equals(type)) {
				// Only the first facet field is read, which is keyword, since that is the only
				// facet field requested.
				if (rsp.getFacetFields().size() > 0) {
					int i = 0;
					FacetField facetField = rsp.getFacetFields().get(0);
					if (facetField != null) {
						// Both null checks guard the loop, so a missing facet field or a field
						// without values simply yields an empty billboard.
						if (facetField.getValues() != null) {
							for (FacetField.Count count : facetField.getValues()) {
								// i++ >= 100 compares before incrementing, so positions 0 through
								// 99 are considered and the loop breaks on the 101st. Names
								// skipped by the length check below still use up a position.
								if (i++ >= 100) {
									break;
								}
								// Names of 20 or more characters are left out; the length is
								// measured before quote removal and escape.
								if (count.getName().length() < 20) {
									// Here quotes are removed before escape, the reverse of type
									// 1. Both orders give the same text because escape touches
									// only &, < and >. The query attribute carries the count in
									// parentheses: a keyword abc counted 7 times gives url='abc'
									// and query='abc(7)'.
									strb.append("<item url='")
											.append(escape(count.getName().replaceAll("'", "").replaceAll("\"", "")))
											.append("' query='")
											.append(escape(count.getName().replaceAll("'", "").replaceAll("\"", "")))
											.append("(").append(count.getCount()).append(")").append("' trend='0' intro='' url1=''/>");
								}
							}
						}
					}
				}
			}
			// For a type other than "1" or "2", neither branch runs and the result is only the XML
			// declaration and an empty billboard element.
			strb.append("</billboard>");
		} catch (SolrServerException e) {
			// After printing the stack trace, control falls through to the return with whatever
			// was appended, which is nothing when the query itself failed.
			e.printStackTrace();
		}
		return strb.toString();
	}

	/**
	 * Standalone entry point that does not touch the index or the buffer; it only decodes the
	 * constant below and prints the result.
	 */
	public static void main(String[] args) {

		// Fixed percent-encoded input for the decode call. Java unicode escapes inside it are
		// resolved by the compiler, so those characters are already literal text before URLDecoder
		// sees the string.
		String str = "%3C%3Fxml+version%3D%271.0%27+"
				+ "encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E%3C%3C%3Fxml+version%3D%271.0%27+"
				+ "encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ctrip.com%27+query%3D%27\u643a\u7a0b\u65c5\u884c\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ctrip.com%27+query%3D%27\u643a\u7a0b\u65c5\u884c\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.taobao.com%27+query%3D%27\u6dd8 \u5b9d \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ctrip.com%27+query%3D%27\u643a\u7a0b\u65c5\u884c\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.taobao.com%27+query%3D%27\u6dd8 \u5b9d \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.dangdang.com%27+query%3D%27\u5f53 \u5f53 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ctrip.com%27+query%3D%27\u643a\u7a0b\u65c5\u884c\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.taobao.com%27+query%3D%27\u6dd8 \u5b9d \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.dangdang.com%27+query%3D%27\u5f53 \u5f53 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.58.com%27+query%3D%2758 \u540c\u57ce%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%3C%3Fxml+version%3D%271.0%27+encoding%3D%27utf-8%27%3F%3E%3Cbillboard%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.baidu.com%27+query%3D%27\u767e\u5ea6\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.google.com%27+query%3D%27\u8c37\u6b4c\u641c\u7d22%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sina.com%27+query%3D%27\u65b0 \u6d6a \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.qq.com%27+query%3D%27\u817e\u3000\u8baf \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.sohu.com%27+query%3D%27\u641c \u72d0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ifeng.com%27+query%3D%27\u51e4 \u51f0 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.cctv.com%27+query%3D%27\u592e \u89c6 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.xinhuanet.com%27+query%3D%27\u65b0 \u534e \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.people.com.cn%27+query%3D%27\u4eba \u6c11 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.renren.com%27+query%3D%27\u4eba \u4eba \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.kaixin001.com%27+query%3D%27\u5f00 \u5fc3 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.youku.com/%27+query%3D%27\u4f18 \u9177 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.pconline.com.cn%27+query%3D%27\u592a\u5e73\u6d0b\u7535\u8111\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fhttp://www.chinahr.com/%27+query%3D%27\u4e2d\u534e\u82f1\u624d\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.ctrip.com%27+query%3D%27\u643a\u7a0b\u65c5\u884c\u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.taobao.com%27+query%3D%27\u6dd8 \u5b9d \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.dangdang.com%27+query%3D%27\u5f53 \u5f53 \u7f51%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3Citem+url%3D%27http%3A%2F%2Fwww.58.com%27+query%3D%2758 \u540c\u57ce%27+trend%3D%270%27+intro%3D%27%27+url1%3D%27%27%2F%3E"
				+ "%3C%2Fbillboard%3E ";
		try {
			// URLDecoder turns each plus sign into a space and each %XX sequence into a byte, then
			// reads the bytes as GBK; literal characters pass through unchanged. An unsupported
			// charset is caught and printed, while a malformed % sequence raises
			// IllegalArgumentException, which is not caught here.
			System.out.println(URLDecoder.decode(str, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 将特殊字符 "&" "<" ">" 替换为空格
	 */
	private static String escape(String input) {
		// Each &, < and > becomes a single space rather than an entity, so the text keeps its
		// length and none of these characters can open markup or an entity inside an attribute;
		// for example a<b&c becomes a b c. replaceAll reads its first argument as a regular
		// expression, but these three characters have no special meaning there. Quotes are left
		// alone, so callers strip them themselves, and a null input would throw
		// NullPointerException.
		return input.replaceAll("&", " ").replaceAll("<", " ").replaceAll(">", " ");
	}
}
