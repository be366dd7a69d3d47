/*
 * Setters through which a handler receives the servlet request and response, the Spring web
 * application context, its namespace and action name, and the GeneraDAO service; getMsg exposes
 * the message the handler produced.
 */
package org.zalmenex.web.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zalmenex.handler.GeneraDAO;
import org.springframework.web.context.WebApplicationContext;

public interface ServletHandler {
	public abstract void setServletRequest(HttpServletRequest request)
			throws Exception;

	public abstract void setServletResponse(HttpServletResponse response)
			throws Exception;

	public abstract void setWebApplicationContext(WebApplicationContext wc)
			throws Exception;

	public abstract void setAction(String namespace, String actionName);


	public abstract void setGeneraDAO(GeneraDAO service) throws Exception;

	public abstract String getMsg();
}
