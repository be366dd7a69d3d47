/*
 * Authenticates users and manages their session state for the web layer. login first looks for a
 * stored user by email or username and compares MD5 password hashes. Only when no stored user
 * matches does it fall back to configured "auth" extension plugins, which may chain through a
 * "next" parameter. A successful login puts the user into the session under
 * RivuContext.SESSION_USER and into the shared RivuDataContext.loginUserList through
 * cacheLoginUser, and logout removes it from both. The bound data field carries the form input in
 * and the authenticated user out, while the other actions change the password, pick a result view
 * from the user's theme or type, or stop the process for type "0" users.
 */
package org.zalmenex.web.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.ExtensionPoints;
import org.zalmenex.web.model.Rule;
import org.zalmenex.web.model.SearchProject;
import org.zalmenex.web.model.User;

public class RivuHandler extends Handler
{
	private static final long serialVersionUID = 1L;
	/**
	 * Bound from the request as the login or password form; after a successful login it is
	 * replaced by the authenticated User.
	 */
	private User data;

	public RivuHandler()
	{
		super();
	}

	public String login() throws IOException
	{
		// A missing user or name becomes an empty name, so later steps never see null and an empty
		// name goes straight to plugin authentication.
		if (this.data == null || this.data.getUsername() == null)
		{
			this.data = new User();
			this.data.setUsername("");
		}
		if (this.data != null && this.data.getUsername() != null)
		{
			// Any previous session user is dropped first, so a failed attempt leaves the session
			// logged out.
			if (request.getSession().getAttribute(RivuContext.SESSION_USER) != null)
				request.getSession().removeAttribute(RivuContext.SESSION_USER);
			List<User> userList = new ArrayList<User>();

			// With a "p" parameter the local lookup is skipped and userList stays empty, which
			// forces the plugin path.
			if (request.getParameter("p") == null)
			{
				if (!data.getUsername().equals(""))
				{
					// The pattern matches any name containing "@": "a@b" is looked up by email and
					// "alice" by username, and only the first result is used.
					if (data.getUsername().matches("[\\S\\s]*@[\\S\\s]*"))
					{
						userList = this.service
								.findAllByCriteria(DetachedCriteria
										.forClass(User.class)
										.add(Restrictions.eq("email",
												data.getUsername())));
					}
					else
					{
						userList = this.service
								.findAllByCriteria(DetachedCriteria
										.forClass(User.class)
										.add(Restrictions.eq("username",
												data.getUsername())));
					}
				}
			}
			User user = null;
			if (userList.size() > 0)
			{
				user = userList.get(0);
				// Stored passwords are MD5 hashes, so the typed password is hashed before it is
				// compared.
				if (user.getPassword().equals(
						RivuTools.md5(this.data.getPassword())))
				{
					// Attaches the cached Rule whose name equals the user's rule name; if no rule
					// matches, the rule stays unset.
					for (Rule rule : RivuDataContext.rulesList)
					{
						if (rule.getName().equals(user.getRulename()))
						{
							user.setRule(rule);
							break;
						}
					}
					this.request.getSession().setAttribute(RivuContext.SESSION_USER, user);
					user.setLogin(true);
					this.data = user;
					cacheLoginUser(user);
				}
				else
				{
					return super.sendError("密码错误，请重新输入");
				}
			}
			else
			{
				// 如果没有找到对应的用户，则进行拓展属性认证部分
				ExtensionPoints plugin = null;
				ExtensionPoints defaultPlugin = null;
				@SuppressWarnings("rawtypes")
				List<ExtensionPoints> pluginList = RivuDataContext
						.getExtensionPointListByType("auth");
				// With "p", the first plugin whose "type" parameter equals it is taken. Without
				// "p" the loop does not stop, so the last plugin marked default=true wins.
				for (int i = 0; i < pluginList.size(); i++)
				{
					if (pluginList.get(i) != null)
					{
						Properties property = ParamTools.parseParam(pluginList
								.get(i).getParameters());
						// 查看http请求中是否带p参数,有则查找对应认证方式,否则取配置为默认(default=true)的认证方式
						if (request.getParameter("p") != null)
						{
							if (request.getParameter("p").equals(
									property.get("type")))
							{
								plugin = pluginList.get(i);
								break;
							}
						}
						else
						{
							if ("true".equals(property.get("default")))
							{
								defaultPlugin = pluginList.get(i);
							}
						}
					}
				}

				if (plugin != null || defaultPlugin != null)
				{
					plugin = (plugin == null) ? defaultPlugin : plugin;
					// 取得该拓展属性对应的参数信息
					Properties property = ParamTools.parseParamWidthOutWhiteSpace(plugin
							.getParameters());
					AuthBase auth;
					try
					{
						// 实例化一个认证类
						auth = (AuthBase) Class.forName(plugin.getClazz())
								.newInstance();
						if (auth != null)
						{
							// A fresh User carries the typed credentials and an empty property set
							// that the plugin may fill, for example with "succ" or "err" redirect
							// targets.
							user = new User();
							user.setLoginType(plugin.getName());
							// 设置新用户属性
							user.setUsername(data.getUsername());
							user.setPassword(data.getPassword());
							user.setProperty(new Properties());
							// 判断当前用户名是否在例外用户列表中
							if (!exUser(user, property))
							{
								// Skipped for excepted users, whose password exUser has already
								// cleared.
								user = auth.login(user, request, property);
							}
							// 如果没有登陆成功页面，则将原有设置进行复制
							if (user.getProperty().get("succ") == null
									&& property.get("succ") != null)
							{
								user.getProperty().put("succ",
										(String) property.get("succ"));
							}
							// 如果登陆失败，定向到失败页面
							if (user.getProperty().get("err") == null
									&& property.get("err") != null)
							{
								user.getProperty().put("err",
										(String) property.get("err"));
							}

							// 如果属性中有next，则根据next再次登陆认证
							Map<String, String> visitedPlugins = new HashMap<String, String>();
							// The starting plugin is marked as visited so that a "next" chain
							// leading back to it ends instead of looping.
							visitedPlugins.put(plugin.getName(), "");
							// Each round loads the plugin named by the current property's "next".
							// For example, A→B→A runs A, then B, and stops when A comes up again.
							// If a class is not an AuthBase, property is not updated, so the next
							// round finds the same plugin already visited and the loop ends.
							while (property.get("next") != null
									&& RivuDataContext.getExtension((String) property
											.get("next")) != null)
							{
								plugin = RivuDataContext
										.getExtension((String) property
												.get("next"));
								if (visitedPlugins.get(plugin.getName()) != null)
								{
									visitedPlugins.clear();
									break;
								}
								visitedPlugins.put(plugin.getName(), "");

								Object object = Class.forName(
										plugin.getClazz()).newInstance();
								if (object instanceof AuthBase)
								{
									auth = (AuthBase) object;
									property = ParamTools.parseParamWidthOutWhiteSpace(plugin
											.getParameters());
									try
									{
										if (!exUser(user, property))
										{
											user = auth.login(user, request,
													property);
										}
										// 如果没有登陆成功页面，则将原有设置进行复制
										if (user.getProperty().get("succ") == null
												&& property.get("succ") != null)
										{
											user.getProperty().put("succ",
													(String) property.get("succ"));
										}
										// 如果登陆失败，定向到失败页面
										if (user.getProperty().get("err") == null
												&& property.get("err") != null)
										{
											user.getProperty().put("err",
													(String) property.get("err"));
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
										// property already holds this plugin's parameters, so
										// after a failure the chain still follows this plugin's
										// "next".
										continue;
									}
								}
							}
							visitedPlugins.clear(); // 若不交叉认证可以不用.
							// A successful plugin login is stored like a local login. When a
							// "succ" target exists, the response is redirected and null is
							// returned so that no view is rendered.
							if (user != null && user.isLogin())
							{
								this.request.getSession().setAttribute(
										RivuContext.SESSION_USER, user);
								this.data = user;
								cacheLoginUser(user);
								if (user.getProperty() != null
										&& user.getProperty().get("succ") != null)
								{
									this.response
											.sendRedirect(user
													.getProperty().get("succ"));
									return null;

								}
							}
							else
							{
								// A failed plugin login with no "err" target falls through to the
								// generic error message; with a target, the browser is redirected
								// there instead.
								if (user == null || user.getProperty() == null
										|| user.getProperty().get("err") == null)
								{
									user = null;
								}
								else
								{
									this.response
											.sendRedirect(user
													.getProperty().get("err"));
									return null;
								}
							}
						}
					}
					catch (Exception e)
					{
						// Any exception while loading or running the plugins, including one thrown
						// when a plugin returns null, ends with user null and the generic error.
						e.printStackTrace();
						user = null;
					}
				}
				if (user == null)
				{
					return super.sendError("用户不存在或密码错误，请确认。");
				}
			}

			// 获取当前用户与project的对应关系
			SearchProject ruleTheme = null;
			// 先以用户ID获取, 如果没有找到theme,利用组ID取
			for (SearchProject theme : RivuDataContext.themesList)
			{
				// A theme matching the user's own project id wins and stops the search. Otherwise
				// the last theme matching the rule's project id is kept and applied only when no
				// direct match exists.
				if (theme.getId().equals(user.getSearchprojectid()))
				{
					user.setTheme(theme);
					break;
				}
				else
				{
					if (user.getRule() != null
							&& theme.getId().equals(
									user.getRule().getSearchprojectid()))
						ruleTheme = theme;
				}
			}
			if (user.getTheme() == null && ruleTheme != null)
			{
				user.setTheme(ruleTheme);
			}
			return "success";
		}
		else
		{
			return super
					.sendError("Login Failed Please Input your User Name And Password.");
		}
	}

	/**
	 * Keeps one entry per username, compared ignoring case: an existing entry is removed and the
	 * new User appended, otherwise the user is simply appended. The break right after the removal
	 * keeps the loop from iterating over the changed list.
	 */
	public void cacheLoginUser(User user)
	{
		boolean find = false;
		for (User loginUser : RivuDataContext.loginUserList)
		{
			if (loginUser.getUsername()
					.equalsIgnoreCase(user.getUsername()))
			{
				find = true;
				RivuDataContext.loginUserList.remove(loginUser);
				RivuDataContext.loginUserList.add(user);
				break;
			}
		}
		if (!find)
		{
			RivuDataContext.loginUserList.add(user);
		}

	}

	/**
	 * 在认证插件类型auth中以exuser=""参数中的用户为例外用户 逗号以后的属性为例外用户 存在的情况下进行验证
	 * 
	 * @param user
	 *            Rivu当前登陆用户
	 * @param property
	 *            Rivu当前认证插件的参数
	 * @return 该用户是否是列外用户
	 */
	public boolean exUser(User user, Properties property)
	{
		boolean exu = false;
		if (property.get("exuser") != null)
		{
			String exuser = (String) property.get("exuser");
			String[] users = exuser.split(",");
			for (String userName : users)
			{
				// Each comma-separated entry only has to contain the login name, ignoring case;
				// for example, with exuser="Admin,guest" the name "admin" matches the first entry.
				if (userName.toLowerCase().indexOf(
						user.getUsername().toLowerCase()) >= 0)
				{
					exu = true;
					// 清除认证数据，本地不进行认证
					user.setPassword("");
					break;
				}
			}
		}
		return exu;
	}

	public String changePassword() throws IOException
	{
		// Needs a bound id and a new password. The change is applied to the session user, not to a
		// user looked up by the bound id, and only after the "old_pass" parameter (empty when
		// absent) hashes to the stored password.
		if (data != null && data.getId() != null && data.getPassword() != null)
		{
			if (super.getUser().getId() != null)
			{
				if (!super.getUser().getPassword().equals(
						RivuTools
								.md5(request.getParameter("old_pass") == null ? ""
										: request.getParameter("old_pass"))))
				{
					return super.sendError("Current Password Wrong.");
				}
				super.getUser().setPassword(RivuTools.md5(data.getPassword()));
				this.service.updateIObject(super.getUser());
				msg = "Change Password Success.";
			}
		}
		return "success";
	}

	public String theme()
	{
		// Returns "theme" only when the session user has a theme whose code is set and is not
		// "default".
		if (super.getUser() != null
				&& super.getUser().getTheme() != null
				&& super.getUser().getTheme().getCode() != null
				&& !"default".equals(super.getUser().getTheme().getCode()))
		{
			return "theme";
		}
		else
		{
			return "success";
		}
	}

	public String logout() throws IOException
	{
		// getSession(true) creates a session if none exists. The method removes the first cached
		// login entry whose username equals the session user's, then clears the attribute; with no
		// session user it still returns "success".
		if (this.request.getSession(true).getAttribute(RivuContext.SESSION_USER) != null)
		{
			User user = (User) request.getSession(true).getAttribute(
					RivuContext.SESSION_USER);
			for (User loginUser : RivuDataContext.loginUserList)
			{
				if (loginUser.getUsername().equals(user.getUsername()))
				{
					RivuDataContext.loginUserList.remove(loginUser);
					break;
				}
			}
			this.request.getSession(true).removeAttribute(RivuContext.SESSION_USER);
			return "success";
		}
		else
		{
			return "success";
		}
	}

	public String redirect()
	{
		User user = super.getUser();
		// Users of type "0" get "success"; everyone else, including a request without a session
		// user, gets "user".
		if (user != null && "0".equals(user.getUsertype()))
		{
			return "success";
		}
		else
		{
			return "user";
		}
	}

	public String shutdown()
	{
		User user = super.getUser();
		// For type "0" users the JVM exits with status 1, so the "success" return is never
		// reached.
		if (user != null && "0".equals(user.getUsertype()))
		{
			System.exit(1);
			return "success";
		}
		else
		{
			return "user";
		}
	}

	public User getData()
	{
		return data;
	}

	public void setData(User data)
	{
		this.data = data;
	}
}
