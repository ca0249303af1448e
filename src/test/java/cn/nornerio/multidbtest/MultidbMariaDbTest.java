package cn.nornerio.multidbtest;

import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.config.db.DataSourceRouter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * main on H2, log on a MariaDB database of this test's own user (the Hibernate default schema is
 * the user name, so the database carries the same name). No table prefix matches the probe, so the
 * default source main takes the primary slot.
 */
public class MultidbMariaDbTest extends MultidbJobs {

    @BeforeClass
    public static void start() throws Exception {
        FlyTestSupport.createMariaDb("multidbtest");
        atomikosLogsInTarget();
        FlyTestSupport.start("--dbconfig.prefix=main,log", "--dbconfig.default=main",
                "--main.url=jdbc:h2:./target/multidbtest/main;INIT=CREATE SCHEMA IF NOT EXISTS FLY\\;SET SCHEMA FLY",
                "--log.url=jdbc:mysql://127.0.0.1:3306/multidbtest?useSSL=false",
                "--log.auth=multidbtest##multidbtest-pw", "--log.ddl.auto=update",
                "--log.table=sys_web_log, multidbtest_log");
    }

    @Test
    public void defaultSourceTakesThePrimarySlot() {
        assertEquals("entityManagerFactoryBean", DataSourceRouter.resolveKey("multidbtest_main"));
        assertEquals("entityManagerFactoryBean_2", DataSourceRouter.resolveKey("multidbtest_log"));
        assertEquals(DbType.MYSQL, DataSourceRouter.getDbTypeOf("sys_web_log"));
    }
}
