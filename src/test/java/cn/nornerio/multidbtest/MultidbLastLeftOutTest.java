/*
 * Starts with the prefixes log,main, where only log gets a url, auth and table, and no default is
 * named. It checks that log is the only registered source. The context is closed in finally, so a
 * failing assertion still shuts it down.
 */
package cn.nornerio.multidbtest;

import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.core.common.ResourceUtils;

import org.junit.Test;

public class MultidbLastLeftOutTest {

    @Test
    public void lastPrefixLeftOutLeavesTheOtherAsSingleDefault() {
        FlyTestSupport.start("--dbconfig.prefix=log,main",
                "--log.url=jdbc:h2:./target/multidbtest/log;INIT=CREATE SCHEMA IF NOT EXISTS MULTIDBLOG\\;SET SCHEMA MULTIDBLOG",
                "--log.auth=multidblog##multidblog-pw", "--log.table=multidbtest_log");
        try {
            assertEquals("[log]", ResourceUtils.DbConfigHolder.getDataBaseObjects().keySet().toString());
        } finally {
            FlyTestSupport.context.close();
        }
    }
}
