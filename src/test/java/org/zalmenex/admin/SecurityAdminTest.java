/*
 * Covers security configurations and the permission tree through the admin server. The first test
 * registers ListedPermissions as a permissions extension, ties a security configuration to it and
 * checks that the configuration's entries come from that plugin. The second test fills the shared
 * path-to-key map in RivuDataContext, drives the permission pages and checks the entries stored
 * through DataAccessor. Each test removes its own map entries, configuration and extension
 * afterwards.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.db.DataAccessor;

/** Security configurations with their permissions plugin, and the permission tree in the JE store. */
public class SecurityAdminTest {

	@Test
	public void securityConfigurationListsItsPluginsEntriesThroughEditAndDelete() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/extension/add.rv", "data.name", "listed", "data.clazz", ListedPermissions.class.getName(),
				"data.extensiontype", "permissions", "data.parameters", "names=Sales Bob");
		String plugin = RivuDataContext.getExtension("listed").getId();
		// "data.groupid" carries the plugin's extension id; that id is how the configuration finds
		// the plugin.
		TestServer.post("/admin/secure/add.rv", "data.name", "sales only", "data.groupid", plugin);
		String id = Admin.idOf(TestServer.get("/admin/secure/list.rv"), "sales only");
		// The permissions page needs both the configuration id and the plugin id.
		String entries = TestServer.get("/admin/secure/permissions.rv?data.id=" + id + "&data.groupid=" + plugin);
		assertTrue(entries, entries.contains("Entries of sales only") && entries.contains("<td>Sales</td><td>sales</td>") && entries.contains("<td>Bob</td><td>bob</td>"));
		assertTrue(TestServer.get("/admin/secure/edit.rv?data.id=" + id).contains("<td>Bob</td>"));
		TestServer.post("/admin/secure/editdo.rv", "data.id", id, "data.name", "bob only", "data.groupid", plugin);
		assertTrue(TestServer.get("/admin/secure/list.rv").contains("<td>bob only</td>"));
		TestServer.get("/admin/secure/rm.rv?data.id=" + id);
		assertNull(Admin.idOf(TestServer.get("/admin/secure/list.rv"), "bob only"));
		// The plugin is removed only after the configuration that refers to it is gone.
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}

	@Test
	public void permissionTreeNamesEachKeyAfterItsPathAndMovesAnEntryOnEdit() throws Exception {
		Admin.signIn();
		// Two paths are mapped to keys so the list page can show them; only the first is added as
		// an entry.
		RivuDataContext.perNumMap.put("/srv/share/reports", "901");
		RivuDataContext.perNumMap.put("/srv/share/letters", "902");
		TestServer.post("/admin/permission/add.rv", "data.id", "901");
		String list = TestServer.get("/admin/permission/list.rv");
		// The added key is listed as key then path, while the unadded path is listed as path then
		// key. The stored entry takes the path as its title.
		assertTrue(list, list.contains("<td>901</td><td>/srv/share/reports</td>") && list.contains("<td>/srv/share/letters</td><td>902</td>"));
		assertEquals("/srv/share/reports", DataAccessor.getFavoritesByID("901").getTitle());
		assertTrue(TestServer.get("/admin/permission/edit.rv?data.id=901").contains("Edit entry /srv/share/reports"));
		// "id" names the current key and "data.id" the new one. Editing moves the entry to 902 and
		// removes the record under 901.
		TestServer.post("/admin/permission/editdo.rv", "id", "901", "data.id", "902");
		assertTrue(TestServer.get("/admin/permission/list.rv").contains("<td>902</td><td>/srv/share/letters</td>"));
		assertNull(DataAccessor.getFavoritesByID("901"));
		TestServer.get("/admin/permission/rm.rv?data.id=902");
		assertNull(DataAccessor.getFavoritesByID("902"));
		// The map is shared and static, so both paths are removed to keep them out of later tests.
		RivuDataContext.perNumMap.remove("/srv/share/reports");
		RivuDataContext.perNumMap.remove("/srv/share/letters");
		TestServer.get("/logout.rv");
	}
}
