/*
 * Search plugin contract: handle a request for a user and category with a parameter map, and
 * return a string.
 */
package org.zalmenex.plugin;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zalmenex.web.model.Category;

public interface Search extends Plugin {

	public String process(User user,  Category cate, Map<String, Object> param, HttpServletRequest request,HttpServletResponse response  );
}
