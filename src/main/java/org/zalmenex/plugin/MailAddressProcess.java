/*
 * Pulls e-mail-like tokens out of the input text and joins them with single spaces to form the
 * result text; if nothing matches, the original input is kept, even when it is null.
 */
package org.zalmenex.plugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.web.model.ExtensionPoints;

public class MailAddressProcess implements TextProcess {
	@Override
	public OutputTextFormat getData(String inputData, ExtensionPoints plugin)
			throws Exception {
		OutputTextFormat outputText = new OutputTextFormat(null,null);
		Pattern pattern = Pattern.compile("[ <]*([\\w_\\-.]*@[\\w_\\-.]*)[ >]*");
		StringBuffer strb = new StringBuffer();
		Matcher matcher = pattern.matcher(inputData!=null?inputData:"");
		while( matcher.find()){
			if(matcher.groupCount()>=1){
				if( strb.length()>0)
					strb.append(" ");
				strb.append(matcher.group(1)); 
			}
		}
		outputText.setText( strb.toString().equals("")?inputData:strb.toString() );
		strb.setLength(0);
		strb = null;
		return outputText;
	}

}
