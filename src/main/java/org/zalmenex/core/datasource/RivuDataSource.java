/*
 * Lazily builds the Derby JDBC URL from ClusterContext.DATA_FILE and hands it to the Spring data
 * source.
 */
package org.zalmenex.core.datasource;

import org.zalmenex.core.ClusterContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 使用spring管理数据源
 *文件名： RivuDataSource.java
 *系统名： rivulet
 */
public class RivuDataSource extends DriverManagerDataSource {

	private String url;

	//动态配置数据库地址(固定数据库位置)
	public String getUrl() {
		if (this.url == null) {
			this.url = new StringBuilder().append("jdbc:derby:")
				.append(ClusterContext.DATA_FILE).append("/rivulet;create=false;").toString();
			// Pushes the URL into the parent so its connections use it; create=false means Derby
			// won't create a missing database.
			super.setUrl(this.url);
		}
		return this.url;
	}

}
