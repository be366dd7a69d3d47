/*
 * Declares a plugin contract whose login maps a user, the HTTP request and configuration
 * properties to a User.
 */
package org.zalmenex.web.handler;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.zalmenex.plugin.Plugin;
import org.zalmenex.web.model.User;

public interface AuthBase extends Plugin
{
	public User login(User user, HttpServletRequest request, Properties conf);

	public Map<String, String> getProperty();
}
