/*
 * Logs in any non-null user by setting fixed fields on it: secure config "5", isTemp called with
 * false, the username as its rule, and the login flag. A null user is returned as null. It
 * declares one property key, secinfo, and an empty parameter list.
 */
package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.zalmenex.web.handler.AuthBase;

public class SimpleLogin implements AuthBase {

	@Override
	public org.zalmenex.web.model.User login(org.zalmenex.web.model.User user,HttpServletRequest request, Properties property) {		
		if( user==null )
			return user;
		user.setSecureconf("5");
		user.isTemp(false);
		user.setRule( user.getUsername() );
		user.setLogin(true);
		return user;
	}

	@Override
	public Map<String, String> getProperty() {
		Map<String,String> property = new HashMap<>();
		property.put("secinfo", "权限字段");
		return property;
	}

	@Override
	public List<Parameter> getParams() {
		return new ArrayList<>();
	}

}
