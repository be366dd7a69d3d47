/*
 * Empty class that declares no fields, constructors or methods.
 */
package org.zalmenex.plugin;

public class SimpleTokenizerFactory {

}
