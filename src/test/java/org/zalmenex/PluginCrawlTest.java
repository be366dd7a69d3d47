/*
 * Tests extension plugins end to end through the admin screens. Each test registers a plugin as an
 * extension, crawls a folder made with CrawlTest, and judges the plugin by what the index browser
 * or search page then shows. The admin posts rely on the session that extension or an explicit
 * login opens. Each test removes the extensions, fields, mime types and tasks it added, so the
 * shared index and configuration are left as before.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.admin.ConfigurationScreensTest;
import org.zalmenex.plugin.ClusterPlugin;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.RivuSite;
import org.zalmenex.web.model.RuntimeData;

/** Field analyzers, the score plugin and the cluster modes, each joined in by a crawl of a local folder. */
public class PluginCrawlTest {

	/** Signs in as administrator and adds an extension point; returns its id. */
	private static String extension(String name, String clazz, String type, String parameters) throws Exception {
		// The sign-in is repeated on every call, so the helper also works as a test's first admin
		// request.
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/extension/add.rv", "data.name", name, "data.clazz", "org.zalmenex.plugin." + clazz, "data.extensiontype", type,
				"data.parameters", parameters);
		// The id is read back by name, so extension names must be unique; the cleanup later finds
		// the extension again by the same name.
		return RivuDataContext.getExtension(name).getId();
	}

	/** The number of indexed documents the index browser finds for the query. */
	private static String found(String q) throws Exception {
		// Encoding keeps the quotes and spaces of phrase queries intact. If the page has no such
		// paragraph, the regex leaves the whole page and the assertEquals fails showing it.
		return TestServer.get("/admin/indexview/list.rv?q=" + URLEncoder.encode(q, "UTF-8")).replaceAll("(?s).*<p>(\\d+) documents.*", "$1");
	}

	/** The id of the index field. */
	private static String id(String field) {
		// Yields null when no cached field has the name, for example after the field was removed.
		for (IndexField index : RivuDataContext.indexFieldList) {
			if (index.getName().equals(field)) {
				return index.getId();
			}
		}
		return null;
	}

	/**
	 * The arguments are name/value pairs: html("a", "b") gives one meta tag and html() none, while
	 * an odd count runs past the array's end.
	 */
	private static byte[] html(String... meta) throws Exception {
		StringBuilder page = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
		for (int i = 0; i < meta.length; i += 2) {
			page.append("<meta name=\"").append(meta[i]).append("\" content=\"").append(meta[i + 1]).append("\"/>");
		}
		return page.append("<title>t</title></head><body>a page</body></html>").toString().getBytes("UTF-8");
	}

	@Test
	public void fieldAnalyzersFillTheirFieldsFromTheCrawledMetadata() throws Exception {
		File folder = CrawlTest.folder("analyzed");
		File script = new File(folder.getParentFile(), "shape.sh");
		CrawlTest.write(script, "#!/bin/sh\nprintf 'shaped-%s' \"$1\"\n".getBytes());
		script.setExecutable(true);
		// Page a carries every field, b only a dashed date and c nothing, so each analyzer also
		// meets a page without its value.
		CrawlTest.write(new File(folder, "a.html"), html("pubdate", "2012年3月5日", "code", "A17", "pages", "1 2", "day", "20120305"));
		CrawlTest.write(new File(folder, "b.html"), html("pubdate", "2012-3-5"));
		CrawlTest.write(new File(folder, "c.html"), html());
		// Each row holds the field name, plugin class and parameters. shape.sh prints shaped-A17
		// for A17, the value the code field is expected to hold.
		String[][] fields = { { "pubdate", "TimePlugin", "" }, { "code", "TimeCShapePlugin", "exe=" + script.getPath() },
				{ "pages", "TimeNumberPlugin", "out=none" }, { "day", "TimeAnalyzer", "cvformat=dd.MM.yyyy" } };
		// the page's meta names reach the fields through the metadata mapping of the html type
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// The pattern text/html.* also matches the charset suffix in the pages' content type.
		TestServer.post("/admin/mimetype/add.rv", "data.name", "html", "data.mime", "text/html.*", "data.contentname", "HTML");
		String mime = ConfigurationScreensTest.mime("html").getId();
		for (String[] field : fields) {
			String plugin = extension("field " + field[0], field[1], "analyzer", field[2]);
			// The analyzer reaches the field through data.userid. The field must exist before the
			// metadata mapping, which needs its id from id().
			TestServer.post("/admin/indexfield/add.rv", "data.name", field[0], "data.datatype", "string", "data.indexed", "true",
					"data.stored", "true", "data.userid", plugin);
			TestServer.post("/admin/metadata/add.rv", "data.mimeid", mime, "data.name", field[0], "data.indexfield.id", id(field[0]), "data.plugin.id", "");
		}
		String id = CrawlTest.addTask("analyzed", folder.getPath(), "html", "0", "start", "true");
		String status = CrawlTest.crawl("analyzed");
		assertTrue(status, status.contains("3 pages, 0 duplicate, 0 errors"));
		// both forms of the date come out in the search settings' date format; a page without one gets today's date
		assertEquals("2", found("pubdate:\"2012-03-05 00:00:00\""));
		assertEquals("1", found("pubdate:\"" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "\""));
		assertEquals("1", found("code:shaped-A17"));
		// On page a, "1 2" comes out as 12. out=none gives b and c, the two pages without the
		// meta, the value none.
		assertEquals("1", found("pages:12"));
		assertEquals("2", found("pages:none"));
		// 20120305 is rewritten with cvformat dd.MM.yyyy as 05.03.2012.
		assertEquals("1", found("day:05.03.2012"));
		CrawlTest.removeTask(id);
		TestServer.get("/admin/mimetype/rm.rv?data.id=" + mime);
		for (String[] field : fields) {
			TestServer.get("/admin/indexfield/rm.rv?data.id=" + id(field[0]));
			TestServer.get("/admin/extension/rm.rv?data.id=" + RivuDataContext.getExtension("field " + field[0]).getId());
		}
		// The schema is reloaded after the four fields are removed, so later tests search without
		// them.
		RivuContext.reLoadSchema();
		TestServer.get("/logout.rv");
	}

	@Test
	public void scorePluginRanksTheDocumentWithItsKeywordFirst() throws Exception {
		File folder = CrawlTest.folder("scored");
		CrawlTest.write(new File(folder, "plain.txt"), "ocean ocean ocean".getBytes());
		CrawlTest.write(new File(folder, "keyword.txt"), "a walrus swims far out in the cold grey ocean past the rocks".getBytes());
		// keyword=walrus:5 should lift keyword.txt over plain.txt, whose three occurrences of
		// ocean would otherwise be expected to rank higher.
		String plugin = extension("walrus score", "RivuScorePlugin", "score", "keyword=walrus:5");
		String id = CrawlTest.addTask("scored", folder.getPath(), "txt", "0", "start", "true");
		CrawlTest.crawl("scored");
		String list = TestServer.get("/admin/indexview/list.rv?q=ocean");
		// A missing name gives -1, which fails one of the two comparisons.
		assertTrue(list, list.indexOf(">keyword.txt<") > 0 && list.indexOf(">keyword.txt<") < list.indexOf(">plain.txt<"));
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		CrawlTest.removeTask(id);
		TestServer.get("/logout.rv");
	}

	@Test
	public void eachClusterModeCrawlsAndSearchesTheLocalCores() throws Exception {
		// The live plugin and site are kept so the finally block can restore them even when a mode
		// fails.
		ClusterPlugin before = RivuDataContext.clusterPlugin;
		RivuSite site = RivuContext.getRivuSite();
		String[] modes = { "ClusterServerPlugin", "ClusterDistributedPlugin", "ClusterLoadBalancePlugin" };
		// Each mode crawls its own word, so no document left from an earlier mode can count toward
		// the next mode's single hit.
		String[] words = { "quetzal", "axolotl", "tapir" };
		try {
			for (int i = 0; i < modes.length; i++) {
				String plugin = extension(modes[i], modes[i], "cluster", "type=server");
				TestServer.post("/admin/rivusite/cluster.rv", "rivu.groupid", plugin);
				assertEquals(modes[i], RivuDataContext.clusterPlugin.getClass().getSimpleName());
				assertTrue(TestServer.get("/admin/rivusite/list.rv").contains("<span id=\"groupid\">" + plugin + "</span>"));
				File folder = CrawlTest.folder(words[i]);
				CrawlTest.write(new File(folder, "a.txt"), ("a clustered " + words[i]).getBytes());
				String id = CrawlTest.addTask(words[i], folder.getPath(), "txt", "0", "start", "true");
				assertTrue(CrawlTest.crawl(words[i]).contains("1 pages, 0 duplicate, 0 errors"));
				String page = TestServer.get("/rivu/search.rv?q=" + words[i] + "&ty=default");
				assertTrue(page, page.contains("<b>1</b> documents found"));
				TestServer.post("/admin/recom/add.rv", "data.keyword", words[i], "data.title", "Zoo" + i, "data.url", "http://zoo.example/", "data.category", "all");
				// The lazy .*? takes the first data.id after this run's Zoo title, which is the
				// remove link of the new recommendation.
				String recom = TestServer.get("/admin/recom/list.rv").replaceAll("(?s).*Zoo" + i + ".*?data.id=(\\w+).*", "$1");
				TestServer.get("/admin/recom/rm.rv?data.id=" + recom);
				assertFalse(TestServer.get("/admin/recom/list.rv").contains("Zoo" + i));
				CrawlTest.removeTask(id);
				// Removing the task must take its document out of the search too.
				assertTrue(TestServer.get("/rivu/search.rv?q=" + words[i] + "&ty=default").contains("<b>0</b> documents found"));
				TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
			}
		} finally {
			RivuDataContext.clusterPlugin = before;
			// The cluster runtime data and the site's group and user ids are cleared and the site
			// is stored, so it no longer names a removed extension.
			RuntimeData.setCluster(null);
			site.setGroupid(null);
			site.setUserid(null);
			RivuContext.getDao().updateIObject(site);
		}
		TestServer.get("/logout.rv");
	}
}
