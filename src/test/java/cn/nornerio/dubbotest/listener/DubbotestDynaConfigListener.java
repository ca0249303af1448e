/*
 * Answers getNoAuthFilterPath with the two dubbotestRemote action paths, building a new set on
 * each call.
 */
package cn.nornerio.dubbotest.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class DubbotestDynaConfigListener extends DynaConfigListener {
    @Override
    protected Set<String> getNoAuthFilterPath() {
        Set<String> paths = new HashSet<>();
        paths.add("dubbotestRemote!greet");
        paths.add("dubbotestRemote!missing");
        return paths;
    }
}
