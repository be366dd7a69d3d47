/*
 * Formats java.sql.Date column values as text in a Solr-style date pattern; any other value gives
 * an output with no text set.
 */
package org.zalmenex.plugin;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * 根据日期类型进行格式化转换
 * 文件名： DatePlugin.java
 * 系统名： rivulet
 */
public class DatePlugin implements DataProcess {

	/**
	 * 'T' and 'Z' are quoted literals added as text; the time itself is formatted in the
	 * formatter's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	@Override
	public OutputTextFormat getData(Properties properties, Object inputData,
									ResultSet rs, ExtensionPoints plugins) throws Exception {
		OutputTextFormat out = new OutputTextFormat(null);
		if (inputData instanceof java.sql.Date) {
			Date date = (Date) inputData;
			// Only java.sql.Date is handled; java.sql.Timestamp is a different class and gets no
			// text.
			out.setText(dateFormat.format(new java.util.Date(date.getTime())));
		}
		return out;
	}
}
