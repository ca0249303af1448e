/*
 * Gives log a PostgreSQL URL and checks that the start stops with the code
 * sys.db.datasource.driver.notset.
 */
package cn.nornerio.multidbtest;

import org.junit.Test;

public class MultidbUnknownUrlTest {

    @Test
    public void urlOfNoKnownDatabaseStopsTheStart() {
        MultidbStartupRules.assertStartFails("sys.db.datasource.driver.notset", "--dbconfig.prefix=main,log",
                "--dbconfig.default=main", "--log.url=jdbc:postgresql://127.0.0.1/multidbtest",
                "--log.auth=multidbtest##multidbtest-pw", "--log.table=multidbtest_log");
    }
}
