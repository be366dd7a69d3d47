/*
 * Lists entries from an LDAP directory as Permissions, one per search result. getPermissions
 * parses the stored params string into Properties and, only when url, admin, password and base are
 * all present, calls getWindowsADInfo. That method binds with the admin credentials, searches the
 * whole subtree under base and builds a Permissions from each entry that has the name attribute.
 * objectClass, sAMAccountName and memberOf get dedicated handling, and the remaining attributes
 * become string properties. setParams must run before getPermissions so there is a params string
 * to parse.
 */
package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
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

import org.zalmenex.tools.ParamTools;

public class WindowsDomainPlugin implements BasePermissions{
	/**
	 * Raw configuration text, parsed again on every getPermissions call.
	 */
	private String params ; 
	@Override
	public List<Extension> getPermissions() {
		Properties property = ParamTools.parseParamWidthOutWhiteSpace(this.params);
		// If any required key is missing, no connection is attempted and an empty list is
		// returned.
		if (property.get("url")!=null&&property.get("admin")!=null&&property.get("password")!=null&&property.get("base")!=null) {
			return getWindowsADInfo(property);
		}
		return new ArrayList<Extension>();
	}

	@Override
	public String getType() {
		return "1";
	}
	@Override
	public void setParams(String params) {
		// A null argument is stored as an empty string.
		this.params = params!=null?params:"";
	}
	/**
	 * Properties中信息如下：
	 * admin LDAP服务器管理员账号
	 * password LDAP服务器管理员密码
	 * base LDAP服务器查找的路径 例如“DC=domain,DC=com”
	 * filter LDAP服务器查找的限定 例如“(|(objectClass=User)(objectClass=Group))”
	 * attr LDAP服务器查询结果需要的属性，例如“samaccountname,memberof”
	 * namefield 查询结果中哪个属性做用户名
	 */
	public List<Extension> getWindowsADInfo(Properties property) {
		List<Extension> permissionsList = new ArrayList<Extension>();
		Permissions permission = null;
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, property.getProperty("admin"));
		env.put(Context.SECURITY_CREDENTIALS, property.getProperty("password"));
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL,property.getProperty("url"));
		String searchFilter = property.getProperty("filter")!=null? property.getProperty("filter"):"(|(objectClass=User)(objectClass=Group))";
		String searchBase = property.getProperty("base");
		// When append is "true", multiple objectClass or sAMAccountName values are joined with
		// spaces; otherwise each value overwrites the previous one, so values top, person, user
		// give "top person user" or just "user".
		String append = property.getProperty("append");
		try {
			DirContext ctx = new InitialDirContext(env);
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// SUBTREE_SCOPE covers the base entry and every entry beneath it.
			NamingEnumeration answer = ctx.search(searchBase, searchFilter, searchCtls);
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.nextElement();
				Attributes attributes = sr.getAttributes();
				permission = new Permissions();
				// No fallback to "name" here: an entry lacking the namefield attribute is left out.
				Attribute attribute = attributes.get(property.getProperty("namefield")!=null?property.getProperty("namefield"):"name");
				if (attribute==null) {
					continue;
				}
				String value = String.valueOf(attribute.get());
				permission.setName(value);
				permission.setCode(value);
				NamingEnumeration<? extends Attribute> e = attributes.getAll();
				while (e.hasMore()) {
					Attribute att = e.next();
					if (att.getID().toString().equalsIgnoreCase("objectClass")) {
						StringBuffer strb = new StringBuffer();
						NamingEnumeration ne = att.getAll();
						while (ne.hasMore()) {
							if (append!=null&&append.equals("true")) {
								String objectClass = ne.next().toString();
								if (strb.length()>0) {
									strb.append(" ");
								}
								strb.append(objectClass);
							}else {
								permission.setObjectclass(ne.next().toString());
							}
						}
						if (append!=null&&append.equals("true")) {
							permission.setObjectclass(strb.toString());
						}
					}else if (att.getID().toString().equalsIgnoreCase("sAMAccountName")) {
						StringBuffer strb = new StringBuffer();
						NamingEnumeration ne = att.getAll();
						while (ne.hasMore()) {
							if (append!=null&&append.equals("true")) {
								String sAMAccountName= ne.next().toString();
								if (strb.length()>0) {
									strb.append(" ");
								}
								strb.append(sAMAccountName);
							}else {
								permission.setSamaccount(ne.next().toString());
							}
						}
						if (append!=null&&append.equals("true")) {
							permission.setSamaccount(strb.toString());
						}
					}else if (att.getID().toString().equalsIgnoreCase("memberOf")) {
						// memberOf values go only into the list, one string per group DN, and
						// never into the property map.
						NamingEnumeration ne = att.getAll();
						while (ne.hasMore()) {
							String memberOf = ne.next().toString();
							permission.getMemberOf().add(memberOf);
						}
					}else {
						// The attr substring filter applies only to attributes other than
						// objectClass, sAMAccountName and memberOf, which are always read.
						if (property.getProperty("attr")!=null) {
			        		String attrString = property.getProperty("attr");
			        		if (attrString.indexOf(att.getID())<0) {
			        			continue;
			        		}
			        	}
						// objectGUID and objectSid are binary, so they are not converted to
						// strings.
						if (!(att.getID().equalsIgnoreCase("objectGUID")||att.getID().equalsIgnoreCase("objectSid"))) {
				        	NamingEnumeration<?> v = att.getAll();
				        	StringBuffer strb = new StringBuffer();
				        	while (v.hasMoreElements()) {
				        		String nodeValue = String.valueOf(v.nextElement());
				        		strb.append(nodeValue);
							}
				        	permission.getProperty().put(att.getID(),strb.toString());
						}
					}
				}
				// Every entry carrying the name attribute is added; no matching against a user
				// takes place here.
				permissionsList.add(permission);
			}
			answer.close();
			ctx.close();
			return permissionsList;
		} catch (NamingException e) {
		   e.printStackTrace();
		}
		return permissionsList;
	}

	@Override
	public List<Parameter> getParams() {
		List<Parameter> params = new ArrayList<Parameter>();
		// Only the four keys required by getPermissions are listed; filter, namefield, attr and
		// append are optional.
		params.add(new Parameter("url","Windows 域服务器地址,格式为 ldap://[ip]:[port]"));
		params.add(new Parameter("admin","Windows 域服务器管理员账号,格式为 administrator@domain.com"));
		params.add(new Parameter("password","Windows 域服务器管理员密码"));
		params.add(new Parameter("base","Windows 域服务器，格式为 DC=domain,DC=com"));
		return params;
	}

}
