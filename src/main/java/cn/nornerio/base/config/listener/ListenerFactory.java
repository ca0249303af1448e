/*
 * Builds the Spring Boot application listeners in a fixed order: the boot-event listener and then
 * the session-event listener.
 */
package cn.nornerio.base.config.listener;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationListener;

/**
 * SpringBoot监听器
 */
public class ListenerFactory {

	/**
	 * 创建监听器
	 */
	public static ApplicationListener[] createListeners() {
		List<ApplicationListener> listeners = new ArrayList<>();
		listeners.add(new BootEventListener());
		listeners.add(new SessionEventListener());
		return listeners.toArray(new ApplicationListener[listeners.size()]);
	}

}
