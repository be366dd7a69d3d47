package org.apache.solr.spelling.suggest.jaspell;

import org.apache.lucene.search.suggest.Lookup;
import org.apache.lucene.search.suggest.jaspell.JaspellLookup;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.SolrCore;
import org.apache.solr.spelling.suggest.LookupFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for {@link JaspellLookup}
 */
public class JaspellLookupFactory extends LookupFactory {
  private static final Logger LOG = LoggerFactory.getLogger(JaspellLookup.class);

  @Override
  public Lookup create(NamedList params, SolrCore core) {
    LOG.info("init: " + params);
    // Each call builds a new, empty lookup; the parameters are only logged, not applied to it.
    return new JaspellLookup();
  }

  /** The file in the suggester's storeDir that the built lookup is stored into and loaded from. */
  @Override
  public String storeFileName() {
    return "jaspell.dat";
  }
}
