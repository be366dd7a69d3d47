package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.CharArrayMap;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.util.Version;

/**
 * A tree of synonym rules, one level per word: submap leads from a word to the node for the words
 * that may follow it, and synonyms holds the tokens that replace the word sequence ending at this
 * node (null when no rule ends here).
 */
public class SynonymMap {

	public CharArrayMap<SynonymMap> submap;

	public Token[] synonyms;

	private boolean ignoreCase;

	public SynonymMap(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Adds the rule "match => replacement". When a rule for the same words exists already, the new
	 * tokens are added to it, skipping those it has.
	 */
	public void add(List<String> match, List<String> replacement) {
		// Walks and grows the tree word by word; an empty match puts the rule on this node.
		SynonymMap node = this;
		for (String word : match) {
			if (node.submap == null) {
				// Created on first use, with the same case rule as the tree.
				node.submap = new CharArrayMap<SynonymMap>(Version.LUCENE_36, 1, ignoreCase);
			}
			SynonymMap next = node.submap.get(word);
			if (next == null) {
				next = new SynonymMap(ignoreCase);
				node.submap.put(word, next);
			}
			node = next;
		}
		List<Token> tokens = new ArrayList<Token>();
		if (node.synonyms != null) {
			for (Token token : node.synonyms) {
				tokens.add(token);
			}
		}
		// Duplicates are compared with the tree's case rule: [a] => [b, c] and then [a] => [c, d]
		// leaves a with b, c, d.
		for (String word : replacement) {
			boolean known = false;
			for (Token token : tokens) {
				if (ignoreCase ? token.toString().equalsIgnoreCase(word) : token.toString().equals(word)) {
					known = true;
					break;
				}
			}
			if (!known) {
				// Offsets are 0 because the tokens do not come from the text.
				tokens.add(new Token(word, 0, 0, "SYNONYM"));
			}
		}
		node.synonyms = tokens.toArray(new Token[tokens.size()]);
	}
}
