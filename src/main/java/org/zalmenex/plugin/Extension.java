package org.zalmenex.plugin;

/**
 * 
 *文件名： Extension.java
 *系统名： rivulet
 */
public interface Extension {
}
