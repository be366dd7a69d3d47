/*
 * Starts the shared embedded server once for this class, then checks what a first start over an
 * empty data folder leaves behind: the rivulet folder, the search, searchhis and recom cores, the
 * started flag, a default-search text field, an administrator and search settings.
 */
package org.zalmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.IndexField;
import org.zalmenex.web.model.User;

public class StartupTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void firstStartLaysOutAndLoadsTheData() throws Exception {
		File data = new File(ClusterContext.DATA_FILE);
		assertTrue(new File(data, "rivulet").isDirectory());
		for (String core : new String[] { "search", "searchhis", "recom" }) {
			assertTrue(core, RivuContext.getCoreContainer().getCoreNames().contains(core));
		}
		assertTrue(ClusterContext.started);
		boolean text = false;
		for (IndexField field : RivuDataContext.indexFieldList) {
			// The |= keeps the flag true once any field named text is the default search field.
			text |= "text".equals(field.getName()) && field.isDefaultsearch();
		}
		assertTrue(text);
		// The first stored User is expected to be the administrator, whose usertype is "0".
		User admin = (User) RivuContext.getDao().findAllByIObjectCType(User.class).get(0);
		assertEquals("0", admin.getUsertype());
		assertTrue(RivuDataContext.getSearch().getSearchtype() != null);
	}
}
