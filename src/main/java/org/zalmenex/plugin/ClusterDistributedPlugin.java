/*
 * Spreads Solr work over the HTTP servers in the static distributedList, while the "searchhis" and
 * "recom" cores stay on the local embedded server. Adds go to one server picked by rotation, so
 * each new document lands on a single shard. Deletes, commits and optimizes fan out to every
 * listed server. Queries on "search" and "recom" run locally with ClusterContext.shards attached
 * so that results come back merged from the shards. When distributedList is empty, adds, deletes,
 * commits and optimizes fall back to the local "search" core.
 */
package org.zalmenex.plugin;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.ServletSolrParams;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.solr.RivuParams;

/**
 * 分布式插件支持
 *文件名： ClusterDistributedPlugin.java
 *系统名： rivulet
 */
public class ClusterDistributedPlugin extends ClusterPlugin {

    /**
     * Holds the last server chosen by getTaskServer.
     */
    private SolrServer solrServer = null;

    public ClusterDistributedPlugin() {
    }

    @Override
    public SolrServer getServer(String coreName) {
        // Always returns the embedded local core; cluster routing lives in the two-argument
        // overload and in the write methods.
        return getLocalServer(coreName);
    }

    public SolrServer getServer(String coreName, String taskid) {
        // These two cores are never distributed; every other core name, including "search", goes
        // through the rotation.
        if (coreName.equals("searchhis") || coreName.equals("recom")) {
            return getServer(coreName);
        } else {
            return getTaskServer(taskid);
        }
    }

    public SolrServer getTaskServer(String taskid) {
        synchronized (this) {
            // tempList holds the servers not yet used in the current round. When it runs dry it is
            // refilled from distributedList, and each call takes its head. With servers [A, B],
            // successive calls return A, B, A, B. The lock stops two callers from taking the same
            // head.
            if (tempList.size() == 0) {// 重新赋值到临时列表
                tempList.addAll(distributedList);
            }
            if (tempList.size() > 0) {// 集群链接服务器存在
                solrServer = tempList.remove(0);
            } else {// 服务器找不到的默认链接本地服务器: tasks index into the search core
                // Reached only when distributedList itself is empty.
                solrServer = getLocalServer("search");
            }
        }
        return solrServer;
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#add(org.apache.solr.common.SolrInputDocument, java.lang.String, java.lang.String)
     */
    @Override
    public UpdateResponse add(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException {
        // The document's "taskid" field must be a String or absent (giving null); any other type
        // makes the cast throw ClassCastException.
        return this.getServer(coreName, (String) document.getFieldValue("taskid")).add(document);
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#deleteById(java.lang.String, java.lang.String)
     */
    @Override
    public UpdateResponse deleteById(String id, String coreName) throws SolrServerException, IOException {
        UpdateResponse updateResponse = null;
        if (coreName.equals("searchhis") || coreName.equals("recom")) {
            updateResponse = getLocalServer(coreName).deleteById(id);
        } else if (distributedList.size() > 0) {
            for (SolrServer server : distributedList) {
                updateResponse = server.deleteById(id);
            }
            return updateResponse;
        } else {
            updateResponse = this.getServer("search").deleteById(id);
        }
        return updateResponse;
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#deltetByQuery(java.lang.String, java.lang.String)
     */
    @Override
    public UpdateResponse deltetByQuery(String query, String coreName) throws SolrServerException, IOException {
        UpdateResponse updateResponse = null;
        if (coreName.equals("searchhis") || coreName.equals("recom")) {
            updateResponse = getLocalServer(coreName).deleteByQuery(query);
        } else if (distributedList.size() > 0) {
            for (SolrServer server : distributedList) {
                updateResponse = server.deleteByQuery(query);
            }
            return updateResponse;
        } else {
            updateResponse = this.getServer("search").deleteByQuery(query);
        }
        return updateResponse;
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#query(org.apache.solr.common.params.SolrParams, java.lang.String)
     */
    @Override
    public QueryResponse query(SolrParams query, String coreName) throws SolrServerException {
        // 查询语句添加分片参数支持
        if (coreName.equals("search") || coreName.equals("recom")) {
            // Servlet params are copied into a new SolrQuery through RivuParams and the shards
            // list is appended to it. A SolrQuery is instead modified in place, and any other
            // SolrParams type is sent without shards.
            if (query instanceof ServletSolrParams) {
                SolrQuery solrQuery = new SolrQuery();
                RivuParams params = new RivuParams((((ServletSolrParams) query).getMap()));
                solrQuery.add(params);
                // add appends a value, so a request that already carries "shards" ends up with two
                // values rather than a replaced one.
                solrQuery.add("shards", ClusterContext.shards);
                return getLocalServer(coreName).query(solrQuery);
            } else if (query instanceof SolrQuery) {
                ((SolrQuery) query).add("shards", ClusterContext.shards);
            }
        }
        return getLocalServer(coreName).query(query);
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#update(org.apache.solr.common.SolrInputDocument, java.lang.String, java.lang.String)
     */
    @Override
    public UpdateResponse update(SolrInputDocument document, String id, String coreName) throws SolrServerException, IOException {
        // In the distributed case the delete reaches every server but the add goes to the next
        // server in rotation, so an updated document can move to a different shard.
        deleteById(id, coreName); // 更新操作首先删除之前文档
        return add(document, id, coreName);
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#commit(java.lang.String)
     */
    @Override
    public UpdateResponse commit(String coreName) throws SolrServerException, IOException {
        UpdateResponse updateResponse = null;
        if (coreName.equals("searchhis") || coreName.equals("recom")) {
            updateResponse = getLocalServer(coreName).commit();
        } else {
            // Commits on every shard so that adds routed to any of them are included.
            if (distributedList.size() > 0) {
                for (SolrServer server : distributedList) {
                    updateResponse = server.commit();
                }
                return updateResponse;
            } else {
                updateResponse = this.getServer("search").commit();
            }
        }
        return updateResponse;
    }

    /*
     * (non-Javadoc)
     * @see org.zalmenex.plugin.ClusterPlugin#optimize(java.lang.String)
     */

    @Override
    public UpdateResponse optimize(String coreName) throws SolrServerException, IOException {
        UpdateResponse updateResponse = null;
        if (coreName.equals("searchhis") || coreName.equals("recom")) {
            updateResponse = getLocalServer(coreName).optimize();
        } else if (distributedList.size() > 0) {
            // 多线程执行
            final ThreadGroup threadGroup = new ThreadGroup("optimize_threads");
            final UpdateResponse tempResponse = new UpdateResponse();
            for (final SolrServer server : distributedList) {
                // One thread per server lets the optimizes run concurrently. Every thread's name
                // starts with the group name, and the wait loop below looks for that prefix.
                new OptimizeThread(threadGroup, threadGroup.getName() + "_optimize", server).start();
            }
            // Polls once a second until no live thread in the group carries the optimize prefix.
            // enumerate can fill fewer slots than activeCount reported, hence the null check.
            while (true) {
                boolean noMoreThread = true;
                final int n = threadGroup.activeCount();
                final Thread[] threadList = new Thread[n];
                threadGroup.enumerate(threadList);
                for (int i = 0; i < n; i++) {
                    if (threadList[i] == null) {
                        continue;
                    }
                    final String tname = threadList[i].getName();
                    if (tname.startsWith("optimize_threads")) {
                        noMoreThread = false;
                        break;
                    }
                }
                if (noMoreThread) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException e) {
                    // 中断后继续等待
                }
            }
            // The caller gets a new, empty UpdateResponse rather than any server's result.
            updateResponse = tempResponse;
        } else {
            updateResponse = this.getServer("search").optimize();
        }
        return updateResponse;
    }

    // 线程处理
    private class OptimizeThread extends Thread {

        private SolrServer server;

        public OptimizeThread(final ThreadGroup group, final String name, SolrServer server) {
            super(group, name);
            this.server = server;
        }

        @Override
        public void run() {
            // Catching here ends the thread even when optimize fails, which lets the wait loop in
            // optimize finish.
            try {
                server.optimize();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
