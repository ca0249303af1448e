/*
 * Remote greeting contract that DubbotestRemoteClient references through Dubbo.
 */
package cn.nornerio.dubbotest.service;

public interface DubbotestGreeting {
    String greet(String name);
}
