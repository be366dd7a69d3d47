package org.zalmenex.plugin;

/**
 * 
 *文件名： ClusterNodePlugin.java
 *系统名： rivulet
 */
public class ClusterNodePlugin extends ClusterServerPlugin {


}
