package org.zalmenex.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.impl.StrutsObjectFactory;
import org.zalmenex.core.RivuDataContext;

import com.opensymphony.xwork2.config.entities.ActionConfig;

/**
 * Resolves the logical action class names of the mapping that RivuFilter puts on each request
 * ("default" and a theme's own names) through the class loader that holds the theme jars.
 */
public class RivuObjectFactory extends StrutsObjectFactory {
	private static final long serialVersionUID = 1L;
	public static final String CLASS_NAME_MAPPING = "classNameMapping";

	/**
	 * The request is read from the action's own context map: while the action is built, the
	 * thread's ActionContext is still the one RivuFilter made, which holds no request.
	 */
	public Object buildAction(String actionName, String namespace, ActionConfig config, Map<String, Object> extraContext) throws Exception {
		HttpServletRequest request = (HttpServletRequest) extraContext.get(StrutsStatics.HTTP_REQUEST);
		// With no request or no mapping attribute, the lookup yields null and the standard build
		// runs.
		Map<String, String> classMapping = request != null ? (Map<String, String>) request.getAttribute(CLASS_NAME_MAPPING) : null;
		// The key is the class name written in the action config, e.g. "default".
		String mapped = classMapping != null ? classMapping.get(config.getClassName()) : null;
		if (mapped == null) {
			return super.buildAction(actionName, namespace, config, extraContext);
		}
		// This builds the mapped class the way the base factory builds a named one: a new
		// instance, then the internal injections.
		return injectInternalBeans(buildBean(themeClass(mapped), extraContext));
	}

	public Class getClassInstance(String className) throws ClassNotFoundException {
		// Only the literal default name is redirected to the theme loader. Every other name
		// resolves as usual.
		return RivuDataContext.DEFAULT_CLASS_NAME.equals(className) ? themeClass(RivuDataContext.DEFAULT_CLASS) : super.getClassInstance(className);
	}

	private Class themeClass(String className) throws ClassNotFoundException {
		// Until RivuDataContext.classLoader is set, classes come from the loader of this factory.
		return Class.forName(className, true, RivuDataContext.classLoader != null ? RivuDataContext.classLoader : getClass().getClassLoader());
	}
}
