/*
 * Declares one no-argument callback, contextInitialized, for implementing classes to provide.
 */
package cn.nornerio.core.listener;

import cn.nornerio.common.annotation.KeepPublic;

@KeepPublic
public interface SpringContextListener {
	
	void contextInitialized();
}
