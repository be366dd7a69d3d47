/*
 * Reads a field value from metadata, using the 'from' key if it has a value and otherwise the
 * field's own name. When param 'exe' is set, it runs that program with the value as its only
 * argument and returns the program's standard output. Without 'exe', it returns the value, or an
 * empty string if there is none.
 */
package org.zalmenex.plugin;

import java.io.InputStream;
import java.util.Properties;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.IndexField;

public class TimeCShapePlugin implements RivuAnalyzer {
	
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
			
			timeFieldValue = (timeFieldValue==null ? "" : timeFieldValue);
			if( property.get("exe")!=null ){
				// Only standard output is read, until end of stream, and each chunk of up to 1024
				// bytes is decoded separately with the platform default charset.
				Process process = Runtime.getRuntime().exec( new String[]{ (String)property.get("exe"),timeFieldValue} );
				InputStream input = process.getInputStream();  
				byte[] data = new byte[1024];
				int len = 0;
				StringBuffer strb = new StringBuffer();
				while( (len=input.read(data))>0){
					strb.append( new String(data,0,len) );
				}
				return (timeFieldValue = strb.toString());
			}
		} catch (Exception ex) {
			// If launching the program or reading its output fails, the value read from metadata
			// is returned instead.
			ex.printStackTrace();
		}
		
		return timeFieldValue;
	}

}
