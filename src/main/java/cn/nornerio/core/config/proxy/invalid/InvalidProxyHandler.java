/*
 * Invocation handler whose every call throws InvalidProxyException naming targetType, which
 * ProxyFactory.newProxy sets to the proxied interface. This includes equals, hashCode and toString
 * on the proxy. targetType must be set before the first call.
 */
package cn.nornerio.core.config.proxy.invalid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvalidProxyHandler implements InvocationHandler {
    private Class targetType;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)  {
        String name = targetType.getName();
        if (name != null) {
            ProxyErrors.fail(name);
        }
        return "DubboInvalidProxy";
    }

    public Class getTargetType() {
        return targetType;
    }

    public void setTargetType(Class targetType) {
        this.targetType = targetType;
    }
}
