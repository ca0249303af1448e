/*
 * Gives DynaConfigListener an empty set from getNoAuthFilterPath, so this listener adds no exempt
 * paths; each call builds a new set and logs it at debug level.
 */
package cn.nornerio.base.listener;

import cn.nornerio.core.listener.DynaConfigListener;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("all")
public class NoAuthPathListener extends DynaConfigListener {
    private static final Logger logger = LogManager.getLogger();

    @Override
    protected Set<String> getNoAuthFilterPath() {

        Set<String> noAuthPathSet = new HashSet<>();
        logger.debug(noAuthPathSet);
        return noAuthPathSet;

    }


}
