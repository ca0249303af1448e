package cn.nornerio.dubbotest.service;

import com.alibaba.dubbo.config.annotation.Service;

/**
 * Exported by Dubbo when it is on; not a Spring component, so nothing creates it when Dubbo is off.
 */
@Service
public class DubbotestGreetingProvider implements DubbotestGreeting {
    @Override
    public String greet(String name) {
        return "hello " + name;
    }
}
