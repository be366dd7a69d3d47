/*
 * Runs an in-memory LDAP directory from the UnboundID SDK on a free local port and points the
 * directory login and permissions plugins at it through the admin pages. The set-up builds the
 * entries and a connection string; each test adds a plugin with that string plus its own settings,
 * signs in or reads a page, then removes the plugin and signs out. A bind interceptor turns names
 * with an @ suffix into entries under cn=Users, which is how the administrator and users can bind
 * in that form.
 */
package org.zalmenex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.User;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * The directory plugins against an in-process directory laid out as a Windows domain: users bind as
 * name@example.com, and users carry their groups in memberOf.
 */
public class DirectoryPluginTest {
	private static InMemoryDirectoryServer ldap;
	private static String connection;

	@BeforeClass
	public static void directory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// No schema, so the server accepts the domain-style object classes and attributes such as
		// memberOf and sAMAccountName without checking them.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, read back once the server listens.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				String name = request.getRequest().getBindDN();
				// Only bind names with the domain suffix are rewritten; full DNs pass unchanged. A
				// bind name of bob with the suffix becomes cn=bob,cn=Users,dc=example,dc=com with
				// the same password.
				if (name.endsWith("@example.com")) {
					request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + ",cn=Users,dc=example,dc=com",
							request.getRequest().getPassword().getValue()));
				}
			}
		});
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: cn=Users,dc=example,dc=com", "objectClass: container", "cn: Users");
		ldap.add("dn: cn=administrator,cn=Users,dc=example,dc=com", "objectClass: top", "objectClass: user", "name: Administrator",
				"sAMAccountName: administrator", "userPassword: secret");
		ldap.add("dn: cn=bob,cn=Users,dc=example,dc=com", "objectClass: top", "objectClass: user", "name: Bob Brown",
				"sAMAccountName: bob", "displayName: Bob Brown", "mail: bob@example.com", "userPassword: builder",
				"memberOf: CN=Sales,OU=Groups,DC=example,DC=com", "memberOf: CN=Staff,OU=Groups,DC=example,DC=com");
		// carol has neither name nor displayName, which the second login case relies on.
		ldap.add("dn: cn=carol,cn=Users,dc=example,dc=com", "objectClass: top", "objectClass: user", "sAMAccountName: carol", "userPassword: cat");
		ldap.add("dn: ou=Groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: Groups");
		for (String group : new String[] { "Sales", "Staff" }) {
			ldap.add("dn: cn=" + group + ",ou=Groups,dc=example,dc=com", "objectClass: top", "objectClass: group", "name: " + group,
					"sAMAccountName: " + group);
		}
		ldap.startListening();
		// Settings as newline-separated key=value lines, the last also ending in a newline so a
		// test can append its own; the administrator binds in the suffixed form that the
		// interceptor rewrites.
		connection = "url=ldap://127.0.0.1:" + ldap.getListenPort() + "\nadmin=administrator@example.com\npassword=secret\nbase=dc=example,dc=com\n";
	}

	@AfterClass
	public static void stop() {
		// true also closes connections still open.
		ldap.shutDown(true);
	}

	/** Signs in as administrator and adds an extension point; returns its id. */
	private static String extension(String name, String clazz, String type, String parameters) throws Exception {
		// Signs in first, because the tests end signed out.
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/extension/add.rv", "data.name", name, "data.clazz", clazz, "data.extensiontype", type, "data.parameters", parameters);
		return RivuDataContext.getExtension(name).getId();
	}

	@Test
	public void directoryUserSignsInWithItsGroupsAndAWrongPasswordIsRefused() throws Exception {
		// namefield and cname pick the attributes for the user name and display name, and attr
		// lists the attributes read into the user's properties.
		String plugin = extension("domain login", "org.zalmenex.plugin.WindowsADLoginPlugin", "auth", connection
				+ "default=true\nfilter=(sAMAccountName={adUser})\nnamefield=sAMAccountName\ncname=displayName\nattr=sAMAccountName,displayName,mail,memberOf");
		TestServer.get("/logout.rv");
		// A bad password is answered with a reply starting with 400.
		assertTrue(TestServer.post("/login.rv", "data.username", "bob", "data.password", "wrong").startsWith("400"));
		assertFalse(TestServer.post("/login.rv", "data.username", "EXAMPLE\\bob", "data.password", "builder").startsWith("400"));
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// %5C is the backslash of the prefixed name the user is stored under.
		String page = TestServer.get("/admin/user/viewLoginUserProperty.rv?data.username=EXAMPLE%5Cbob");
		// memberof holds the user's own cn followed by each group's CN, and the password does not
		// appear on the page.
		assertTrue(page, page.contains("<td>memberof</td><td>bob,Sales,Staff</td>") && page.contains("<td>mail</td><td>bob@example.com</td>")
				&& !page.contains("builder"));
		User bob = null;
		// Takes every signed-in user whose name ends in bob out of the shared list so later tests
		// start without it, keeping the last match for the nickname check.
		for (Iterator<User> it = RivuDataContext.loginUserList.iterator(); it.hasNext();) {
			User user = it.next();
			if (user.getUsername().endsWith("bob")) {
				bob = user;
				it.remove();
			}
		}
		assertTrue("Bob Brown".equals(bob.getNickname()));
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		// with the default filter and name field, an entry without a name is passed over
		plugin = extension("plain login", "org.zalmenex.plugin.WindowsADLoginPlugin", "auth", connection + "default=true");
		TestServer.get("/logout.rv");
		TestServer.post("/login.rv", "data.username", "carol", "data.password", "cat");
		// removeIf returns true only if carol was in the list, so this proves carol signed in and
		// also clears her from it.
		assertTrue(RivuDataContext.loginUserList.removeIf(user -> "carol".equals(user.getUsername())));
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}

	@Test
	public void permissionsPageListsTheDirectorysGroupsAndUsers() throws Exception {
		// Lists entries of either object class.
		String plugin = extension("domain", "org.zalmenex.plugin.WindowsDomainPlugin", "permissions", connection
				+ "filter=(|(objectClass=user)(objectClass=group))");
		TestServer.post("/admin/secure/add.rv", "data.name", "domain groups", "data.groupid", plugin);
		// The greedy prefix lands on the last row with that name, and the id is taken from the
		// first edit link after it.
		String id = TestServer.get("/admin/secure/list.rv").replaceAll("(?s).*<td>domain groups</td>.*?edit\\.rv\\?data\\.id=(\\w+).*", "$1");
		String page = TestServer.get("/admin/secure/permissions.rv?data.id=" + id + "&data.groupid=" + plugin);
		// Both groups and the user appear, the user's row with his display name and account name.
		assertTrue(page, page.contains("<td>Sales</td><td>Sales</td><td>group</td><td>Sales</td>")
				&& page.contains("<td>Staff</td><td>Staff</td><td>group</td>") && page.contains("<td>Bob Brown</td><td>Bob Brown</td><td>user</td><td>bob</td>"));
		TestServer.get("/admin/secure/rm.rv?data.id=" + id);
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}
}
