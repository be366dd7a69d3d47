package org.zalmenex.plugin;

import java.io.Serializable;
import java.util.Map;

/**
 * User data that must remain Serializable.
 */
public interface User extends Serializable {

	/**
	 * 获取用户ID
	 * @return
	 */
	public String getUsername();
	
	/**
	 * 设置用户ID
	 * @param username
	 */
	public void setUsername( String username);
	
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword();
	
	/**
	 * Returns a raw Map, while the setter takes Map<String,String>.
	 */
	public Map getProperty();
	public void setProperty(Map<String,String> property);
	
	/**
	 * SimpleLogin sets this to "5" on login.
	 */
	public void setSecureconf(String secureconf);
	
	/**
	 * @Title:isTemp
	 * @Description: 用户属性
	 * @param:@param temp  true 仅查询有效数据   false  无限制
	 * @param:@return
	 * @return:boolean
	 */
	public boolean isTemp(boolean temp);
	
	/**
	 * @Title:setRule
	 * @Description: 验证信息  如果isTemp= true,并且Rule未和数据源Secfile进行匹配,进行登录用户验证
	 * @param:@param rule
	 * @return:void
	 */
	public void setRule(String rule);
}
