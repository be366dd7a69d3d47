/*
 * Pairs a name with a Solr NamedList behind plain getters and setters. The serialVersionUID
 * constant is read only through a static getter.
 */
package org.zalmenex.solr;

import org.apache.solr.common.util.NamedList;

public class RivuList {

	private static final long serialVersionUID = 1L;
	 private  String name;
	 private  NamedList namedList; 
	/**
	 * Keeps both references as given, without copying or checking them.
	 */
	public RivuList(String name,NamedList namedList)
	 {
		 this.name=name;
		 this.namedList=namedList;

	 }
	


	public String getName() {
		return name;
	}




	public void setName(String name) {
		this.name = name;
	}




	public static long getSerialVersionUID() {
		return serialVersionUID;
	}




	public  NamedList getNamedList() {
		return namedList;
	}




	public   void setNamedList( NamedList namedList) {
		this.namedList = namedList;
	}

}
