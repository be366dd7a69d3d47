package org.zalmenex.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.impl.StrutsObjectFactory;
import org.zalmenex.core.RivuDataContext;

import com.opensymphony.xwork2.ActionContext;

/**
 * Resolves the logical action class names of the mapping that RivuFilter puts on each request
 * ("default" and a theme's own names) through the class loader that holds the theme jars.
 */
public class RivuObjectFactory extends StrutsObjectFactory {
	private static final long serialVersionUID = 1L;
	public static final String CLASS_NAME_MAPPING = "classNameMapping";

	public Class getClassInstance(String className) throws ClassNotFoundException {
		HttpServletRequest request = ActionContext.getContext() != null ? ServletActionContext.getRequest() : null;
		Map<String, String> classMapping = request != null ? (Map<String, String>) request.getAttribute(CLASS_NAME_MAPPING) : null;
		String mapped = classMapping != null ? classMapping.get(className) : null;
		if (mapped == null && RivuDataContext.DEFAULT_CLASS_NAME.equals(className)) {
			mapped = RivuDataContext.DEFAULT_CLASS;
		}
		if (mapped == null) {
			return super.getClassInstance(className);
		}
		return Class.forName(mapped, true, RivuDataContext.classLoader != null ? RivuDataContext.classLoader : getClass().getClassLoader());
	}
}
