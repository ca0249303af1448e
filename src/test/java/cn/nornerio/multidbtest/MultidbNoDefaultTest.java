/*
 * Checks that two prefixes without dbconfig.default stop the start with the code
 * sys.dbconfig.defaultDb.notset.
 */
package cn.nornerio.multidbtest;

import org.junit.Test;

public class MultidbNoDefaultTest {

    @Test
    public void severalSourcesWithoutDefaultStopTheStart() {
        MultidbStartupRules.assertStartFails("sys.dbconfig.defaultDb.notset", "--dbconfig.prefix=main,log",
                "--main.table=multidbtest_main",
                "--log.url=jdbc:h2:./target/multidbtest/log", "--log.auth=multidblog##multidblog-pw",
                "--log.table=multidbtest_log");
    }
}
