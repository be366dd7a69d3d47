package org.zalmenex.handler;

import java.io.Serializable;

/**
 * 基础访问对象
 *文件名： IBase.java
 *系统名： rivulet
 */
public interface IBase<T,P,PK extends Serializable> {

    /**
     * Persists the given object.
     */
    public void saveIObject(T iDTO);
}
