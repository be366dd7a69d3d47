/*
 * Serves theme resource files to logged-in users. service redirects to the context root when the
 * session has no user, and otherwise hands any URL path not ending in "jsp" to serviceResource.
 * That method cuts the path after the THEME_REQUEST_PATH marker, resolves the remainder inside the
 * user's theme directory under THEME_DIR, and streams the file. Missing files and paths outside
 * that directory end in a 404 while the response is still uncommitted.
 */
package org.zalmenex.web.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.User;

public class Dispatcher extends HttpServlet {
	private Servlet jsp = null;
	private StringBuffer strb;
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String oldPath = null;
		User user = (User)request.getSession().getAttribute(RivuContext.SESSION_USER);
		if(user==null){
			response.sendRedirect(request.getContextPath()+"/");
		}else{
			oldPath = new URL(request.getRequestURL().toString()).getFile();
			// The test is case-insensitive and needs no dot, so any path ending in those three
			// letters gets no output from this servlet.
			if (oldPath == null || !oldPath.toLowerCase().endsWith("jsp"))
				serviceResource(request, response,user);
		}
	}
	public void serviceResource(HttpServletRequest request,
			HttpServletResponse response,User user) throws ServletException, IOException {
		try {
			String path = new URL(request.getRequestURL().toString()).getFile();
			// Four characters are skipped from where the marker starts, and at least one must
			// follow. If the marker starts at index 10, the path must be longer than 14 and the
			// resource is path.substring(14). Paths without the marker write nothing.
			if (path.indexOf(RivuDataContext.THEME_REQUEST_PATH) >= 0
					&& path.length() > path.indexOf(RivuDataContext.THEME_REQUEST_PATH) + 4) {
				path = path.substring(path.indexOf(RivuDataContext.THEME_REQUEST_PATH) + 4);
				File realPath = new File(request.getSession()
						.getServletContext().getRealPath(RivuDataContext.THEME_DIR),user.getTheme()!=null?user.getTheme().getCode():"default");
				File resourceFile = new File(realPath, path);
				// isWithin compares canonical paths, so "../" segments or symbolic links that
				// resolve outside the theme directory are reported as not found.
				if (isWithin(realPath, resourceFile) && resourceFile.exists()) {
					InputStream  input = new FileInputStream(resourceFile);
					int len = 0;
					byte[] data = new byte[1024];
					response.setCharacterEncoding("UTF-8");
					OutputStream out = response.getOutputStream();
					while ((len = input.read(data)) > 0) {
						out.write(data, 0, len);
					}
					input.close();
				}else{
					throw new IOException("File "+resourceFile.getAbsolutePath()+" Not Found.");
				}
			}
		} catch (Exception e) {
			// The ServletException is created and caught at once, so its only effect is a printed
			// stack trace before the 404 is attempted.
			try {
				throw new ServletException(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Adding the separator stops a sibling folder from passing: for base "/t/default", the file
	 * "/t/default2/a.css" does not start with "/t/default/" and returns false.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
