package org.zalmenex.solr;

import java.io.IOException;

import org.apache.lucene.search.Query;
import org.apache.solr.handler.component.HighlightComponent;
import org.apache.solr.handler.component.ResponseBuilder;

/**
 * The "highlight" search component of the search core. Besides Solr's own highlighting it keeps
 * the highlight query of the last request processed in the current thread, so that code running
 * a query through the embedded server can highlight further text with the same query.
 */
public class RivuHighLightComponent extends HighlightComponent {

	/**
	 * One component serves every request, so the query is kept per thread. It stays set until that
	 * thread's next request.
	 */
	private final ThreadLocal<Query> highlightQuery = new ThreadLocal<Query>();

	@Override
	public void process(ResponseBuilder rb) throws IOException {
		try {
			super.process(rb);
		} finally {
			// Set in finally so that even a failed request leaves its own query, not an earlier
			// request's.
			highlightQuery.set(rb.getHighlightQuery());
		}
	}

	/**
	 * The highlight query of the last request this thread ran; null when that request did not ask
	 * for highlighting.
	 */
	public Query getQuery() {
		return highlightQuery.get();
	}
}
