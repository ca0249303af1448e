/*
 * Builds a JDK dynamic proxy for one interface using the current thread's context class loader. An
 * InvalidProxyHandler is first given that interface as its target type, so a handler reused for a
 * second interface then reports the later one.
 */
package cn.nornerio.core.config.proxy.invalid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ProxyFactory {
    @SuppressWarnings("unchecked")
    public static <T> T newProxy(InvocationHandler h, Class<T> interfaceType) {
        if (h instanceof InvalidProxyHandler) {
            InvalidProxyHandler invalidProxyHandler = (InvalidProxyHandler) h;
            invalidProxyHandler.setTargetType(interfaceType);
        }
        return (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{interfaceType}, h);
    }
}
