package cn.nornerio.logintest.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Frees the test application's login path and the open paths from the login gate.
 */
@Component("logintestNoAuthListener")
public class LoginTestNoAuthListener extends DynaConfigListener {

    @Override
    protected Set<String> getNoAuthFilterPath() {
        Set<String> paths = new HashSet<>();
        paths.add("login!login");
        paths.add("open!p*");
        paths.add("#/api/logintest/open!who");
        return paths;
    }
}
