/*
 * Runs precompiled JSP classes directly. It turns the request URL path into a class name under
 * org.apache.jsp, instantiates that class, initialises it with this servlet's config, and passes
 * the request to it. A new instance is created and initialised on every request.
 */
package org.zalmenex.web.servlet;

import java.io.IOException;
import java.net.URL;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspServlet extends HttpServlet {
	private static final long serialVersionUID = -1177783126841304932L;

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String className = null;
		String oldPath = null;
		Servlet jsp = null;
		try {
			oldPath = new URL(request.getRequestURL().toString()).getFile();
			// Every dot becomes an underscore, including dots in folder names. For example,
			// "/pages/index.jsp" becomes "org.apache.jsp/pages/index_jsp", and the next line gives
			// "org.apache.jsp.pages.index_jsp".
			className = "org.apache.jsp" + oldPath.replace(".", "_"); //android.jsp -- org.apache.jsp.android_jsp
			className = className.replace('/', '.');
			jsp = (Servlet) Class.forName(className).newInstance();
			jsp.init(super.getServletConfig());
			jsp.service(request, response);
		} catch (InstantiationException e) {
			try {
				throw new ServletException(e.getMessage());
			}catch(Exception e1){
				e1.printStackTrace();
			}
		} catch (IllegalAccessException e) {
			try {
				throw new ServletException(e.getMessage());
			}catch(Exception e1){
				e1.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			// Only a missing class reaches the 500 page. Instantiation and access failures are
			// printed, and the response is left empty.
			super.getServletConfig().getServletContext()
					.getRequestDispatcher(request.getContextPath()+"/pages/templet/500.jsp")
					.forward(request, response);
		}
	}
}
