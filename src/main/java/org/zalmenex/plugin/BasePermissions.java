package org.zalmenex.plugin;

import java.util.List;

/**
 * 资源权限基础接口
 *文件名： BasePermissions.java
 *系统名： rivulet
 */
public interface BasePermissions extends Plugin {

    /**
     * 资源名称
     *@return
     */
    public String getType();

    /**
     * 资源过滤
     *@return
     */
    public List<Extension> getPermissions();

    /**
     * 资源设置
     *@param params
     */
    public void setParams(String params);
}
