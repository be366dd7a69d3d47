/*
 * Drives sign-in, sign-out and password change over HTTP through TestServer, whose one cookie
 * manager carries a single session across all calls, so a test signs in, acts and logs out so that
 * the next request starts anonymous. Users, extensions and the admin password live on the one
 * shared server, so each test restores what it changes: the password goes back to admin and added
 * extensions are removed.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.User;

/** Signing in, out and changing the password through the Struts dispatch, as a browser does. */
public class SignInTest {

	@Test
	public void administratorSignsInByNameOrEmailAndOut() throws Exception {
		// Each call returns "status body", so a prefix of "200" is the status. The administrator's
		// home page links to the user list.
		String home = TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		assertTrue(home, home.startsWith("200") && home.contains("Administration") && home.contains("/admin/user/list.rv"));
		// After logout the sign-in form comes back, which is why its data.username field shows up.
		assertTrue(TestServer.get("/logout.rv").contains("data.username"));
		// The same account must also be accepted when looked up by its email.
		home = TestServer.post("/login.rv", "data.username", "admin@localhost", "data.password", "admin");
		assertTrue(home, home.contains("Administration"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		String wrong = TestServer.post("/login.rv", "data.username", "admin", "data.password", "nope");
		// A refused sign-in comes back with status 400 and the reason in the body.
		assertTrue(wrong, wrong.startsWith("400") && wrong.contains("密码错误"));
		String unknown = TestServer.post("/login.rv", "data.username", "nobody", "data.password", "x");
		assertTrue(unknown, unknown.startsWith("400") && unknown.contains("用户不存在"));
	}

	@Test
	public void passwordChangeChecksTheOldPassword() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// With (?s), dot also matches newlines, so the whole page is replaced by the value of the
		// hidden data.id field. If that field were missing, replaceAll would leave the page
		// unchanged.
		String id = TestServer.get("/changePassword.rv").replaceAll("(?s).*name=\"data.id\" value=\"([^\"]*)\".*", "$1");
		// old_pass has no data. prefix, while data.password carries the new password.
		String refused = TestServer.post("/changePassword.rv", "data.id", id, "old_pass", "bad", "data.password", "secret");
		assertTrue(refused, refused.startsWith("400") && refused.contains("Current Password Wrong."));
		assertTrue(TestServer.post("/changePassword.rv", "data.id", id, "old_pass", "admin", "data.password", "secret").contains("Change Password Success."));
		TestServer.get("/logout.rv");
		assertTrue(TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin").startsWith("400"));
		assertTrue(TestServer.post("/login.rv", "data.username", "admin", "data.password", "secret").contains("Administration"));
		// This puts back admin/admin for the other tests. It must run while still signed in under
		// the new password, secret.
		TestServer.post("/changePassword.rv", "data.id", id, "old_pass", "secret", "data.password", "admin");
		TestServer.get("/logout.rv");
	}

	@Test
	public void unknownUserSignsInThroughTheDefaultAuthPlugin() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// A default auth extension should let a name that has no stored account sign in.
		TestServer.post("/admin/extension/add.rv", "data.name", "simple", "data.clazz", "org.zalmenex.resource.SimpleLogin",
				"data.extensiontype", "auth", "data.parameters", "default=true");
		TestServer.get("/logout.rv");
		// The extra dept field is expected to end up in the signed-in user's property map.
		TestServer.post("/login.rv", "data.username", "guest", "data.password", "x", "dept", "sales");
		User guest = null;
		// The server runs in this JVM, so its in-memory list of signed-in users can be read
		// directly. The loop keeps the last user named guest, and guest stays null if there is
		// none.
		for (User user : RivuDataContext.loginUserList) {
			guest = "guest".equals(user.getUsername()) ? user : guest;
		}
		assertEquals("sales", guest.getProperty().get("dept"));
		assertEquals("simple", guest.getLoginType());
		TestServer.get("/logout.rv");
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.get("/admin/extension/rm.rv?data.id=" + RivuDataContext.getExtension("simple").getId());
		TestServer.get("/logout.rv");
	}

	/**
	 * The 60-second limit makes a plugin chain that never ends fail the test instead of hanging
	 * it.
	 */
	@Test(timeout = 60000)
	public void signInEndsWhenTheNextPluginIsNoAuthPlugin() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/extension/add.rv", "data.name", "stamp", "data.clazz", "org.zalmenex.plugin.TimePlugin",
				"data.extensiontype", "analyzer", "data.parameters", "type=stamp");
		TestServer.post("/admin/extension/add.rv", "data.name", "chained", "data.clazz", "org.zalmenex.resource.SimpleLogin",
				"data.extensiontype", "auth", "data.parameters", "default=true\nnext=stamp");
		TestServer.get("/logout.rv");
		String home = TestServer.post("/login.rv", "data.username", "carol", "data.password", "x");
		assertTrue(home, home.startsWith("200"));
		TestServer.get("/logout.rv");
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.get("/admin/extension/rm.rv?data.id=" + RivuDataContext.getExtension("chained").getId());
		TestServer.get("/admin/extension/rm.rv?data.id=" + RivuDataContext.getExtension("stamp").getId());
		TestServer.get("/logout.rv");
	}
}
