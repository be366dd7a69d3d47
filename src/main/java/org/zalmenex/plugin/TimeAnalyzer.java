/*
 * Reformats a date field. getText reads the raw value from metadata, parses it with the input
 * pattern (yyyyMMdd, or param 'format') and formats it with the search's configured date format
 * (or param 'cvformat'). setOutputTextFormat must be called before getText.
 */
package org.zalmenex.plugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.zalmenex.core.RivuDataContext;
import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.IndexField;

public class TimeAnalyzer implements RivuAnalyzer {
	
	private IndexField index;
	private SimpleDateFormat defaultDateFormat = new SimpleDateFormat(RivuDataContext.getSearch().getDateformat());
	private SimpleDateFormat initFormat = new SimpleDateFormat("yyyyMMdd");
	private String param;
	private OutputTextFormat outputTextFormat;

	@Override
	public void setParam(String param) {
		this.param = param;
		
	}

	@Override
	public void setOutputTextFormat(IndexField index,OutputTextFormat outputTextFormat) {
		this.outputTextFormat = outputTextFormat;
		this.index = index;		
	}

	

	@Override
	public String getText() {
		Properties property = ParamTools.parseParamWidthOutWhiteSpace( param!=null?param:"");
		
		String timeFieldValue = null;
		try {
			if( property.getProperty("cvformat")!=null){
				// Both params replace the format fields, so a pattern set in one call stays in
				// force for later calls that omit it.
				defaultDateFormat = new SimpleDateFormat( property.getProperty("cvformat"));
			}
			if( property.getProperty("format")!=null){
				initFormat = new SimpleDateFormat( property.getProperty("format"));
			}
			// The 'from' key is used only when it is set and has a value; otherwise the key equal
			// to the index field's name is read.
			if( property.getProperty("from")!=null && outputTextFormat.getMetadata().get(property.getProperty("from"))!=null ){
				timeFieldValue= outputTextFormat.getMetadata().get(property.getProperty("from"));
			}else{
				timeFieldValue = outputTextFormat.getMetadata().get(index.getName());
			}
			
			Date date = initFormat.parse(timeFieldValue);
			timeFieldValue = defaultDateFormat.format(date);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return timeFieldValue;
	}

}
