// Stand-in for the IK Analyzer's org.wltea.analyzer.lucene.IKAnalyzer (a Chinese word segmenter).
// Only a Lucene 4 build of it is served, so this Lucene 3.6 analyzer hands on to lucene-smartcn's
// SmartChineseAnalyzer instead.
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharReader;
import org.apache.lucene.analysis.MappingCharFilter;
import org.apache.lucene.analysis.NormalizeCharMap;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.util.Version;

/**
 * Chinese analyzer that segments text into words with SmartChineseAnalyzer (and its stop words).
 * The no-argument constructor serves a schema that names this class as a field's analyzer.
 */
public final class IKAnalyzer extends Analyzer {

	private final SmartChineseAnalyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_36);

	/**
	 * White space becomes a comma (same length, so offsets stay), which ends a sentence:
	 * SmartChineseAnalyzer gives every word of a sentence with a run of white space the offsets of
	 * the whole sentence.
	 */
	private static final NormalizeCharMap SPACES = new NormalizeCharMap();
	static {
		for (String space : new String[] { " ", "\t", "\r", "\n", "\u3000" }) {
			SPACES.add(space, ",");
		}
	}

	public IKAnalyzer() {
		this(false);
	}

	/**
	 * useSmart chose the segmenter's coarse ("smart") mode over its finest-grained one.
	 * SmartChineseAnalyzer has a single mode, so both values segment the same way.
	 */
	public IKAnalyzer(boolean useSmart) {
	}

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		return analyzer.tokenStream(fieldName, new MappingCharFilter(SPACES, CharReader.get(reader)));
	}

	@Override
	public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
		return analyzer.reusableTokenStream(fieldName, new MappingCharFilter(SPACES, CharReader.get(reader)));
	}

	@Override
	public void close() {
		analyzer.close();
	}
}
