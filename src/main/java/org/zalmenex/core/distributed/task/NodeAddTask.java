/*
 * Serializable task that carries a node id across the cluster; call() returns the constant
 * "success" whatever the state of the task.
 */
package org.zalmenex.core.distributed.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 *文件名： NodeAddTask.java
 *系统名： rivulet
 */
public class NodeAddTask implements Callable<String>, Serializable {
    
    private static final long serialVersionUID = 9175444307862808695L;
    
    private String nodeid;
    
    public NodeAddTask(String nodeid){
	this.nodeid = nodeid;
    }
    
    @Override
    public String call() throws Exception {
	
	return "success";
    }

    public String getNodeid() {
        return nodeid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
    }
}
