/*
 * Authenticates a user against an LDAP directory, then fills the User with that user's directory
 * attributes. The User-based login turns the entered name into a bare account name and checks the
 * password through the boolean login overload, binding with that name plus the admin account's
 * @-suffix. Only if that succeeds does it call getWindowsADInfo, which binds with the admin
 * credentials, searches for the matching entry and returns its attributes and memberOf values as
 * Permissions. Group CNs are then folded into a "memberof" property and a nickname is chosen. The
 * last User passed to login is kept so getProperty can report its properties.
 */
package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.handler.AuthBase;
import org.zalmenex.web.model.User;

public class WindowsADLoginPlugin  implements AuthBase{
	/**
	 * Set on every login call and read by getProperty; it is the only state this plugin holds
	 * between calls.
	 */
	private User user;
	@Override
	public Map<String,String> getProperty() {
		// Before any login the field is null, so an empty Properties is returned through a raw
		// cast to fit the Map<String,String> return type.
		return user!=null?user.getProperty():(Map<String,String>)(Map)new Properties();
	}
	/**
	 * Properties中信息如下：
	 * url LDAP服务器地址
	 * admin LDAP服务器管理员账号
	 * password LDAP服务器管理员密码
	 * base LDAP服务器查找的路径 例如“DC=domain,DC=com”
	 * filter LDAP服务器查找的限定 例如“(|(objectClass=User)(objectClass=Group))”
	 * attr LDAP服务器查询结果需要的属性，例如“samaccountname,memberof”
	 * cname 用作用户nickname的属性名
	 * namefield 查询结果中哪个属性做用户名
	 */
	@Override
	public User login(User user, HttpServletRequest req, Properties property) {
		this.user = user;
		String adUserName = null;
		String adminName =  property.getProperty("admin");
		// Because matches() must cover the whole string, each pattern means "contains @" or
		// "contains a backslash"; a name containing neither, such as "alice", is used as is.
		if (!user.getUsername().matches("[\\S\\s]*?@[\\S\\s]*?")&&!user.getUsername().matches("[\\S\\s]*?\\\\[\\S\\s]*?")) {
			adUserName = user.getUsername();
		}else if (user.getUsername().matches("[\\S\\s]*?@[\\S\\s]*?")) {
			adUserName = user.getUsername().substring(0,user.getUsername().indexOf("@"));
		}else if (user.getUsername().matches("[\\S\\s]*?\\\\[\\S\\s]*?")) {
			// "CORP\alice" becomes "alice", the text after the first backslash.
			adUserName = user.getUsername().substring(user.getUsername().indexOf("\\")+1,user.getUsername().length());
		}
		
		String longUsername = adUserName + (adminName!=null?(adminName.indexOf("@")>=0?(adminName.substring(adminName.indexOf("@"))):""):"");
		// A User already marked as logged in skips the password bind and only has its directory
		// data refreshed.
		if (!user.isLogin()) {
			user.setLogin(login(property,user,longUsername));
		}
		if (user.isLogin()) {
			if (user.getProperty()==null) {
				user.setProperty(new HashMap<String,String>());
			}
			Permissions permissions = getWindowsADInfo(property, user, adUserName);
			if (permissions!=null) {
				// getWindowsADInfo has just stored adUser, so the list starts with the account
				// name, for example "alice", before any group names.
				StringBuffer strb = new StringBuffer(user.getProperty().get("adUser")!=null?user.getProperty().get("adUser"):"");
				for (int i=0;i<permissions.getMemberOf().size();i++) {
					String memberOf = permissions.getMemberOf().get(i);
					String[] parames = memberOf.split(",");
					for (String param:parames) {
						String[] keyValue = param.split("=");
						// Only pieces with exactly one '=' count; for
						// "CN=Sales,OU=Groups,DC=domain,DC=com" just "Sales" is appended, giving
						// "alice,Sales".
						if (keyValue.length==2) {
							if (keyValue[0].equalsIgnoreCase("CN")) {
								if (strb.length()>0) {
									strb.append(",");
								}
								strb.append(keyValue[1]);
							}
						}
					}
				}
				// Directory attributes are merged after the adUser, username and nickname keys, so
				// an attribute with the same key replaces them; "memberof" is written last.
				user.getProperty().putAll(permissions.getProperty());
				user.getProperty().put("memberof", strb.toString());
				// The cname attribute sets the nickname only when none is set, and the "name"
				// attribute below is the next fallback.
				if (property.getProperty("cname")!=null) {
					if (user.getProperty().get(property.getProperty("cname"))!=null) {
						if (user.getNickname()==null) {
							user.setNickname(user.getProperty().get(property.getProperty("cname")));
						}
					}
				}
				if (user.getNickname()==null){
					user.setNickname(user.getProperty().get("name")!=null? String.valueOf(user.getProperty().get("name")):null);
				}
			}
		}
		return user;
	}
	/**
	 * 获取用户在LDAP服务器中的基本信息，具体属性参数由Properties定义，返回结果为Permissions
	 * @param property 配置属性
	 * @param user 登录的用户
	 * @param adUserName LDAP服务器中的登录名
	 * @return 查询结果中与用户匹配的记录
	 */
	public Permissions getWindowsADInfo(Properties property, User user, String adUserName) {
	   // Stays null if the bind or search throws or finds nothing; otherwise the loop replaces it
	   // with a fresh Permissions for each entry, so with no match an empty one from the last
	   // entry is returned.
	   Permissions permission = null;
	   Hashtable<String, String> env = new Hashtable<String, String>();
	   env.put(Context.SECURITY_AUTHENTICATION, "simple");
	   env.put(Context.SECURITY_PRINCIPAL, property.getProperty("admin"));
	   env.put(Context.SECURITY_CREDENTIALS, property.getProperty("password"));
	   env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
	   env.put(Context.PROVIDER_URL,property.getProperty("url"));
	   String searchFilter = property.getProperty("filter")!=null? property.getProperty("filter"):"(|(objectClass=User)(objectClass=Group))";
	   // Requires user.getProperty() to be non-null; login() sets an empty map before this call.
	   user.getProperty().put("adUser", adUserName);
	   // These keys, with adUser, are what a configured filter can reference through
	   // RivuTools.findParam.
	   user.getProperty().put("username", user.getUsername());
	   if (user.getNickname()!=null) {
		   user.getProperty().put("nickname", user.getNickname());
	   }
	   // Each value is escaped before substitution so characters such as '*' or '(' in a user name
	   // stay literal in the filter.
	   Map<String,String> filterParams = new HashMap<String,String>();
	   for (Map.Entry<String,String> entry : user.getProperty().entrySet()) {
		   filterParams.put(entry.getKey(), escapeFilterValue(entry.getValue()));
	   }
	   searchFilter = RivuTools.findParam(searchFilter, filterParams);
	   String searchBase = property.getProperty("base");
	   try {
	    DirContext ctx = new InitialDirContext(env);
	    SearchControls searchCtls = new SearchControls();
	    boolean find = false;
	    searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	    // SUBTREE_SCOPE searches the base entry and everything below it.
	    NamingEnumeration answer = ctx.search(searchBase, searchFilter, searchCtls);
	    while (answer.hasMoreElements()) {
	        SearchResult sr = (SearchResult) answer.nextElement();
	       Attributes attributes = sr.getAttributes();
	       permission = new Permissions();
	        // Falls back to "name" when the configured namefield is missing from this entry; if
	        // "name" is also missing, the entry is skipped.
	        Attribute attribute = attributes.get(property.getProperty("namefield")!=null?property.getProperty("namefield"):"name");
	        if (attribute==null) {
	        	attribute = attributes.get("name");
	        }
	        if (attribute==null) {
	        	continue;
	        }
	        String value = String.valueOf(attribute.get());
	        // Matching ignores case and accepts either the account name or the nickname; a null
	        // nickname never matches.
	        if (value.equalsIgnoreCase(adUserName)||value.equalsIgnoreCase(user.getNickname())) {
	        	permission.setName(value);
		        permission.setCode(value);
		        NamingEnumeration<? extends Attribute> e = attributes.getAll();
		        while (e.hasMore()) {
		        	Attribute att = e.next();
		        	// The attr check is a case-sensitive substring test, so with attr
		        	// "samaccountname,memberof" an attribute named "name" also passes.
		        	if (property.getProperty("attr")!=null) {
		        		String attrString = property.getProperty("attr");
		        		if (attrString.indexOf(att.getID())<0) {
		        			continue;
		        		}
		        	}
		        	// objectGUID and objectSid are binary values, so they are not turned into
		        	// strings.
		        	if (att.getID().equalsIgnoreCase("objectGUID")||att.getID().equalsIgnoreCase("objectSid")) {
		        		continue;
		        	}
		        	NamingEnumeration<?> v = att.getAll();
		        	StringBuffer strb = new StringBuffer();
		        	// Multiple values are joined with no separator; memberof values also go into
		        	// the list and are kept out of the property map.
		        	while (v.hasMoreElements()) {
		        		String nodeValue = String.valueOf(v.nextElement());
		        		if (att.getID().equalsIgnoreCase("memberof")) {
		        			permission.getMemberOf().add(nodeValue);
		        		}
		        		strb.append(nodeValue);
					}
		        	
		        	if (!att.getID().equalsIgnoreCase("memberof")) {
		        		permission.getProperty().put(att.getID(),strb.toString());
		        	}
				}
	        	find = true;
			}
	        
	        // The first matching entry ends the search.
	        if (find) {
	        	break;
	        }
	        
	       
	    }
	    answer.close();
	    ctx.close();
	    return permission;
	   } catch (NamingException e) {
		   e.printStackTrace();
	   }
	   return permission;
	}
	
	/**
	 * Applies the LDAP filter escaping from RFC 4515 for backslash, '*', '(', ')' and NUL; "a*(b)"
	 * becomes "a\2a\28b\29", and null stays null.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public boolean login(Properties property, User user, String adUserName) {
		// An LDAP simple bind with an empty password can succeed as an unauthenticated bind, so
		// such passwords are refused before any connection is made.
		if (user.getPassword() == null || user.getPassword().length() == 0) {
			return false;
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, adUserName);
		env.put(Context.SECURITY_CREDENTIALS, user.getPassword());
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL,property.getProperty("url"));
		LdapContext ctx = null;
		boolean login = false;
		try {
			// Opening the context performs the bind, so reaching the next line means the
			// credentials were accepted; any NamingException, from bad credentials or an
			// unreachable server, gives false.
			ctx = new InitialLdapContext(env, null);
			login  = true;
			ctx.close();
		} catch (NamingException e) {
			login = false;
		}
		return login;
	}
	
	
	/**
	 * 参数设置，url、admin、password、base为必须设置，其余为可选，设置后，更详细定义查询条件：
	 * 	 base表示域服务器的基点，相当于ldap的search base，例如“DC=domain,DC=com”
	 * 	 namefield表示域用户的用户名或组的用户组名所在的属性，例如“name”，注：不配置此项或查询结果中无此属性时，使用“name”
	 * 	 filter表示ldap服务器查询属性，具体格式为“(|(objectClass=User)(objectClass=Group)...)”，注：不配置此项使用“(|(objectClass=User)(objectClass=Group))”
	 *   attr表示需要返回的字段信息，各字段用逗号分隔，如“whenChanged,name,samAccountName,mail,memberof”。
	 *   其中，“memberof”用于获取用户所属组信息
	 * 	 cname 指定用作用户nickname的属性名
	 */
	@Override
	public List<Parameter> getParams() {
		// Lists only the four required keys; filter, attr, namefield and cname are still read from
		// the Properties when present.
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("url","LDAP服务器地址,格式为 ldap://[ip]:[port]"));
		params.add(new Parameter("admin","LDAP服务器管理员账号,格式为 administrator@domain.com"));
		params.add(new Parameter("password","LDAP服务器管理员密码"));
		params.add(new Parameter("base","LDAP服务器Base，格式为 DC=domain,DC=com"));
		return params;
	}

}
