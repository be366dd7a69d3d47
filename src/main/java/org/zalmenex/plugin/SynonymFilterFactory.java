package org.zalmenex.plugin;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.synonym.SolrSynonymParser;
import org.apache.lucene.analysis.synonym.SynonymFilter;
import org.apache.lucene.util.Version;
import org.apache.solr.analysis.BaseTokenFilterFactory;
import org.apache.solr.common.ResourceLoader;
import org.apache.solr.common.util.StrUtils;
import org.apache.solr.util.plugin.ResourceLoaderAware;

/**
 * Synonym filter factory that also exposes its rules as a word tree (getSynonymMap), so that a
 * search term can be expanded into its synonyms. The rules are read in Solr's synonyms format
 * ("a, b, c" for equivalent words, "a, b => c" for replacements) from the file named by the
 * "synonyms" argument, synonyms.txt when the factory was not given arguments. The arguments
 * "ignoreCase" (default false) and "expand" (default true) work as in Solr's factory.
 */
public class SynonymFilterFactory extends BaseTokenFilterFactory implements ResourceLoaderAware {

	private SynonymMap synonymMap;

	private org.apache.lucene.analysis.synonym.SynonymMap filterMap;

	private boolean ignoreCase;

	public void inform(ResourceLoader loader) {
		// Any value but "true" leaves case significant. For expand, any value but "false" keeps it
		// on.
		ignoreCase = "true".equalsIgnoreCase(arg("ignoreCase", "false"));
		boolean expand = !"false".equalsIgnoreCase(arg("expand", "true"));
		try {
			SynonymMap map = new SynonymMap(ignoreCase);
			StringBuilder text = new StringBuilder();
			for (String rule : loader.getLines(arg("synonyms", "synonyms.txt"))) {
				// Blank lines are skipped and are not passed on to the Lucene parser.
				if (rule.trim().length() == 0) {
					continue;
				}
				List<String> sides = StrUtils.splitSmart(rule, "=>", false);
				// More than one "=>" is refused: "a => b => c" fails the whole load.
				if (sides.size() > 2) {
					throw new IllegalArgumentException("Invalid synonym rule: " + rule);
				} else if (sides.size() == 2) {
					// Each source phrase maps to every word of every target phrase: "a, b => c d,
					// e" maps a and b to [c, d, e].
					List<String> target = words(phrases(sides.get(1)));
					for (List<String> source : phrases(sides.get(0))) {
						map.add(source, target);
					}
				} else {
					List<List<String>> phrases = phrases(rule);
					// Equivalent words. With expand, every phrase maps to all the words: "a, b c"
					// gives [a, b, c] for both phrases. Without expand they map to the first
					// phrase only, [a].
					List<String> target = expand ? words(phrases) : phrases.get(0);
					for (List<String> source : phrases) {
						map.add(source, target);
					}
				}
				// Kept so that the Lucene filter is built from the same rules as the word tree.
				text.append(rule).append('\n');
			}
			SolrSynonymParser parser = new SolrSynonymParser(true, expand, new ReusableAnalyzerBase() {
				protected TokenStreamComponents createComponents(String field, Reader reader) {
					Tokenizer tokenizer = new WhitespaceTokenizer(Version.LUCENE_36, reader);
					// Lower-cased only with ignoreCase, matching how the word tree compares words.
					return new TokenStreamComponents(tokenizer, ignoreCase ? new LowerCaseFilter(Version.LUCENE_36, tokenizer) : tokenizer);
				}
			});
			parser.add(new StringReader(text.toString()));
			filterMap = parser.build();
			// Assigned last, so a failed load leaves getSynonymMap null.
			synonymMap = map;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public TokenStream create(TokenStream input) {
		// With no rules the built map has no FST, and the stream then passes through unchanged.
		return filterMap != null && filterMap.fst != null ? new SynonymFilter(input, filterMap, ignoreCase) : input;
	}

	/**
	 * The rules as a word tree; null until inform has read them.
	 */
	public SynonymMap getSynonymMap() {
		return synonymMap;
	}

	private String arg(String name, String defaultValue) {
		// args is null when the factory got no arguments.
		String value = args != null ? args.get(name) : null;
		return value != null ? value : defaultValue;
	}

	/**
	 * The comma-separated phrases of one side of a rule, each split into its words.
	 */
	private static List<List<String>> phrases(String side) {
		List<List<String>> phrases = new ArrayList<List<String>>();
		for (String phrase : StrUtils.splitSmart(side, ",", false)) {
			// Words are split at whitespace with escapes decoded. A phrase with no words, as in
			// "a,,b", is dropped.
			List<String> words = StrUtils.splitWS(phrase, true);
			if (words.size() > 0) {
				phrases.add(words);
			}
		}
		return phrases;
	}

	private static List<String> words(List<List<String>> phrases) {
		List<String> words = new ArrayList<String>();
		for (List<String> phrase : phrases) {
			words.addAll(phrase);
		}
		return words;
	}
}
