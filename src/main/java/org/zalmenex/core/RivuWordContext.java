/*
 * Expands a search term into a quoted OR group of its synonyms, using a synonym filter factory
 * built lazily from the resource loader of the "search" core. Until that core is available, terms
 * pass through unchanged.
 */
package org.zalmenex.core;

import org.apache.lucene.analysis.Token;
import org.zalmenex.plugin.SynonymFilterFactory;

public class RivuWordContext {
	
	private static volatile SynonymFilterFactory synonymFilterFactory = null;
	
	/**
	 * A term with synonyms a and b gives ("a" OR "b"). A term with no entry, or a missing synonym
	 * map, comes back unchanged, and an entry with no tokens yields an empty string.
	 */
	public static String getSynonymWord(String text) throws Exception {
		StringBuffer strb = new StringBuffer();
		if(synonymFilterFactory == null) {
			if((RivuContext.getCoreContainer() != null) && (RivuContext.getCoreContainer().getCore("search") != null)) {
				// Shared only once informed, so no other thread sees a factory without its synonyms.
				SynonymFilterFactory factory = new SynonymFilterFactory();
				factory.inform(RivuContext.getCoreContainer().getCore("search").getResourceLoader());
				synonymFilterFactory = factory;
			} else {
				strb.append(text);
			    return strb.toString();
			}
		}
		if(synonymFilterFactory.getSynonymMap() != null) {
			if((synonymFilterFactory.getSynonymMap().submap != null) &&(synonymFilterFactory.getSynonymMap().submap.get(text) != null)) {
				Token[] tokens = synonymFilterFactory.getSynonymMap().submap.get(text).synonyms;
			    if((tokens != null) && (tokens.length > 0)) {
					for(Token token:tokens) {
						if(strb.length() > 0) {
							strb.append(" OR ");
						}
					    strb.append("\"").append(token.toString()).append("\"");
					}
				}
			    if(strb.length() > 0) {
					strb.insert(0, "(").append(")");
				}
			} else {
				strb.append(text);
			}
		} else {
			strb.append(text);
		}
		return strb.toString();
	}
}
