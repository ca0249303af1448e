/*
 * Overrides the listener's no-auth path set with one wildcard pattern for the webtest controller.
 */
package cn.nornerio.webtest.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.Collections;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Opens /api/webtest/webtest!* to callers without a session user.
 */
@Component
public class WebtestDynaConfigListener extends DynaConfigListener {

    @Override
    protected Set<String> getNoAuthFilterPath() {
        // The singleton set cannot be changed, so callers cannot add paths to it.
        return Collections.singleton("webtest!*");
    }
}
