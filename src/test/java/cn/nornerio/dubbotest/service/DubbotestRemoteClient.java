package cn.nornerio.dubbotest.service;

import com.alibaba.dubbo.config.annotation.Reference;

import org.springframework.stereotype.Component;

/**
 * Holds the remote references. check = false: the application starts whatever the registry
 * holds; scope remote: calls go over the protocol port even though the provider is in this JVM.
 */
@Component
public class DubbotestRemoteClient {
    @Reference(check = false, parameters = {"scope", "remote"})
    private DubbotestGreeting greeting;

    @Reference(check = false)
    private DubbotestMissing missing;

    public DubbotestGreeting getGreeting() {
        return greeting;
    }

    public DubbotestMissing getMissing() {
        return missing;
    }
}
