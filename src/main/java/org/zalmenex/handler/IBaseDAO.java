/*
 * Generic DAO contract that adds save-or-update, update, delete, lookup by primary key, and full
 * or paged listing by entity class to IBase's save.
 */
package org.zalmenex.handler;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *文件名： IBaseDAO.java
 *系统名： rivulet
 */
public interface IBaseDAO<T,P,PK extends Serializable>  extends IBase<T,P,PK>{
	
	public void saveOrUpdateIObject(T iDTO);
	
	public void updateIObject(T iDTO);
	
	public void deleteIObject(T iDTO);
	
	public T getIObjectByPK(Class entity, PK primaryKey);
	
	public List<T> findAllByIObjectCType(Class entity);
	
	public List<T> findByIObjectCType(Class entity,int page, int pageSize);
}
