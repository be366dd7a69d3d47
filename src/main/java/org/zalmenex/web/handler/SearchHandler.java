/*
 * Serves web search actions over a Solr index. Request values land in the string fields, and each
 * action method turns them into a parameter map, wraps it in RivuParams on a SolrQuery and sends
 * it to one of the Solr servers from RivuContext. Results are left in fields such as result,
 * document, relatedResult, recomResult and favList, and the returned string names the view. search
 * is the main path: it builds paging, highlighting, a category restriction, filters, facets,
 * sorting and optional synonyms, runs the query, highlights the hits locally and logs the query to
 * the search-history index. Other actions fetch or stream single documents, delete documents and
 * manage per-user favorites.
 */
package org.zalmenex.web.handler;

import com.ibm.icu.util.GregorianCalendar;
import com.sleepycat.persist.EntityCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.handler.component.SearchComponent;
import org.apache.tika.config.TikaConfig;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.core.RivuWordContext;
import org.zalmenex.solr.RivuDefaultHight;
import org.zalmenex.solr.RivuDocument;
import org.zalmenex.solr.RivuHighLightComponent;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.solr.RivuQueryRequest;
import org.zalmenex.solr.SearchResult;
import org.zalmenex.tools.CompressFile;
import org.zalmenex.tools.PinYinTools;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.tools.SearchHistoryTools;
import org.zalmenex.tools.ZipData;
import org.zalmenex.tools.db.DataAccessor;
import org.zalmenex.tools.db.Favorites;
import org.zalmenex.web.model.Category;
import org.zalmenex.web.model.LogicDatabase;
import org.zalmenex.web.model.RuntimeData;
import org.zalmenex.web.model.SearchHistory;
import org.zalmenex.web.model.SearchResultTemplet;
import org.zalmenex.web.model.SearchSetting;
import org.zalmenex.web.model.User;

public class SearchHandler extends Handler {

	/**
	 * Only read and written through getData and setData; no action method here uses it.
	 */
	private SearchSetting data;

	private static final long serialVersionUID = 1L;
	// 查询条件
	private SearchResult result = new SearchResult();
	/**
	 * By their use below, q is the raw query, s a start offset, ps the page size, eq and ef
	 * URL-encoded copies of q and f, sr a sort list, id a document id, c a commit switch compared
	 * with "true", f an extra query clause, ty a category id, fn a file name inside an archive
	 * document, fq a Solr filter query and w the synonym switch; t picks a template in block and
	 * the add or remove mode in favorites.
	 */
	private String q, s, ps, eq, sr, t, id, qd, c, f, ef, tf, ty, fn, fq, w;
	private int pn;
	private String img;
	private SearchResultTemplet templet;
	private Category category;
	private LogicDatabase ld;
	private RivuDocument document;
	private Favorites fv = new Favorites();
	private List<Favorites> favList;
	/**
	 * Matches {name} placeholders made of word characters, dots, underscores and hyphens, with
	 * group 1 holding the name; for "owner:{username}" the group is "username", and "{}" gives an
	 * empty group.
	 */
	private static Pattern pattern = Pattern.compile("\\{([\\w\\.\\_\\-]*?)\\}");
	private Analyzer analyzer = RivuDataContext.getR3SearchAnalyzer();
	/**
	 * Parses on the default field "text" with the search analyzer; search and preview use it to
	 * rebuild a Lucene Query for local highlighting.
	 */
	private QueryParser queryParser = new QueryParser(Version.LUCENE_36, "text", analyzer);

	public String execute() {
		return "success";
	}

	public String index() {
		return "success";
	}

	/**
	 * Picks the template whose id equals t from getTempletList; templet keeps its earlier value
	 * when t is null or nothing matches, and the view is "success" either way.
	 */
	public String block() {
		if (t != null) {
			for (Iterator<SearchResultTemplet> it = super.getTempletList().iterator(); it.hasNext();) {
				SearchResultTemplet obj = it.next();
				if (t.equals(obj.getId())) {
					templet = obj;
					break;
				}
			}
		}
		return "success";
	}

	/**
	 * Shared buffer that search clears with setLength(0) before building the filtered query; the
	 * local buffers named strb inside search shadow it.
	 */
	private StringBuffer strb = new StringBuffer();

	/**
	 * Runs the main query and fills result, which is recreated on each call that passes the access
	 * check. It returns "success" for usertype "0" users outside the portal view with no category,
	 * "logic" when a logic database with an id is selected, otherwise "user"; an empty or null q
	 * goes to sendError instead.
	 */
	public String search() throws IOException {
		if (q != null && !q.equals("")) {
			String keyword = q;
			User user = super.getUser();
			SolrQuery query = new SolrQuery();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// ps falls back to "10" unless it is all digits, so the later Integer.parseInt(ps)
			// calls see digits only.
			ps = (ps != null && ps.matches("[\\d]+")) ? ps : "10";
			paramMap.put("rows", ps);
			// An explicit s wins; otherwise the page number p becomes an offset (p - 1) * ps, so p
			// = 3 with ps = 10 gives start 20, and no p gives 0.
			paramMap.put("start", s != null ? s : ((p != null && p.matches("[\\d]*")) ? String.valueOf((Integer.parseInt(p) - 1) * Integer.parseInt(ps)) : "0"));
			// Highlight parameters are sent only when the search setting is the string "true"; the
			// fragment size reuses the default page size setting.
			if ("true".equals(RivuDataContext.getSearch().getHightlight())) {
				paramMap.put("hl", RivuDataContext.getSearch().getHightlight());
				paramMap.put("hl.fl", new String[] { "title", "text" });
				paramMap.put("hl.snippets", RivuDataContext.getSearch().getHlsnippets());
				paramMap.put("hl.fragsize", RivuDataContext.getSearch().getDefaultpagesize());
				paramMap.put("hl.simple.pre", RivuDataContext.getSearch().getHlhtmlstart());
				paramMap.put("hl.simple.post", RivuDataContext.getSearch().getHlhtmlend());
				paramMap.put("hl.usePhraseHighlighter", "true");
			}

			// A ty that matches a category id selects that category; without ty, users whose
			// usertype is not "0" get the first default category, and usertype "0" users leave
			// category as it was.
			if (ty != null && !ty.equals("")) {
				for (Iterator<Category> it = RivuDataContext.categoryList.iterator(); it.hasNext();) {
					Category cate = it.next();
					if (ty.equals(cate.getId())) {
						category = cate;
						break;
					}
				}
			} else {
				if (!"0".equals(user.getUsertype())) {
					for (Iterator<Category> it = RivuDataContext.categoryList.iterator(); it.hasNext();) {
						Category cate = it.next();
						if (cate.isDefaultcate()) {
							category = cate;
							break;
						}
					}
				}
			}

			// eq keeps the encoded query for links; UTF-8 is always supported by Java, so the
			// empty catch is not reached in practice.
			try {
				eq = URLEncoder.encode(q, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// A q with an '&' not preceded by a backslash is read as a parameter string:
			// "java&fq=type:pdf" sends q = "java" and fq = "type:pdf", and any part without '='
			// becomes q.
			if (q.indexOf("&") >= 0 && q.charAt(q.indexOf("&") - 1) != '\\') {
				String[] parames = q.split("&");
				for (String param : parames) {
					String[] value = param.split("=");
					if (value.length >= 2) {
						// A part with several '=' keeps everything after the first: "fq=a=b"
						// becomes key "fq" with value "a=b".
						if (value.length > 2) {
							StringBuffer strb = new StringBuffer();
							for (int j = 1; j < value.length; j++) {
								if (strb.length() > 0) {
									strb.append("=");
								}
								strb.append(value[j]);
							}
							String key = value[0];
							value = new String[2];
							value[0] = key;
							value[1] = strb.toString();
						}

						// Repeated keys collect into a String[]: "fq=a&fq=b" gives {"a", "b"}, and
						// a key already set above, such as rows "10", turns into {"10", "20"} when
						// q carries rows=20.
						if (paramMap.get(value[0]) != null) {
							String[] aParam = null;
							if (paramMap.get(value[0]) instanceof String[]) {
								aParam = new String[((String[]) paramMap.get(value[0])).length + 1];
								for (int j = 0; j < aParam.length - 1; j++) {
									aParam[j] = ((String[]) paramMap.get(value[0]))[j];
								}
								aParam[aParam.length - 1] = value[1];
							} else {
								aParam = new String[2];
								aParam[0] = (String) paramMap.get(value[0]);
								aParam[1] = value[1];
							}
							paramMap.put(value[0], aParam);
						} else {
							paramMap.put(value[0], value[1]);
						}

					} else if (value.length == 1) {
						paramMap.put("q", value[0]);
					}
				}
			} else {
				paramMap.put("q", q);
			}

			// the user's query, and the category's restriction that is joined to it
			String userQuery = (String) paramMap.get("q"), rule = "";
			// The category restriction applies only to users whose usertype is not "0" and to
			// categories with a non-blank description. Each placeholder takes the user's username,
			// email, nickname, rulename or a named user property, and an unresolved one is
			// replaced by its own name. For example, "owner:{username}" becomes "owner:u1" for
			// user "u1", while "{dept}" with no such property becomes "dept".
			if (category != null && category.getDescription().trim().length() > 0 && !"0".equals(user.getUsertype())) {
				String subQuery = category.getDescription();
				Matcher matcher = pattern.matcher(category.getDescription());
				while (matcher.find()) {
					if (matcher.groupCount() >= 1) {
						String param = matcher.group(1);
						String value = null;
						if (param.length() > 0) {
							if (param.equals("username")) {
								value = user.getUsername();
							} else if (param.equals("email")) {
								value = user.getEmail();
							} else if (param.equals("nickname")) {
								value = user.getNickname();
							} else if (param.equals("rulename")) {
								value = user.getRulename();
							} else if (user.getProperty() != null) {
								value = user.getProperty().get(param);
							}
						}
						if (value != null && value.length() > 0) {
							subQuery = subQuery.replaceAll("\\{" + param + "\\}", value);
						} else {
							subQuery = subQuery.replaceAll("\\{" + param + "\\}", param);
						}
					}
				}
				// q becomes the user query plus the rule, so "java" turns into "java AND
				// (owner:u1) "; rule is kept apart so a filter below can be placed in front of it.
				StringBuffer strb = new StringBuffer((String) paramMap.get("q"));
				rule = new StringBuffer(" AND (").append(subQuery).append(") ").toString();
				strb.append(rule);
				paramMap.remove("q");
				paramMap.put("q", strb.toString());
			}

			// With request parameter dr=true, related past queries for the raw q are loaded into
			// relatedResult before q is changed further.
			if (request.getParameter("dr") != null && request.getParameter("dr").equals("true")) {
				getRelated(q);
			}
			// Captured before the filter and synonym steps, so the history entry holds the query
			// with its category rule but without f.
			String hisQueryKeyword = (String) paramMap.get("q");

			// Commas are removed from f. An f starting with AND, OR or NOT is joined to the bare
			// user query and the rule follows, e.g. "(java OR c) AND (owner:u1) "; any other f is
			// added as " AND (f)" after the q that already carries the rule.
			if (f != null && f.length() > 0) {
				strb.setLength(0);
				if (f.trim().toUpperCase().startsWith("AND") || f.trim().toUpperCase().startsWith("OR") || f.trim().toUpperCase().startsWith("NOT")) {
					// grouped, so that the restriction still holds for a filter that begins with OR
					paramMap.put("q", strb.append("(").append(userQuery).append(" ").append(f.replaceAll(",", "")).append(")").append(rule).toString());
				} else {
					paramMap.put("q", strb.append(paramMap.get("q")).append(" AND (").append(f.replaceAll(",", "")).append(")").toString());
				}
				strb = new StringBuffer();
				// ef holds the URL-encoded filter for links in the view.
				ef = URLEncoder.encode(f, "UTF-8");
			}

			// More-like-this runs only when the category enables it. Its fields default to "title"
			// and its term limit to 10, and the count is capped at 6: a configured 9 gives 6, 4
			// gives 4 and null gives 6.
			if (category != null && category.getMlt() != null && category.getMlt()) {
				paramMap.put("mlt", "true");
				String[] mlt_fl = (category.getMltfield() != null ? category.getMltfield() : "title").split(",");
				paramMap.put("mlt.fl", mlt_fl);
				paramMap.put("mlt.maxntp", String.valueOf((category.getMltntp() != null ? category.getMltntp().intValue() : 10)));
				paramMap.put("mlt.count", String.valueOf(((category.getMltcount() != null && category.getMltcount().intValue() <= 6) ? category.getMltcount().intValue() : 6)));
			}

			result = new SearchResult();
			result.setPageSize(Integer.parseInt(ps));
			// Access gate: usertype "0" always passes, and other users need a category whose
			// rulename contains '_' or contains their non-empty rulename, so rulename "sales,hr"
			// admits rulename "hr" by substring. When the gate fails, no query is sent and result
			// stays empty, but a view is still returned.
			if (("0".equals(user.getUsertype()) || category != null) && ("0".equals(user.getUsertype()) || category.getRulename() != null && (category.getRulename().indexOf('_') >= 0 || (user.getRulename() != null && !user.getRulename().equals("") && category.getRulename().indexOf(user.getRulename()) >= 0)))) {
				// put replaces any fq parsed from q above, so the fq field wins over an fq given
				// inside the query text.
				if (fq != null && fq.length() > 0) {
					paramMap.put("fq", fq);
				}

				paramMap.put("facet", RivuDataContext.getSearch().getFacet());
				// A mincount of 1 leaves out facet values with no hits.
				paramMap.put("facet.mincount", "1");

				// A comma list becomes an array with a leading comma dropped: ",price desc,date
				// asc" gives {"price desc", "date asc"}.
				if (sr != null) {
					if (sr.indexOf(",") >= 0) {
						if (sr.startsWith(",")) {
							paramMap.put("sort", (sr.substring(1)).split(","));
						} else {
							paramMap.put("sort", sr.split(","));
						}
					} else {
						paramMap.put("sort", sr);
					}
				}

				if (category != null) {
					if (category.getFacetfield() != null && category.getFacetfield().length() > 0) {
						paramMap.put("facet.field", category.getFacetFieldList());
					}

					// The facet.query values come from the category, but they are sent only while
					// the global factQueryList is non-empty.
					if (RivuDataContext.factQueryList.size() > 0) {
						paramMap.put("facet.query", category.getFacetQueryList());
					}

				}
				if (w != null && w.equals("true")) {
					paramMap.put("word", "true");
					// each word of the query is widened to its synonyms from the search core's synonyms.txt
					StringBuffer words = new StringBuffer();
					// Splits on single spaces, so doubled spaces give empty words that pass
					// through unchanged; a word whose synonym lookup throws is kept as typed.
					for (String word : ((String) paramMap.get("q")).split(" ")) {
						try {
							words.append(words.length() > 0 ? " " : "").append(word.length() > 0 ? RivuWordContext.getSynonymWord(word) : word);
						} catch (Exception e) {
							words.append(word);
						}
					}
					paramMap.put("q", words.toString());
				}

				RivuParams params = new RivuParams(paramMap);
				query.add(params);

				QueryResponse rsp = null;
				try {
					// Copies counts, offset, row count and timing from the response; RuntimeData
					// records one more query and adds its QTime.
					rsp = RivuContext.getServer().query(query);
					result.setQ(q);
					result.setEncodeq(URLEncoder.encode(q, "UTF-8"));
					result.setDocNum(rsp.getResults().getNumFound());
					result.setStart(rsp.getResults().getStart());
					result.setRows(rsp.getResults().size());
					result.setTime(rsp.getQTime());
					RuntimeData.addSearchQueryNum(1);
					RuntimeData.addSearchQueryTime(result.getTime());
					result.setStatus(rsp.getStatus());

					if (category != null) {
						result.getFacetList().setFaceFieldList(rsp.getFacetFields(), category);
						result.getFacetList().setFacetQuery(rsp.getFacetQuery(), category);
						result.getFacetList().setFacetDateList(rsp.getFacetDates(), category);
					}
					RivuDocument rivuDocument = null;
					for (int i = 0; i < rsp.getResults().size(); i++) {
						// Each hit is paired with its highlighting entry, looked up by the value
						// of the site's unique key field in that hit.
						rivuDocument = new RivuDocument(rsp.getResults().get(i), rsp.getHighlighting() != null ? rsp.getHighlighting().get(rsp.getResults().get(i).get(RivuContext.getRivuSite().getUniquekey())) : null);
						result.getDocList().add(rivuDocument);
					}

					// Local highlighting uses the final q, with rule, filter and synonyms, parsed
					// by queryParser against the "search" core.
					SearchComponent highLight = getHighlighter();

					// 解析出 query 的 Query 对象
					Query luceneQuery = queryParser.parse(query.get("q"));
					if (highLight != null && highLight instanceof RivuHighLightComponent) {

						((RivuDefaultHight) ((RivuHighLightComponent) highLight).getHighlighter()).doHighlighting(result.getDocList(), luceneQuery, new RivuQueryRequest(query, RivuContext.getCoreContainer().getCore("search")), query.getHighlightFields());
					}
					result.setSpellcheck(rsp.getSpellCheckResponse());

					// Recommendations are loaded only for users whose usertype is not "0" when the
					// suggest-area setting is "1", using the category id or "all".
					if (!"0".equals(user.getUsertype()) && RivuDataContext.getSearch().getSuggestareatemplet() != null && RivuDataContext.getSearch().getSuggestareatemplet().equals("1")) {
						getRecom(q, category != null ? category.getId() : "all");
					}

					// Only final queries shorter than 20 characters are logged, with type "s" for
					// a successful search.
					if (hisQueryKeyword.length() < 20)
						searchHis(hisQueryKeyword, super.getUser().getUsername(), rsp.getQTime(), rsp.getResults().getNumFound(), "s", request.getSession().getId());
					// The user's recent-search list is updated only with no logic database
					// selected, hits on the page and a q without a backslash followed by '*'.
					// Matching ignores case, and the list holds at most five entries: with five
					// stored and a new query, entry 0 is removed before the new one is appended.
					if ((ld == null || ld.getId() == null || ld.getId().length() == 0) && q != null && q.length() > 0 && q.indexOf("\\*") < 0 && result.getRows() > 0) {
						SearchHistory history = new SearchHistory();
						history.setIndex(user.getSearchList().size());
						history.setQuery(q);
						history.setCategoryid(category != null ? category.getId() : "");
						history.setFilter(f != null ? f : "");
						history.setNum((int) result.getDocNum());
						boolean save = true;
						// save ends false as soon as one stored query equals q ignoring case,
						// which stops the loop.
						for (Iterator<SearchHistory> rt = user.getSearchList().iterator(); rt.hasNext();) {
							if (rt.next().getQuery().equalsIgnoreCase(q)) {
								save = false;
								break;
							} else {
								save = true;
							}
						}
						if (save) {
							while (user.getSearchList().size() >= 5) {
								user.getSearchList().remove(0);
							}
							user.getSearchList().add(history);
						}
					}
				} catch (Exception e) {
					// On any failure, result becomes an error result carrying the exception text,
					// and the original keyword is logged with type "e", with zero time and hits
					// when no response arrived.
					e.printStackTrace();
					result = new SearchResult();
					result.setError(true);
					result.setErrormsg(String.valueOf(e));

					try {
						if (rsp != null) {
							searchHis(keyword, super.getUser().getUsername(), rsp.getQTime(), rsp.getResults().getNumFound(), "e", request.getSession().getId());
						} else {
							searchHis(keyword, super.getUser().getUsername(), 0, 0, "e", request.getSession().getId());
						}
					} catch (SolrServerException e1) {
						e1.printStackTrace();
					}
				}

			}

			if (user != null && "0".equals(user.getUsertype()) && !"portal".equals(request.getParameter("t")) && category == null) {
				return "success";
			}

			if (ld != null && ld.getId() != null && ld.getId().length() > 0) {
				return "logic";
			}
			return "user";
		} else {
			return super.sendError("搜索请求无效，请输入搜索关键词.");
		}
	}

	/**
	 * Returns the "highlight" component of the "search" core only when it is a
	 * RivuHighLightComponent, otherwise null.
	 */
	public RivuHighLightComponent getHighlighter() {
		// look up the highlight component of the search core
		SearchComponent component = (RivuContext.getCoreContainer().getCore("search")).getSearchComponent("highlight");

		return ((component == null) || !(component instanceof RivuHighLightComponent) ? null : (RivuHighLightComponent) component);
	}

	/**
	 * Looks up the single document id:<id> into document, keeping the last hit when several match;
	 * phrase highlighting is off here, unlike in search.
	 */
	public String preview() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (id != null) {
			paramMap.put("q", "id:" + id);

			if ("true".equals(RivuDataContext.getSearch().getHightlight())) {
				paramMap.put("hl", RivuDataContext.getSearch().getHightlight());
				paramMap.put("hl.fl", new String[] { "title", "text" });
				paramMap.put("hl.snippets", RivuDataContext.getSearch().getHlsnippets());
				paramMap.put("hl.snippets", RivuDataContext.getSearch().getHlsnippets());
				paramMap.put("hl.simple.pre", RivuDataContext.getSearch().getHlhtmlstart());
				paramMap.put("hl.simple.post", RivuDataContext.getSearch().getHlhtmlend());
				paramMap.put("hl.usePhraseHighlighter", "false");
			}
			RivuParams params = new RivuParams(paramMap);
			SolrQuery query = new SolrQuery();
			query.add(params);

			try {
				QueryResponse rsp = RivuContext.getServer().query(query);
				if (rsp.getResults().size() >= 1) {
					document = new RivuDocument(rsp.getResults().get(rsp.getResults().size() - 1), rsp.getHighlighting() != null ? rsp.getHighlighting().get(rsp.getResults().get(rsp.getResults().size() - 1).get(RivuContext.getRivuSite().getUniquekey())) : null);
				}

				// The archive text marks each file with FILE_SPLIT_LINE + fn + " start " and " end
				// ". The start index skips that marker plus one more FILE_SPLIT_LINE length: with
				// the marker at 100, fn "a.txt" (5 characters) and a separator of length L, the
				// text begins at 100 + 2L + 5 + 7. The cut text is prefixed with fn and CRLF.
				if (fn != null && fn.length() > 0) {
					String text = (String) document.get("text");
					// cut the text of the single file fn out of the archive text
					text = fn + "\r\n" + text.substring(text.indexOf(RivuDataContext.FILE_SPLIT_LINE + fn + " start ") + RivuDataContext.FILE_SPLIT_LINE.length() + fn.length() + " start ".length() + RivuDataContext.FILE_SPLIT_LINE.length(), text.indexOf(RivuDataContext.FILE_SPLIT_LINE + fn + " end "));
					document.getDocument().setField("text", text);
				}
				// Highlights with q parsed by queryParser when q is given, otherwise with the
				// query the highlight component holds.
				SearchComponent highLight = getHighlighter();
				if (highLight != null && highLight instanceof RivuHighLightComponent) {
					((RivuDefaultHight) ((RivuHighLightComponent) highLight).getHighlighter()).doHighlighting(document, q != null && q.length() > 0 ? queryParser.parse(q) : ((RivuHighLightComponent) highLight).getQuery(), new RivuQueryRequest(query, RivuContext.getCoreContainer().getCore("search")), query.getHighlightFields());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "success";
	}

	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Despite its name, weekFormat yields only the year; the week fields below append the
	 * week-of-year number to it without padding, e.g. the year text followed by "7".
	 */
	protected SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy");
	protected SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

	/**
	 * Builds one search-history document and hands it to SearchHistoryTools. id and keysign are
	 * the same MD5 of session id, keyword without double quotes and user name, so one session,
	 * user and keyword always give one id. The three pinyin fields are what getRelated searches,
	 * and page falls back to "1".
	 */
	private void searchHis(String keyword, String user, long times, long numDocs, String type, String sessionid) throws SolrServerException, IOException {
		SolrInputDocument document = new SolrInputDocument();

		document.addField("id", RivuTools.md5(new StringBuffer(sessionid).append(keyword.replaceAll("\"", "")).append(user).toString()));

		document.addField("py", PinYinTools.converterToSpell(keyword, true));

		document.addField("pyw", PinYinTools.converterToSpell(keyword, false));

		document.addField("pysx", PinYinTools.converterToFirstSpell(keyword));

		Date date = new Date();
		document.addField("query", keyword);
		document.addField("keyword", keyword);
		document.addField("keysign", RivuTools.md5(new StringBuffer(sessionid).append(keyword.replaceAll("\"", "")).append(user).toString()));
		document.addField("page", p != null ? p : "1");
		document.addField("session", sessionid);
		document.addField("user", user);
		document.addField("ty", ty != null ? ty : "");
		document.addField("times", times);
		document.addField("docid", request.getRemoteAddr());// 存IP
		document.addField("ip", request.getRemoteAddr());// 存IP
		document.addField("numdocs", numDocs);
		document.addField("type", type);
		document.addField("datetime", date);
		document.addField("day", dateFormat.format(date));
		document.addField("mon", monthFormat.format(date));
		document.addField("week", new StringBuffer(weekFormat.format(date)).append(GregorianCalendar.getInstance().get(GregorianCalendar.WEEK_OF_YEAR)));
		SearchHistoryTools.getInstance().saveHis(document);
	}

	/**
	 * Both results are only appended to here and never cleared, so they grow with each getRelated
	 * or getRecom call on the same instance.
	 */
	private SearchResult relatedResult = new SearchResult();
	private SearchResult recomResult = new SearchResult();

	/**
	 * Skips queries containing ':'. It asks the history server for type:s entries whose pinyin
	 * fields or query match q, faceting on keyword. Each hit is also assigned to document, so
	 * document ends up as the last related hit.
	 */
	private void getRelated(String q) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (q != null && q.length() > 0 && q.indexOf(":") < 0) {
			StringBuffer strb = new StringBuffer();
			paramMap.put("q", strb.append("type:s AND (").append("py:").append(q).append(" OR pyw:").append(q).append(" OR pysx:").append(q).append(" query:").append(q).append(")").toString());
			paramMap.put("facet", "true");
			paramMap.put("facet.field", "keyword");
			RivuParams params = new RivuParams(paramMap);
			SolrQuery query = new SolrQuery();
			query.add(params);
			try {
				QueryResponse rsp = RivuContext.getSearchHisServer().query(query);
				for (int i = 0; i < rsp.getResults().size(); i++) {
					document = new RivuDocument(rsp.getResults().get(i), null);
					relatedResult.getDocList().add(document);
				}
				relatedResult.getFacetList().setFaceFieldList(rsp.getFacetFields(), category);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes ':', '\\', '?', '*', '+' and '-' from q, so "c++:x" becomes "cx", then fetches up to
	 * 5 recommendations matching keymatch or keyfuzz in the given category or "all".
	 */
	private void getRecom(String q, String category) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String keyword = q.replaceAll("[:\\\\?\\\\*\\\\+\\\\-]", "");
		if (keyword.length() > 0) {
			StringBuffer strb = new StringBuffer();
			strb.append("(").append("keymatch:").append(keyword).append(" OR keyfuzz:").append(keyword).append(")").append(" AND (category:").append(category).append(" OR category:all").append(")");
			paramMap.put("q", strb.toString());
			paramMap.put("rows", "5");
			paramMap.put("hl", RivuDataContext.getSearch().getHightlight());
			paramMap.put("hl.fl", new String[] { "title", "text" });

			RivuParams params = new RivuParams(paramMap);
			SolrQuery query = new SolrQuery();
			query.add(params);
			try {
				QueryResponse rsp = RivuContext.getRecomServer().query(query);
				for (int i = 0; i < rsp.getResults().size(); i++) {
					document = new RivuDocument(rsp.getResults().get(i), null);
					recomResult.getDocList().add(document);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs a view of document id for query q with type "v". Its id hash also includes the document
	 * id, so each session, user, query and document gives one entry, and keysign matches the one
	 * searchHis writes for the same session, user and query.
	 */
	public void uvl() {
		SolrInputDocument document = new SolrInputDocument();

		document.addField("id", RivuTools.md5(new StringBuffer(request.getSession().getId()).append(q.replaceAll("\"", "")).append(super.getUser().getUsername()).append(id).toString()));

		document.addField("page", p != null ? p : "1");
		document.addField("session", request.getSession().getId());
		document.addField("keyword", q);
		Date date = new Date();
		document.addField("keysign", RivuTools.md5(new StringBuffer(request.getSession().getId()).append(q.replaceAll("\"", "")).append(super.getUser().getUsername()).toString()));
		document.addField("query", q);
		document.addField("docid", id);
		document.addField("ip", request.getRemoteAddr());// 存IP
		document.addField("user", super.getUser().getUsername());
		document.addField("ty", ty != null ? ty : "");
		document.addField("type", "v");
		document.addField("datetime", date);
		document.addField("day", dateFormat.format(date));
		document.addField("mon", monthFormat.format(date));
		document.addField("week", new StringBuffer(weekFormat.format(date)).append(GregorianCalendar.getInstance().get(GregorianCalendar.WEEK_OF_YEAR)));
		SearchHistoryTools.getInstance().saveHis(document);
	}

	public void history() throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		// The request parameter t selects what SearchHistoryTools returns as XML, with "1" when
		// absent.
		response.getWriter().println(SearchHistoryTools.getInstance().getHisXML(request.getParameter("t") != null ? request.getParameter("t") : "1"));
	}

	/**
	 * Deletes by id, commits only when c is "true", then reruns search with the current fields to
	 * fill the view.
	 */
	public String del() throws SolrServerException, IOException {
		if (id != null && !id.equals("")) {
			RivuContext.getServer().deleteById(id);
			if ("true".equals(c)) {
				RivuContext.getServer().commit();
			}
		}
		return search();
	}

	public String delQuery() throws SolrServerException, IOException {
		if (q != null && !q.equals("")) {
			if (f != null && !"".equals(f)) {
				// f is added as an extra AND clause, so only documents matching both q and f are
				// deleted.
				RivuContext.getServer().deleteByQuery(q + " AND (" + f + ")");
			} else {
				RivuContext.getServer().deleteByQuery(q);
			}
			if ("true".equals(c)) {
				RivuContext.getServer().commit();
			}
		}
		return "success";
	}

	/**
	 * Keeps logic databases with no rulename, or whose rulename contains the name of the current
	 * user's rule as a substring.
	 */
	public List<LogicDatabase> getLogic() {
		List<LogicDatabase> logicList = new ArrayList<LogicDatabase>();
		for (Iterator<LogicDatabase> it = super.getLogic().iterator(); it.hasNext();) {
			LogicDatabase logic = it.next();
			if (logic.getRulename() == null || logic.getRulename().equals("") || (super.getUser() != null && super.getUser().getRule() != null && logic.getRulename().indexOf(super.getUser().getRule().getName()) >= 0)) {
				logicList.add(logic);
			}
		}
		return logicList;
	}

	/**
	 * A favorite's key is docid followed by user name. Mode "1" adds it when docid and title are
	 * set and the key is new; mode "2" removes it when docid is set and the key exists. Both
	 * outcomes are reported through sendError, and the timestamp uses the configured date format.
	 */
	public void favorites() throws IOException {
		if (fv != null && super.getUser() != null && super.getUser().getUsername() != null) {
			fv.setUser(super.getUser().getUsername());
			fv.setDatetime(new SimpleDateFormat(RivuDataContext.getSearch().getDateformat()).format(new Date()));
			if (request.getParameter("t") != null && t.equals("1")) {
				if (fv != null && fv.getDocid() != null && fv.getTitle() != null) {
					if (DataAccessor.getFavoritesByID(new StringBuilder(fv.getDocid()).append(fv.getUser()).toString()) != null) {
						super.sendError("收藏失败，文档已被收藏");
					} else {
						fv.setId(new StringBuilder(fv.getDocid()).append(fv.getUser()).toString());
						DataAccessor.saveFavorites(fv);
						super.sendError("收藏成功");
					}
				}
			} else if (request.getParameter("t") != null && t.equals("2")) {
				if (fv != null && fv.getDocid() != null) {
					if (DataAccessor.getFavoritesByID(new StringBuilder(fv.getDocid()).append(fv.getUser()).toString()) == null) {
						super.sendError("取消收藏失败，文档未被收藏");
					} else {
						DataAccessor.clearByID(new StringBuilder(fv.getDocid()).append(fv.getUser()).toString());
						super.sendError("取消收藏成功");
					}
				}
			}
		} else {
			super.sendError("收藏失败，参数错误");
		}
	}

	/**
	 * Pages the user's favorites ten at a time. With a page number p, the cursor is read up to p *
	 * 10 times and entries from index (p - 1) * 10 on are kept, so p = 2 keeps entries 10 to 19.
	 * Reading stops early when the cursor is exhausted or ec.count() falls below (p - 1) * 10, and
	 * pn is set once to ec.count() / 10 + 1. Without p, the first ten are taken, and the cursor is
	 * closed in every case.
	 */
	public String loadfav() {
		if (super.getUser() != null && super.getUser().getUsername() != null) {
			EntityCursor<Favorites> ec = DataAccessor.getFavoritesByUser(super.getUser().getUsername());
			try {
				favList = new ArrayList<Favorites>();
				if (p != null && p.matches("[\\d]*")) {
					boolean hasPn = false;
					int index = Integer.parseInt(p);
					for (int i = 0; i < (index * 10); i++) {
						Favorites fv = ec.next();
						if (fv != null) {
							if (ec.count() >= ((index - 1) * 10)) {
								if (!hasPn) {
									pn = ec.count() / 10 + 1;
									hasPn = true;
								}
								if (i >= ((index - 1) * 10)) {
									favList.add(fv);
								}
							} else {
								break;
							}
						} else {
							break;
						}
					}
				} else {
					for (int i = 0; i < 10; i++) {
						Favorites fv = ec.next();
						if (fv == null) {
							break;
						}
						favList.add(fv);
					}
				}

			} finally {
				if (ec != null) {
					ec.close();
				}
			}
		}
		return "success";
	}

	/**
	 * Streams entry idx (default 1) of the archive named by id. A ct parameter with a known MIME
	 * type serves it inline with a type Tika derives from the entry name; otherwise it is an
	 * attachment of application/octet-stream. A missing entry falls back to lf, exceptions are
	 * swallowed, and the zip file is closed in finally.
	 */
	public void download() throws IOException {
		if (request.getParameter("id") != null) {
			OutputStream out = response.getOutputStream();
			ZipData zipData = CompressFile.unzip(request.getParameter("id"), request.getParameter("idx") != null && request.getParameter("idx").matches("[\\d]*") ? (Integer.parseInt(request.getParameter("idx"))) : 1);
			try {

				if (zipData != null && zipData.getName() != null && zipData.getInput() != null) {
					int length = 0;
					byte buffer[] = new byte[1024];
					if (request.getParameter("ct") != null && RivuDataContext.getMime(request.getParameter("ct")) != null) {
						response.setContentType(new StringBuilder("charset=UTF-8;").append(TikaConfig.getDefaultConfig().getMimeRepository().getMimeType(new File(zipData.getName())).getName()).toString());
						response.addHeader("Content-Disposition", new StringBuilder("inline;filename=").append(cvChar(zipData.getName())).toString());
					} else {
						response.setContentType("charset=UTF-8;application/octet-stream");
						response.addHeader("Content-Disposition", new StringBuilder("attachment;filename=\"").append(cvChar(zipData.getName())).append("\"").toString());
					}

					while ((length = zipData.getInput().read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					out.flush();
					zipData.getInput().close();

				} else {
					lf();
				}
			} catch (Exception ex) {
			} finally {
				if (zipData != null && zipData.getZipFile() != null) {
					zipData.getZipFile().close();
				}
				out.flush();
			}
		}
	}

	/**
	 * Streams the file whose path is stored in the "parent" field of document id:<id>. With ct
	 * given, the content type comes from Tika by the document title and the file is shown inline;
	 * otherwise it is sent as an octet-stream attachment.
	 */
	public void lf() throws IOException {
		if (request.getParameter("id") != null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			if (id != null) {
				paramMap.put("q", "id:" + id);

				RivuParams params = new RivuParams(paramMap);
				SolrQuery query = new SolrQuery();
				query.add(params);

				InputStream fileInputStream = null;
				try {
					QueryResponse rsp = RivuContext.getServer().query(query);
					if (rsp.getResults().size() >= 1) {
						document = new RivuDocument(rsp.getResults().get(rsp.getResults().size() - 1), rsp.getHighlighting() != null ? rsp.getHighlighting().get(rsp.getResults().get(rsp.getResults().size() - 1).get(RivuContext.getRivuSite().getUniquekey())) : null);
					}

					if (document != null && document.get("parent") != null) {
						File dataFile = new File((String) document.get("parent"));

						fileInputStream = new FileInputStream(dataFile);

						int length = 0;
						byte buffer[] = new byte[1024];

						if (request.getParameter("ct") != null) {
							response.setContentType(new StringBuilder("charset=UTF-8;").append(TikaConfig.getDefaultConfig().getMimeRepository().getMimeType(new File((String) document.getDocument().getFirstValue("title"))).getName()).toString());
							response.addHeader("Content-Disposition", new StringBuilder("inline;filename=").append(cvChar(dataFile.getName())).toString());
						} else {
							response.setContentType("charset=UTF-8;application/octet-stream");
							response.addHeader("Content-Disposition", new StringBuilder("attachment;filename=\"").append(cvChar(dataFile.getName())).append("\"").toString());
						}
						response.setCharacterEncoding("UTF-8");
						OutputStream out = response.getOutputStream();
						while ((length = fileInputStream.read(buffer)) > 0) {
							out.write(buffer, 0, length);
						}
						out.flush();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				}
			}
		}
	}

	/**
	 * URL-encodes file names for Content-Disposition, so "a b.txt" becomes "a+b.txt".
	 */
	public String cvChar(String input) throws UnsupportedEncodingException {
		return URLEncoder.encode(input, "UTF-8");
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public SearchResult getResult() {
		return result;
	}

	public void setResult(SearchResult result) {
		this.result = result;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public String getSr() {
		// Returns "" instead of null so the view can print the sort without a check.
		return sr != null ? sr : "";
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public SearchSetting getData() {
		return data;
	}

	public void setData(SearchSetting data) {
		this.data = data;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public SearchResultTemplet getTemplet() {
		return templet;
	}

	public void setTemplet(SearchResultTemplet templet) {
		this.templet = templet;
	}

	public String getEq() {
		return eq;
	}

	public void setEq(String eq) {
		this.eq = eq;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQd() {
		return qd;
	}

	public void setQd(String qd) {
		this.qd = qd;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public RivuDocument getDocument() {
		return document;
	}

	public void setDocument(RivuDocument document) {
		this.document = document;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getTf() {
		return tf;
	}

	public void setTf(String tf) {
		this.tf = tf;
	}

	public String getTy() {
		return ty != null ? ty : "";
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getEf() {
		return ef;
	}

	public void setEf(String ef) {
		this.ef = ef;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public String getFq() {
		return fq;
	}

	public void setFq(String fq) {
		this.fq = fq;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public LogicDatabase getLd() {
		return ld;
	}

	public void setLd(LogicDatabase ld) {
		this.ld = ld;
	}

	public Favorites getFv() {
		return fv;
	}

	public void setFv(Favorites fv) {
		this.fv = fv;
	}

	public List<Favorites> getFavList() {
		return favList;
	}

	public void setFavList(List<Favorites> favList) {
		this.favList = favList;
	}

	public int getPn() {
		// Returns the page number p parsed as an int, or 0 when p is null, rather than the pn
		// field.
		return p != null ? Integer.parseInt(p) : 0;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public SearchResult getRelatedResult() {
		return relatedResult;
	}

	public void setRelatedResult(SearchResult relatedResult) {
		this.relatedResult = relatedResult;
	}

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public SearchResult getRecomResult() {
		return recomResult;
	}

	public void setRecomResult(SearchResult recomResult) {
		this.recomResult = recomResult;
	}

}
