/*
 * Exercises the admin screens for roles, users, the signed-in list and the IP blacklist. Each test
 * signs in through Admin.signIn and reads row ids from list pages with Admin.idOf, which returns
 * null when no row matches. The server and the session cookie are shared, so each test removes
 * what it adds and logs out.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.User;

/** Users, roles, who is signed in, and the blacklist. */
public class AccessAdminTest {

	@Test
	public void userWithAUniqueRoleSignsInAndIsListedAsSignedIn() throws Exception {
		Admin.signIn();
		assertTrue(TestServer.get("/admin/rules/add.rv").contains("adddo.rv"));
		TestServer.post("/admin/rules/adddo.rv", "data.name", "clerks");
		// idOf takes the data.id from the edit link of the first table row that contains the text.
		String role = Admin.idOf(TestServer.get("/admin/rules/list.rv"), "clerks");
		// CLERKS differs from clerks only in case and is still expected to be refused.
		String dup = TestServer.post("/admin/rules/adddo.rv", "data.name", "CLERKS");
		assertTrue(dup, dup.startsWith("400") && dup.contains("角色名称重复"));
		// Calling rmAll without any data.id should return the prompt to choose roles first.
		assertTrue(TestServer.get("/admin/rules/rmAll.rv").contains("请选择角色后再进行批量删除"));
		TestServer.post("/admin/user/add.rv", "data.username", "carol", "data.password", "pw", "data.email", "carol@example.com",
				"data.rulename", "clerks", "data.usertype", "1");
		String users = TestServer.get("/admin/user/list.rv");
		String id = Admin.idOf(users, "carol");
		assertTrue(users, users.contains("<td>clerks</td>"));
		// Signing in as carol replaces the admin session in the shared cookie, so the admin has to
		// sign in again before the next admin page.
		assertFalse(TestServer.post("/login.rv", "data.username", "carol", "data.password", "pw").startsWith("400"));
		Admin.signIn();
		String signedIn = TestServer.get("/admin/user/viewLoginUser.rv");
		assertTrue(signedIn, signedIn.contains("<td>carol</td><td>carol@example.com</td><td>clerks</td>"));
		assertTrue(TestServer.get("/admin/user/viewLoginUserProperty.rv?data.username=carol").contains("Properties of carol"));
		// carol never logged out, so her entry is removed from the in-memory list here.
		// Iterator.remove is used because removing from a list while looping over it otherwise
		// throws ConcurrentModificationException.
		for (Iterator<User> it = RivuDataContext.loginUserList.iterator(); it.hasNext();) {
			if ("carol".equals(it.next().getUsername())) {
				it.remove();
			}
		}
		TestServer.get("/admin/user/rm.rv?data.id=" + id);
		assertTrue(TestServer.get("/admin/rules/edit.rv?data.id=" + role).contains("editdo.rv"));
		TestServer.post("/admin/rules/editdo.rv", "data.id", role, "data.name", "tellers");
		// Renaming a role must keep the same id.
		assertEquals(role, Admin.idOf(TestServer.get("/admin/rules/list.rv"), "tellers"));
		TestServer.get("/admin/rules/rm.rv?data.id=" + role);
		// This checks that carol's earlier removal held after her role was deleted.
		assertNull(Admin.idOf(TestServer.get("/admin/user/list.rv"), "carol"));
		assertNull(Admin.idOf(TestServer.get("/admin/rules/list.rv"), "tellers"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void userEditKeepsTheOldPasswordWhenLeftEmptyAndRefusesDuplicates() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/user/add.rv", "data.username", "dave", "data.password", "pw", "data.email", "dave@example.com", "data.usertype", "1");
		String id = Admin.idOf(TestServer.get("/admin/user/list.rv"), "dave");
		String dup = TestServer.post("/admin/user/add.rv", "data.username", "other", "data.password", "x", "data.email", "dave@example.com");
		assertTrue(dup, dup.startsWith("400") && dup.contains("User Name Or Email duplication"));
		// The edit form carries the stored password in a field named password. Posting that back
		// with an empty data.password is expected to keep the old password, which the sign-in with
		// pw below proves.
		String hash = TestServer.get("/admin/user/edit.rv?data.id=" + id).replaceAll("(?s).*name=\"password\" value=\"([^\"]*)\".*", "$1");
		TestServer.post("/admin/user/editdo.rv", "data.id", id, "password", hash, "data.password", "", "data.username", "dave",
				"data.email", "dave@example.com", "data.nickname", "Dave", "data.usertype", "1");
		assertTrue(TestServer.get("/admin/user/list.rv").contains("<td>Dave</td>"));
		assertFalse(TestServer.post("/login.rv", "data.username", "dave", "data.password", "pw").startsWith("400"));
		TestServer.get("/logout.rv");
		Admin.signIn();
		TestServer.post("/admin/user/rmAll.rv", "data.id", id);
		assertNull(Admin.idOf(TestServer.get("/admin/user/list.rv"), "dave"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void userListPagesByTenWithPreviousAndNextLinks() throws Exception {
		Admin.signIn();
		// Eleven users plus the administrator make at least twelve rows, which is more than one
		// page of ten.
		for (int i = 0; i < 11; i++) {
			TestServer.post("/admin/user/add.rv", "data.username", "pager" + i, "data.password", "pw", "data.email", "pager" + i + "@example.com");
		}
		String first = TestServer.get("/admin/user/list.rv");
		// The href of the next link is cut out of the first page and requested as the second page.
		String second = TestServer.get(first.replaceAll("(?s).*href=\"([^\"]*)\">next</a>.*", "$1"));
		assertTrue(second, second.contains("Page 2:") && second.contains(">previous</a>"));
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 11; i++) {
			// Wrapping the name in td tags stops pager1 from matching inside pager10's row. Each
			// user may be on either page, so the second page is tried when the first gives null.
			String id = Admin.idOf(first, "<td>pager" + i + "</td>");
			ids.append(",").append(id != null ? id : Admin.idOf(second, "<td>pager" + i + "</td>"));
		}
		// A user found on neither page would have added the text null to the list.
		assertFalse(ids.toString(), ids.toString().contains("null"));
		// substring(1) drops the leading comma, leaving comma-separated ids.
		TestServer.post("/admin/user/rmAll.rv", "data.id", ids.substring(1));
		assertNull(Admin.idOf(TestServer.get("/admin/user/list.rv"), "<td>pager0</td>"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void blacklistRangeMustAscendAndLeaveOutTheLoopback() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/blacklist/add.rv", "data.ipstart", "10.0.0.9", "data.ipend", "10.0.0.10");
		String id = Admin.idOf(TestServer.get("/admin/blacklist/list.rv"), "10.0.0.9");
		assertTrue(TestServer.get("/admin/blacklist/edit.rv?data.id=" + id).contains("value=\"10.0.0.10\""));
		String reversed = TestServer.post("/admin/blacklist/editdo.rv", "data.id", id, "data.ipstart", "10.0.1.1", "data.ipend", "10.0.0.200");
		assertTrue(reversed, reversed.startsWith("400") && reversed.contains("Start ip must be before End IP"));
		String loopback = TestServer.post("/admin/blacklist/editdo.rv", "data.id", id, "data.ipstart", "127.0.0.1", "data.ipend", "127.0.0.9");
		assertTrue(loopback, loopback.startsWith("400") && loopback.contains("can not be 127.0.0.1"));
		// The test client itself connects through 127.0.0.1. This add has to be refused as well,
		// and the list check below shows that it was.
		TestServer.post("/admin/blacklist/add.rv", "data.ipstart", "127.0.0.1", "data.ipend", "127.0.0.9");
		TestServer.post("/admin/blacklist/editdo.rv", "data.id", id, "data.ipstart", "10.0.0.9", "data.ipend", "10.0.1.1");
		String list = TestServer.get("/admin/blacklist/list.rv");
		assertTrue(list, list.contains("<td>10.0.1.1</td>"));
		assertFalse(list, list.contains("127.0.0.1"));
		TestServer.post("/admin/blacklist/rmAll.rv", "data.id", id);
		assertNull(Admin.idOf(TestServer.get("/admin/blacklist/list.rv"), "10.0.0.9"));
		TestServer.get("/logout.rv");
	}
}
