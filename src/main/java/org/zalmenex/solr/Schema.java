package org.zalmenex.solr;

/**
 * Extension point letting a plugin append its own nodes inside the schema element.
 */
public interface Schema {

	/**
	 * 传入当前已有的schema信息，插件可以实现自己的一个schema添加
	 * 
	 * @param strb 已有的schema节点
	 * @return 新的schema节点
	 */
	public String getSchemaNode(StringBuffer strb);

}
