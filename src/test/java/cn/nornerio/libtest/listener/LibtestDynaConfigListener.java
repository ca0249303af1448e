/*
 * Supplies one no-auth path, libtest!login, so a test can log in before it has any session.
 */
package cn.nornerio.libtest.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.Collections;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class LibtestDynaConfigListener extends DynaConfigListener {

    @Override
    protected Set<String> getNoAuthFilterPath() {
        return Collections.singleton("libtest!login");
    }
}
