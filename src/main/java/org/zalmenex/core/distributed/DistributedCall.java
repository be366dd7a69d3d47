/*
 * Contract for a cluster endpoint that answers serialized request bytes and reports its port and
 * server role.
 */
package org.zalmenex.core.distributed;

/**
 * 集群分布式接口
 *文件名： DistributedCall.java
 *系统名： rivulet
 */
public interface DistributedCall {
	public abstract byte[] call(byte[] requestBytes)throws Exception;
	public int getPort()throws Exception;
	public boolean isServer()throws Exception;
}
