package org.zalmenex.admin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalmenex.TestServer;

/** Signing in as the administrator, and reading a row's id off an admin list page. */
class Admin {
	static String signIn() throws Exception {
		return TestServer.post("/login.rv", "data.username", "admin", "data.password", "admin");
	}

	/** The data.id of the first edit link in the table row that contains text. */
	static String idOf(String page, String text) {
		// The tempered dots keep the match inside one <tr> row. text is matched literally, and the
		// id ends at a quote or "&".
		Matcher row = Pattern.compile("<tr>(?:(?!</tr>).)*" + Pattern.quote(text) + "(?:(?!</tr>).)*edit\\.rv\\?data\\.id=([^\"&]+)", Pattern.DOTALL).matcher(page);
		return row.find() ? row.group(1) : null;
	}
}
