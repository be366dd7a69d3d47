/*
 * Converts a CLOB column value to plain text in an OutputTextFormat; any other value type yields
 * an output with no text set.
 */
package org.zalmenex.plugin;

import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * 根据clob字段类型进行读取处理
 *文件名： ClobDataProcess.java
 *系统名： rivulet
 */
public class ClobDataProcess implements DataProcess {

    @Override
    public OutputTextFormat getData(Properties properties, Object inputData, ResultSet rs, ExtensionPoints plugin) throws Exception {
        OutputTextFormat out = new OutputTextFormat(null);
        if (inputData instanceof java.sql.Clob) {
            Clob clob = (Clob) inputData;
            // JDBC Clob positions start at 1, so this reads the whole value; the length is cast to
            // int.
            out.setText(clob.getSubString(1, (int) clob.length()));
        }
        return out;
    }
}
