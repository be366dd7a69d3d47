package org.apache.solr.update.processor;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.util.plugin.NamedListInitializedPlugin;

/**
 * Subclasses must supply getInstance; init ignores its arguments unless overridden, so only
 * overriding subclasses read their configuration.
 */
public abstract class UpdateRequestProcessorFactory implements NamedListInitializedPlugin {

  /**
   * Initialize the UpdateRequestProcessorFactory.
   */
  @Override
  public void init( NamedList args )
  {
    // By default do nothing
  }

  /**
   * Creates the processor for the given request and response, chained to the next processor.
   */
  public abstract UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next );

}
