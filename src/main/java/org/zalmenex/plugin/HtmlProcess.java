/*
 * Strips markup from an HTML string with Jsoup and keeps only its text; null input gives an
 * OutputTextFormat with no text set.
 */
package org.zalmenex.plugin;

import org.jsoup.Jsoup;
import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

/**
 * 提取html标签文本
 *文件名： HtmlProcess.java
 *系统名： rivulet
 */
public class HtmlProcess implements TextProcess {

    @Override
    public OutputTextFormat getData(String inputData, ExtensionPoints plugin) throws Exception {
        OutputTextFormat outputText = new OutputTextFormat(null, null);
        if (inputData != null) {
            // Jsoup's text() joins the document's text nodes and normalizes whitespace.
            outputText.setText(Jsoup.parse(inputData).text());
        }
        return outputText;
    }
}
