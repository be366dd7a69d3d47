/*
 * Accepts any non-null user as logged in, copies every request parameter into the user's property
 * map and keeps that user for later getProperty calls.
 */
package org.zalmenex.resource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.zalmenex.plugin.Parameter;
import org.zalmenex.web.handler.AuthBase;
import org.zalmenex.web.model.User;

public class SimpleLogin implements AuthBase {

    private User user;

    @Override
    public User login(User user, HttpServletRequest request, Properties property) {
        // A null user is returned unchanged and the stored user stays as it was.
        if (user == null) {
            return user;
        }
        user.setSecureconf("5");
        user.isTemp(false);
        user.setRule(user.getUsername());
        user.setProperty(new HashMap<>());
        Enumeration<String> enumer = request.getParameterNames();
        while (enumer.hasMoreElements()) {
            String param = enumer.nextElement();
            // getParameter gives only the first value of a repeated parameter.
            user.getProperty().put(param, request.getParameter(param));
        }
        this.user = user;
        user.setLogin(true);
        return user;
    }

    @Override
    public Map<String, String> getProperty() {
        if (user != null) {
            return user.getProperty();
        }
        // Before any login, a default map with a single secinfo entry is returned.
        Map<String, String> property = new HashMap<>();
        property.put("secinfo", "权限字段");
        return property;
    }

    @Override
    public List<Parameter> getParams() {
        return new ArrayList<Parameter>();
    }

}
