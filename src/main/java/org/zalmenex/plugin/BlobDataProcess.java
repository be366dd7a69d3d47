/*
 * Extracts text from a BLOB column value. It reads the whole BLOB into memory and passes it to
 * RivuTools.parse, together with a file name taken from another column of the current row. The
 * parsed text fills the returned OutputTextFormat.
 */
package org.zalmenex.plugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.tools.RivuTools;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * 根据blob字段类型进行读取处理
 *文件名： BlobDataProcess.java
 *系统名： rivulet
 */
public class BlobDataProcess implements DataProcess {

    @Override
    public OutputTextFormat getData(Properties properties, Object inputData, ResultSet rs, ExtensionPoints plugin) throws Exception {
        OutputTextFormat out = new OutputTextFormat(null);
        // Nothing is parsed unless the value is a Blob and the "filename" property names a
        // non-empty column; otherwise the output is returned as constructed.
        if (inputData instanceof java.sql.Blob && properties.getProperty("filename") != null && !properties.getProperty("filename").equals("")) {
            java.sql.Blob blob = (java.sql.Blob) inputData;
            byte[] content = null;
            InputStream ins = blob.getBinaryStream();
            BufferedInputStream bfin = null;
            try {
                // The length is cast to int, so the content must fit in one array; readFully
                // blocks until every byte is read and throws on an early end of stream.
                content = new byte[(int) blob.length()];
                new DataInputStream(ins).readFully(content);
                bfin = new BufferedInputStream(new ByteArrayInputStream(content));
                // The file-name column is read from the same row and turned into text with
                // String.valueOf, so a SQL null becomes "null".
                RivuTools.parse(String.valueOf(rs.getObject(properties.getProperty("filename"))), bfin, out);
            } finally {
                if (bfin != null)
                    bfin.close();
                if (ins != null)
                    ins.close();
            }
        }
        return out;
    }
}
