/*
 * Subtype of the Tika Parser interface that adds no methods.
 */
package org.zalmenex.plugin;

import org.apache.tika.parser.Parser;

public interface RivuParser extends Parser {

}
