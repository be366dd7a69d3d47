/*
 * Runs the FTP, POP3 and network-share crawl task kinds through their admin screens and through
 * real crawls. signIn and signOut open and close an admin session around each test. A crawl test
 * adds a started task with add, runs it through CrawlTest.crawl, and checks the indexed documents
 * with found. It then drops the task and its documents with remove, before refused repeats the
 * task with a wrong password. Every source is served on 127.0.0.1.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.zalmenex.core.RivuContext;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * FTP, POP3 and network-share crawl tasks, each run against a server on this machine: an in-process
 * FTP server and POP3 server, and the Samba share "rivu" (user rivu, password rivu) on 127.0.0.1 that
 * .ci/run starts; without it the share test is skipped.
 */
public class RemoteCrawlTest {

	@Before
	public void signIn() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
	}

	@After
	public void signOut() throws Exception {
		TestServer.get("/logout.rv");
	}

	@Test
	public void taskScreensListEditStartStopAndRemove() throws Exception {
		// Each row holds the task kind, the form field for its source, and the source it is edited
		// to.
		String[][] kinds = { { "ftp", "data.filepath", "ftp://files.example/docs" }, { "pop3", "data.popserver", "mail.example:110" },
				{ "netfile", "data.filepath", "smb://share.example/docs/" } };
		for (String[] kind : kinds) {
			String id = add(kind[0], "screens", kind[1], "nowhere", "someone", "pw", "false");
			// The edit form must show the account that the add post stored.
			assertTrue(TestServer.get("/admin/" + kind[0] + "/edit.rv?data.id=" + id).contains("value=\"someone\""));
			TestServer.post("/admin/" + kind[0] + "/editdo.rv", "data.id", id, "data.taskname", "edited", kind[1], kind[2],
					"data.account", "other");
			String list = TestServer.get("/admin/" + kind[0] + "/list.rv");
			// After the edit, the row shows name, source and account in that order.
			assertTrue(list, list.contains("<td>edited</td><td>" + kind[2] + "</td><td>other</td>"));
			assertTrue(TestServer.get("/admin/" + kind[0] + "/reset.rv?data.id=" + id).contains("<td>edited</td>"));
			TestServer.get("/admin/" + kind[0] + "/start.rv?data.id=" + id);
			// Starting creates a job with the edited source; stopping keeps the job but clears its
			// fetcher flag.
			assertEquals(kind[2], CrawlTest.job(id).getSource());
			TestServer.get("/admin/" + kind[0] + "/stop.rv?data.id=" + id);
			assertFalse(CrawlTest.job(id).isFetcher());
			// rmAll drops the row from the list it returns and drops the job as well.
			assertFalse(TestServer.get("/admin/" + kind[0] + "/rmAll.rv?data.id=" + id).contains("<td>edited</td>"));
			assertNull(CrawlTest.job(id));
		}
	}

	@Test
	public void ftpTaskWalksTheFolderTreeKeepsOriginalsAndReportsAWrongPassword() throws Exception {
		File home = new File("target/ftp-test").getAbsoluteFile();
		write(new File(home, "docs/a.txt"), "an ftp quetzal");
		write(new File(home, "docs/sub/b.html"), "<html><body><p>an ftp axolotl</p></body></html>");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, read back from the listener when the address is
		// built.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		File usersFile = new File(home.getParentFile(), "ftp-users.properties");
		// Opening and closing a stream creates or empties the users file, so no user from an
		// earlier run remains.
		new FileOutputStream(usersFile).close();
		users.setFile(usersFile);
		BaseUser user = new BaseUser();
		user.setName("crawler");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// The user manager has to be in place before the user is saved through it.
		factory.setUserManager(users.createUserManager());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			String address = "ftp://127.0.0.1:" + factory.getListener("default").getPort() + "/docs";
			String id = add("ftp", "ftptest", "data.filepath", address, "crawler", "secret");
			// Two pages, docs/a.txt and docs/sub/b.html, show that the subfolder is walked too.
			assertTrue(CrawlTest.crawl("ftptest").contains("2 pages, 0 duplicate, 0 errors"));
			// The download answer is the status code followed by the original file's text.
			assertEquals("200 an ftp quetzal", TestServer.get("/rivu/download.rv?id=" + found("quetzal", address + "/a.txt")));
			assertNotNull(found("axolotl", address + "/sub/b.html"));
			remove("ftp", id);
			refused("ftp", "data.filepath", address, "crawler", "FTP login failed, crawler@ftp://127.0.0.1");
		} finally {
			server.stop();
		}
	}

	@Test
	public void pop3TaskReadsMessagesWithTheirAttachmentsAndReportsAWrongPassword() throws Exception {
		// dynamicPort gives the POP3 server a free port in place of the 0 in the setup.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort());
		mail.start();
		try {
			GreenMailUser user = mail.setUser("crawler@localhost", "crawler", "secret");
			user.deliver(GreenMailUtil.newMimeMessage("From: a@localhost\r\nSubject: tapir news\r\n\r\na plain tapir\r\n"));
			// The second message is multipart: a plain body plus a notes.txt attachment holding
			// dugong.
			user.deliver(GreenMailUtil.newMimeMessage("From: a@localhost\r\nSubject: with notes\r\nMIME-Version: 1.0\r\n"
					+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\nContent-Type: text/plain\r\n\r\nsee the notes\r\n"
					+ "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\n"
					+ "an attached dugong\r\n--b1--\r\n"));
			String server = "127.0.0.1:" + mail.getPop3().getPort();
			String id = add("pop3", "pop3test", "data.popserver", server, "crawler", "secret");
			// The two pages are the two messages: the attachment is not counted on its own, and
			// its word is found under the subject "with notes".
			assertTrue(CrawlTest.crawl("pop3test").contains("2 pages, 0 duplicate, 0 errors"));
			assertTrue(TestServer.get("/rivu/download.rv?id=" + found("tapir", "pop3://crawler@" + server)).contains("a plain tapir"));
			assertTrue(TestServer.get("/admin/indexview/list.rv?q=dugong").contains("with notes"));
			remove("pop3", id);
			refused("pop3", "data.popserver", server, "crawler", "POP3 login failed, crawler@" + server);
		} finally {
			mail.stop();
		}
	}

	@Test
	public void networkShareTaskWalksTheShareAndReportsAWrongPassword() throws Exception {
		try {
			// The share counts as up if a connection to port 445 succeeds; otherwise
			// assumeNoException marks the test skipped rather than failed.
			new Socket("127.0.0.1", 445).close();
		} catch (Exception ex) {
			Assume.assumeNoException("no SMB server on 127.0.0.1", ex);
		}
		// The time stamp gives each run a fresh folder on the share.
		String folder = "smb://127.0.0.1/rivu/crawltest" + System.currentTimeMillis() + "/";
		SmbFile dir = new SmbFile(folder, new NtlmPasswordAuthentication(null, "rivu", "rivu"));
		dir.mkdirs();
		try {
			write(new SmbFile(dir, "a.txt").getOutputStream(), "a shared manatee");
			new SmbFile(dir, "sub/").mkdirs();
			write(new SmbFile(dir, "sub/b.txt").getOutputStream(), "a shared narwhal");
			String id = add("netfile", "smbtest", "data.filepath", folder.substring(4), "rivu", "rivu");
			assertTrue(CrawlTest.crawl("smbtest").contains("2 pages, 0 duplicate, 0 errors"));
			assertEquals("200 a shared manatee", TestServer.get("/rivu/download.rv?id=" + found("manatee", folder + "a.txt")));
			assertNotNull(found("narwhal", folder + "sub/b.txt"));
			remove("netfile", id);
			refused("netfile", "data.filepath", folder, "rivu", "Logon failure");
		} finally {
			// The test folder is removed even when an assertion fails.
			dir.delete();
		}
	}

	/** Adds a task of the kind, started at once, and returns its id. */
	private static String add(String kind, String name, String field, String value, String account, String password)
			throws Exception {
		return add(kind, name, field, value, account, password, "true");
	}

	private static String add(String kind, String name, String field, String value, String account, String password,
			String start) throws Exception {
		String list = TestServer.post("/admin/" + kind + "/add.rv", "data.taskname", name, field, value, "data.account", account,
				"data.password", password, "start", start);
		// DOTALL lets the match cross lines, from the row with the name to the first edit link
		// after it, whose data.id is the task's id. A task listed earlier under the same name
		// would be matched instead.
		Matcher m = Pattern.compile("<td>" + name + "</td>.*?edit.rv\\?data.id=(\\w+)", Pattern.DOTALL).matcher(list);
		assertTrue(list, m.find());
		return m.group(1);
	}

	/** Runs a task of the kind with a wrong password: the crawl history shows the message. */
	private static void refused(String kind, String field, String value, String account, String message) throws Exception {
		// The task is named after its kind, as in ftpwrong, and keeps the source and account.
		String id = add(kind, kind + "wrong", field, value, account, "wrong");
		assertTrue(CrawlTest.crawl(kind + "wrong").contains(message));
		remove(kind, id);
	}

	/** The id of the only indexed document holding the word, after checking the location it shows. */
	private static String found(String word, String location) throws Exception {
		String list = TestServer.get("/admin/indexview/list.rv?q=" + word);
		// Exactly one document must hold the word. The greedy .* then takes the id of the last
		// view link, which with one hit is that document.
		assertTrue(list, list.contains("1 documents"));
		String doc = list.replaceAll("(?s).*view.rv\\?id=(\\w+).*", "$1");
		assertTrue(TestServer.get("/admin/indexview/view.rv?id=" + doc).contains(location));
		return doc;
	}

	/** Removes the task and the documents it indexed. */
	private static void remove(String kind, String id) throws Exception {
		TestServer.get("/admin/" + kind + "/rm.rv?data.id=" + id);
		// The index entries are deleted by taskid and committed, so later searches and refused
		// runs see none of them.
		RivuContext.getServer().deleteByQuery("taskid:" + id);
		RivuContext.getServer().commit();
	}

	private static void write(Object to, String content) throws Exception {
		if (to instanceof File) {
			((File) to).getParentFile().mkdirs();
		}
		// A File gets its folders and a new stream; any other target must already be an
		// OutputStream, as for the share files. Both are closed after the write.
		OutputStream out = to instanceof File ? new FileOutputStream((File) to) : (OutputStream) to;
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
