/*
 * Appends a Lucene DefaultSimilarity element to the caller's buffer and returns the buffer's
 * entire text.
 */
package org.zalmenex.solr;

public class ExampleSchemaNode implements Schema {

	@Override
	public String getSchemaNode(StringBuffer strb) {
		strb.append(
				" <similarity class=\"org.apache.lucene.search.DefaultSimilarity\"/>");

		return strb.toString();
	}
}
