/*
 * Holds a token's captured Lucene attribute state and its start offset.
 */
package org.zalmenex.solr;

import org.apache.lucene.util.AttributeSource;

class OrderedToken {
  AttributeSource.State state;
  int startOffset;
}
