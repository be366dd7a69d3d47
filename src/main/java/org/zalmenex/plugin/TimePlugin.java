/*
 * Normalizes a free-form time field into a date string. Values that begin with a numeric date are
 * cut at the first space, get unified separators, are parsed as yyyy-MM-dd and are then
 * reformatted. Other text goes through the TimeNormalizer model and is padded to a full timestamp.
 * It can then be stored in a 'to' field, cut to year, month or day, or reformatted. An empty
 * result becomes today's date.
 */
package org.zalmenex.plugin;

import edu.fudan.nlp.chinese.ner.TimeNormalizer;
import edu.fudan.nlp.chinese.ner.TimeUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.zalmenex.core.RivuContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.resource.OutputTextFormat;
import org.zalmenex.tools.ParamTools;
import org.zalmenex.web.model.IndexField;

public class TimePlugin implements RivuAnalyzer {
	
	
	private IndexField index;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	private SimpleDateFormat defaultDateFormat = new SimpleDateFormat(RivuDataContext.getSearch().getDateformat());
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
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
			if( property.getProperty("format")!=null){
				// A 'format' param replaces the output format field for this call and for later
				// ones.
				defaultDateFormat = new SimpleDateFormat( property.getProperty("format"));
			}
			if( property.getProperty("from")!=null && outputTextFormat.getMetadata().get(property.getProperty("from"))!=null ){
				timeFieldValue= outputTextFormat.getMetadata().get(property.getProperty("from"));
			}else{
				timeFieldValue = outputTextFormat.getMetadata().get(index.getName());
			}
			
			// The value must start with three digit groups separated by '-', '/' or a backslash;
			// anything may follow.
			if( timeFieldValue!=null && timeFieldValue.matches("[\\d]{1,}[-/\\\\][\\d]{1,}[-/\\\\][\\d]{1,}[\\S\\s]*?")){
				String split = property.getProperty("split")!=null?property.getProperty("split"):"-";
				int space = timeFieldValue.indexOf(" ");
				// With the default split '-', '2015/3/8 10:20' becomes '2015-3-8', which
				// curDateFormat then parses.
				timeFieldValue = timeFieldValue.substring(0,space>=0?space:timeFieldValue.length()).replaceAll("/", split).replaceAll("\\\\", split);
				Date date = curDateFormat.parse(timeFieldValue);
				timeFieldValue = defaultDateFormat.format(date);
			}else if( timeFieldValue!=null ){

				// The model file is loaded from under the context path on every call that reaches
				// this branch.
				TimeNormalizer normalizer = new TimeNormalizer( RivuContext.getContextPath()+File.separator+"WEB-INF/classes/models/TimeExp.gz");
				normalizer.parse( timeFieldValue );
				TimeUnit[] unit = normalizer.getTimeUnit();
				// Only the first recognized expression is kept; if there is none, the raw text
				// goes through the padding and parse below.
				if( unit.length>0)
					timeFieldValue = unit[0].Time_Norm;
				if( timeFieldValue!=null && timeFieldValue.length()>0){
					StringBuffer strb = new StringBuffer( timeFieldValue );
					// A value that ends at the day, hour or minute is completed so that
					// dateFormat's full year-to-second pattern can parse it.
					if( timeFieldValue.endsWith("日") ){
						strb.append("00时00分00秒");
					}else if( timeFieldValue.endsWith("时")){
						strb.append("00分00秒");
					}else if( timeFieldValue.endsWith("分"))
						strb.append("00秒");
					
					timeFieldValue = strb.toString();
					Date date = dateFormat.parse(timeFieldValue);
					// The 'to' field receives the date as yyyyMMdd only when it has no value yet.
					if( property.getProperty("to")!=null && outputTextFormat.getMetadata().get(property.getProperty("to"))==null ){
						outputTextFormat.getMetadata().add( property.getProperty("to"),simpleDateFormat.format(date));
					}
					// A timefield of y, m or d returns only that part of the date; any other
					// timefield value leaves the padded text as the result.
					if( property.getProperty("timefield")!=null){
						if( property.getProperty("timefield").equals("y") )
							timeFieldValue = new SimpleDateFormat("yyyy").format(date);
						else if( property.getProperty("timefield").equals("m") )
							timeFieldValue = new SimpleDateFormat("MM").format(date);
						else if( property.getProperty("timefield").equals("d") )
							timeFieldValue = new SimpleDateFormat("dd").format(date);
					}else	
						timeFieldValue = defaultDateFormat.format( date );		
				}
			}
			// Reached when no value was found or normalization yielded nothing; an exception skips
			// this step, so a failed parse returns the partly processed text.
			if( timeFieldValue==null || timeFieldValue.length()==0 )
				timeFieldValue = curDateFormat.format(new Date());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return timeFieldValue;
	}

}
