/*
 * Reports this node's runtime state as a ServerData. The result stays empty until
 * ClusterContext.started is set; after that it is filled from a new RuntimeData and the server
 * port.
 */
package org.zalmenex.core.distributed.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.web.model.RuntimeData;
import org.springframework.beans.BeanUtils;

/**
 * 运行状态
 *文件名： RuntimeTask.java
 *系统名： rivulet
 */
public class RuntimeTask implements Callable<ServerData>, Serializable {

    private static final long serialVersionUID = 8091523632018700919L;

    @Override
    public ServerData call() throws Exception {
        ServerData serverData = new ServerData();
        if (ClusterContext.started) {
            RuntimeData runtime = new RuntimeData();
            // Spring's copyProperties copies from the first argument to the second, so values flow
            // from runtime into serverData by matching property names.
            BeanUtils.copyProperties(runtime, serverData);
            serverData.setServerPort(ClusterContext.serverPort);
        }
        return serverData;
    }

}
