/*
 * A Struts 2 servlet filter that builds its own Struts Dispatcher from the filter's init
 * parameters. For each request it binds an ActionContext to the thread, wraps the request, and
 * asks the injected ActionMapper for a mapping. Unmapped requests go to the static content loader
 * or on down the chain. Mapped ones receive a class-name mapping built from the session user's
 * theme before serviceAction runs them. The shared ClusterContext.HTTP_PROC is also rewritten from
 * each request's protocol. The final cleanup unbinds the thread's context and Dispatcher unless a
 * recursion counter marks a nested call.
 */
package org.zalmenex.web.servlet;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.Configuration;
import com.opensymphony.xwork2.config.impl.DefaultConfiguration;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;
import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;
import com.opensymphony.xwork2.util.profiling.UtilTimerStack;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.RequestUtils;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.FilterDispatcher;
import org.apache.struts2.dispatcher.StaticContentLoader;
import org.apache.struts2.dispatcher.mapper.ActionMapper;
import org.apache.struts2.dispatcher.mapper.ActionMapping;
import org.apache.struts2.dispatcher.ng.filter.FilterHostConfig;
import org.apache.struts2.util.ClassLoaderUtils;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.web.model.User;

public class RivuFilter implements StrutsStatics, Filter {
	/**
	 * Assigned in initLogging during init, and used by destroy and by error handling afterwards.
	 */
	private Logger log;

	private ActionMapper actionMapper;
	private FilterConfig filterConfig;

	/**
	 * Holds Dispatcher object reference after init() has been called.
	 */
	protected org.apache.struts2.dispatcher.Dispatcher dispatcher;

	/**
	 * Loads static resources such as JS or CSS files.
	 */
	protected StaticContentLoader staticResourceLoader;

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			this.filterConfig = filterConfig;
			initLogging();
			dispatcher = createDispatcher(filterConfig);
			dispatcher.init();
			dispatcher.getContainer().inject(this);
			staticResourceLoader
					.setHostConfig(new FilterHostConfig(filterConfig));
		} finally {
			ActionContext.setContext(null);
		}
	}

	/**
	 * The optional "loggerFactory" init parameter names a LoggerFactory class. A class that cannot
	 * be found, accessed or instantiated is reported on stderr and the default factory is kept.
	 * The logger is then taken under the FilterDispatcher name in every case.
	 */
	private void initLogging() {
		String factoryName = filterConfig.getInitParameter("loggerFactory");
		if (factoryName != null) {
			try {
				Class cls = ClassLoaderUtils.loadClass(factoryName,
						this.getClass());
				LoggerFactory fac = (LoggerFactory) cls.newInstance();
				LoggerFactory.setLoggerFactory(fac);
			} catch (InstantiationException e) {
				System.err.println("Unable to instantiate logger factory: "
						+ factoryName + ", using default");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.err.println("Unable to access logger factory: "
						+ factoryName + ", using default");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				System.err.println("Unable to locate logger factory class: "
						+ factoryName + ", using default");
				e.printStackTrace();
			}
		}
		log = LoggerFactory.getLogger(FilterDispatcher.class);
	}

	/**
	 * A null dispatcher means init never created one. Otherwise the thread's ActionContext is
	 * cleared even if cleanup throws.
	 */
	public void destroy() {
		if (dispatcher == null) {
			log.warn(
					"something is seriously wrong, Dispatcher is not initialized (null) ",
					new String[0]);
		} else {
			try {
				dispatcher.cleanup();
			} finally {
				ActionContext.setContext(null);
			}
		}
	}

	/**
	 * Every filter init parameter is copied into the map handed to the Struts Dispatcher, which
	 * reads its configuration from it.
	 */
	protected org.apache.struts2.dispatcher.Dispatcher createDispatcher(FilterConfig filterConfig) {
		Map<String, String> params = new HashMap<String, String>();
		for (Enumeration e = filterConfig.getInitParameterNames(); e
				.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = filterConfig.getInitParameter(name);
			params.put(name, value);
		}

		return new org.apache.struts2.dispatcher.Dispatcher(filterConfig.getServletContext(), params);
	}

	/**
	 * Called by the Struts container during inject(this) in init; the field is null until then.
	 */
	@Inject
	public void setStaticResourceLoader(StaticContentLoader staticResourceLoader) {
		this.staticResourceLoader = staticResourceLoader;
	 
	}

	@Inject
	public void setActionMapper(ActionMapper mapper) {
		this.actionMapper = mapper;
	}

	protected ServletContext getServletContext() {
		return filterConfig.getServletContext();
	}

	protected FilterConfig getFilterConfig() {
		return filterConfig;
	}

	/**
	 * A Dispatcher already bound to this thread is reused and replaces this filter's dispatcher
	 * field. Otherwise this filter's dispatcher is bound and prepared for the request. The request
	 * is then wrapped, and an IOException from wrapping becomes a ServletException.
	 */
	protected HttpServletRequest prepareDispatcherAndWrapRequest(
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		org.apache.struts2.dispatcher.Dispatcher du = org.apache.struts2.dispatcher.Dispatcher.getInstance();
		if (du == null) {
			org.apache.struts2.dispatcher.Dispatcher.setInstance(dispatcher);
			dispatcher.prepare(request, response);
		} else {
			dispatcher = du;
		}
		try {
			request = dispatcher.wrapRequest(request, getServletContext());
		} catch (IOException e) {
			String message = "Could not wrap servlet request with MultipartRequestWrapper!";
			log.error(message, e, new String[0]);
			throw new ServletException(message, e);
		}
		return request;
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		ServletContext servletContext = getServletContext();
		// The static HTTP_PROC keeps only the part before the last "/", so "HTTP/1.1" is stored as
		// "HTTP". A versioned protocol string never equals the stored value, so the assignment
		// runs again on each such request.
		if(!ClusterContext.HTTP_PROC.equals(req.getProtocol()))
			if(req.getProtocol().lastIndexOf("/")>0)
				ClusterContext.HTTP_PROC = req.getProtocol().substring(0, req.getProtocol().lastIndexOf("/"));
			else 
				ClusterContext.HTTP_PROC=req.getProtocol();
		// The key is pushed below and popped in the innermost finally.
		String timerKey = "FilterDispatcher_doFilter: ";
		try {
			ValueStackFactory valueStackFactory = dispatcher
					.getContainer().getInstance(ValueStackFactory.class);
			// A fresh ValueStack and ActionContext are bound to the thread before mapping or
			// action code runs, since Struts reads them through ActionContext.getContext().
			ValueStack stack = valueStackFactory.createValueStack();
			ActionContext ctx = new ActionContext(stack.getContext());
			ActionContext.setContext(ctx);
			UtilTimerStack.push(timerKey);
			// Every later step must use the wrapped request this returns.
			request = prepareDispatcherAndWrapRequest(request, response);

			ActionMapping mapping;
			try {
				mapping = actionMapper.getMapping(request,
						dispatcher.getConfigurationManager());
			} catch (Exception ex) {
				log.error("error getting ActionMapping", ex, new String[0]);
				dispatcher.sendError(request, response, servletContext, 500, ex);
				return;
			}

			if (mapping == null) {
				// When the servlet path is empty, the path info is used instead. For example, an
				// empty servlet path with path info "/struts/a.js" looks up "/struts/a.js".
				String resourcePath = RequestUtils.getServletPath(request);
				if (("".equals(resourcePath))
						&& (null != request.getPathInfo())) {
					resourcePath = request.getPathInfo();
				}
				if (staticResourceLoader.canHandle(resourcePath)) {
					staticResourceLoader.findStaticResource(resourcePath,request,response);
				} else {
					chain.doFilter(request, response);
				}
			} else {
				Configuration config = dispatcher.getConfigurationManager().getConfiguration();
				Map<String, String> classMapping = new HashMap<String, String>();
				// The theme's clazz string is read as comma-separated "name:class" pairs, and
				// later duplicates overwrite earlier ones. "a:x.A,b:x.B" gives {a=x.A, b=x.B},
				// while "c" or "c:d:e" is skipped because it does not split into exactly two
				// parts.
				if(config instanceof DefaultConfiguration){
					User user = (User)request.getSession().getAttribute(RivuContext.SESSION_USER);
					if(user!=null&&user.getTheme()!=null&&user.getTheme().getClazz()!=null){
								for(String clazz:user.getTheme().getClazz().split(",")){
									String[] clazzMapping = clazz.split(":");
									if(clazzMapping.length==2)
										classMapping.put(clazzMapping[0], clazzMapping[1]);
								}
								
					}
					// DEFAULT_CLASS_NAME always has an entry: the theme's own when it gave one,
					// and DEFAULT_CLASS otherwise.
					if(classMapping.get(RivuDataContext.DEFAULT_CLASS_NAME)==null){
						classMapping.put(RivuDataContext.DEFAULT_CLASS_NAME,RivuDataContext.DEFAULT_CLASS);
					}
					request.setAttribute(RivuObjectFactory.CLASS_NAME_MAPPING, classMapping);
				}
				dispatcher.serviceAction(request, response, servletContext,mapping);
			}
		} finally {
			try {
				// A positive __cleanup_recursion_counter marks a nested dispatch, so the outer
				// call keeps the thread's context and Dispatcher. Returning inside finally also
				// discards any exception still pending from the try block.
				Integer count = (Integer) req.getAttribute("__cleanup_recursion_counter");
				if ((count != null) && (count.intValue() > 0)) {
					return;
				} else {
					// Unbinding both stops the next request served on this thread from seeing this
					// request's context.
					ActionContext.setContext(null);
					org.apache.struts2.dispatcher.Dispatcher.setInstance(null);
				}
			} finally {
				// The pop runs even when the nested-call branch returns.
				UtilTimerStack.pop(timerKey);
			}
		}
	}
}
