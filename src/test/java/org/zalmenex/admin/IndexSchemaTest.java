/*
 * Walks the schema administration through the admin server: analysis extensions, data types, index
 * fields, schema export and upload, and search settings. Most checks compare the exported schema
 * text against exact expected fragments. Export output therefore has to keep its spacing and
 * attribute order. Each test removes whatever it created, because the types, fields and extension
 * points live in the shared RivuDataContext lists that the other tests also read.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.SearchSetting;

/** Data types, index fields, schema export and import, and search settings, as the administrator uses them. */
public class IndexSchemaTest {

	/**
	 * Finds an index field by exact, case-sensitive name in the shared list and returns its id. It
	 * returns null when no field matches, and the cleanup checks rely on that null.
	 */
	static String field(String name) {
		for (IndexField field : RivuDataContext.indexFieldList) {
			if (field.getName().equals(name)) {
				return field.getId();
			}
		}
		return null;
	}

	static String export() throws Exception {
		// Carriage returns are stripped so the expected fragments can be written with "\n" alone
		// whatever line ending the export uses.
		return TestServer.get("/admin/solr/export.rv").replace("\r", "");
	}

	@Test
	public void dataTypeWithFiltersIsAddedEditedAndDeleted() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// The lower-case filter is registered as a filter extension first, because a data type can
		// only pick filters by extension id.
		TestServer.post("/admin/extension/add.rv", "data.name", "lc", "data.clazz", "org.apache.solr.analysis.LowerCaseFilterFactory", "data.extensiontype", "filter");
		String lc = RivuDataContext.getExtension("lc").getId();
		// The data type form offers each filter extension as an input whose value is the extension
		// id, followed by its name.
		assertTrue(TestServer.get("/admin/datatype/list.rv").contains("value=\"" + lc + "\" />lc"));
		String[] type = { "data.name", "t1", "data.clazz", "solr.TextField", "data.indexanalyzer", "solr.StandardTokenizerFactory",
				"data.queryanalyzer", "solr.StandardTokenizerFactory", "data.positionincrementgap", "100" };
		// The filter is chosen through "anyfilter", and the export below shows it in the query
		// analyzer only, not in the index analyzer.
		assertTrue(TestServer.post("/admin/datatype/add.rv", TestServer.concat(type, "anyfilter", lc, "anyfilterindex", lc + "=2")).contains("Data types"));
		String schema = export();
		// positionIncrementGap comes from the form, and multiValued="false" is written even though
		// no such field was posted.
		assertTrue(schema, schema.contains("<fieldType name=\"t1\" class=\"solr.TextField\"  multiValued=\"false\"  positionIncrementGap=\"100\" >\n"
				+ "<analyzer type=\"index\">\n<tokenizer class=\"solr.StandardTokenizerFactory\"/>\n</analyzer>\n<analyzer type=\"query\">\n"
				+ "<tokenizer class=\"solr.StandardTokenizerFactory\"/>\n<filter class=\"org.apache.solr.analysis.LowerCaseFilterFactory\" />\n</analyzer>\n</fieldType>"));
		String id = RivuDataContext.getIndexDataType("t1").getId();
		// The edit page shows back the id=position pair posted in "anyfilterindex".
		assertTrue(TestServer.get("/admin/datatype/edit.rv?data.id=" + id).contains("value=\"" + lc + "=2\""));
		// Posting the same form again must be refused, because "t1" now exists.
		assertTrue(TestServer.post("/admin/datatype/add.rv", type).contains("Data Type Name duplication"));
		// Renaming to "string" is also refused, so the name check covers types that existed before
		// this test.
		assertTrue(TestServer.post("/admin/datatype/editdo.rv", "data.id", id, "data.name", "string").contains("Data Type Name duplication"));
		type[1] = "t2";
		// Renaming to t2 and choosing the filter through "idxfilter" moves it into the index
		// analyzer, and the t1 entry disappears from the export.
		TestServer.post("/admin/datatype/editdo.rv", TestServer.concat(type, "data.id", id, "idxfilter", lc));
		schema = export();
		assertFalse(schema.contains("\"t1\""));
		assertTrue(schema, schema.contains("<analyzer type=\"index\">\n<tokenizer class=\"solr.StandardTokenizerFactory\"/>\n<filter class=\"org.apache.solr.analysis.LowerCaseFilterFactory\" />"));
		assertEquals(1, RivuDataContext.getIndexDataType("t2").getIdxfilter().size());
		String ws = "org.apache.solr.analysis.WhitespaceTokenizerFactory";
		// Without a filter choice, t3's tokenizer class is exported exactly as posted.
		TestServer.post("/admin/datatype/add.rv", "data.name", "t3", "data.clazz", "solr.TextField", "data.indexanalyzer", ws, "data.queryanalyzer", ws);
		assertTrue(export().contains("<tokenizer class=\"" + ws + "\"/>"));
		// Type changes set the flag that asks for the schema to be reloaded.
		assertTrue(RivuDataContext.needreloadschema);
		TestServer.get("/admin/datatype/rm.rv?data.id=" + id);
		// rmAll takes the ids in one "data.id" value, here a single id.
		TestServer.post("/admin/datatype/rmAll.rv", "data.id", RivuDataContext.getIndexDataType("t3").getId());
		schema = export();
		assertFalse(schema.contains("\"t2\"") || schema.contains("\"t3\""));
		TestServer.get("/admin/extension/rm.rv?data.id=" + lc);
		// The extension is removed only after the types that used it are gone.
		assertTrue(RivuDataContext.getExtension("lc") == null);
		TestServer.get("/logout.rv");
	}

	@Test
	public void indexFieldIsAddedEditedAndDeletedAndRefusalsShowTheirMessage() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// A facet field is added to factList as well as to the schema.
		TestServer.post("/admin/indexfield/add.rv", "data.name", "author", "data.datatype", "string", "data.facet", "true");
		assertTrue(export().contains("<field name=\"author\" type=\"string\" indexed=\"true\" stored=\"true\"/>"));
		assertTrue(RivuDataContext.factList.contains("author"));
		// "ID" is refused as a system field, and the message appears in the page's message
		// paragraph.
		assertTrue(TestServer.post("/admin/indexfield/add.rv", "data.name", "ID").contains("<p id=\"message\">ID Is System Index Field .</p>"));
		// "Author" differs from "author" only in case and is still refused, so the duplicate check
		// ignores case.
		assertTrue(TestServer.post("/admin/indexfield/add.rv", "data.name", "Author").contains("Index Field Name duplication"));
		String id = field("author");
		assertTrue(TestServer.get("/admin/indexfield/edit.rv?data.id=" + id).contains("value=\"author\""));
		// copyto with moreparam "maxChars=100" turns the parameter text into an attribute of the
		// copyField line.
		TestServer.post("/admin/indexfield/editdo.rv", "data.id", id, "data.name", "writer", "data.datatype", "text", "data.uniquekey", "true",
				"data.copyto", "text", "data.moreparam", "maxChars=100");
		String schema = export();
		assertTrue(schema, schema.contains("<field name=\"writer\" type=\"text\" indexed=\"true\" stored=\"true\"/>")
				&& schema.contains("<copyField source=\"writer\" dest=\"text\" maxChars=\"100\" />"));
		// Only one field may be the unique key, and "writer" now holds it.
		assertTrue(TestServer.post("/admin/indexfield/add.rv", "data.name", "other", "data.uniquekey", "true").contains("Already have a uniqueKey"));
		assertTrue(TestServer.get("/admin/indexfield/list.rv").contains("<td>title</td>"));
		TestServer.get("/admin/indexfield/rm.rv?data.id=" + id);
		// A name with a "*" wildcard is exported as a dynamicField instead of a field.
		TestServer.post("/admin/indexfield/add.rv", "data.name", "*_f2", "data.datatype", "string");
		assertTrue(export().contains("<dynamicField name=\"*_f2\""));
		TestServer.post("/admin/indexfield/rmAll.rv", "data.id", field("*_f2"));
		// After both deletions neither field is in the shared list, and the export no longer
		// mentions "writer" anywhere.
		assertTrue(field("writer") == null && field("*_f2") == null && !export().contains("writer"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void uploadedSchemaBecomesDataTypesAndFields() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// The extension points are copied before the upload, because importing creates new ones
		// for the filters it meets. Cleanup then removes exactly the points that were not there
		// before.
		List<ExtensionPoints> points = new ArrayList<ExtensionPoints>(RivuDataContext.extensionPointsList);
		String upload = "<schema name=\"x\" version=\"1.4\"><types>"
				+ "<fieldType name=\"rv_string\" class=\"solr.StrField\"/>"
				+ "<fieldType name=\"ws\" class=\"solr.TextField\" positionIncrementGap=\"100\">"
				+ "<analyzer type=\"index\"><tokenizer class=\"solr.WhitespaceTokenizerFactory\"/><filter class=\"solr.LowerCaseFilterFactory\"/></analyzer>"
				+ "<analyzer type=\"query\"><tokenizer class=\"solr.WhitespaceTokenizerFactory\"/><filter class=\"solr.ASCIIFoldingFilterFactory\"/></analyzer></fieldType>"
				+ "<fieldType name=\"plain\" class=\"solr.TextField\"><analyzer><tokenizer class=\"solr.StandardTokenizerFactory\"/></analyzer></fieldType>"
				+ "</types><fields><field name=\"id\" type=\"rv_string\"/><field name=\"keywords\" type=\"ws\" indexed=\"true\" stored=\"false\" multiValued=\"true\"/>"
				+ "<field name=\"summary\" type=\"plain\" indexed=\"true\" stored=\"true\"/></fields>"
				+ "<copyField source=\"summary\" dest=\"keywords\" maxChars=\"300\"/><copyField source=\"summary\" dest=\"text\" maxChars=\"300\"/></schema>";
		RivuDataContext.needreloadschema = false;
		// The upload has two analyzed types, a one-analyzer type, three fields and two copyFields.
		// The response must report success before anything else is checked.
		assertTrue(TestServer.upload("/admin/solr/imp.rv", "schema", "schema.xml", upload.getBytes("UTF-8")).contains("Upload Solr Schema And Import success"));
		RivuContext.reLoadSchema();
		// After the reload, a query on the imported "summary" field runs and finds nothing, since
		// no document has that field.
		assertEquals(0, RivuContext.getServer().query(new SolrQuery("summary:x")).getResults().getNumFound());
		String schema = export();
		// Uploaded filter classes given as "solr.X" are exported as "org.apache.solr.analysis.X",
		// while tokenizer classes keep the form they were uploaded in.
		assertTrue(schema, schema.contains("<fieldType name=\"ws\" class=\"solr.TextField\"  multiValued=\"false\"  positionIncrementGap=\"100\" >\n"
				+ "<analyzer type=\"index\">\n<tokenizer class=\"solr.WhitespaceTokenizerFactory\"/>\n<filter class=\"org.apache.solr.analysis.LowerCaseFilterFactory\" />\n</analyzer>\n"
				+ "<analyzer type=\"query\">\n<tokenizer class=\"solr.WhitespaceTokenizerFactory\"/>\n<filter class=\"org.apache.solr.analysis.ASCIIFoldingFilterFactory\" />"));
		// The "plain" type had one analyzer with no type, and it is exported as both an index and
		// a query analyzer.
		assertTrue(schema, schema.contains("<analyzer type=\"index\">\n<tokenizer class=\"solr.StandardTokenizerFactory\"/>\n</analyzer>\n"
				+ "<analyzer type=\"query\">\n<tokenizer class=\"solr.StandardTokenizerFactory\"/>\n</analyzer>"));
		assertTrue(schema, schema.contains("<field name=\"keywords\" type=\"ws\" indexed=\"true\" stored=\"false\" multiValued=\"true\" />")
				&& schema.contains("<copyField source=\"summary\" dest=\"keywords\" maxChars=\"300\" />")
				&& schema.contains("<copyField source=\"summary\" dest=\"text\" maxChars=\"300\" />"));
		// rv_string must appear only once, so importing a type that already exists does not add a
		// second copy.
		assertEquals(schema.indexOf("name=\"rv_string\""), schema.lastIndexOf("name=\"rv_string\""));
		// Each import is logged with its kind and the user who ran it.
		assertTrue(TestServer.get("/admin/solr/list.rv").contains("<td>import</td><td>admin</td>"));
		// A truncated document is not valid XML and must be answered with a 400 instead of being
		// imported.
		assertTrue(TestServer.upload("/admin/solr/imp.rv", "schema", "schema.xml", "<schema".getBytes()).startsWith("400"));
		TestServer.get("/admin/solr/clearimpexphistory.rv");
		assertFalse(TestServer.get("/admin/solr/list.rv").contains("<td>import</td>"));
		TestServer.post("/admin/indexfield/rmAll.rv", "data.id", field("keywords") + "," + field("summary"));
		TestServer.post("/admin/datatype/rmAll.rv", "data.id", RivuDataContext.getIndexDataType("ws").getId() + "," + RivuDataContext.getIndexDataType("plain").getId());
		StringBuilder added = new StringBuilder();
		for (ExtensionPoints point : RivuDataContext.extensionPointsList) {
			added.append(points.contains(point) ? "" : "," + point.getId());
		}
		// Each new point is added to the list with a leading comma, and substring(1) drops the
		// first one to give a comma-separated id list.
		TestServer.post("/admin/extension/rmAll.rv", "data.id", added.substring(1));
		// The list must end up equal to the snapshot, so the test leaves no extension points
		// behind.
		assertEquals(points, RivuDataContext.extensionPointsList);
		TestServer.get("/logout.rv");
	}

	@Test
	public void savedSearchSettingsAreStored() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// The page must start at a default page size of 100, which the last step puts back.
		assertTrue(TestServer.get("/admin/solr/searchsetting.rv").contains("name=\"search.defaultpagesize\" value=\"100\""));
		assertTrue(TestServer.post("/admin/solr/savesearchsetting.rv", "search.defaultpagesize", "25").contains("value=\"25\""));
		// The saved setting is read from the first SearchSetting the DAO returns, so the check
		// covers the stored copy and not only the page.
		SearchSetting stored = (SearchSetting) RivuContext.getDao().findAllByIObjectCType(SearchSetting.class).get(0);
		assertEquals("25", stored.getDefaultpagesize());
		TestServer.post("/admin/solr/savesearchsetting.rv", "search.defaultpagesize", "100");
		TestServer.get("/logout.rv");
	}
}
