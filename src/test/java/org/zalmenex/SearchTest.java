/*
 * Tests the search pages, preview, download, favourites, search log, categories and result
 * templates over a fixed set of documents. Before any test, index writes fifteen text files under
 * rivu.data/t7, indexes each with the fields used for crawled local files, and zips each text
 * under its id. Afterwards, remove deletes them through taskid t7 and clears the search history
 * the tests leave. Most tests sign in as admin, drive the web pages through TestServer and check
 * the HTML with page. The last two call RivuParams and FacetList directly.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.SolrCore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.solr.FacetList;
import org.zalmenex.solr.RivuParams;
import org.zalmenex.tools.CompressFile;
import org.zalmenex.web.model.Category;
import org.zalmenex.web.model.SearchResultTemplet;
import org.zalmenex.web.model.User;

/** The search side as its users run it, over documents put into the search core the way Fetcher does. */
public class SearchTest {
	/**
	 * SPLIT separates the pieces of the parts.zip text; preview later expects the piece for b.txt
	 * alone.
	 */
	private static final String SPLIT = RivuDataContext.FILE_SPLIT_LINE;
	/**
	 * Holds every id added, the quokka ones included, so remove can delete their zip files.
	 */
	private static final List<String> ids = new ArrayList<String>();
	private static File files;

	@BeforeClass
	public static void index() throws Exception {
		TestServer.start();
		files = new File(System.getProperty("rivu.data"), "t7");
		files.mkdirs();
		// Twelve herd files plus bob.txt make the thirteen quagga documents the searches expect:
		// ten on page one and three on page two.
		for (int i = 1; i <= 12; i++) {
			add("t7-herd" + i, "herd" + i + ".txt", "A quagga herd number " + i + " grazes by the river.");
		}
		add("t7-tv", "tv.txt", "A television set shows pictures.");
		add("t7-bob", "bob.txt", "bob writes about the quagga too.");
		// Each file inside parts.zip appears as a start marker, its words, then an end marker:
		// a.txt first, then b.txt.
		add("t7-zip", "parts.zip", "intro" + SPLIT + "a.txt start " + SPLIT + "alpha words" + SPLIT + "a.txt end " + SPLIT + "b.txt start "
				+ SPLIT + "beta words" + SPLIT + "b.txt end ");
		// A single commit after all adds makes the documents searchable for every test.
		RivuContext.getServer().commit();
	}

	/** Fetcher's fields, the original file at parent and kept in the document's zip. */
	private static void add(String id, String title, String text) throws Exception {
		File file = new File(files, title);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		SolrInputDocument doc = new SolrInputDocument();
		// The array holds field name and value pairs. parent is the file written above and size
		// its length in bytes. taskid t7 lets remove find every document.
		String[] fields = { "id", id, "parent", file.getPath(), "datatype", "localfile", "size", String.valueOf(file.length()), "contentType",
				"text/plain", "taskid", "t7", "seclevel", "5", "title", title, "text", text };
		for (int i = 0; i < fields.length; i += 2) {
			doc.addField(fields[i], fields[i + 1]);
		}
		RivuContext.getServer().add(doc, id);
		// The zip is named after the id, the same name remove deletes from SAVE_FILE_DIR.
		CompressFile.zip(new ByteArrayInputStream(text.getBytes("UTF-8")), id, title);
		ids.add(id);
	}

	@AfterClass
	public static void remove() throws Exception {
		RivuContext.getServer().deleteByQuery("taskid:t7");
		RivuContext.getServer().commit();
		for (String id : ids) {
			new File(RivuDataContext.SAVE_FILE_DIR, id + ".zip").delete();
		}
		for (File file : files.listFiles()) {
			file.delete();
		}
		files.delete();
		// The pause comes before the history is cleared, giving entries from the last searches
		// time to be stored; searchLog likewise has to poll before its query shows.
		Thread.sleep(2500);
		// quag* covers quagga, quaga and quaggalog.
		RivuContext.getSearchHisServer().deleteByQuery("keyword:quag* OR keyword:TV OR keyword:quokka");
		RivuContext.getSearchHisServer().commit();
	}

	private static void admin() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
	}

	/** GETs the path and checks that the answer holds every part; returns the answer. */
	private static String page(String path, String... parts) throws Exception {
		String page = TestServer.get(path);
		for (String part : parts) {
			assertTrue(page, page.contains(part));
		}
		return page;
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so splitting "xAyA" on "A" gives three pieces
		// and a count of 2. The part is read as a regex.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void searchShowsHighlightedHitsCountsFacetsAndPages() throws Exception {
		admin();
		String page = page("/rivu/search.rv?q=quagga&ty=default", "<b>13</b> documents found", "<em>quagga</em>",
				"f=datatype%3A%22localfile%22\">localfile</a> (13)", "p=2\">next");
		assertEquals(10, count(page, "class=\"hit\""));
		// Page 2 holds the remaining three of the thirteen hits.
		assertEquals(3, count(TestServer.get("/rivu/search.rv?q=quagga&ty=default&p=2"), "class=\"hit\""));
		page("/rivu/search.rv?q=quagga&ty=default&f=id:t7-bob", "<b>1</b> documents found");
		// Without ty, the admin's page carries the administration and delete controls.
		page("/rivu/search.rv?q=quagga", "Administration", "delete from index");
		// An empty query is answered with status 400 and an error text.
		assertTrue(page("/rivu/search.rv?q=", "搜索请求无效").startsWith("400"));
		SolrCore core = RivuContext.getCoreContainer().getCore("search");
		// /r3search must leave the core's open count unchanged, so the handler releases the core
		// it used. close() gives back the reference getCore took here.
		int open = core.getOpenCount();
		assertTrue(TestServer.get("/r3search?q=quagga").matches("200 \\d+"));
		assertEquals(open, core.getOpenCount());
		core.close();
		TestServer.get("/logout.rv");
	}

	@Test
	public void misspeltWordGetsASuggestionAndASynonymFindsItsPartner() throws Exception {
		admin();
		page("/rivu/search.rv?q=quaga", "Did you mean", "\">quagga</a>");
		// Plain TV does not reach tv.txt; with w=true its synonym television does, and is
		// highlighted.
		assertFalse(TestServer.get("/rivu/search.rv?q=TV").contains("id=t7-tv"));
		page("/rivu/search.rv?q=TV&w=true", "id=t7-tv", "<em>television</em>");
		TestServer.get("/logout.rv");
	}

	@Test
	public void previewShowsADocumentOrOneFileOfAnArchive() throws Exception {
		admin();
		page("/rivu/preview.rv?id=t7-tv&q=television", "<h1 id=\"title\">tv.txt</h1>", "A <em>television</em> set");
		// fn picks one file out of the zip document's text: b.txt's name line and its words,
		// without the markers.
		page("/rivu/preview.rv?id=t7-zip&fn=b.txt", "<pre id=\"text\">b.txt\r\nbeta words</pre>");
		page("/rivu/preview.rv?id=none", "No such document");
		TestServer.get("/logout.rv");
	}

	@Test
	public void downloadAndLinkReturnTheOriginalBytes() throws Exception {
		admin();
		// Both answers are status 200 followed by the original file's text.
		assertEquals("200 A television set shows pictures.", TestServer.get("/rivu/download.rv?id=t7-tv"));
		assertEquals("200 bob writes about the quagga too.", TestServer.get("/rivu/lf.rv?id=t7-bob"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void favouriteIsSavedListedAndRemoved() throws Exception {
		admin();
		String add = "/rivu/favorites.rv?t=1&fv.docid=t7-bob&fv.title=bob.txt";
		page(add, "收藏成功");
		// A second add of the same document answers differently from the first; removal likewise
		// answers differently once the document is no longer a favourite.
		page(add, "文档已被收藏");
		page("/rivu/loadfav.rv", "lf.rv?id=t7-bob\">bob.txt</a>");
		page("/rivu/favorites.rv?t=2&fv.docid=t7-bob", "取消收藏成功");
		assertFalse(TestServer.get("/rivu/loadfav.rv").contains("t7-bob"));
		page("/rivu/favorites.rv?t=2&fv.docid=t7-bob", "文档未被收藏");
		TestServer.get("/logout.rv");
	}

	@Test
	public void searchLogShowsTheQueriesAndTheAnalysisCountsThem() throws Exception {
		admin();
		TestServer.get("/rivu/search.rv?q=quaggalog");
		// Viewing a result with the same query counts as a second use, shown as quaggalog(2) and
		// as one s and one v entry in the analysis.
		TestServer.get("/rivu/uvl.rv?id=t7-bob&q=quaggalog");
		String history = "";
		// Polls up to 40 times at 250 ms, about ten seconds, until the history lists the query.
		for (int i = 0; i < 40 && !history.contains("quaggalog"); i++) {
			Thread.sleep(250);
			history = TestServer.get("/rivu/history.rv?t=1");
		}
		assertTrue(history, history.contains("<item url='quaggalog' query='quaggalog'"));
		page("/rivu/history.rv?t=2", "query='quaggalog(2)'");
		String page = page("/admin/loganalyzer/analyzer.rv?q=keyword:quaggalog&facet=type", "<td>s</td><td>1</td>", "<td>v</td><td>1</td>");
		// td is the end date the analysis form offers; posting it as both start and end narrows
		// the range so that the search is no longer counted.
		String td = page.replaceAll("(?s).*name=\"td\" value=\"([^\"]*)\".*", "$1");
		page = TestServer.post("/admin/loganalyzer/analyzer.rv", "q", "keyword:quaggalog", "facet", "type", "sd", td, "td", td);
		assertTrue(page, page.contains("<td>s</td><td>0</td>"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void categorySubQueryLimitsAPlainUserWhoSeesRecommendations() throws Exception {
		admin();
		// The description title:{username} is expected to limit a user to documents with their own
		// name in the title, which for bob is bob.txt.
		TestServer.post("/admin/category/add.rv", "data.name", "Mine7", "data.description", "title:{username}", "data.rulename", "x_");
		TestServer.post("/admin/user/add.rv", "data.username", "bob", "data.password", "bob", "data.usertype", "1", "data.email", "bob@t7");
		TestServer.post("/admin/recom/add.rv", "data.keyword", "quagga", "data.title", "Zoo7", "data.url", "http://zoo.example/",
				"data.category", "all");
		String list = page("/admin/recom/list.rv", "Zoo7");
		TestServer.post("/admin/solr/savesearchsetting.rv", "search.suggestareatemplet", "1");
		// AND is the default here to show that a filter starting with OR still cannot widen the
		// category.
		defaultOperator("AND");
		TestServer.get("/logout.rv");
		TestServer.post("/login.rv", "data.username", "bob", "data.password", "bob");
		String cid = null;
		// Keeps the id of the last category named Mine7.
		for (Category category : RivuDataContext.categoryList) {
			cid = "Mine7".equals(category.getName()) ? category.getId() : cid;
		}
		page("/rivu/search.rv?q=quagga&ty=" + cid, "<b>1</b> documents found", "id=t7-bob");
		// a filter that begins with OR keeps to the category, with AND as the default operator too
		page("/rivu/search.rv?q=quagga&ty=" + cid + "&f=OR+title:tv.txt", "<b>1</b> documents found", "id=t7-bob");
		// Outside the category, bob sees all thirteen documents plus the Zoo7 recommendation for
		// quagga.
		page("/rivu/search.rv?q=quagga", "<b>13</b> documents found", "<a href=\"http://zoo.example/\">Zoo7</a>");
		TestServer.get("/logout.rv");
		admin();
		// Settings are restored before the records are removed, so other tests search with OR and
		// without the suggest area.
		defaultOperator("OR");
		TestServer.post("/admin/solr/savesearchsetting.rv", "search.suggestareatemplet", "");
		// The recommendation id is read from the list page fetched when Zoo7 was added.
		TestServer.get("/admin/recom/rm.rv?data.id=" + list.replaceAll("(?s).*Zoo7.*?data.id=([0-9a-zA-Z]+).*", "$1"));
		assertFalse(TestServer.get("/admin/recom/list.rv").contains("Zoo7"));
		TestServer.get("/admin/category/rm.rv?data.id=" + cid);
		// Removes every user named bob found through the DAO.
		for (Object user : RivuContext.getDao().findAllByIObjectCType(User.class)) {
			if ("bob".equals(((User) user).getUsername())) {
				TestServer.get("/admin/user/rm.rv?data.id=" + ((User) user).getId());
			}
		}
		TestServer.get("/logout.rv");
	}

	private static void defaultOperator(String operator) throws Exception {
		TestServer.post("/admin/solr/savesearchsetting.rv", "search.defaultoperator", operator);
		// The flag is raised and the schema reloaded so the following searches run with the saved
		// operator.
		RivuDataContext.needreloadschema = true;
		RivuContext.reLoadSchema();
	}

	@Test
	public void searchRunsWithSolrsOwnHighlightComponent() throws Exception {
		File conf = new File(ClusterContext.DATA_FILE, "solr/search/conf/solrconfig.xml");
		byte[] shipped = Files.readAllBytes(conf.toPath());
		// Removes each highlight searchComponent block from solrconfig.xml; the lazy .*? ends each
		// match at its own closing tag.
		Files.write(conf.toPath(), new String(shipped, "UTF-8").replaceAll("(?s)<searchComponent name=\"highlight\".*?</searchComponent>", "").getBytes("UTF-8"));
		RivuContext.getCoreContainer().reload("search");
		try {
			admin();
			page("/rivu/search.rv?q=quagga&ty=default", "<b>13</b> documents found");
			TestServer.get("/logout.rv");
		} finally {
			// The shipped bytes are written back and the core reloaded even if the search fails,
			// so later tests run with the shipped configuration.
			Files.write(conf.toPath(), shipped);
			RivuContext.getCoreContainer().reload("search");
		}
	}

	@Test
	public void blockShowsAResultTemplate() throws Exception {
		admin();
		TestServer.post("/admin/templet/add.rv", "data.name", "Card7", "data.code", "card7", "data.templettext", "<i>card</i>");
		String tid = null;
		// Keeps the id of the last template named Card7.
		for (SearchResultTemplet templet : RivuDataContext.templetList) {
			tid = "Card7".equals(templet.getName()) ? templet.getId() : tid;
		}
		page("/rivu/block.rv?t=" + tid, "Card7 (card7)", "<div id=\"templet\"><i>card</i></div>");
		TestServer.get("/admin/templet/rm.rv?data.id=" + tid);
		// After removal, the same id finds no template.
		page("/rivu/block.rv?t=" + tid, "No such result template");
		TestServer.get("/logout.rv");
	}

	@Test
	public void administratorDeletesFromTheIndex() throws Exception {
		// These documents also go through add, so they carry taskid t7 and remove clears any left
		// behind.
		add("t7-gone1", "gone1.txt", "quokka one");
		add("t7-gone2", "gone2.txt", "quokka two");
		add("t7-gone3", "gone3.txt", "quokka three");
		RivuContext.getServer().commit();
		admin();
		// del.rv removes t7-gone1 and, with c=true and q, answers with the quokka search, which
		// now has two hits.
		page("/rivu/del.rv?id=t7-gone1&c=true&q=quokka", "<b>2</b> documents found");
		// The filter f limits this deletion to t7-gone2 among the quokka hits.
		String page = TestServer.post("/rivu/delQuery.rv", "q", "quokka", "f", "id:t7-gone2", "c", "true");
		assertTrue(page, page.contains("were deleted"));
		page("/rivu/search.rv?q=quokka", "<b>1</b> documents found");
		// Without a filter, every remaining quokka document is deleted.
		TestServer.post("/rivu/delQuery.rv", "q", "quokka", "c", "true");
		page("/rivu/search.rv?q=quokka", "<b>0</b> documents found");
		TestServer.get("/logout.rv");
	}

	@Test
	public void paramsReadTheCallersMapLive() {
		Map<String, Object> map = new HashMap<String, Object>();
		RivuParams params = new RivuParams(map);
		// Keys put into the map after construction are still seen, as the following gets show.
		assertNull(params.get("q"));
		map.put("q", "a");
		map.put("fl", new String[] { "x", "y" });
		map.put("facet.field", Arrays.asList("f1", "f2"));
		map.put("rows", 5);
		map.put("gone", null);
		assertEquals("a", params.get("q"));
		// An array yields its first element for get, a List all its elements through getParams,
		// and the Integer 5 comes back as "5".
		assertEquals("x", params.get("fl"));
		assertEquals(Arrays.asList("f1", "f2"), Arrays.asList(params.getParams("facet.field")));
		assertEquals("5", params.get("rows"));
		List<String> names = new ArrayList<String>();
		for (java.util.Iterator<String> it = params.getParameterNamesIterator(); it.hasNext();) {
			names.add(it.next());
		}
		// Four names: the key gone, whose value is null, is left out of the iterator.
		assertEquals(4, names.size());
		assertFalse(names.contains("gone"));
	}

	@Test
	public void facetsAreLabelledByTheirCategory() {
		Category category = new Category();
		// "datatype::Type" gives that field the label Type; "size" has no label and keeps its
		// name.
		category.setFacetfield("datatype::Type, size");
		category.setFacetquery("size:1::Small");
		FacetField field = new FacetField("datatype");
		field.add("localfile", 3);
		FacetField size = new FacetField("size");
		FacetList facets = new FacetList();
		facets.setFaceFieldList(Arrays.asList(field, size), category);
		assertEquals("Type", facets.getFaceFieldList().get(0).getLabel());
		assertEquals("localfile", facets.getFaceFieldList().get(0).getValues().get(0).getName());
		assertEquals("size", facets.getFaceFieldList().get(1).getLabel());
		// A facet field with no values counts 0.
		assertEquals(0, facets.getFaceFieldList().get(1).getCount());
		Map<String, Integer> queries = new HashMap<String, Integer>();
		queries.put("size:1", 7);
		facets.setFacetQuery(queries, category);
		// The label comes after ::, and the count is taken from the map entry keyed by the query
		// without its label.
		assertEquals("Small", facets.getFacetQueryList().get(0).getLabel());
		assertEquals(7, facets.getFacetQueryList().get(0).getCount());
		// Without a category, the field name serves as the label.
		facets.setFaceFieldList(Arrays.asList(field), null);
		assertEquals("datatype", facets.getFaceFieldList().get(0).getLabel());
		facets.setFacetDateList(null, category);
		// A null date list gives an empty list.
		assertTrue(facets.getFacetDateList().isEmpty());
	}
}
