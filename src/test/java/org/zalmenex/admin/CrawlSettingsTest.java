/*
 * Checks the crawl and scheduling settings end to end through the running admin server: a crawl
 * parameter and a task plan are each created, read back, edited and removed. Each step is checked
 * both in the rendered pages and in the shared RivuDataContext. The remaining tests call the
 * helper tools directly, with no sign-in: cron parsing, IP-to-number conversion and the
 * parameter-text parser.
 */
package org.zalmenex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Properties;

import org.junit.Test;
import org.zalmenex.TestServer;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.RivuTools;

/** Crawl parameters and task plans, and the rules they rest on: cron strings, ip order, parameter text. */
public class CrawlSettingsTest {

	@Test
	public void crawlParameterIsCreatedEditedAndDeleted() throws Exception {
		// Every admin page here needs a signed-in session, and the logout at the end leaves the
		// next test to sign in again.
		Admin.signIn();
		TestServer.post("/admin/configureparam/add.rv", "data.name", "bulk", "data.cacherec", "500", "data.defaultthreads", "4", "data.operationmode", "2");
		// The id is read from the list page because the add request does not return it, and later
		// steps address the record only by that id.
		String id = Admin.idOf(TestServer.get("/admin/configureparam/list.rv"), "bulk");
		assertTrue(TestServer.get("/admin/configureparam/edit.rv?data.id=" + id).contains("value=\"500\""));
		TestServer.post("/admin/configureparam/editdo.rv", "data.id", id, "data.name", "bulk2", "data.cacherec", "50", "data.defaultthreads", "2", "data.operationmode", "2");
		// The row lists name, cacherec, defaultthreads and operationmode in that order, so "bulk2
		// 50 2 2" shows every edited field was saved.
		assertTrue(TestServer.get("/admin/configureparam/list.rv").contains("<td>bulk2</td><td>50</td><td>2</td><td>2</td>"));
		assertEquals(50, RivuDataContext.getConfigureParam(id).getCacherec());
		TestServer.get("/admin/configureparam/rm.rv?data.id=" + id);
		assertNull(Admin.idOf(TestServer.get("/admin/configureparam/list.rv"), "bulk2"));
		// The record must be gone from the in-memory context as well as from the page, so a delete
		// that only touched the view would fail here.
		assertNull(RivuDataContext.getConfigureParam(id));
		TestServer.get("/logout.rv");
	}

	@Test
	public void taskPlanShowsItsCronStringThroughEditAndDelete() throws Exception {
		Admin.signIn();
		TestServer.post("/admin/taskplan/add.rv", "data.name", "nightly", "data.rhours", "2", "data.rmin", "30", "data.rpt", "1", "data.repeatterval", "10", "data.crt", "60");
		String list = TestServer.get("/admin/taskplan/list.rv");
		String id = Admin.idOf(list, "nightly");
		// rhours=2 and rmin=30 become "0 30 2 * * ?": second 0, minute 30, hour 2, every day of
		// every month.
		assertTrue(list, list.contains("<td class=\"cron\">0 30 2 * * ?</td>"));
		assertTrue(TestServer.get("/admin/taskplan/edit.rv?data.id=" + id).contains("Cron string: 0 30 2 * * ?"));
		// Only name, hour and minute are posted, and the cron string is rebuilt from them as "0 5
		// 7 * * ?" for 07:05.
		TestServer.post("/admin/taskplan/editdo.rv", "data.id", id, "data.name", "morning", "data.rhours", "7", "data.rmin", "5");
		assertTrue(TestServer.get("/admin/taskplan/list.rv").contains("<td class=\"cron\">0 5 7 * * ?</td>"));
		assertEquals("0 5 7 * * ?", RivuDataContext.getTaskPlan(id).getCrondstr());
		TestServer.get("/admin/taskplan/rm.rv?data.id=" + id);
		assertNull(Admin.idOf(TestServer.get("/admin/taskplan/list.rv"), "morning"));
		TestServer.get("/logout.rv");
	}

	@Test
	public void cronStringFiresDailyAtThePlansTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starting from 07:00, the first 08:05 is later that same day, so the date stays
		// 2026-03-01.
		assertEquals("2026-03-01 08:05:00", f.format(RivuTools.getFinalFireTime("0 5 8 * * ?", f.parse("2026-03-01 07:00:00"))));
		// Text that does not parse as a cron gives null rather than an exception.
		assertNull(RivuTools.getFinalFireTime("not a cron", f.parse("2026-03-01 07:00:00")));
		try {
			// A minute of 61 is outside 0–59, and getFireTime must throw IllegalArgumentException
			// for it.
			RivuTools.getFireTime("0 61 8 * * ?");
			throw new AssertionError("a minute of 61 must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void ipAddressesCompareAsNumbers() {
		// 192·2^24 + 168·2^16 + 0·2^8 + 1 = 3232235521, so each octet takes one byte, most
		// significant first.
		assertEquals(3232235521L, RivuTools.ipToLong("192.168.0.1"));
		// The surrounding spaces are trimmed, and the largest address gives 2^32 − 1, which only
		// fits because the result is a long.
		assertEquals(4294967295L, RivuTools.ipToLong(" 255.255.255.255 "));
		assertTrue(RivuTools.ipToLong("10.0.0.9") < RivuTools.ipToLong("10.0.0.10"));
	}

	@Test
	public void parameterTextSplitsAtTheFirstEqualsSign() {
		// Entries are separated by a full-width comma, CRLF, LF or comma. "bare" has no "=" and
		// "=v" has no key, so both are dropped, which leaves three entries.
		Properties p = ParamTools.parseParam("type=server，url=http://a/b?x=1\r\nbare\n=v, depth = 2 ");
		assertEquals("server", p.getProperty("type"));
		// Only the first "=" splits, so the "=1" inside the query string stays part of the value.
		assertEquals("http://a/b?x=1", p.getProperty("url"));
		assertEquals("2", p.getProperty("depth"));
		assertEquals(3, p.size());
		// This variant does not split on commas, so an LDAP-style base such as "DC=domain,DC=com"
		// survives whole.
		p = ParamTools.parseParamWidthOutWhiteSpace("base=DC=domain,DC=com\nfilter=(|(a=b)(c=d))");
		assertEquals("DC=domain,DC=com", p.getProperty("base"));
		assertEquals("(|(a=b)(c=d))", p.getProperty("filter"));
		// Null input gives an empty Properties rather than an exception.
		assertTrue(ParamTools.parseParam(null).isEmpty());
	}
}
