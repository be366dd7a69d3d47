/*
 * Returns a field value as a digit-only string. The value is read from metadata, using the 'from'
 * key if it has a value and otherwise the field's own name. Spaces are then removed, and a result
 * that is not all digits is replaced by param 'out', or by "0" when 'out' is absent.
 */
package org.zalmenex.plugin;

import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.IndexField;

public class TimeNumberPlugin implements RivuAnalyzer {
	
	private IndexField index;
	
	private String param;
	private OutputTextFormat outputTextFormat;

	@Override
	public void setParam(String param) {
		this.param = param;
		
	}

	@Override
	public void setOutputTextFormat(IndexField index, OutputTextFormat outputTextFormat) {
		this.outputTextFormat = outputTextFormat;
		this.index = index;	
	}

	

	@Override
	public String getText() {
		Properties property = ParamTools.parseParamWidthOutWhiteSpace( param!=null?param:"");
		
		String timeFieldValue = null;
		try {
			if( property.getProperty("from")!=null && outputTextFormat.getMetadata().get(property.getProperty("from"))!=null ){
				timeFieldValue= outputTextFormat.getMetadata().get(property.getProperty("from"));
			}else{
				timeFieldValue = outputTextFormat.getMetadata().get(index.getName());
			}
			if( timeFieldValue!=null){
				timeFieldValue = timeFieldValue.replaceAll(" ", "");
			}
			// For example, '2015 03 08' becomes '20150308', while '2015-03-08' or an empty value
			// yields the fallback.
			if( timeFieldValue==null || !timeFieldValue.matches("[\\d]{1,}")){
				timeFieldValue = property.getProperty("out")!=null? property.getProperty("out") : "0";
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return timeFieldValue;
	}

}
