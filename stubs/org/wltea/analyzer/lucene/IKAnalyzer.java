// Stand-in for the IK Analyzer's org.wltea.analyzer.lucene.IKAnalyzer (a Chinese word segmenter).
// Only a Lucene 4 build of it is served, so this Lucene 3.6 analyzer hands on to lucene-smartcn's
// SmartChineseAnalyzer instead.
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.util.Version;

/**
 * Chinese analyzer that segments text into words with SmartChineseAnalyzer (and its stop words).
 * The no-argument constructor serves a schema that names this class as a field's analyzer.
 */
public final class IKAnalyzer extends Analyzer {

	private final SmartChineseAnalyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_36);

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
		return analyzer.tokenStream(fieldName, reader);
	}

	@Override
	public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
		return analyzer.reusableTokenStream(fieldName, reader);
	}

	@Override
	public void close() {
		analyzer.close();
	}
}
