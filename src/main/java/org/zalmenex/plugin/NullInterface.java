/*
 * Empty marker interface that declares no methods.
 */
package org.zalmenex.plugin;

public interface NullInterface {
}
