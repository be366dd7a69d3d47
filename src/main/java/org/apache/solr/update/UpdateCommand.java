/*
 * Base for index update commands: it keeps the originating request and a command name, and
 * toString returns only that name.
 */
package org.apache.solr.update;

import org.apache.solr.request.SolrQueryRequest;

/**
 * An index update command encoded as an object.
 */
public class UpdateCommand {
  protected final SolrQueryRequest req;

  protected final String commandName;

  public UpdateCommand(String commandName, SolrQueryRequest req) {
    this.req = req;
    this.commandName = commandName;
  }

  @Override
  public String toString() {
    return commandName;
  }
}
