/*
 * Contract for plugins that list their configurable Parameter objects.
 */
package org.zalmenex.plugin;

import java.util.List;

public interface Plugin {
    public List<Parameter> getParams();
}
