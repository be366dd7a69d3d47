package org.zalmenex.solr;

public class ExampleSchemaNode implements Schema {

	@Override
	public String getSchemaNode(StringBuffer scheam) {
		// Appends to the buffer passed in, so the caller's buffer changes too; the whole buffer is
		// returned.
		scheam.append(
				" <similarity class=\"org.apache.lucene.search.DefaultSimilarity\"/>");

		return scheam.toString();
	}
}
