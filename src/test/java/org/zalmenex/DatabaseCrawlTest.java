/*
 * Drives the admin web pages through TestServer against an embedded Derby database that the class
 * set-up builds, then checks task records through the DAO and the index through its view page and
 * the search server. The set-up signs in once and the tests reuse that session, so each test adds
 * its own connection profile and most remove what they made before they end. Helpers do the
 * repeated steps: addProfile and addTask post a form and scrape the new id from the list page that
 * comes back, map ties a column to a field and plugin, crawl runs a task to its end, and hits
 * reads a document count.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.TableTask;

/** Database connection profiles, table and SQL tasks, their column mapping and the crawl, over a Derby database of its own. */
public class DatabaseCrawlTest {
	/**
	 * Absolute, so the Derby URL names one fixed folder whatever the working directory is.
	 */
	private static final File DIR = new File("target/db-test/src").getAbsoluteFile();
	/**
	 * Embedded Derby URL for that folder; the set-up appends create=true or shutdown=true, and the
	 * tests pass user and password separately.
	 */
	private static final String URL = "jdbc:derby:" + DIR;

	/** Signs in as the administrator; makes a table of three articles whose owner APP (password secret) must sign in. */
	@BeforeClass
	public static void sourceDatabase() throws Exception {
		TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
		// Clears a database left by an earlier run, so create=true makes an empty one and the
		// create table cannot clash with an old table.
		CrawlTest.delete(DIR);
		Connection conn = DriverManager.getConnection(URL + ";create=true");
		// The columns cover what the plugins handle: a clob body with markup, an author with a
		// mail address, a blob document with its file name beside it, a timestamp and a date.
		conn.createStatement().execute("create table article (id int primary key, title varchar(99), body clob, author varchar(99),"
				+ " doc blob, docname varchar(99), modified timestamp, published date)");
		// Each row gives id, title, body, author and the blob's file name; the timestamp and date
		// are fixed in the insert statement, so they are the same for all rows.
		String[][] rows = { { "1", "Alpine marmot", "<p>The <b>marmot</b> whistles</p>", "Anna <anna@example.org>", "beaver.txt" },
				{ "2", "Desert fennec", "<p>A fennec fox</p>", "Ben <ben@example.org>", "ibis.txt" },
				{ "3", "Arctic lemming", "<p>Lemmings under snow</p>", "Cara <cara@example.org>", "newt.txt" } };
		PreparedStatement insert = conn.prepareStatement("insert into article values (?, ?, ?, ?, ?, ?, timestamp('2024-01-10 09:00:00'), date('2024-03-05'))");
		// For the first row the blob is 40000 spaces followed by "a note on the beaver", so the
		// searched word sits past the first 32 kB.
		for (String[] row : rows) {
			insert.setInt(1, Integer.parseInt(row[0]));
			insert.setString(2, row[1]);
			insert.setString(3, row[2]);
			insert.setString(4, row[3]);
			// past Derby's 32 kB a blob's stream hands out its bytes over several reads
			insert.setBytes(5, (String.format("%40000s", "") + "a note on the " + row[4].replace(".txt", "")).getBytes("UTF-8"));
			insert.setString(6, row[4]);
			insert.executeUpdate();
		}
		// Gives the owner APP a password; every later connection in this class signs in as app.
		conn.createStatement().execute("CALL SYSCS_UTIL.SYSCS_CREATE_USER('APP', 'secret')");
		conn.close();
		try {
			// Shutting down ends this boot; Derby reports a completed shutdown by throwing
			// SQLException, which is why the exception is caught and dropped.
			DriverManager.getConnection(URL + ";shutdown=true", "app", "secret");
		} catch (java.sql.SQLException down) {
			// signing in is required from the next boot on
		}
	}

	@AfterClass
	public static void signOut() throws Exception {
		// Ends the admin session that the set-up opened and every test used.
		TestServer.get("/logout.rv");
	}

	@Test
	public void profilesAreTestedEditedAndRemoved() throws Exception {
		String db = addProfile("dbtest", "secret");
		// The test=1 field makes the add page also try the connection, and the reply carries the
		// success text.
		assertTrue(TestServer.post("/admin/database/add.rv", "test", "1", "data.driverclazz", "derby", "data.databaseurl", URL,
				"data.account", "app", "data.password", "secret").contains("Database Connection Test successfull"));
		// The test page with a bad password must fail, naming the URL and Derby's authentication
		// message.
		String refused = TestServer.post("/admin/database/test.rv", "data.driverclazz", "derby", "data.databaseurl", URL,
				"data.account", "app", "data.password", "wrong");
		assertTrue(refused, refused.contains("Cannot connect to " + URL + ": Connection authentication failure"));
		assertTrue(TestServer.get("/admin/database/edit.rv?data.id=" + db).contains("value=\"" + URL + "\""));
		// Saving the profile with a new name and a bad password changes what later requests use:
		// listing its tables now fails to connect.
		TestServer.post("/admin/database/editdo.rv", "data.id", db, "data.taskname", "dbwrong", "data.driverclazz", "derby",
				"data.databaseurl", URL, "data.account", "app", "data.password", "wrong");
		assertTrue(TestServer.get("/admin/table/getTables.rv?data.database.id=" + db).contains("Database Connection Error!"));
		assertTrue(TestServer.get("/admin/database/list.rv").contains("<td>dbwrong</td>"));
		// rmAll drops the profile, so the list loses its row.
		TestServer.get("/admin/database/rmAll.rv?data.id=" + db);
		assertFalse(TestServer.get("/admin/database/list.rv").contains("<td>dbwrong</td>"));
		db = addProfile("dbgone", "secret");
		String task = addTask(db, "gone", "data.tabletype", "1", "data.tablename", "ARTICLE");
		// Removing a profile with rm also removes the table task built on it, so the DAO finds no
		// task by that id.
		TestServer.get("/admin/database/rm.rv?data.id=" + db);
		assertFalse(TestServer.get("/admin/database/list.rv").contains("<td>dbgone</td>"));
		assertNull(RivuContext.getDao().getIObjectByPK(TableTask.class, task));
	}

	@Test
	public void tableAndSqlTasksBecomeDocumentsAndChangedRowsAreTakenAgain() throws Exception {
		String db = addProfile("articles", "secret");
		// The table list reads the schema through the profile; Derby reports the unquoted table
		// name in upper case.
		assertTrue(TestServer.get("/admin/table/getTables.rv?data.database.id=" + db).contains("<td class=\"table\">ARTICLE</td>"));
		// Five extension points from plugin classes and kinds; only the Blob one takes a
		// parameter, the file name column, shown on the column page under the given label.
		String[] plugins = { plugin("Clob", "dataprocess", "ClobDataProcess", ""), plugin("Blob", "dataprocess", "BlobDataProcess",
				"filename=\"File name column\""), plugin("Html", "textprocess", "HtmlProcess", ""), plugin("Mail", "textprocess", "MailAddressProcess", ""),
				plugin("Date", "dataprocess", "DatePlugin", "") };
		// A date field for the PUBLISHED column, removed again and the schema reloaded at the end
		// of the test.
		TestServer.post("/admin/indexfield/add.rv", "data.name", "published", "data.datatype", "rv_date", "data.indexed", "true", "data.stored", "true");
		String table = addTask(db, "articles", "data.tabletype", "1", "data.tablename", "ARTICLE");
		// BODY, AUTHOR and DOC all feed the text field, each through its own plugin; TITLE has no
		// plugin.
		map(table, "TITLE", "title", null);
		map(table, "BODY", "text", plugins[2]);
		map(table, "AUTHOR", "text", plugins[3]);
		map(table, "PUBLISHED", "published", plugins[4]);
		String doc = map(table, "DOC", "text", plugins[1]);
		// Setting the Blob plugin's filename twice checks that the second value replaces the
		// first: the column page must show DOCNAME.
		TestServer.post("/admin/tableproperties/updatePluginParam.rv", "tp.id", doc, "filename", "TITLE");
		TestServer.post("/admin/tableproperties/updatePluginParam.rv", "tp.id", doc, "filename", "DOCNAME");
		assertTrue(TestServer.get("/admin/tableproperties/list.rv?data.id=" + table).matches("(?s).*File name column <input name=\"filename\" value=\"DOCNAME\"/>.*"));
		// ID becomes the key and MODIFIED the change timestamp, neither with an index field.
		TestServer.post("/admin/tableproperties/updatePK.rv", "tp.id", map(table, "ID", "", null), "tp.pk", "true");
		TestServer.post("/admin/tableproperties/updateModits.rv", "tp.id", map(table, "MODIFIED", "", null), "tp.modits", "true");
		crawl(table);
		// One document holds words from the HTML body, the author text and the blob's tail, so all
		// three plugins fed the same document.
		assertEquals(1, hits("whistles AND anna AND beaver"));
		assertEquals(3, hits("taskid:" + table));
		// A table task's document id is the table name followed by the key, and the date is stored
		// at midnight UTC.
		assertEquals(1, hits("id:ARTICLE2 AND title:fennec AND published:\"2024-03-05T00:00:00Z\""));
		Connection conn = DriverManager.getConnection(URL, "app", "secret");
		// Row 2 gets a new body and a newer MODIFIED; row 3 gets a new body only.
		conn.createStatement().execute("update article set body = 'A fennec with beetles', modified = current_timestamp where id = 2");
		conn.createStatement().execute("update article set body = 'Lemmings and an owl' where id = 3");
		conn.close();
		// Before the second pass the stored start index equals the three rows read so far.
		assertEquals(3, ((TableTask) RivuContext.getDao().getIObjectByPK(TableTask.class, table)).getStartindex());
		// The test expects the second pass to take only row 2, whose MODIFIED changed: its new
		// word is found, row 3's is not, and the start index goes from 3 to 4.
		crawl(table);
		assertEquals(1, hits("beetles"));
		assertEquals(0, hits("owl"));
		assertEquals(4, ((TableTask) RivuContext.getDao().getIObjectByPK(TableTask.class, table)).getStartindex());
		// An SQL task (type 2) over a query that keeps rows 2 and 3, with BODY through the Clob
		// plugin.
		String sql = addTask(db, "sqlarticles", "data.tabletype", "2", "data.datasql", "select id, body from article where id > 1");
		map(sql, "BODY", "text", plugins[0]);
		TestServer.post("/admin/tableproperties/updatePK.rv", "tp.id", map(sql, "ID", "", null), "tp.pk", "true");
		crawl(sql);
		assertEquals(2, hits("taskid:" + sql));
		// An SQL task's document id is sql followed by the key, and this pass reads row 3's
		// current body with its new word.
		assertEquals(1, hits("id:sql3 AND owl"));
		// The public search page links each hit to its preview, with the ampersand HTML-escaped.
		String results = TestServer.get("/rivu/search.rv?q=owl");
		assertTrue(results, results.contains("<li class=\"hit\"><a href=\"/rivu/preview.rv?id=sql3&amp;q=owl\""));
		// The published field's id is read from PUBLISHED's selected option before the task whose
		// page shows it is removed.
		String published = find(TestServer.get("/admin/tableproperties/list.rv?data.id=" + table), "<option value=\"(\\w+)\" selected>published<");
		for (String id : new String[] { table, sql }) {
			TestServer.get("/admin/table/rm.rv?data.id=" + id);
			// Each task's documents are deleted from the index by task id; one commit after the
			// loop applies both deletions.
			RivuContext.getServer().deleteByQuery("taskid:" + id);
		}
		RivuContext.getServer().commit();
		TestServer.get("/admin/indexfield/rm.rv?data.id=" + published);
		// Reloads the schema after the published field is removed.
		RivuContext.reLoadSchema();
		for (String id : plugins) {
			TestServer.get("/admin/extension/rm.rv?data.id=" + id);
		}
		TestServer.get("/admin/database/rm.rv?data.id=" + db);
	}

	@Test
	public void tasksRefuseWritingSqlUnknownTablesAndTakenNames() throws Exception {
		String db = addProfile("refusals", "secret");
		String[] base = { "data.database.id", db, "data.taskname", "bad" };
		// An SQL task whose statement writes data is refused with a message naming update, delete
		// and alter.
		assertTrue(TestServer.post("/admin/table/add.rv", TestServer.concat(base, "data.tabletype", "2", "data.datasql", "delete from article"))
				.contains("can't use 'update' 'delete' 'alter'"));
		// A table task naming a table the database lacks is refused.
		assertTrue(TestServer.post("/admin/table/add.rv", TestServer.concat(base, "data.tabletype", "1", "data.tablename", "NOSUCH"))
				.contains("Add Table Failed, table name is:NOSUCH"));
		// Two tasks on the same table with different names are both accepted; a third reusing a
		// taken name is refused.
		String task = addTask(db, "taken", "data.tabletype", "1", "data.tablename", "ARTICLE");
		String other = addTask(db, "other", "data.tabletype", "1", "data.tablename", "ARTICLE");
		assertTrue(TestServer.post("/admin/table/add.rv", "data.database.id", db, "data.taskname", "taken", "data.tabletype", "1",
				"data.tablename", "ARTICLE").contains("This table has been added"));
		// The column page's rmAll, given the task id, removes the whole task.
		TestServer.get("/admin/tableproperties/rmAll.rv?data.id=" + other);
		assertNull(RivuContext.getDao().getIObjectByPK(TableTask.class, other));
		// The table page's rmAll removes the task and returns the task list page.
		assertTrue(TestServer.get("/admin/table/rmAll.rv?data.database.id=" + db + "&data.id=" + task).contains("Table tasks"));
		assertNull(RivuContext.getDao().getIObjectByPK(TableTask.class, task));
		TestServer.get("/admin/database/rm.rv?data.id=" + db);
	}

	@Test
	public void tableTasksAreEditedStartedStoppedResetAndTheirColumnsRemoved() throws Exception {
		String db = addProfile("lifecycle", "secret");
		String task = addTask(db, "lifecycle", "data.tabletype", "2", "data.datasql", "select id, title from article");
		// The edit page shows the SQL task's query in its textarea.
		assertTrue(TestServer.get("/admin/table/edit.rv?data.id=" + task + "&data.database.id=" + db).contains(">select id, title from article</textarea>"));
		TestServer.post("/admin/table/editdo.rv", "data.id", task, "data.database.id", db, "data.taskname", "renamed", "data.tabletype", "2",
				"data.tablename", "sql", "data.datasql", "select id, title from article");
		assertTrue(TestServer.get("/admin/table/list.rv?data.database.id=" + db).contains("<td>renamed</td>"));
		// Removing the mapped TITLE column leaves only ID on the column page.
		String title = map(task, "TITLE", "", null);
		String page = TestServer.get("/admin/tableproperties/rm.rv?data.id=" + task + "&id=" + title);
		assertTrue(page.contains("<td>ID</td>") && !page.contains("<td>TITLE</td>"));
		TestServer.post("/admin/tableproperties/updatePK.rv", "tp.id", map(task, "ID", "", null), "tp.pk", "true");
		// Start marks the task's job as fetching; stop clears that flag.
		TestServer.get("/admin/table/start.rv?data.id=" + task);
		assertTrue(CrawlTest.job(task).isFetcher());
		TestServer.get("/admin/table/stop.rv?data.id=" + task + "&data.database.id=" + db);
		assertFalse(CrawlTest.job(task).isFetcher());
		// A full run over the three rows sets the start index to 3.
		crawl(task);
		TableTask saved = (TableTask) RivuContext.getDao().getIObjectByPK(TableTask.class, task);
		assertEquals(3, saved.getStartindex());
		// A stored update time gives reset a second value to clear besides the start index.
		saved.setUpdatetime(new Date());
		RivuContext.getDao().updateIObject(saved);
		TestServer.get("/admin/table/reset.rv?data.id=" + task);
		saved = (TableTask) RivuContext.getDao().getIObjectByPK(TableTask.class, task);
		assertTrue(saved.getStartindex() == 0 && saved.getUpdatetime() == null);
		TestServer.get("/admin/table/rm.rv?data.id=" + task);
		// rm removes both the task record and its job; its indexed documents are deleted by task
		// id separately.
		assertTrue(RivuContext.getDao().getIObjectByPK(TableTask.class, task) == null && CrawlTest.job(task) == null);
		RivuContext.getServer().deleteByQuery("taskid:" + task);
		RivuContext.getServer().commit();
		TestServer.get("/admin/database/rm.rv?data.id=" + db);
	}

	/** A run's end and its resource, closing on a thread of its own, update the task at the same time. */
	@Test
	public void aTaskUpdatedByTwoThreadsAtOnceTakesEveryUpdate() throws Exception {
		String db = addProfile("twice", "secret");
		String task = addTask(db, "twice", "data.tabletype", "1", "data.tablename", "ARTICLE");
		// Both threads save this one object, so their updates of the same row overlap.
		final TableTask saved = (TableTask) RivuContext.getDao().getIObjectByPK(TableTask.class, task);
		// Counts updates that threw; each thread makes 100, 200 in all, and none may fail.
		final AtomicInteger failed = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 100; i++) {
						try {
							RivuContext.getDao().updateIObject(saved);
						} catch (RuntimeException e) {
							// A failing update is counted rather than ending the thread, so the
							// assertion sees every failure.
							failed.incrementAndGet();
						}
					}
				}
			};
			threads[t].start();
		}
		// Joins both threads before the count is read.
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, failed.get());
		TestServer.get("/admin/table/rm.rv?data.id=" + task);
		TestServer.get("/admin/database/rm.rv?data.id=" + db);
	}

	/**
	 * Adds a profile on the shared Derby URL as user app and returns its id, scraped from the
	 * first edit link after the name's cell in the returned list.
	 */
	private static String addProfile(String name, String password) throws Exception {
		String list = TestServer.post("/admin/database/add.rv", "data.taskname", name, "data.driverclazz", "derby", "data.databaseurl", URL,
				"data.account", "app", "data.password", password);
		return find(list, "<td>" + name + "</td>.*?edit.rv\\?data.id=(\\w+)");
	}

	/** Adds a table task (more: its kind and table or SQL) and returns its id. */
	private static String addTask(String db, String name, String... more) throws Exception {
		String list = TestServer.post("/admin/table/add.rv", TestServer.concat(new String[] { "data.database.id", db, "data.taskname", name }, more));
		// The id is the value of the input just before the task's name cell in the list the add
		// returns.
		return find(list, "value=\"(\\w+)\"/></td><td>" + name + "</td>");
	}

	/** Maps a column of the task to the index field (empty: none) through the plugin (null: none); returns the column's id. */
	private static String map(String task, String column, String field, String plugin) throws Exception {
		String page = TestServer.get("/admin/tableproperties/list.rv?data.id=" + task);
		// The column's id is the tp.id input after its name cell; the field's id is the option
		// labelled with the field name, selected or not.
		String tp = find(page, "<td>" + column + "</td>.*?name=\"tp.id\" value=\"(\\w+)\"");
		// An empty field name posts an empty id, which leaves the column without a field.
		String fieldId = field.length() > 0 ? find(page, "<option value=\"(\\w+)\" (?:selected)?>" + field + "</option>") : "";
		TestServer.post("/admin/tableproperties/updateIndexField.rv", "tp.id", tp, "tp.indexfield.id", fieldId);
		if (plugin != null) {
			TestServer.post("/admin/tableproperties/updatePlugin.rv", "tp.id", tp, "tp.plugin.id", plugin);
		}
		return tp;
	}

	/**
	 * Adds an extension point for a class in the plugin package and returns the id the data
	 * context holds under that name.
	 */
	private static String plugin(String name, String type, String clazz, String parameters) throws Exception {
		TestServer.post("/admin/extension/add.rv", "data.name", name, "data.clazz", "org.zalmenex.plugin." + clazz, "data.extensiontype", type,
				"data.parameters", parameters);
		return RivuDataContext.getExtension(name).getId();
	}

	/** Starts the task, runs the scheduler's pass and waits until the run is over. */
	private static void crawl(String task) throws Exception {
		TestServer.get("/admin/table/start.rv?data.id=" + task);
		Thread.sleep(10);
		CrawlTest.crawlTaskJob().execute();
		// Polls every 100 ms while the task reports a run, at most 300 times, so a run may last
		// about 30 seconds before the helper goes on.
		for (int i = 0; i < 300 && CrawlTest.job(task).getCrawltask().isRun(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
	}

	private static int hits(String q) throws Exception {
		// The query is URL-encoded since it holds spaces, quotes and colons; the count is the
		// number before "documents" on the index view page.
		return Integer.parseInt(find(TestServer.get("/admin/indexview/list.rv?q=" + java.net.URLEncoder.encode(q, "UTF-8")), "(\\d+) documents"));
	}

	private static String find(String text, String regex) {
		// DOTALL lets the .*? patterns span line breaks; a failed match fails the test with the
		// whole page as its message, and only the first match's first group is returned.
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}
}
