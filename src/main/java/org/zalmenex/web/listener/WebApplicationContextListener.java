/*
 * Startup listener that wires the Spring WebApplicationContext and deployment paths into
 * RivuContext and RivuDataContext, then initializes RivuContext and RivuData. It fills static
 * caches from the Favorites store, builds a class loader over theme lib folders, optionally
 * instantiates a cluster plugin, marks ClusterContext started, checks the license and starts
 * SearchHistoryTools. The steps run in order inside one try, so an exception skips every later
 * step and is only printed. Shutdown commits search history before closing DataAccessor and
 * DocumentDatabase.
 */
package org.zalmenex.web.listener;

import com.sleepycat.persist.EntityCursor;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.ClusterPlugin;
import org.zalmenex.resource.Resource;
import org.zalmenex.tools.RivuClassLoader;
import org.zalmenex.tools.RivuData;
import org.zalmenex.tools.SearchHistoryTools;
import org.zalmenex.tools.db.DataAccessor;
import org.zalmenex.tools.db.DocumentDatabase;
import org.zalmenex.tools.db.Favorites;
import org.zalmenex.tools.license.LicenseHelper;
import org.zalmenex.web.model.RuntimeData;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WebApplicationContextListener implements HttpSessionListener,
		ServletContextListener, ServletContextAttributeListener {

	public void contextInitialized(ServletContextEvent sce) {
		RivuContext.setWac(WebApplicationContextUtils
				.getWebApplicationContext(sce.getServletContext()));
		// getRealPath returns null when the container does not serve from an unpacked directory,
		// and both paths are then null.
		RivuContext.setContextPath(sce.getServletContext().getRealPath(""));
		RivuDataContext.SAVE_FILE_DIR = sce.getServletContext().getRealPath(
				"/upload/data");
		try {
			RivuContext.init();
			RivuData.init();

			Favorites perNumData =DataAccessor.getFavoritesByID(RivuDataContext.PER_NUM_KEY);
			Resource.log.info(DocumentDatabase.class.toString());
			if(perNumData != null){
				// The counter persists across restarts: a stored num of 4 becomes 5, is kept in
				// per_num and written back, so each startup raises it by one.
				RivuDataContext.per_num = perNumData.getNum() + 1;
				perNumData.setNum(RivuDataContext.per_num);
				DataAccessor.saveFavoritesWrite(perNumData);

				// The cursor is closed in finally, so a failure during iteration does not leave it
				// open.
				EntityCursor<Favorites> perList = null;
				try {
					perList = DataAccessor.getFavoritesByUser(RivuDataContext.PER_KEY);
					if (perList != null) {
						Iterator<Favorites> it_per = perList.iterator();
						while (it_per.hasNext()) {
							Favorites key = it_per.next();
							// Maps each favorite id to its num as a string; a repeated id keeps
							// the last value read.
							RivuDataContext.perNumMap.put(key.getId(), String
									.valueOf(key.getNum()));
						}
					}
				} finally {
					if (perList != null)
						perList.close();
				}
			}
			
			EntityCursor<Favorites> perList = null;
			try {
				perList = DataAccessor.getFavoritesByUser(RivuDataContext.PER_KEY_PERMISSIONS);
			
			if (perList != null) {
				Iterator<Favorites> it_per = perList.iterator();
				while (it_per.hasNext()) {
					Favorites key = it_per.next();
					// Entries are appended without clearing permissionList first.
					RivuDataContext.permissionList.add(key);
				}
			}
				
			} finally {
				if (perList != null)
					perList.close();
			}

			// Created only when none exists yet, with no URLs; theme jars are added below.
			if (RivuDataContext.classLoader == null)
				RivuDataContext.classLoader = new RivuClassLoader(
						new URL[] {}, WebApplicationContextListener.class
								.getClassLoader());
			/** 增加自定义主题目录中包含的jar文件 */
			File themesDir = new File(sce.getServletContext().getRealPath(
					RivuDataContext.THEME_DIR));
			// listFiles returns null when the theme directory is missing or unreadable, which
			// skips the loop.
			File[] themes = themesDir.listFiles();
			if (themes != null) {
				for (File f : themes) {
					File dir = new File(f, "lib");
					if (dir.exists()) {
						File[] jars = dir
								.listFiles();
						// Every entry of a theme's lib folder is added, whatever its extension.
						for (File jar : jars) {
							if (RivuDataContext.classLoader != null)
								RivuDataContext.classLoader.addJar(jar.toURI()
										.toURL());
						}
					}
				}
			}

			// Cluster setup happens only on a server node whose site has a non-empty group id.
			if (ClusterContext.isServer
					&& RivuContext.getRivuSite() != null
					&& RivuContext.getRivuSite().getGroupid() != null
					&& RivuContext.getRivuSite().getGroupid().length() > 0) {
				RuntimeData.setCluster(RivuDataContext.getExtension(RivuContext.getRivuSite().getGroupid()));
				// The plugin class named by the cluster extension is loaded reflectively. A
				// missing class or a failed cast jumps to the outer catch, so started is not set
				// here and the license check and search-history start are skipped.
				RivuDataContext.clusterPlugin= (ClusterPlugin) Class
						.forName(new RuntimeData().getCluster().getClazz()).newInstance();
			}
			
			ClusterContext.started = true;
			
			try {
				String vertify = LicenseHelper.vertifyLicense(2);
				if (!"1".equals(vertify)) {
					LicenseHelper
							.executeExit("/*******/   授权信息检查错误，"
									+ vertify
									+ "，系统将于10秒后关闭   /*******/");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			SearchHistoryTools.getInstance().start();
		} catch (Exception ex) {
			// Printed rather than rethrown, so a failed step does not abort deployment of the
			// context.
			ex.printStackTrace();
		}
	}

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
	}

	public void contextDestroyed(ServletContextEvent event) {
		// Search history is committed before the stores are closed; an exception in any call skips
		// the calls after it.
		try { 
			SearchHistoryTools.getInstance().commit();
			DataAccessor.close();
			DocumentDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void attributeAdded(ServletContextAttributeEvent event) {
	}

	public void attributeRemoved(ServletContextAttributeEvent event) {

	}

	public void attributeReplaced(ServletContextAttributeEvent event) {
	}

}
