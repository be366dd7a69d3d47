package org.zalmenex.web.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * User account; usertype "0" is an administrator and the password is stored as its MD5 hash.
 * Users signed in through an auth plug-in are not stored. The sign-in state, the properties the
 * plug-ins add, the role, the theme and the last queries live only in the session.
 */
@Entity
@Table(name = "rivu_user")
@Proxy(lazy = false)
public class User implements org.zalmenex.plugin.User {
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String password;
	private String email;
	private String nickname;
	private String rulename;
	private String usertype;
	private String searchprojectid;
	private String secureconf;
	private String loginType;
	private boolean login;
	/**
	 * temp has no bean getter, so Hibernate's property access never maps it. It is read only
	 * through isTemp(boolean), which sets it first.
	 */
	private boolean temp;
	private Map<String, String> property;
	private Rule rule;
	private SearchProject theme;
	/**
	 * The list starts empty, so a new user can be appended to without a null check. setSearchList
	 * can still replace it, even with null.
	 */
	private List<SearchHistory> searchList = new ArrayList<SearchHistory>();

	/**
	 * The id is the 32-character hex value of Hibernate's "uuid" strategy.
	 */
	@Id
	@Column(length = 32)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Name of the user's Rule.
	 */
	public String getRulename() {
		return rulename;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	/**
	 * Id of the user's own theme (SearchProject).
	 */
	public String getSearchprojectid() {
		return searchprojectid;
	}

	public void setSearchprojectid(String searchprojectid) {
		this.searchprojectid = searchprojectid;
	}

	/**
	 * Security level given by an auth plug-in.
	 */
	public String getSecureconf() {
		return secureconf;
	}

	public void setSecureconf(String secureconf) {
		this.secureconf = secureconf;
	}

	/**
	 * Name of the auth plug-in that signed the user in; null for stored users.
	 */
	@Transient
	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * The flag is never stored, so every user loaded from the table starts with login false.
	 */
	@Transient
	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * Sets whether searches are limited to valid data (true) or not limited (false), and returns
	 * the value set.
	 */
	public boolean isTemp(boolean temp) {
		// The argument makes this a setter, not a getter. The return value is always the value
		// just passed in.
		this.temp = temp;
		return this.temp;
	}

	/**
	 * Properties added by the auth plug-ins, e.g. the redirect pages "succ" and "err".
	 */
	@Transient
	public Map<String, String> getProperty() {
		return property;
	}

	/**
	 * The raw type also takes a Properties object.
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(Map property) {
		this.property = property;
	}

	@Transient
	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Sets the role by name, as the auth plug-ins do.
	 */
	public void setRule(String rule) {
		// Only the stored name changes. getRule() keeps returning the previous Rule until
		// setRule(Rule) is called.
		this.rulename = rule;
	}

	@Transient
	public SearchProject getTheme() {
		return theme;
	}

	public void setTheme(SearchProject theme) {
		this.theme = theme;
	}

	/**
	 * The last queries of this session, at most five.
	 */
	@Transient
	public List<SearchHistory> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<SearchHistory> searchList) {
		this.searchList = searchList;
	}

}
