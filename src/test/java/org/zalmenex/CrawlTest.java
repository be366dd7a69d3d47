/*
 * Drives the running application over HTTP through TestServer, signed in as admin for each test,
 * creating local-file crawl tasks over folders it writes under target/crawl-test. Crawls are
 * started by calling the crawlTaskJob bean's execute directly, and results are read back by
 * polling the HTML of the crawl page and the index browser with regular expressions. Several tests
 * also set shared static state in RivuDataContext and ClusterContext, such as job fire times and
 * the commit and optimize flags, to steer the scheduler and the commit thread. The tests remove
 * the tasks, plans, types, fields and extensions they add.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrInputDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.solr.RivuSchema;
import org.zalmenex.task.CrawlTaskJob;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.JobDetail;
import org.zalmenex.web.model.Mimetype;

/** Local-folder crawl tasks, crawl control, the scheduler and the index browser, as the administrator uses them. */
public class CrawlTest {
	/**
	 * Made absolute so that the paths passed to tasks and those compared against document views
	 * and error messages are full paths.
	 */
	private static final File DIR = new File("target/crawl-test").getAbsoluteFile();

	/**
	 * Each test runs signed in as admin/admin and signs out afterwards, so the admin URLs below
	 * are reached in a signed-in session.
	 */
	@Before
	public void signIn() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
	}

	@After
	public void signOut() throws Exception {
		TestServer.get("/logout.rv");
	}

	@Test
	public void folderTaskIndexesAcceptedFilesForTheIndexBrowser() throws Exception {
		File folder = folder("animals");
		write(new File(folder, "a.txt"), "the zebrafish swims".getBytes());
		write(new File(folder, "b.html"), "<html><body><p>a tall giraffe</p></body></html>".getBytes());
		write(new File(folder, "e.pdf"), pdf("an orange okapi"));
		write(new File(folder, "c.doc"), "secret pangolin".getBytes());
		write(new File(folder, "sub/d.txt"), "a nested walrus".getBytes());
		// Subdir "1" takes sub/d.txt in and the type list leaves c.doc out, so four of the five
		// files are crawled: a.txt, b.html, e.pdf and sub/d.txt.
		String id = addTask("animals", folder.getPath(), "txt,html,pdf", "1", "start", "true");
		assertTrue(crawl("animals").contains("4 pages, 0 duplicate, 0 errors"));
		for (String word : new String[] { "zebrafish", "giraffe", "okapi", "walrus" }) {
			assertTrue(word, TestServer.get("/admin/indexview/list.rv?q=" + word).contains("1 documents"));
		}
		// The word only occurs in c.doc, which the type filter refused.
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=pangolin").contains("0 documents"));
		// an edited file is taken again by the next run, at the top of the folder as in a sub-folder
		write(new File(folder, "a.txt"), "the marlin swims".getBytes());
		write(new File(folder, "sub/d.txt"), "a nested seal".getBytes());
		// Both edit times are pushed five seconds ahead so they are surely later than those the
		// first run saw, even if the rewrite lands in the same second.
		new File(folder, "a.txt").setLastModified(System.currentTimeMillis() + 5000);
		new File(folder, "sub/d.txt").setLastModified(System.currentTimeMillis() + 5000);
		// history() returns the first row with the task's name, so the first run's row is cleared
		// to let the second run's row be read.
		TestServer.get("/admin/crawl/clearcrawlhistory.rv");
		TestServer.get("/admin/localfile/start.rv?data.id=" + id);
		// Only the two changed files are counted; b.html and e.pdf are not fetched again.
		assertTrue(crawl("animals").contains("2 pages"));
		for (String word : new String[] { "marlin", "seal" }) {
			assertTrue(word, TestServer.get("/admin/indexview/list.rv?q=" + word).contains("1 documents"));
		}
		// The greedy leading .* makes the whole page the match and keeps the id of the last view
		// link, which with one hit is the marlin document.
		String doc = TestServer.get("/admin/indexview/list.rv?q=marlin").replaceAll("(?s).*view.rv\\?id=(\\w+).*", "$1");
		String view = TestServer.get("/admin/indexview/view.rv?id=" + doc);
		assertTrue(view, view.contains(new File(folder, "a.txt").getPath()) && view.contains("text/plain"));
		TestServer.get("/admin/indexview/rm.rv?id=" + doc);
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=marlin").contains("0 documents"));
		removeTask(id);
	}

	@Test
	public void localFileTasksAreListedEditedAndRemovedWithTheirJobs() throws Exception {
		// Added without "start", so no job exists until the start call below.
		String id = addTask("editme", "/nowhere", "txt", "1");
		String form = TestServer.get("/admin/localfile/edit.rv?data.id=" + id);
		// The edit form shows the stored path and the sub-folder box checked for subdir "1".
		assertTrue(form, form.contains("value=\"/nowhere\"") && form.contains("value=\"1\" checked/> sub-folders"));
		TestServer.post("/admin/localfile/editdo.rv", "data.id", id, "data.taskname", "edited", "data.filepath", "/elsewhere",
				"data.doctype", "txt");
		assertTrue(TestServer.get("/admin/localfile/list.rv").contains("<td>edited</td><td>/elsewhere</td>"));
		assertTrue(TestServer.get("/admin/localfile/reset.rv?data.id=" + id).contains("<td>edited</td>"));
		TestServer.get("/admin/localfile/start.rv?data.id=" + id);
		// Starting puts a JobDetail for the task into RivuDataContext.jobDetailList, which job()
		// searches.
		assertNotNull(job(id));
		TestServer.get("/admin/localfile/stop.rv?data.id=" + id);
		// Stopping keeps the job in the list but no longer fetching.
		assertFalse(job(id).isFetcher());
		assertFalse(TestServer.get("/admin/localfile/rmAll.rv?data.id=" + id).contains("<td>edited</td>"));
		// Removing the task through rmAll also removes its job.
		assertEquals(null, job(id));
	}

	@Test
	public void singleFilesFollowTheTypeFilterAndMissingFoldersReportIt() throws Exception {
		File file = new File(folder("single"), "narwhal.txt");
		write(file, "a lonely narwhal".getBytes());
		String id = addTask("single", file.getPath(), "txt,pdf", "0", "start", "true");
		assertTrue(crawl("single").contains("1 pages, 0 duplicate, 0 errors"));
		// The expected id is rebuilt from the absolute path joined with lastModified in
		// milliseconds, and the list must link to that id.
		String doc = RivuTools.getId(file.getAbsolutePath() + file.lastModified());
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=narwhal").contains("view.rv?id=" + doc));
		removeTask(id);
		// Same file, but a filter of pdf alone refuses the .txt file and the history says so.
		id = addTask("refused", file.getPath(), "pdf", "0", "start", "true");
		assertTrue(crawl("refused").contains("Files are filtered out,filter rules are pdf"));
		removeTask(id);
		id = addTask("missing", new File(DIR, "none").getPath(), "txt", "0", "start", "true");
		assertTrue(crawl("missing").contains("File Not Fount, " + new File(DIR, "none").getPath()));
		// The comet endpoint answers with "200" and the task's state; for the missing folder that
		// state starts with -1 and the same message.
		assertTrue(TestServer.get("/comet?t=" + id).startsWith("200 -1:File Not Fount"));
		removeTask(id);
	}

	@Test
	public void crawlControlPausesResumesAndStops() throws Exception {
		File folder = folder("long");
		for (int i = 0; i < 4000; i++) {
			write(new File(folder, i + ".txt"), ("capybara " + i).getBytes());
		}
		String id = addTask("long", folder.getPath(), "txt", "0", "start", "true");
		// Same pause as crawl(), but the pass is run without waiting for history, since the crawl
		// must still be running when it is paused.
		Thread.sleep(10);
		crawlTaskJob().execute();
		while (pages("long") < 1) {
			Thread.sleep(100);
		}
		// Read while the job is fetching.
		assertEquals("200 2", TestServer.get("/comet?t=" + id));
		TestServer.get("/admin/crawl/pause.rv?data.id=" + job(id).getId());
		// Two readings 1.5 s apart: the first lets fetches already in flight finish, and the
		// second must equal it, so no page was fetched while paused.
		Thread.sleep(1500);
		int paused = pages("long");
		Thread.sleep(1500);
		assertTrue(TestServer.get("/admin/crawl/crawl.rv").contains("paused"));
		assertEquals(paused, pages("long"));
		TestServer.get("/admin/crawl/resume.rv?data.id=" + job(id).getId());
		Thread.sleep(1500);
		assertTrue(pages("long") > paused);
		TestServer.get("/admin/crawl/stopAll.rv");
		// The lazy (?s).*? takes the first number before " pages" in the stopped run's history
		// row.
		int stopped = Integer.parseInt(history("long").replaceAll("(?s).*?(\\d+) pages.*", "$1"));
		assertTrue(stopped < 4000);
		TestServer.get("/admin/crawl/clearcrawlhistory.rv");
		TestServer.get("/admin/crawl/startAll.rv");
		// After the stop, the second run fetches exactly the files the first run did not, 4000
		// minus the stopped count.
		assertTrue(crawl("long").contains((4000 - stopped) + " pages"));
		// Crawl-page actions take the JobDetail id, not the task id.
		TestServer.get("/admin/crawl/rmAll.rv?data.id=" + job(id).getId());
		assertEquals(null, job(id));
		removeTask(id);
	}

	@Test
	public void planFiresOnlyInsideTenSecondsAfterItsTime() throws Exception {
		TestServer.post("/admin/taskplan/add.rv", "data.name", "crawltest", "data.rhours", "3", "data.rmin", "0");
		String plan = null;
		// The plan id is read from the in-memory list; the loop keeps the last plan named
		// crawltest.
		for (org.zalmenex.web.model.TaskPlanConfigure p : RivuDataContext.taskPlanList) {
			plan = "crawltest".equals(p.getName()) ? p.getId() : plan;
		}
		File folder = folder("planned");
		write(new File(folder, "q.txt"), "a planned quokka".getBytes());
		// A task bound to a plan rather than started gets a plan job with a fire time in the
		// future.
		String id = addTask("planned", folder.getPath(), "txt", "0", "data.taskplan", plan);
		JobDetail job = job(id);
		assertTrue(job.isPlantask() && job.getTaskfiretime().after(new Date()));
		// Fifteen seconds late is outside the ten-second window, so the pass must only move the
		// fire time forward without starting a crawl.
		job.setTaskfiretime(new Date(System.currentTimeMillis() - 15000));
		crawlTaskJob().execute();
		assertTrue(job.getTaskfiretime().after(new Date()));
		Thread.sleep(2000);
		assertFalse(TestServer.get("/admin/crawl/crawl.rv").contains("<td>planned</td>"));
		// Three seconds late is inside the window, so this pass runs the crawl.
		job.setTaskfiretime(new Date(System.currentTimeMillis() - 3000));
		crawlTaskJob().execute();
		Thread.sleep(300);
		// A second pass 300 ms later must not fire the same plan again; the row count below checks
		// it.
		crawlTaskJob().execute();
		assertTrue(history("planned").contains("1 pages"));
		for (int i = 0; i < 50 && !job.getTaskfiretime().after(new Date()); i++) {
			Thread.sleep(100);
		}
		assertTrue(job.getTaskfiretime().after(new Date()));
		Thread.sleep(1000);
		// Splitting on the name cell gives two parts when it appears exactly once on the page,
		// that is one run for one firing.
		assertEquals("fired once", 2, TestServer.get("/admin/crawl/crawl.rv").split("<td>planned</td>").length);
		removeTask(id);
		TestServer.get("/admin/taskplan/rm.rv?data.id=" + plan);
	}

	@Test
	public void repeatPlanAfterALongRunKeepsItsNextRepeat() throws Exception {
		Date now = new Date();
		TestServer.post("/admin/taskplan/add.rv", "data.name", "repeating", "data.rhours", "" + now.getHours(), "data.rmin",
				"" + now.getMinutes(), "data.rpt", "1", "data.repeatterval", "1", "data.crt", "60");
		String plan = null;
		for (org.zalmenex.web.model.TaskPlanConfigure p : RivuDataContext.taskPlanList) {
			plan = "repeating".equals(p.getName()) ? p.getId() : plan;
		}
		File folder = folder("repeating");
		write(new File(folder, "r.txt"), "a repeating rhea".getBytes());
		String id = addTask("repeating", folder.getPath(), "txt", "0", "data.taskplan", plan, "start", "true");
		// the run took four and a half repeats, so the next repeat is half a minute ahead
		JobDetail job = job(id);
		// Fire time 270 s before now, with one-minute repeats, puts the repeats at -210, -150,
		// -90, -30 and +30 s from now, so the first repeat after now is 30 s ahead, the bound
		// asserted below.
		job.setTaskfiretime(new Date(now.getTime() - 270000));
		assertTrue(crawl("repeating").contains("1 pages"));
		for (int i = 0; i < 50 && !job.getTaskfiretime().after(new Date()); i++) {
			Thread.sleep(100);
		}
		assertTrue(job.getTaskfiretime().after(new Date()) && job.getTaskfiretime().getTime() - now.getTime() <= 30000);
		removeTask(id);
		TestServer.get("/admin/taskplan/rm.rv?data.id=" + plan);
	}

	@Test
	public void topFolderOnlyAndAnAbsentSecondValueForOneField() throws Exception {
		File folder = folder("top");
		write(new File(folder, "kiwi.txt"), "a kiwi bird".getBytes());
		write(new File(folder, "sub/ibex.txt"), "a nested ibex".getBytes());
		// two types match kiwi.txt: the first maps Content-Type to title, the second the absent Author
		TestServer.post("/admin/mimetype/add.rv", "data.name", "kiwi1", "data.mime", "kiwi\\.txt");
		TestServer.post("/admin/mimetype/add.rv", "data.name", "kiwi2", "data.mime", "kiwi.txt");
		String mimes = "";
		for (Mimetype mime : RivuDataContext.mimeList) {
			// Collects the ids of both kiwi types, comma-separated in list order; the loop below
			// pairs the first with Content-Type and the second with Author.
			mimes += mime.getName().startsWith("kiwi") ? (mimes.length() > 0 ? "," : "") + mime.getId() : "";
		}
		String[] source = { "Content-Type", "Author" };
		for (int i = 0; i < 2; i++) {
			// Both metadata map to the title field with no plug-in.
			TestServer.post("/admin/metadata/add.rv", "data.mimeid", mimes.split(",")[i], "data.name", source[i], "data.indexfield.id", "title",
					"data.plugin.id", "");
		}
		// Subdir "0" leaves sub/ibex.txt out, so one page.
		String id = addTask("top", folder.getPath(), "txt", "0", "start", "true");
		assertTrue(crawl("top").contains("1 pages"));
		// The Content-Type value of a .txt file, text/plain, reaches title.
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=title:plain").contains("1 documents"));
		// The absent Author puts no "null" text into title.
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=title:null").contains("0 documents"));
		removeTask(id);
		// rmAll takes the comma-separated ids of both types.
		TestServer.post("/admin/mimetype/rmAll.rv", "data.id", mimes);
	}

	@Test
	public void scorePluginWhoseClassIsGoneIsSkipped() throws Exception {
		TestServer.post("/admin/extension/add.rv", "data.name", "gonescore", "data.clazz", "org.zalmenex.plugin.RivuScorePlugin",
				"data.extensiontype", "score", "data.parameters", "");
		// as after its jar is taken away
		RivuDataContext.getExtension("gonescore").setClazz("org.zalmenex.plugin.GoneScorePlugin");
		File folder = folder("scored");
		write(new File(folder, "l.txt"), "a scored lynx".getBytes());
		String id = addTask("scored", folder.getPath(), "txt", "0", "start", "true");
		assertTrue(crawl("scored").contains("1 pages"));
		removeTask(id);
		TestServer.get("/admin/extension/rm.rv?data.id=" + RivuDataContext.getExtension("gonescore").getId());
	}

	@Test
	public void commitThreadCompletesARaisedCommitUnlessOptimizing() throws Exception {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", "crawltest-commit");
		doc.addField("text", "an uncommitted wombat");
		RivuContext.getServer().add(doc, "crawltest-commit");
		// optimize is set before commit, so the commit thread never sees the commit flag raised
		// alone.
		ClusterContext.optimize = true;
		ClusterContext.commit = true;
		Thread.sleep(1500);
		// While optimize is set, the raised flag stays and the added document is not yet
		// searchable.
		assertTrue(ClusterContext.commit);
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=wombat").contains("0 documents"));
		ClusterContext.optimize = false;
		// Once optimize is cleared the thread commits within five seconds and lowers the flag.
		for (int i = 0; i < 50 && ClusterContext.commit; i++) {
			Thread.sleep(100);
		}
		assertFalse(ClusterContext.commit);
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=wombat").contains("1 documents"));
		TestServer.get("/admin/indexview/rm.rv?id=crawltest-commit");
	}

	@Test
	public void addedIndexFieldReloadsTheSchemaAndIsFilledByTheNextCrawl() throws Exception {
		File shipped = new File("src/main/webapp/WEB-INF/solr/search/conf/schema.xml");
		File conf = new File(ClusterContext.DATA_FILE, "solr/search/conf/schema.xml");
		// The live schema starts equal to the shipped file, compared as UTF-8 text.
		assertEquals(new String(read(shipped), "UTF-8"), new String(read(RivuSchema.getSchema()), "UTF-8"));
		TestServer.post("/admin/indexfield/add.rv", "data.name", "files", "data.datatype", "string", "data.indexed", "true",
				"data.stored", "true");
		// Adding an index field only marks the schema for reload.
		assertTrue(RivuDataContext.needreloadschema);
		File folder = folder("field");
		write(new File(folder, "o.txt"), "an ocelot".getBytes());
		String id = addTask("field", folder.getPath(), "txt", "0", "start", "true");
		crawl("field");
		// The crawl pass does the reload: the flag is cleared and the data directory's schema.xml
		// holds the new field.
		assertFalse(RivuDataContext.needreloadschema);
		assertTrue(new String(read(conf), "UTF-8").contains("<field name=\"files\" type=\"string\""));
		assertTrue(TestServer.get("/admin/indexview/list.rv?q=files:1").contains("o.txt"));
		removeTask(id);
		// The id variable is reused for the field's id, taken from the in-memory list.
		for (IndexField field : RivuDataContext.indexFieldList) {
			id = "files".equals(field.getName()) ? field.getId() : id;
		}
		TestServer.get("/admin/indexfield/rm.rv?data.id=" + id);
		// Reloading after the field is removed brings the data directory's schema back to the
		// shipped file.
		RivuContext.reLoadSchema();
		assertEquals(new String(read(shipped), "UTF-8"), new String(read(conf), "UTF-8"));
	}

	/** Adds a local-file task (more: extra name, value pairs) and returns its id. */
	static String addTask(String name, String path, String types, String subdir, String... more) throws Exception {
		String[] params = { "data.taskname", name, "data.filepath", path, "data.doctype", types, "data.subdir", subdir };
		String list = TestServer.post("/admin/localfile/add.rv", TestServer.concat(params, more));
		// The add returns the task list; the lazy DOTALL match finds the row with the name cell
		// and takes the id from the first edit link after it.
		Matcher m = Pattern.compile("<td>" + name + "</td>.*?edit.rv\\?data.id=(\\w+)", Pattern.DOTALL).matcher(list);
		assertTrue(list, m.find());
		return m.group(1);
	}

	/** Removes the task and the documents it indexed. */
	static void removeTask(String id) throws Exception {
		TestServer.get("/admin/localfile/rm.rv?data.id=" + id);
		// Indexed documents are deleted by their taskid field and committed at once, so counts in
		// later tests leave them out.
		RivuContext.getServer().deleteByQuery("taskid:" + id);
		RivuContext.getServer().commit();
	}

	static CrawlTaskJob crawlTaskJob() {
		// The scheduler bean is looked up by name in the running application's Spring context.
		return (CrawlTaskJob) RivuContext.getWac().getBean("crawlTaskJob");
	}

	/** Runs the scheduler's pass as its timer does, then waits for the task's history row and returns its status. */
	static String crawl(String name) throws Exception {
		Thread.sleep(10);
		crawlTaskJob().execute();
		return history(name);
	}

	static String history(String name) throws Exception {
		// Polls up to 600 times every 100 ms, about a minute; the first matching row on the page
		// wins, so older rows of the same name must be cleared first.
		for (int i = 0; i < 600; i++) {
			Matcher m = Pattern.compile("class=\"history\"><td>" + name + "</td>(.*?)</tr>", Pattern.DOTALL)
					.matcher(TestServer.get("/admin/crawl/crawl.rv"));
			if (m.find()) {
				return m.group(1);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no history of " + name);
	}

	/** The pages a running job has fetched so far, from its row on the crawl page. */
	private static int pages(String name) throws Exception {
		// The tempered (?:(?!</tr>).)*? keeps the match inside the job's own row, so a page count
		// from another row is never read; no row gives 0.
		Matcher m = Pattern.compile("class=\"job\"><td>" + name + "</td>(?:(?!</tr>).)*?(\\d+) pages", Pattern.DOTALL)
				.matcher(TestServer.get("/admin/crawl/crawl.rv"));
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	static JobDetail job(String taskid) {
		for (JobDetail job : RivuDataContext.jobDetailList) {
			// The first job whose crawl task id matches; null when the task has none, which the
			// tests use to check removal.
			if (taskid.equals(job.getCrawltaskid())) {
				return job;
			}
		}
		return null;
	}

	/** A new empty folder under target/crawl-test. */
	static File folder(String name) {
		File folder = new File(DIR, name);
		// Emptied first so files left by an earlier run add no pages to the counts.
		delete(folder);
		folder.mkdirs();
		return folder;
	}

	static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// children go first because a directory is only deleted when empty.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	static void write(File file, byte[] content) throws Exception {
		// Creates parents such as sub/ for nested files.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
	}

	private static byte[] read(Object from) throws Exception {
		// Takes a File or an InputStream, such as what RivuSchema.getSchema returns.
		java.io.InputStream in = from instanceof File ? new java.io.FileInputStream((File) from) : (java.io.InputStream) from;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read gives -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A one-page PDF showing the text. */
	private static byte[] pdf(String text) throws Exception {
		// PDF text operators: font F1 at 18 points, moved to 72,720, then the text shown; it goes
		// into a literal string raw, so it must hold no unbalanced parentheses or backslashes.
		String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
		// Objects are numbered 1 to 5 by position: catalog, page tree, page, content stream, font.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// Six xref entries, the first being the free head entry for object 0.
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each entry is the offset of its object, taken before the object is appended, in the
			// fixed 20-byte form; object 1 starts at 9, just after the 9-character header.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// startxref must point at the "xref" keyword, which starts right after the last object.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		// ISO-8859-1 writes one byte per character, so the character counts used as offsets stay
		// true byte offsets.
		return pdf.toString().getBytes("ISO-8859-1");
	}
}
