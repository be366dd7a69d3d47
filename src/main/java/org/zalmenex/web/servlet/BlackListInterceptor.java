/*
 * An empty class: it declares no fields and no methods.
 */
package org.zalmenex.web.servlet;

public class BlackListInterceptor {

}
