/*
 * Exercises one logic database inside a category: add, duplicate refusal, query test, edit,
 * category listing and delete. The category and the logic database are both removed at the end.
 * One step puts a document straight into the search server to test a query against real data, then
 * deletes it again.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.Category;

/** Logic databases within a category: add, list by category, edit, test of the query, delete. */
public class LogicDatabaseAdminTest {

	@Test
	public void logicDatabaseIsAddedTestedEditedAndDeletedWithinItsCategory() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/category/add.rv", "data.name", "Letters", "data.code", "letters", "data.description", "letters",
				"data.rulename", "all_", "data.datasource", "localfile");
		// The loop keeps the id of the last category whose code is "letters", and it stays null if
		// there is none.
		String category = null;
		for (Category c : RivuDataContext.categoryList) {
			category = "letters".equals(c.getCode()) ? c.getId() : category;
		}
		// The add request answers with the updated list, so both the new row and its id are read
		// from that response.
		String added = TestServer.post("/admin/logicdatabase/add.rv", "data.categoryid", category, "data.name", "Invoices", "data.code", "inv",
				"data.express", "title:invoice", "data.mappingtype", "1", "data.memo", "default");
		assertTrue(added, added.contains("<td>Invoices</td><td>inv</td><td>title:invoice</td>"));
		String id = Admin.idOf(added, "Invoices");
		// "INVOICES" matches the existing name only when case is ignored, and the request must
		// still come back as a 400.
		String dup = TestServer.post("/admin/logicdatabase/add.rv", "data.categoryid", category, "data.name", "INVOICES", "data.code", "x", "data.express", "x");
		assertTrue(dup, dup.startsWith("400") && dup.contains("逻辑库名称重复"));
		// With mapping type 2 and the property "dept", the test request must be refused with a 400
		// naming that property.
		String unused = TestServer.post("/admin/logicdatabase/test.rv", "data.categoryid", category, "data.express", "title:invoice",
				"data.mappingtype", "2", "data.propertyname", "dept");
		assertTrue(unused, unused.startsWith("400") && unused.contains("逻辑库映射属性 \"dept\" 未使用"));
		SolrInputDocument mail = new SolrInputDocument();
		mail.addField("id", "ld-mail");
		mail.addField("datatype", "pop3");
		mail.addField("title", "invoice");
		// The document is added under id "ld-mail" and committed so the following query test can
		// see it.
		RivuContext.getServer().add(mail, "ld-mail");
		RivuContext.getServer().commit();
		String counted = TestServer.post("/admin/logicdatabase/test.rv", "data.categoryid", category, "data.express", "title:invoice", "data.mappingtype", "1");
		// The document is deleted and committed before the assertion runs, so a failed check still
		// leaves the index as it was.
		RivuContext.getServer().deleteById("ld-mail");
		RivuContext.getServer().commit();
		assertTrue(counted, counted.contains("表达式的检索结果为0"));
		assertTrue(TestServer.get("/admin/logicdatabase/edit.rv?data.id=" + id).contains("value=\"title:invoice\""));
		TestServer.post("/admin/logicdatabase/editdo.rv", "data.id", id, "data.categoryid", category, "data.name", "Bills", "data.code", "inv",
				"data.express", "title:bill", "data.mappingtype", "1", "data.memo", "default");
		// Edits are checked through the per-category list, which must show the new name and
		// expression under the unchanged code.
		assertTrue(TestServer.get("/admin/logicdatabasecategory/list.rv?data.categoryid=" + category).contains("<td>Bills</td><td>inv</td><td>title:bill</td>"));
		assertTrue(TestServer.get("/admin/logicdatabase/nav.rv").contains("Permission keys"));
		TestServer.get("/admin/logicdatabase/rm.rv?data.id=" + id + "&data.categoryid=" + category);
		assertNull(Admin.idOf(TestServer.get("/admin/logicdatabase/list.rv?data.categoryid=" + category), "Bills"));
		TestServer.get("/admin/category/rm.rv?data.id=" + category);
		TestServer.get("/logout.rv");
	}
}
