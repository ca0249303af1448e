/*
 * Holds shared jobs that run against whichever two-source application a subclass starts in its
 * BeforeClass. Before each test a mock request with a login user is bound to the thread, and after
 * it the request is unbound; the context is closed once after the class. Rows are written through
 * the application's HTTP client and services, then counted in each database separately over direct
 * JDBC. A row found in one database and absent from the other shows where routing sent it. JUnit
 * builds a new instance per test, so each test's rows carry their own nanoTime-based name.
 */
package cn.nornerio.multidbtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.config.filter.WebLogSaver;
import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.config.db.DataBaseObject;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.multidbtest.entity.MultidbLog;
import cn.nornerio.multidbtest.entity.MultidbMain;
import cn.nornerio.multidbtest.service.MultidbLogService;
import cn.nornerio.multidbtest.service.MultidbMainService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Jobs 1, 2 and 4 with dbconfig.prefix main,log where log takes sys_web_log and multidbtest_log;
 * both databases get every table (ddl update), so a row shows where it was routed. Subclasses
 * start the application (two H2 files, or H2 and MariaDB).
 */
public abstract class MultidbJobs {

    /** Unique per run, so rows of earlier runs never match. */
    final String name = "n" + System.nanoTime();

    /** Atomikos writes its logs into the working directory unless a properties file says otherwise. */
    static void atomikosLogsInTarget() throws Exception {
        Path file = Paths.get("target/multidbtest/atomikos.properties");
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList("com.atomikos.icatch.service=com.atomikos.icatch.standalone.UserTransactionServiceFactory",
                "com.atomikos.icatch.log_base_dir=target/multidbtest",
                "com.atomikos.icatch.output_dir=target/multidbtest"));
        // Subclasses call this before FlyTestSupport.start, so the property already points to the
        // file when the transaction service is set up.
        System.setProperty("com.atomikos.icatch.file", file.toString());
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Before
    public void login() {
        // Saves and the web-log request in the jobs read the request context and the login user,
        // so both must be bound on the test thread first.
        RequestContext.bind(new MockHttpServletRequest(), new MockHttpServletResponse());
        User user = new User();
        user.setId("multidb-user");
        user.setVersion(1);
        user.setCorpId("multidb-corp");
        user.setCorpIdVer(1);
        user.setOrgId("multidb-org");
        user.setOrgIdVer(1);
        WebUtils.setLoginUser(user);
    }

    @After
    public void logout() {
        RequestContext.unbind();
    }

    static <T> T bean(Class<T> type) {
        return FlyTestSupport.context.getBean(type);
    }

    /** Rows of the table in the database of the given prefix whose column holds the value, over plain JDBC. */
    static int count(String prefix, String table, String column, String value) throws Exception {
        DataBaseObject db = ResourceUtils.DbConfigHolder.getDataBaseObjects().get(prefix);
        // Goes around the application's routing, using the url and credentials of that prefix's
        // DataBaseObject. The table is qualified with the user name as its schema. The value is
        // bound as a LIKE pattern; a name without % or _ therefore matches exactly.
        try (Connection connection = DriverManager.getConnection(db.getUrl(), db.getUsername(), db.getPassword());
             PreparedStatement statement = connection.prepareStatement(
                     "select count(*) from " + db.getUsername() + "." + table + " where " + column + " like ?")) {
            statement.setString(1, value);
            try (ResultSet resultSet = statement.executeQuery()) {
                // count(*) always yields exactly one row, so the result of next() needs no check.
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }

    @Test
    public void job1WebLogAndLogEntitiesGoToTheSecondDatabase() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // The marker lands in the web log's params column; the counts below find the row by it.
        client.get("/api/core/user!list?marker=" + name);
        // saved in batches by a scheduled task, on a thread without a request
        Thread saver = new Thread(bean(WebLogSaver.class)::saveWebLogs);
        // join waits for this batch save to end before the counting starts.
        saver.start();
        saver.join();
        // Polls up to 50 times at 200 ms, about 10 seconds, until the row shows up in log's
        // database.
        for (int i = 0; i < 50 && count("log", "sys_web_log", "params", "%" + name + "%") == 0; i++) {
            Thread.sleep(200);
        }
        // Both databases hold sys_web_log because of ddl update, so finding one row in log's and
        // none in main's proves the routing.
        assertEquals(1, count("log", "sys_web_log", "params", "%" + name + "%"));
        assertEquals(0, count("main", "sys_web_log", "params", "%" + name + "%"));

        MultidbLogService logs = bean(MultidbLogService.class);
        MultidbLog log = new MultidbLog();
        log.setName(name);
        logs.save(log);
        MultidbMain main = new MultidbMain();
        main.setName(name);
        bean(MultidbMainService.class).save(main);
        // Each entity goes to the source its table routes to, even though both tables exist in
        // both databases.
        assertEquals(1, count("log", "multidbtest_log", "name", name));
        assertEquals(0, count("main", "multidbtest_log", "name", name));
        assertEquals(1, count("main", "multidbtest_main", "name", name));
        assertEquals(0, count("log", "multidbtest_main", "name", name));

        // Loads by id and by native SQL also route by table, so reading back returns the saved
        // names.
        assertEquals(name, logs.findOne(log.getId()).getName());
        // H2 gives the alias in upper case
        assertEquals(log.getId(), logs.listByName(name).get(0).values().iterator().next());
        assertEquals(name, bean(MultidbMainService.class).findOne(main.getId()).getName());
    }

    @Test
    public void job2OneServiceCallCommitsOrRollsBackBothDatabases() throws Exception {
        MultidbMainService mains = bean(MultidbMainService.class);
        MultidbMain main = new MultidbMain();
        main.setName(name);
        MultidbLog log = new MultidbLog();
        log.setName(name);
        // Created here so assertSame can prove the caught exception is this very instance, not a
        // wrapper around it.
        BaseRunTimeException failure = new BaseRunTimeException("multidbtest.fail");
        try {
            mains.saveBothThenFail(main, log, failure);
            fail();
        } catch (BaseRunTimeException e) {
            assertSame(failure, e);
        }
        // Both saves happened before the throw, yet neither database keeps a row, so both writes
        // were rolled back together.
        assertEquals(0, count("main", "multidbtest_main", "name", name));
        assertEquals(0, count("log", "multidbtest_log", "name", name));

        // With a null failure the same call commits, and each database then holds exactly one row.
        mains.saveBothThenFail(main, log, null);
        assertEquals(1, count("main", "multidbtest_main", "name", name));
        assertEquals(1, count("log", "multidbtest_log", "name", name));
    }

    @Test
    public void job4NativeSqlOverBothDatabasesIsRefused() {
        // the second time the refusal comes from the check's cache
        for (int i = 0; i < 2; i++) {
            try {
                // The query names tables routed to main and to log, so the helper refuses to run
                // it.
                bean(MultidbLogService.class).joinMain(name);
                fail();
            } catch (BaseRunTimeException e) {
                assertEquals("dbhelper.parsesql.multi.datasource", e.getCode());
                // The second argument lists the tables grouped by source, in the form " prefix :
                // [table]".
                String tables = e.getArgs()[1];
                assertTrue(tables, tables.contains(" main : [multidbtest_main]"));
                assertTrue(tables, tables.contains(" log : [multidbtest_log]"));
            }
        }
    }
}
