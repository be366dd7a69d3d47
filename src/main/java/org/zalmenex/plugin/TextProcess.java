/*
 * Contract for turning input text, given an extension point, into formatted output.
 */
package org.zalmenex.plugin;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

public interface TextProcess {
	public OutputTextFormat getData(String inputData, ExtensionPoints plugin)  throws Exception;

}
