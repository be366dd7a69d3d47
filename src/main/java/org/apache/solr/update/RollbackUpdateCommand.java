/*
 * Represents a rollback request as an update command whose name, and so its toString, is
 * "rollback".
 */
package org.apache.solr.update;

import org.apache.solr.request.SolrQueryRequest;

public class RollbackUpdateCommand extends UpdateCommand {
  public RollbackUpdateCommand(SolrQueryRequest req) {
    super("rollback", req);
  }
}
