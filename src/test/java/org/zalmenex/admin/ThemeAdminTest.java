/*
 * Checks theme administration end to end against the running TestServer. The first test uploads a
 * zip built in memory, activates the theme and ties a new user to it. It then checks that the
 * theme's files and handler reach only that user while signed in, and that removing the theme
 * deletes its folder. The second test checks that a theme whose handler class is absent is refused
 * with nothing kept, and that a project cannot be renamed to a name another project already has.
 * Each test signs in as admin first and deletes what it made before signing out.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;

import org.junit.Test;
import org.zalmenex.TestServer;

/** A theme zip made here: uploaded, given to a user, its files served under /app/ and its handler class run. */
public class ThemeAdminTest {

	@Test
	public void uploadedThemeServesItsFilesAndHandlerToItsSignedInUser() throws Exception {
		Admin.signIn();
		// The zip is sent as the multipart field "theme"; the returned page must carry the install
		// success text.
		String upload = TestServer.upload("/admin/project/upload.rv", "theme", "plain.zip", themeZip());
		assertTrue(upload, upload.contains("Upload And Install Theme success."));
		String list = TestServer.get("/admin/project/list.rv");
		String theme = Admin.idOf(list, "PlainTestTheme");
		// The list shows each action class as its setup.xml name attribute and class joined by a
		// colon.
		assertTrue(list, list.contains("<td>default:plaintheme.Handler</td>"));
		TestServer.get("/admin/project/active.rv?data.id=" + theme);
		// data.searchprojectid links erin to the theme just activated, which is what later makes
		// /app/ serve its files to her.
		TestServer.post("/admin/user/add.rv", "data.username", "erin", "data.password", "pw", "data.email", "erin@example.com",
				"data.usertype", "1", "data.searchprojectid", theme);
		String user = Admin.idOf(TestServer.get("/admin/user/list.rv"), "erin");
		// While the admin is signed in, /app/plain.css does not give the theme's stylesheet.
		assertFalse(TestServer.get("/app/plain.css").contains("color:teal"));
		TestServer.get("/logout.rv");
		// Signed out, the same path returns a page with a data.username field, so the theme file
		// is not served.
		assertTrue(TestServer.get("/app/plain.css").contains("data.username"));
		String home = TestServer.post("/login.rv", "data.username", "erin", "data.password", "pw");
		assertTrue(home, home.contains("Plain theme for erin"));
		assertTrue(TestServer.get("/app/plain.css").contains("color:teal"));
		// A file the theme lacks gives a response starting with 404.
		assertTrue(TestServer.get("/app/none.css").startsWith("404"));
		// /rivu/index.rv runs the uploaded handler's index(), whose msg shows in the theme's
		// index.jsp.
		assertTrue(TestServer.get("/rivu/index.rv").contains("Plain theme for erin: from the theme handler"));
		TestServer.get("/logout.rv");
		assertFalse(TestServer.get("/app/plain.css").contains("color:teal"));
		Admin.signIn();
		TestServer.get("/admin/user/rm.rv?data.id=" + user);
		TestServer.get("/admin/project/rm.rv?data.id=" + theme);
		// The expected folder name is the theme name "Plain Test Theme" with its spaces dropped.
		assertFalse(new File("src/main/webapp/pages/themes/PlainTestTheme").exists());
		TestServer.get("/logout.rv");
	}

	@Test
	public void themeWithAMissingHandlerIsNotKeptAndARenameMayNotTakeAnotherName() throws Exception {
		Admin.signIn();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("setup.xml"));
		out.write(("<theme name=\"Broken Theme\"><author/><url>http://example.com/broken</url><description/>"
				+ "<action><class name=\"default\">broken.Missing</class></action></theme>").getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("preview.png"));
		out.close();
		String upload = TestServer.upload("/admin/project/upload.rv", "theme", "broken.zip", zip.toByteArray());
		// Upload reports the class named in setup.xml as not found, since the zip holds no lib jar
		// with it.
		assertTrue(upload, upload.contains("Class broken.Missing Not Found"));
		assertFalse(TestServer.get("/admin/project/list.rv").contains("Broken Theme"));
		assertFalse(new File("src/main/webapp/pages/themes/BrokenTheme").exists());
		TestServer.post("/admin/project/add.rv", "data.name", "First", "data.themeurl", "http://example.com/first");
		String list = TestServer.post("/admin/project/add.rv", "data.name", "Second", "data.themeurl", "http://example.com/second");
		String first = Admin.idOf(list, "First"), second = Admin.idOf(list, "Second");
		// A name already taken by another project is refused with a response starting with 400.
		assertTrue(TestServer.post("/admin/project/editdo.rv", "data.id", second, "data.name", "First").startsWith("400"));
		TestServer.get("/admin/project/rm.rv?data.id=" + first);
		TestServer.get("/admin/project/rm.rv?data.id=" + second);
		TestServer.get("/logout.rv");
	}

	private static byte[] themeZip() throws Exception {
		ClassPool pool = ClassPool.getDefault();
		CtClass handler = pool.makeClass("plaintheme.Handler", pool.get("org.zalmenex.web.handler.Handler"));
		// msg is not declared here, so the body compiles only against a msg field inherited from
		// the base handler.
		handler.addMethod(CtNewMethod.make("public String index() { msg = \"from the theme handler\"; return \"user\"; }", handler));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		JarOutputStream classes = new JarOutputStream(jar);
		classes.putNextEntry(new JarEntry("plaintheme/Handler.class"));
		classes.write(handler.toBytecode());
		classes.close();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// Pairs of entry name and content; a null content leaves the entry empty, so "lib/" is
		// only a folder entry.
		String[] entries = { "setup.xml", "<theme name=\"Plain Test Theme\" version=\"1.0\"><author>tests</author><url>http://example.com/plain</url>"
				+ "<description>plain</description><action><class name=\"default\">plaintheme.Handler</class></action></theme>",
				"preview.png", "png", "plain.css", "body{color:teal}",
				"index.jsp", "<%@ taglib prefix=\"s\" uri=\"/struts-tags\"%>Plain theme for <s:property value=\"user.username\"/>: <s:property value=\"msg\"/>",
				"lib/", null };
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			if (entries[i + 1] != null) {
				out.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		// The jar goes under lib/, beside the class name given in setup.xml.
		out.putNextEntry(new ZipEntry("lib/plain-theme.jar"));
		out.write(jar.toByteArray());
		out.close();
		return zip.toByteArray();
	}
}
