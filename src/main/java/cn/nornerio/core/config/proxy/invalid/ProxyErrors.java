/*
 * Throws InvalidProxyException with the given name as message, so it never returns normally.
 */
package cn.nornerio.core.config.proxy.invalid;

public class ProxyErrors {
    public static void fail(String beanName) {
        throw new InvalidProxyException(beanName);
    }
}
