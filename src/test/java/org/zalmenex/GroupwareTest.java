/*
 * Writes folders of text files laid out as groupware databases under the folder named by the
 * notes.data property, then drives crawl tasks, MIME mappings and the groupware sign-in through
 * the admin pages. Each file is a document of item lines, with an optional type after a colon, and
 * a folder named like a document holds that document's attachments. Helpers add extension points,
 * tasks and MIME types and return their ids, while awaitResume and documentsRead follow a run
 * through the list page and the job list. Each test removes what it added and ends signed out.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Mimetype;
import org.zalmenex.web.model.User;

/**
 * Plugin crawl tasks over the groupware sources and the groupware sign-in, on database folders that
 * the test writes.
 */
public class GroupwareTest {
	/**
	 * Absolute, so the property set below names the same folder whatever the working directory is.
	 */
	private static File data = new File("target/test-notes").getAbsoluteFile();

	@BeforeClass
	public static void folders() throws Exception {
		System.setProperty("notes.data", data.getPath());
		// c.txt is written by the notes test; deleting it here keeps that test's first run at two
		// documents.
		new File(data, "docs.nsf/c.txt").delete();
		// One person whose items the sign-in test reads back as properties, with HTTPPassword the
		// item it leaves out.
		write("names.nsf/bob.txt", "FullName=Bob Brown\nShortName=bob\nHTTPPassword=builder\nDepartment=Engineering\nHired:date=2021-06-15\nLevel:number=5\n");
		write("docs.nsf/a.txt", "Form=Memo\nSubject=Budget review\nAmount:number=1250.5\nCreated:date=2024-03-01 09:30\nBody:richtext=approved\n");
		write("docs.nsf/b.txt", "Form=Note\nSubject=Travel\nBody:richtext=see the report\n");
		// An attachment of document b, whose text the tests search for and download.
		write("docs.nsf/b/report.txt", "zebra migration count 4711");
	}

	private static void write(String path, String text) throws Exception {
		File file = new File(data, path);
		// Creates the database and attachment folders first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The task's list page once its resume position is the one given (the run is over). */
	private static String awaitResume(String list, String position) throws Exception {
		String page = TestServer.get(list);
		// Polls once a second, at most 60 times; the last page is returned even if the position
		// never shows, so callers that need it assert on it.
		for (int i = 0; i < 60 && !page.contains("class=\"resume\">" + position + "<"); i++) {
			Thread.sleep(1000);
			page = TestServer.get(list);
		}
		return page;
	}

	/** The count of documents the task's job has read in all its runs. */
	private static int documentsRead(String taskId) {
		// Returns the first job for the task, or -1 when none is listed.
		for (JobDetail job : RivuDataContext.jobDetailList) {
			if (taskId.equals(job.getCrawltaskid())) {
				return job.getDocNum();
			}
		}
		return -1;
	}

	/** Signs in as administrator and adds an extension point; returns its id. */
	private static String extension(String name, String clazz, String type, String parameters) throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.post("/admin/extension/add.rv", "data.name", name, "data.clazz", clazz, "data.extensiontype", type, "data.parameters", parameters);
		return RivuDataContext.getExtension(name).getId();
	}

	/** Adds a task of the plugin on server "srv" as the list page's form does; returns its "data.id=..&plugin.id=..". */
	private static String addTask(String plugin, String type, String name, String... more) throws Exception {
		// Every task goes to server srv; further pairs such as account, parameters or start are
		// appended.
		List<String> form = new ArrayList<String>(Arrays.asList("plugin.id", plugin, "data.type", type, "data.taskname", name, "data.resourceuri", "srv"));
		form.addAll(Arrays.asList(more));
		String page = TestServer.post("/admin/crawltask/add.rv", form.toArray(new String[0]));
		assertTrue(page, page.contains("<td>" + name + "</td>"));
		// The greedy prefix takes the last edit link on the page. Callers read the id back with
		// substring(8, 40): the 8 characters of data.id= are skipped and the next 32 taken.
		return "data.id=" + page.replaceAll("(?s).*edit.rv\\?data.id=([0-9a-f]+).*", "$1") + "&plugin.id=" + plugin;
	}

	/** Adds a MIME type of the groupware documents that maps each item to the searched field; returns its id. */
	private static String mimeType(String name, String... items) throws Exception {
		TestServer.post("/admin/mimetype/add.rv", "data.name", name, "data.mime", "domino");
		String mime = null;
		// If several types share the name, the last one in the list wins.
		for (Mimetype type : RivuDataContext.mimeList) {
			mime = name.equals(type.getName()) ? type.getId() : mime;
		}
		for (String item : items) {
			// Each item maps to the text field with no plugin.
			TestServer.post("/admin/metadata/add.rv", "data.mimeid", mime, "data.name", item, "data.indexfield.id", "text", "data.plugin.id", "");
		}
		return mime;
	}

	/** The index view of the one document holding the word. */
	private static String view(String word) throws Exception {
		String hit = TestServer.get("/admin/indexview/list.rv?q=" + word);
		assertTrue(hit, hit.contains("1 documents"));
		// The id comes from the view link of that one hit.
		return TestServer.get("/admin/indexview/view.rv?id=" + hit.replaceAll("(?s).*view.rv\\?id=(\\w+).*", "$1"));
	}

	/** Deletes the documents of a task type from the index as an administrator does, with their kept attachments. */
	private static void removeDocuments(String type) throws Exception {
		Matcher ids = Pattern.compile("view.rv\\?id=(\\w+)").matcher(TestServer.get("/admin/indexview/list.rv?q=datatype:" + type));
		while (ids.find()) {
			// Attachments kept as id.zip in the save folder are deleted before the index documents
			// go.
			new File(RivuDataContext.SAVE_FILE_DIR, ids.group(1) + ".zip").delete();
		}
		TestServer.post("/rivu/delQuery.rv", "q", "datatype:" + type, "c", "true");
	}

	@Test
	public void notesTaskIsSampledRunResumedResetAndRemoved() throws Exception {
		String plugin = extension("notes", "org.zalmenex.resource.DominoNotesResource", "task", "type=notes");
		String list = "/admin/crawltask/list.rv?plugin.id=" + plugin;
		// The extension's type parameter shows up as the type in the list page's add form.
		assertTrue(TestServer.get(list).contains("name=\"data.type\" value=\"notes\""));
		String task = addTask(plugin, "notes", "memos", "data.account", "bob", "data.password", "builder", "data.moreparames", "database=docs.nsf");
		// The fields page samples items from the task's database with their values.
		String fields = TestServer.get("/admin/crawltask/metadata.rv?" + task);
		assertTrue(fields, fields.contains(">Subject</td><td>1280</td><td>Budget review<") && fields.contains(">Amount</td><td>768</td><td>1250.5<")
				&& fields.contains(">Created</td><td>1024</td><td>2024-03-01 09:30:00<"));

		// the rich text, where the attachment's text goes too, is mapped to the searched field
		String mime = mimeType("groupware", "Body");

		// The first run reads a.txt and b.txt, so the resume position becomes 2.
		TestServer.get("/admin/crawltask/start.rv?" + task);
		awaitResume(list, "2");
		assertEquals(2, documentsRead(task.substring(8, 40)));
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=approved").contains("1 documents"));
		String hit = TestServer.get("/admin/indexview/list.rv?q=zebra");
		assertTrue(hit, hit.contains("1 documents"));
		// The download of the attachment's document ends with the attachment's text.
		assertTrue(TestServer.get("/rivu/download.rv?id=" + hit.replaceAll("(?s).*view.rv\\?id=(\\w+).*", "$1")).endsWith("zebra migration count 4711"));
		// the next run reads only the document added since
		write("docs.nsf/c.txt", "Form=Memo\nSubject=Third\n");
		TestServer.get("/admin/crawltask/start.rv?" + task);
		awaitResume(list, "3");
		// The count goes from 2 to 3, so the second run read only the new document.
		assertEquals(3, documentsRead(task.substring(8, 40)));

		String page = TestServer.get("/admin/crawltask/edit.rv?" + task);
		assertTrue(page, page.contains("Resumes at document 3") && page.contains(">database=docs.nsf</textarea>"));
		// Reset empties the resume position, and rm returns a list without the task.
		TestServer.get("/admin/crawltask/reset.rv?" + task);
		assertTrue(TestServer.get(list).contains("class=\"resume\"><"));
		assertFalse(TestServer.get("/admin/crawltask/rm.rv?" + task).contains("memos"));
		removeDocuments("notes");
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=zebra").contains("0 documents"));
		TestServer.get("/admin/mimetype/rm.rv?data.id=" + mime);
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}

	@Test
	public void dominoTaskReadsTheSearchedDocumentsAndReportsAFailingSource() throws Exception {
		String plugin = extension("domino", "org.zalmenex.resource.DominoResource", "task", "type=domino");
		// start=true starts the task on add, and the search formula selects documents whose Form
		// is Note, which is b.txt alone.
		String task = addTask(plugin, "domino", "notes", "data.moreparames", "database=docs.nsf\nlocal=true\nrtf=true\nsearch=Form=\"Note\"", "start", "true");
		// only the one document that the formula selects is read
		String page = awaitResume("/admin/crawltask/list.rv?plugin.id=" + plugin, "1");
		assertTrue(page, page.contains("class=\"resume\">1<"));
		assertEquals(1, documentsRead(task.substring(8, 40)));
		// a run with nothing new reads nothing again
		TestServer.get("/admin/crawl/clearcrawlhistory.rv");
		TestServer.get("/admin/crawltask/start.rv?" + task);
		CrawlTest.history("notes");
		// After another start with the history cleared, the count stays at 1.
		assertEquals(1, documentsRead(task.substring(8, 40)));
		TestServer.get("/admin/crawltask/rm.rv?" + task);
		removeDocuments("domino");

		// a source that cannot be opened shows why on the fields page
		task = addTask(plugin, "domino", "none", "data.moreparames", "local=true");
		page = TestServer.get("/admin/crawltask/metadata.rv?" + task);
		assertTrue(page, page.contains("database &#21442;&#25968;&#19981;&#33021;&#20026;&#31354;"));
		TestServer.get("/admin/crawltask/rm.rv?" + task);
		// so does a database that is not there, on the fields page and in the crawl history
		task = addTask(plugin, "domino", "gone", "data.moreparames", "database=gone.nsf\nlocal=true", "start", "true");
		// The missing database is named in the crawl history and again on the fields page.
		assertTrue(CrawlTest.history("gone").contains("gone.nsf does not exist"));
		page = TestServer.get("/admin/crawltask/metadata.rv?" + task);
		assertTrue(page, page.contains("gone.nsf does not exist"));
		TestServer.get("/admin/crawltask/rm.rv?" + task);
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}

	@Test
	public void itemsAreIndexedWholeAndAttachmentsStayWithTheirDocument() throws Exception {
		// Tags appears twice in a; b has no Subject and an attachment; c has a number item and an
		// attachment.
		write("values.nsf/a.txt", "Subject=Colours\nTags=red\nTags=blue\n");
		write("values.nsf/b.txt", "Body:richtext=no subject\n");
		write("values.nsf/b/b.txt", "walrus");
		write("values.nsf/c.txt", "Subject=Costs\nAmount:number=1250.5\nBody:richtext=see the census\n");
		write("values.nsf/c/c.txt", "narwhal");
		String notes = extension("vnotes", "org.zalmenex.resource.DominoNotesResource", "task", "type=vnotes");
		String domino = extension("vdomino", "org.zalmenex.resource.DominoResource", "task", "type=vdomino");
		String mime = mimeType("values", "Body", "Tags", "Amount");
		// a document without a subject is left out
		TestServer.post("/admin/metadata/add.rv", "data.mimeid", mime, "data.name", "Subject", "data.indexfield.id", "text", "data.plugin.id", "", "data.groupid", "1");
		String task = addTask(notes, "vnotes", "values", "data.moreparames", "database=values.nsf\nlocal=true", "start", "true");
		CrawlTest.history("values");
		String page = view("blue");
		// The repeated item is indexed with each value once, in order.
		assertTrue(page, page.contains("red blue") && !page.contains("red red"));
		page = view("narwhal");
		// c's page holds its number value and not the text of b's attachment.
		assertTrue(page, page.contains("1250.5") && !page.contains("walrus"));
		// A domino task over the same folder, never started, samples the same typed value.
		String sample = addTask(domino, "vdomino", "sample", "data.moreparames", "database=values.nsf\nlocal=true");
		page = TestServer.get("/admin/crawltask/metadata.rv?" + sample);
		assertTrue(page, page.contains(">Amount</td><td>768</td><td>1250.5<"));

		TestServer.get("/admin/crawltask/rm.rv?" + task);
		TestServer.get("/admin/crawltask/rm.rv?" + sample);
		removeDocuments("vnotes");
		TestServer.get("/admin/mimetype/rm.rv?data.id=" + mime);
		TestServer.get("/admin/extension/rm.rv?data.id=" + notes);
		TestServer.get("/admin/extension/rm.rv?data.id=" + domino);
		TestServer.get("/logout.rv");
	}

	@Test
	public void personOfTheNamesDatabaseSignsInWithItsFields() throws Exception {
		// userfield names the item matched against the typed name, and exattr lists items left out
		// of the user's properties.
		String plugin = extension("names", "org.zalmenex.plugin.DominoLogin", "auth",
				"default=true\nip=srv\ndatabase=names.nsf\nadmin=bob\npassword=builder\nuserfield=ShortName\nsearch=true\nexattr=HTTPPassword");
		TestServer.get("/logout.rv");
		// A bad password gets a 400 reply.
		assertTrue(TestServer.post("/login.rv", "data.username", "bob", "data.password", "wrong").startsWith("400"));
		TestServer.post("/login.rv", "data.username", "bob", "data.password", "builder");
		User bob = null;
		// Keeps the last signed-in user named bob.
		for (User user : RivuDataContext.loginUserList) {
			bob = "bob".equals(user.getUsername()) ? user : bob;
		}
		// Typed items come back as text: the date as written, the number without a fraction.
		assertEquals("Engineering", bob.getProperty().get("Department"));
		assertEquals("2021-06-15", bob.getProperty().get("Hired"));
		assertEquals("5", bob.getProperty().get("Level"));
		// The left-out item is not among the properties.
		assertEquals(null, bob.getProperty().get("HTTPPassword"));
		TestServer.get("/logout.rv");
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		TestServer.get("/admin/extension/rm.rv?data.id=" + plugin);
		TestServer.get("/logout.rv");
	}
}
