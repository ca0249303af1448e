package cn.nornerio.webtest.service;

/**
 * A remote service nobody provides: without Dubbo its @Reference field gets the failing proxy.
 */
public interface WebtestRemote {

    String call();
}
