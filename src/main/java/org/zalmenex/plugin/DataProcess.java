/*
 * Strategy for turning one raw column value, together with its properties, result-set row and
 * plugin settings, into output text.
 */
package org.zalmenex.plugin;

import java.sql.ResultSet;
import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * 特殊格式数据处理接口
 *文件名： DataProcess.java
 *系统名： rivulet
 */
public interface DataProcess {
    public OutputTextFormat getData(Properties properties, Object inputData, ResultSet rs, ExtensionPoints plugin) throws Exception;
}
