/*
 * Servlet listener that, when the web application starts, copies an optional max_index_docnum
 * context parameter into ClusterContext and calls ClusterContext.init. On a server node it then
 * runs license verification and calls LicenseHelper.executeExit when the result is not "1". On
 * shutdown it stops the Derby network server held in its field, if one is set.
 */
package org.zalmenex.web.listener;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.derby.drda.NetworkServerControl;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.tools.license.LicenseHelper;

public class RivuDataListener implements HttpSessionListener,
		ServletContextListener, ServletContextAttributeListener {
	
	private NetworkServerControl derbyServer = null;

	public void contextInitialized(ServletContextEvent sce) {
		// Assigned before ClusterContext.init runs; a non-numeric value makes parseInt throw out
		// of this method, so init is skipped.
		if(sce.getServletContext().getInitParameter("max_index_docnum")!=null)
			ClusterContext.MAX_INDEX_DOCNUM = Integer.parseInt(sce.getServletContext().getInitParameter("max_index_docnum"));
		ClusterContext.init(sce);
		if (ClusterContext.isServer) {
			try {
				String vertify = LicenseHelper.vertifyLicense(1);
				// Only the exact string "1" passes; null or any other result is embedded in the
				// exit message.
				if (!"1".equals(vertify)) {
					LicenseHelper
							.executeExit("/*******/   授权信息检查错误，"
									+ vertify
									+ "，系统将于10秒后关闭   /*******/");
				}
			} catch (Throwable e) {
				// Printed rather than rethrown, so startup finishes even if verification or the
				// exit call throws.
				e.printStackTrace();
			}
		}
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
	}

	public void contextDestroyed(ServletContextEvent event) {
		if (derbyServer != null) {
			try {
				derbyServer.shutdown();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void attributeAdded(ServletContextAttributeEvent event) {
	}

	public void attributeRemoved(ServletContextAttributeEvent event) {

	}

	public void attributeReplaced(ServletContextAttributeEvent event) {
	}

}
