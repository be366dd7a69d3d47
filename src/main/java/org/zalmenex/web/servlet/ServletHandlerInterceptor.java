/*
 * Sits in the Struts interceptor stack and, only for actions that implement ServletHandler, pushes
 * the servlet request and response, the Spring context and the DAO bean into the action, then
 * passes control on. Other actions go straight through untouched.
 */
package org.zalmenex.web.servlet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zalmenex.core.RivuContext;
import org.zalmenex.handler.GeneraDAO;
import org.zalmenex.web.handler.ServletHandler;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

/**
 * Hands every ServletHandler its request, response, Spring context, the "dao" bean and the
 * namespace and name of the action, before the parameters are set and the action runs.
 */
public class ServletHandlerInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;

	public String intercept(ActionInvocation invocation) throws Exception {
		if (invocation.getAction() instanceof ServletHandler) {
			ActionContext context = invocation.getInvocationContext();
			// getRequiredWebApplicationContext throws IllegalStateException when no root Spring
			// context is registered on the servlet context, so a missing Spring setup fails here
			// instead of leaving the handler without a DAO.
			WebApplicationContext wac = WebApplicationContextUtils
					.getRequiredWebApplicationContext((ServletContext) context.get(StrutsStatics.SERVLET_CONTEXT));
			ServletHandler handler = (ServletHandler) invocation.getAction();
			handler.setServletRequest((HttpServletRequest) context.get(StrutsStatics.HTTP_REQUEST));
			handler.setServletResponse((HttpServletResponse) context.get(StrutsStatics.HTTP_RESPONSE));
			handler.setWebApplicationContext(wac);
			handler.setGeneraDAO((GeneraDAO) wac.getBean(RivuContext.DAO_NAME));
			handler.setAction(invocation.getProxy().getNamespace(), invocation.getProxy().getActionName());
		}
		// The result code of the rest of the stack and the action is passed back unchanged, for
		// handlers and other actions alike.
		return invocation.invoke();
	}
}
