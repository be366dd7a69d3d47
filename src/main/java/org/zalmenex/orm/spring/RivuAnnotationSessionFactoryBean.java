package org.zalmenex.orm.spring;

import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

/**
 *文件名： RivuAnnotationSessionFactoryBean.java
 *系统名： rivulet
 */
public class RivuAnnotationSessionFactoryBean extends AnnotationSessionFactoryBean {

}
