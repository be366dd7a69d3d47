/*
 * Applies a cluster license decision on a node. runabled defaults to false, so setRunabled(true)
 * must be called before call(), or the node is sent down the exit path.
 */
package org.zalmenex.core.distributed.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.tools.license.License;
import org.zalmenex.tools.license.LicenseHelper;

/**
 * 授权检测
 *文件名： LicenseTask.java
 *系统名： rivulet
 */
public class LicenseTask implements Callable<Boolean>, Serializable {

    private static final long serialVersionUID = 8091523632018700919L;

    private License license;

    private boolean runabled;

    public LicenseTask(License license) {
        super();
        this.license = license;
    }

    public void setRunabled(boolean runabled) {
        this.runabled = runabled;
    }

    /**
     * 执行授权
     */
    
    @Override
    public Boolean call() throws Exception {
        if (runabled) {
            // Server nodes skip both steps; other nodes install the license and then mark
            // themselves connected.
            if (!ClusterContext.isServer) {// Server不需要设置
                LicenseHelper.getLicenseHelper().setLicense(license);//授权初始化
                ClusterContext.connected = true;
            }
            return true;
        } else {
            // The message cites the cluster license's node-count limit; false is returned only if
            // executeExit comes back.
            LicenseHelper.executeExit("集群授权节点数量限制，节点启动失败");
            return false;
        }
    }

}
