/*
 * Analyzer contract: set a parameter string, then a field with its parsed output, then read the
 * text it produces.
 */
package org.zalmenex.plugin;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.IndexField;

public interface RivuAnalyzer {

	public void setParam(String param);
	public void setOutputTextFormat(IndexField index, OutputTextFormat outputTextFormat);
	public String getText();
}
