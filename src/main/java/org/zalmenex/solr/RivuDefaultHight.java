package org.zalmenex.solr;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.lucene.analysis.CachingTokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.TextFragment;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.HighlightParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.core.SolrCore;
import org.apache.solr.highlight.DefaultSolrHighlighter;
import org.apache.solr.request.SolrQueryRequest;

/**
 * Solr's default highlighter, able also to highlight documents already fetched: the stored text
 * of each requested field of a RivuDocument is analyzed with the schema's analyzer and the best
 * fragments go into the document's highlight map, following the request's hl.* parameters.
 */
public class RivuDefaultHight extends DefaultSolrHighlighter {

	public RivuDefaultHight(SolrCore core) {
		super(core);
	}

	public void doHighlighting(List<RivuDocument> docs, Query query, SolrQueryRequest req, String[] fields) throws IOException {
		for (RivuDocument doc : docs) {
			doHighlighting(doc, query, req, fields);
		}
	}

	/**
	 * Does nothing without a query or fields (highlighting off). Fields unknown to the schema or
	 * not stored in the document are skipped; a field whose text has no match keeps the snippets
	 * it had.
	 */
	public void doHighlighting(RivuDocument doc, Query query, SolrQueryRequest req, String[] fields) throws IOException {
		if (doc == null || query == null || fields == null) {
			return;
		}
		SolrParams params = req.getParams();
		for (String fieldList : fields) {
			// One entry may list several fields, e.g. "title, content" gives title and content. A
			// leading separator yields an empty first name, which is skipped below.
			for (String field : fieldList.split("[,\\s]+")) {
				if (field.length() == 0 || req.getSchema().getFieldOrNull(field) == null) {
					continue;
				}
				// Each value of a multi-valued field is highlighted on its own, and the fragments
				// of all values are pooled.
				Collection<Object> values = doc.getDocument().getFieldValues(field);
				if (values == null) {
					continue;
				}
				int snippets = getMaxSnippets(field, params);
				boolean merge = isMergeContiguousFragments(field, params);
				int maxChars = params.getFieldInt(field, HighlightParams.MAX_CHARS, Highlighter.DEFAULT_MAX_CHARS_TO_ANALYZE);
				// hl.usePhraseHighlighter is on unless the request sets it to false.
				boolean phrase = Boolean.valueOf(params.getFieldParam(field, HighlightParams.USE_PHRASE_HIGHLIGHTER, "true"));
				List<TextFragment> frags = new ArrayList<TextFragment>();
				for (Object value : values) {
					String text = String.valueOf(value);
					TokenStream tstream = req.getSchema().getAnalyzer().tokenStream(field, new StringReader(text));
					tstream.reset();
					Highlighter highlighter;
					if (phrase) {
						tstream = new CachingTokenFilter(tstream);
						highlighter = getPhraseHighlighter(query, field, req, (CachingTokenFilter) tstream);
						// The highlighter reads through the cache. Rewinding it lets
						// getBestTextFragments start from the first token, even if building the
						// highlighter read some tokens.
						tstream.reset();
					} else {
						highlighter = getHighlighter(query, field, req);
					}
					// A negative hl.maxAnalyzedChars analyzes the whole text.
					highlighter.setMaxDocCharsToAnalyze(maxChars < 0 ? text.length() : maxChars);
					try {
						for (TextFragment frag : highlighter.getBestTextFragments(tstream, text, merge, snippets)) {
							// A fragment scoring 0 holds no match. Dropping it lets a field with
							// no match keep its earlier snippets.
							if (frag != null && frag.getScore() > 0) {
								frags.add(frag);
							}
						}
					} catch (InvalidTokenOffsetsException e) {
						throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, e);
					}
				}
				// The sort runs across all values, best first, so the limit below keeps the best
				// of the field. With snippets=2, scores 3 and 1 from one value and 2 from another
				// keep 3 and 2.
				Collections.sort(frags, new Comparator<TextFragment>() {
					public int compare(TextFragment a, TextFragment b) {
						return Float.compare(b.getScore(), a.getScore());
					}
				});
				List<String> texts = new ArrayList<String>();
				for (TextFragment frag : frags) {
					if (texts.size() >= snippets) {
						break;
					}
					texts.add(frag.toString());
				}
				if (texts.size() > 0) {
					doc.getHighlight().put(field, texts);
				}
			}
		}
	}
}
