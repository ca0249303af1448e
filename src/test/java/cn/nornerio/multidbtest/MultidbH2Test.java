/*
 * Starts the application with two H2 file databases. main is the default; log has its own schema,
 * credentials, ddl update and a table-prefix pattern. The test then checks which routing key each
 * test table resolves to.
 */
package cn.nornerio.multidbtest;

import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.core.config.db.DataSourceRouter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two H2 files. log's table prefix also matches the probe act_test, so log takes the primary slot.
 */
public class MultidbH2Test extends MultidbJobs {

    @BeforeClass
    public static void start() throws Exception {
        atomikosLogsInTarget();
        // H2's INIT creates and selects the schema on connect; the escaped semicolon keeps both
        // statements inside one URL parameter.
        FlyTestSupport.start("--dbconfig.prefix=main,log", "--dbconfig.default=main",
                "--main.url=jdbc:h2:./target/multidbtest/main;INIT=CREATE SCHEMA IF NOT EXISTS FLY\\;SET SCHEMA FLY",
                "--log.url=jdbc:h2:./target/multidbtest/log;INIT=CREATE SCHEMA IF NOT EXISTS MULTIDBLOG\\;SET SCHEMA MULTIDBLOG",
                "--log.auth=multidblog##multidblog-pw", "--log.ddl.auto=update",
                "--log.table.prefix=^(act_|sys_web_log|multidbtest_log)");
    }

    @Test
    public void sourceWhosePrefixMatchesTheProbeTakesThePrimarySlot() {
        // multidbtest_log matches log's prefix pattern and gets the unsuffixed key;
        // multidbtest_main falls to main under the _2 key.
        assertEquals("entityManagerFactoryBean", DataSourceRouter.resolveKey("multidbtest_log"));
        assertEquals("entityManagerFactoryBean_2", DataSourceRouter.resolveKey("multidbtest_main"));
    }
}
