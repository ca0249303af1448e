/*
 * Unchecked exception thrown by ProxyErrors.fail, carrying the given name as its message.
 */
package cn.nornerio.core.config.proxy.invalid;

public class InvalidProxyException extends RuntimeException {
    public InvalidProxyException(String message) {
        super(message);
    }
}
