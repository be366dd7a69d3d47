/*
 * Scores a Solr document from URL and keyword weights. setParam fills the two maps, and getScore
 * starts from the document boost and adds to it for each matching entry. If setParam never ran,
 * only the boost is returned, raised to at least 0.1.
 */
package org.zalmenex.plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.solr.common.SolrInputDocument;
import org.zalmenex.tools.ParamTools;

public class RivuScorePlugin implements  ScorePlugin {

	private Map<String,Float> scoreMap = new HashMap<String, Float>();
	private Map<String,Float> keywordMap = new HashMap<String, Float>();
	
	@Override
	public float getScore(SolrInputDocument solrDoc) {
		float score = solrDoc.getDocumentBoost();
		if( solrDoc.getFieldValue("url")!=null){
			Iterator<String> iterator = scoreMap.keySet().iterator();
			while( iterator.hasNext()){
				String url = iterator.next();
				if( solrDoc.getFieldValue("url").toString().indexOf(url)>=0 ){
					// Each configured URL found as a substring adds the boost again plus that
					// URL's weight; with boost 1.0 and matching weights 2 and 3, the score is
					// 1+3+4=8.
					score += solrDoc.getDocumentBoost() + scoreMap.get(url).floatValue();
				}
			}
		}
		
		if( solrDoc.getFieldValue("title")!=null || solrDoc.getFieldValue("text")!=null){
			Iterator<String> iterator = keywordMap.keySet().iterator();
			while( iterator.hasNext()){
				String keyword = iterator.next();
				Object title = solrDoc.getFieldValue("title");
				Object text = solrDoc.getFieldValue("text");
				// A keyword counts once, even when it appears in both title and text.
				if( ((title!=null && title.toString().indexOf(keyword)>=0) || (text!=null && text.toString().indexOf(keyword)>=0) )
						&& keywordMap.get(keyword)!=null){
					score += solrDoc.getDocumentBoost() + keywordMap.get(keyword).floatValue();
				}
				
			}
		}
		
		// Scores at or below 0.1, including negative boosts, become 0.1.
		return score>0.1?score:0.1f;
	}

	@Override
	public void setParam(String param) {
		Properties properties = ParamTools.parseParamWidthOutWhiteSpace(param);
		if( properties.get("url")!=null ){
			String[] score,urls = ((String)properties.get("url")).split(",");
			for(String url : urls){
				score = url.split(":");
				if( score.length==2){
					scoreMap.put(score[0], (score[1].matches("[\\d.]{1,}")?Float.parseFloat(score[1]):1.0f));
				}
			}			
		}
		
		if( properties.get("keyword")!=null ){
			String[] score,keywords = ((String)properties.get("keyword")).split(",");
			for(String keyword : keywords){
				score = keyword.split(":");
				if( score.length==2){
					keywordMap.put(score[0], (score[1].matches("[\\d.]{1,}")?Float.parseFloat(score[1]):1.0f));
				}
			}			
		}	
	}

}
