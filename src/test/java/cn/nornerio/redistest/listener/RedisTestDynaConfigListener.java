package cn.nornerio.redistest.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Lets the login call of the test controller through AuthFilter; the other calls of it need a
 * logged-in session.
 */
@Component
public class RedisTestDynaConfigListener extends DynaConfigListener {
    @Override
    protected Set<String> getNoAuthFilterPath() {
        Set<String> paths = new HashSet<>();
        paths.add("redisTest!login");
        paths.add("redisTest!plain");
        paths.add("redisTest!idle");
        return paths;
    }
}
