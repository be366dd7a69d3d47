/*
 * Checks the admin screens for MIME types and their metadata mappings, extension points with
 * plugin jar upload, result templates and categories. Each change is checked both on the returned
 * pages and in the server's in-memory lists in RivuDataContext and RivuContext, which share this
 * JVM. Each test deletes what it creates and logs out, because the server and the session are
 * shared.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.Mimetype;
import org.zalmenex.web.model.SearchResultTemplet;

/** MIME types with their metadata mapping, extension points, result templates and categories. */
public class ConfigurationScreensTest {

	/**
	 * Scans the in-memory MIME list in order and returns the first type with the exact name, or
	 * null if there is none.
	 */
	public static Mimetype mime(String name) {
		for (Mimetype mime : RivuDataContext.mimeList) {
			if (mime.getName().equals(name)) {
				return mime;
			}
		}
		return null;
	}

	@Test
	public void mimeTypeWithMetadataMapping() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/mimetype/add.rv", "data.name", "pdf", "data.mime", "application/pdf", "data.contentname", "PDF");
		// A second type with the same name is refused even though its MIME string differs.
		assertTrue(TestServer.post("/admin/mimetype/add.rv", "data.name", "pdf", "data.mime", "x").contains("Mime Or Name duplication"));
		String id = mime("pdf").getId();
		assertTrue(TestServer.get("/admin/mimetype/edit.rv?data.id=" + id).contains("value=\"application/pdf\""));
		TestServer.post("/admin/mimetype/editdo.rv", "data.id", id, "data.name", "pdf", "data.mime", "application/pdf", "data.contentname", "Acrobat");
		// getMime looks up by name and is expected to return the content name just saved.
		assertEquals("Acrobat", RivuDataContext.getMime("pdf"));
		TestServer.post("/admin/mimetype/add.rv", "data.name", "doc", "data.mime", "application/msword");
		// Renaming doc onto the MIME string pdf already uses is refused too.
		assertTrue(TestServer.post("/admin/mimetype/editdo.rv", "data.id", mime("doc").getId(), "data.name", "doc", "data.mime", "application/pdf")
				.contains("Mime Or Name duplication"));
		// Adding a mapping returns the mapping list for that MIME type. An empty plugin id means
		// the mapping has no plugin.
		String list = TestServer.post("/admin/metadata/add.rv", "data.mimeid", id, "data.name", "Author", "data.indexfield.id", "title", "data.plugin.id", "");
		assertTrue(list, list.contains("Metadata mapping of pdf") && list.contains("<td>Author</td><td>title</td>"));
		assertTrue(TestServer.post("/admin/metadata/add.rv", "data.mimeid", id, "data.name", "Author", "data.indexfield.id", "text")
				.contains("Metadata Mapping Name duplication"));
		// pdf now has exactly one mapping, so the first element of its set is the one just added.
		String meta = mime("pdf").getMetadata().iterator().next().getId();
		assertTrue(TestServer.get("/admin/metadata/metaMapping.rv?data.id=" + meta).contains("value=\"title\" selected"));
		TestServer.post("/admin/metadata/editdo.rv", "data.id", meta, "data.mimeid", id, "data.name", "Creator", "data.indexfield.id", "text",
				"data.plugin.id", "ikanalyzer");
		assertTrue(TestServer.get("/admin/metadata/list.rv?data.mimeid=" + id).contains("<td>Creator</td><td>text</td><td>IKAnalyzer</td>"));
		// Index field text cannot be removed while the Creator mapping still points at it, and the
		// refusal names the type and the mapping.
		assertTrue(TestServer.get("/admin/indexfield/rm.rv?data.id=text").contains("pdf 的元数据映射 Creator引用"));
		// The reply is "200 " followed by the new mapping's id, which is why substring(4) below
		// strips those four characters to get the id.
		String auto = TestServer.post("/admin/metadata/auto.rv", "data.mimeid", id, "data.name", "Pages", "data.indexfield.id", "size", "data.id", "");
		assertEquals(2, mime("pdf").getMetadata().size());
		// Splitting on a string that occurs once, and not at the end, gives 2 pieces, so pdf is
		// listed exactly once.
		assertEquals(2, TestServer.get("/admin/mimetype/list.rv").split("<td>pdf</td>").length);
		// type=rm makes auto.rv remove the mapping whose id is given.
		TestServer.post("/admin/metadata/auto.rv", "data.mimeid", id, "data.id", auto.substring(4), "data.indexfield.id", "size", "type", "rm");
		// This removal takes the mapping id in a plain id parameter next to data.mimeid.
		assertTrue(TestServer.get("/admin/metadata/rm.rv?data.mimeid=" + id + "&id=" + meta).contains("Metadata mapping of pdf"));
		assertTrue(mime("pdf").getMetadata().isEmpty());
		// The list page needs a data.mimeid, and without one it answers 400.
		assertTrue(TestServer.get("/admin/metadata/list.rv").startsWith("400"));
		TestServer.get("/admin/mimetype/rm.rv?data.id=" + id);
		TestServer.post("/admin/indexfield/add.rv", "data.name", "f9", "data.datatype", "string");
		// Unlike text earlier, f9 has no mapping pointing at it, so its removal succeeds.
		assertTrue(TestServer.get("/admin/indexfield/rm.rv?data.id=" + IndexSchemaTest.field("f9")).startsWith("200"));
		assertNull(IndexSchemaTest.field("f9"));
		TestServer.post("/admin/mimetype/rmAll.rv", "data.id", mime("doc").getId());
		assertTrue(mime("doc") == null && !TestServer.get("/admin/mimetype/list.rv").contains("<td>doc</td>"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void extensionPointOfEachTypeAndPluginUpload() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// Each pair is an extension type followed by a class to register under it: 13 types,
		// ending with driver.
		String[] points = { "analyzer", "org.zalmenex.plugin.TimePlugin", "tokenizer", "org.apache.solr.analysis.WhitespaceTokenizerFactory",
				"filter", "org.apache.solr.analysis.LowerCaseFilterFactory", "fieldtype", "org.apache.solr.schema.TextField",
				"dataprocess", "org.zalmenex.plugin.DatePlugin", "textprocess", "org.zalmenex.plugin.HtmlProcess",
				"resource", "org.zalmenex.resource.FileResource", "task", "org.zalmenex.resource.FileResource",
				"schema", "org.zalmenex.solr.ExampleSchemaNode", "auth", "org.zalmenex.plugin.SimpleLogin",
				"cluster", "org.zalmenex.plugin.ClusterServerPlugin", "score", "org.zalmenex.plugin.RivuScorePlugin",
				"driver", "org.apache.derby.jdbc.EmbeddedDriver" };
		Set<String> types = new HashSet<String>(RivuContext.resourceMap.keySet());
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < points.length; i += 2) {
			String added = TestServer.post("/admin/extension/add.rv", "data.name", "x" + points[i], "data.clazz", points[i + 1],
					"data.extensiontype", points[i], "data.parameters", points[i].equals("cluster") ? "type=server" : "type=x" + points[i]);
			assertTrue(added, added.startsWith("200"));
			assertTrue(TestServer.get("/admin/extension/list.rv?data.extensiontype=" + points[i]).contains("<td>x" + points[i] + "</td><td>" + points[i] + "</td>"));
			// The task's id is left out here because it is edited and removed on its own below.
			ids.append(points[i].equals("task") ? "" : "," + RivuDataContext.getExtension("x" + points[i]).getId());
		}
		// The resource class is registered under the value of the task's type parameter, xtask at
		// this point.
		assertEquals(FileResourceClass(), RivuContext.getResource("xtask"));
		assertTrue(TestServer.get("/admin/extension/typelist.rv").contains("<h2>score</h2>"));
		// An analyzer class that does not implement the analyzer interface is refused.
		assertTrue(TestServer.post("/admin/extension/add.rv", "data.name", "bad", "data.clazz", "org.zalmenex.plugin.HtmlProcess", "data.extensiontype", "analyzer")
				.contains("Must instance of interface org.zalmenex.plugin.RivuAnalyzer"));
		assertTrue(TestServer.post("/admin/extension/add.rv", "data.name", "bad", "data.clazz", "org.zalmenex.plugin.ClusterServerPlugin", "data.extensiontype", "cluster")
				.contains("缺少参数，参数名称:type"));
		assertTrue(TestServer.post("/admin/extension/add.rv", "data.name", "bad", "data.clazz", "org.zalmenex.resource.FileResource", "data.extensiontype", "task")
				.contains("Crawl Task must have a parameter"));
		// A name that already exists is refused before its class is checked.
		assertTrue(TestServer.post("/admin/extension/add.rv", "data.name", "xtask", "data.clazz", "a.B", "data.extensiontype", "task")
				.contains("Extension Point Name duplication"));
		String task = RivuDataContext.getExtension("xtask").getId();
		assertTrue(TestServer.get("/admin/extension/edit.rv?data.id=" + task).contains("<option selected>task</option>"));
		TestServer.post("/admin/extension/editdo.rv", "data.id", task, "data.name", "xtask", "data.clazz", "org.zalmenex.resource.FileResource",
				"data.extensiontype", "task", "data.parameters", "type=ytask\nformat=\"Date format\"");
		assertEquals(FileResourceClass(), RivuContext.getResource("ytask"));
		assertTrue(TestServer.get("/admin/extension/inputParam.rv?data.id=" + task).contains("type=ytask"));
		assertTrue(TestServer.get("/admin/extension/getPluginParam.rv?data.id=" + task).contains("<td>Date format</td><td><input name=\"format\" value=\"\"/>"));
		assertTrue(TestServer.get("/redirect.rv").contains("plugin.id=" + task));
		TestServer.get("/admin/extension/rm.rv?data.id=" + task);
		TestServer.post("/admin/extension/rmAll.rv", "data.id", ids.substring(1));
		// Removing the extensions does not clear the resource keys they added, so any key not in
		// the snapshot is dropped here.
		RivuContext.resourceMap.keySet().retainAll(types);
		assertTrue(TestServer.get("/admin/extension/typelist.rv").contains("<h2>analyzer</h2>") && RivuDataContext.getExtension("xscore") == null);

		File lib = new File("src/main/webapp/WEB-INF/lib"), jar = new File(lib, "rivutest-plugin.jar");
		// Two bytes are enough to test the upload, which saves the file into WEB-INF/lib under the
		// name sent.
		assertTrue(TestServer.upload("/admin/extension/resource.rv", "resource", jar.getName(), new byte[] { 'P', 'K' }).contains("Uploaded rivutest-plugin.jar."));
		assertTrue(jar.isFile());
		// A second upload with the same name is refused.
		assertTrue(TestServer.upload("/admin/extension/resource.rv", "resource", jar.getName(), new byte[1]).contains("This File exists."));
		jar.delete();
		// File.delete removes a directory only when it is empty, so lib goes away only if nothing
		// else is in it.
		lib.delete();
		TestServer.get("/logout.rv");
	}

	static Class<?> FileResourceClass() {
		return org.zalmenex.resource.FileResource.class;
	}

	@Test
	public void resultTemplateWithItsCode() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// The stored count before the test lets the end of the test prove that nothing was left
		// behind.
		int before = RivuContext.getDao().findAllByIObjectCType(SearchResultTemplet.class).size();
		TestServer.post("/admin/templet/add.rv", "data.name", "brief", "data.templettext", "<b>${title}</b>");
		// The new template is expected to be the last one in the in-memory list.
		SearchResultTemplet templet = RivuDataContext.templetList.get(RivuDataContext.templetList.size() - 1);
		String id = templet.getId();
		assertTrue(TestServer.get("/admin/templet/list.rv").contains("<td>brief</td>"));
		assertTrue(TestServer.post("/admin/templet/saveCode.rv", "data.id", id, "codedata.code", "CODE-1").contains("CODE-1</textarea>"));
		assertTrue(TestServer.get("/admin/templet/code.rv?data.id=" + id).contains("CODE-1</textarea>"));
		String edit = TestServer.get("/admin/templet/edit.rv?data.id=" + id);
		// The edit page shows the template text HTML-escaped and carries the saved code in
		// data.code.
		assertTrue(edit, edit.contains("&lt;b&gt;${title}&lt;/b&gt;</textarea>") && edit.contains("name=\"data.code\" value=\"CODE-1\""));
		// data.code is sent again so that the edit keeps CODE-1.
		TestServer.post("/admin/templet/editdo.rv", "data.id", id, "data.name", "short", "data.code", "CODE-1");
		assertTrue(TestServer.post("/admin/templet/savetext.rv", "data.id", id, "templettext", "<i>${title}</i>").contains("Save Templet Success"));
		SearchResultTemplet stored = (SearchResultTemplet) RivuContext.getDao().getIObjectByPK(SearchResultTemplet.class, id);
		// One check covers the name from editdo, the text from savetext and the code from
		// saveCode.
		assertEquals("short|<i>${title}</i>|CODE-1", stored.getName() + "|" + stored.getTemplettext() + "|" + stored.getCode());
		// Editing must update the row rather than add a new one.
		assertEquals(before + 1, RivuContext.getDao().findAllByIObjectCType(SearchResultTemplet.class).size());
		TestServer.get("/admin/templet/rm.rv?data.id=" + id);
		TestServer.post("/admin/templet/add.rv", "data.name", "other");
		TestServer.post("/admin/templet/rmAll.rv", "data.id", RivuDataContext.templetList.get(RivuDataContext.templetList.size() - 1).getId());
		assertEquals(before, RivuDataContext.templetList.size());
		assertEquals(before, RivuContext.getDao().findAllByIObjectCType(SearchResultTemplet.class).size());
		TestServer.get("/logout.rv");
	}

	@Test
	public void categoryWithFacets() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/category/add.rv", "data.name", "Docs", "data.code", "docs", "data.rulename", "all_");
		String id = RivuDataContext.getCategory("docs").getId();
		assertTrue(TestServer.get("/admin/category/edit.rv?data.id=" + id).contains("value=\"Docs\""));
		TestServer.post("/admin/category/editdo.rv", "data.id", id, "data.name", "Documents", "data.code", "docs", "data.rulename", "all_");
		assertTrue(TestServer.get("/admin/category/list.rv").contains("<td>Documents</td><td>docs</td>"));
		assertTrue(TestServer.get("/admin/category/editFacet.rv?data.id=" + id).contains("fields: datatype contentType"));
		// facetfield is a comma-separated list where name::label gives a field a display label, so
		// contentType gets Type and datatype gets no label.
		assertTrue(TestServer.post("/admin/category/saveFacet.rv", "data.id", id, "data.facetfield", "contentType::Type,datatype",
				"data.facetquery", "", "data.facetdate", "").contains("<p id=\"saved\">"));
		assertEquals("contentType,datatype", String.join(",", RivuDataContext.getCategory("docs").getFacetFieldList()));
		assertEquals("Type", RivuDataContext.getCategory("docs").getFacetFieldMap().get("contentType"));
		// An edit without facet parameters must leave the saved facet fields unchanged.
		TestServer.post("/admin/category/editdo.rv", "data.id", id, "data.name", "Docs", "data.code", "docs");
		assertEquals("contentType::Type,datatype", RivuDataContext.getCategory("docs").getFacetfield());
		TestServer.get("/admin/category/rm.rv?data.id=" + id);
		assertNull(RivuDataContext.getCategory("docs"));
		TestServer.post("/admin/category/add.rv", "data.name", "Mail", "data.code", "mail");
		TestServer.post("/admin/category/rmAll.rv", "data.id", RivuDataContext.getCategory("mail").getId());
		assertTrue(RivuDataContext.getCategory("mail") == null && !TestServer.get("/admin/category/list.rv").contains("<td>Mail</td>"));
		TestServer.get("/logout.rv");
	}
}
