package cn.nornerio.dubbotest.service;

/**
 * A remote service nobody provides.
 */
public interface DubbotestMissing {
    String ping();
}
