/*
 * Runs native SQL, thread-task and user-query tests against the default H2 database, which is
 * started once per class with one shared QtItemService bean. Each test builds its codes and
 * patterns from a fresh tag() so that its rows never match rows from other tests or runs.
 * QtSession binds a request, with optional page parameters, and usually a login, and the @After
 * method unbinds it again. SQL runs through service.sql with a helper callback, tasks through
 * ThreadTaskUtil and are polled by waitForEnd, and error cases go through error(), which yields
 * the code of the BaseRunTimeException.
 */
package cn.nornerio.querytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.JsonUtil;
import cn.nornerio.core.common.db.helper.DbHelperUtil;
import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.common.db.helper.sqltype.MYSQL;
import cn.nornerio.core.common.db.helper.sqltype.ORACLE;
import cn.nornerio.core.entity.ThreadTask;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.service.ThreadTaskService;
import cn.nornerio.core.task.ThreadTaskUtil;
import cn.nornerio.core.web.PageInfo;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.querytest.entity.QtItem;
import cn.nornerio.querytest.service.QtItemService;
import cn.nornerio.querytest.task.QtTaskListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5 (native SQL through SqlHelper), job 7 (thread tasks) and job 8 (user queries of
 * BaseUserService) on the shipped H2 database.
 */
public class SqlTaskAndUserQueryTest {

    /**
     * Shared by every test and set only in start, so it is null until the context has been
     * started.
     */
    static QtItemService service;

    @BeforeClass
    public static void start() {
        // The context is created here, so getBean can only run after this call.
        FlyTestSupport.start();
        service = FlyTestSupport.context.getBean(QtItemService.class);
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @After
    public void unbind() {
        // Clears the request, login and page parameters bound through QtSession, so the next test
        // starts with nothing bound.
        RequestContext.unbind();
    }

    /**
     * Takes the first 10 characters of a random UUID with its hyphens removed, for example
     * "3f2a9c01b7". Used as t + "%", it makes a like pattern that matches only this test's rows.
     */
    static String tag() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /**
     * Reads alternating key and value arguments, so params("p", "x", "min", 20) gives {p=x,
     * min=20}. Keys must be Strings. An odd count throws on the last key, a repeated key keeps its
     * later value, and null values are kept, as the menu-url inserts need.
     */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /**
     * Returns the code of the BaseRunTimeException that the call throws, and lets any other
     * exception through. If nothing is thrown, fail raises an AssertionError, so the trailing
     * return is never reached.
     */
    static String error(Runnable call) {
        try {
            call.run();
        } catch (BaseRunTimeException e) {
            return e.getCode();
        }
        fail("no error");
        return null;
    }

    @Test
    public void nativeSqlQueriesPagesAndUpdates() {
        String t = tag();
        QtSession.bind();
        QtSession.login("su-" + t, "sc-" + t, "so-" + t);
        // The three rows have amounts 10, 20 and 30, so min 20 selects -b and -c, and min 0
        // selects all three.
        service.save(new QtItem(t + "-a", "A", 10, 1, null, null), new QtItem(t + "-b", "B", 20, 1, null, null),
                new QtItem(t + "-c", "C", 30, 1, null, null));

        GENERALSQL select = GENERALSQL.build("select i.code, i.amount as qty from qt_item i where i.code like :p and i.amount >= :min order by i.code");
        List<Map> rows = service.sql(h -> h.setSql(select, params("p", t + "%", "min", 20)).listMap());
        // H2 gives unquoted column names and aliases in upper case (MariaDB as written, see
        // StoredProcedureTest)
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).size());
        assertEquals(t + "-b", rows.get(0).get("CODE"));
        assertEquals(20, ((Number) rows.get(0).get("QTY")).intValue());
        // The same select with min 0 goes through DbHelperUtil inside service.inTransaction
        // instead of the callback and finds all 3 rows.
        List<Map> viaUtil = service.inTransaction(() -> DbHelperUtil.getSqlHelper().setSql(select, params("p", t + "%", "min", 0)).listMap());
        assertEquals(3, viaUtil.size());

        // Page 2 with 2 rows per page covers rows 3 and 4 of the 3 matches, so only -c is
        // returned. listPageMap also writes the total, 3, back into this PageInfo.
        PageInfo pageInfo = new PageInfo(2, 2);
        List<Map> page = service.sql(h -> h.setPageInfo(pageInfo).setSql(select, params("p", t + "%", "min", 0)).listPageMap());
        assertEquals(Collections.singletonList(t + "-c"), page.stream().map(m -> m.get("CODE")).collect(Collectors.toList()));
        assertEquals(3, pageInfo.getTotalRecords());
        // Without setPageInfo, listPageMap takes page 1 and 2 rows from the bound request
        // parameters, so it returns -a and -b. The total is then read back through
        // WebUtils.getPageInfo().
        QtSession.bind("page", "1", "rows", "2");
        List<Map> requestPage = service.sql(h -> h.setSql(select, params("p", t + "%", "min", 0)).listPageMap());
        assertEquals(2, requestPage.size());
        assertEquals(3, WebUtils.getPageInfo().getTotalRecords());
        // setMaxResult(1) caps the result at one row even though 3 rows match.
        assertEquals(1, service.sql(h -> h.setMaxResult(1).setSql(select, params("p", t + "%", "min", 0)).listMap()).size());

        // update and delete return the number of affected rows: 2 for -a and -b here, and 1 for -c
        // below.
        assertEquals(Integer.valueOf(2), service.sql(h -> h.setSql(GENERALSQL.build("update qt_item set price = :price where code in (:a, :b)"),
                params("price", 7.5, "a", t + "-a", "b", t + "-b")).update()));
        assertEquals(Integer.valueOf(1), service.sql(h -> h.setSql(GENERALSQL.build("delete from qt_item where code = :code"),
                params("code", t + "-c")).delete()));
        List<Map> left = service.sql(h -> h.setSql(GENERALSQL.build("select code, price from qt_item where code like :p order by code"),
                params("p", t + "%")).listMap());
        assertEquals(2, left.size());
        // -c is gone, so the list is -a then -b, and index 1 is -b with its new price of 7.5.
        assertEquals(7.5, ((Number) left.get(1).get("PRICE")).doubleValue(), 0.001);

        // H2 is neither MySQL nor Oracle: the MySQL text runs
        List<Map> pair = service.sql(h -> h.setSql(MYSQL.build("select 'mysql' as kind from qt_item where code = :c"),
                ORACLE.build("select 'oracle' as kind from qt_item where code = :c"), params("c", t + "-a")).listMap());
        assertEquals("mysql", pair.get(0).get("KIND"));
    }

    @Test
    public void badSqlGivesItsCode() {
        // No execution method follows setSql in this call, so the semicolon is rejected by setSql
        // itself.
        assertEquals("sys.sqlhelper.sql.semicolon.notAllow", error(() -> service.sql(h -> h.setSql(
                GENERALSQL.build("delete from qt_item where code = :c; drop table qt_item"), params("c", "x")))));
        // :name has no value in the map, and the error comes from listMap.
        assertEquals("sys.sqlhelper.parameter.null", error(() -> service.sql(h -> h.setSql(
                GENERALSQL.build("select code from qt_item where code = :code and name = :name"), params("code", "x")).listMap())));
        // "select 1" names no table, and setSql fails on that with a null parameter map.
        assertEquals("dbhelper.parsesql.tablename.null", error(() -> service.sql(h -> h.setSql(GENERALSQL.build("select 1"), null))));
        assertEquals("dbhelper.parsesql.tablename.null", error(() -> service.sql(h -> h.setSql(GENERALSQL.build("select 1"), null))));
        // Empty SQL text gives its own code.
        assertEquals("sys.sqlhelper.sql.null", error(() -> service.sql(h -> h.setSql(GENERALSQL.build(""), null))));
        // When the MySQL and Oracle texts name different tables (qt_item and qt_master), setSql
        // rejects the pair.
        assertEquals("sys.sqlhelper.tablename.diff", error(() -> service.sql(h -> h.setSql(MYSQL.build("select code from qt_item"),
                ORACLE.build("select code from qt_master"), null))));
    }

    /**
     * Polls up to 100 times with 100 ms between tries, about 10 seconds, and returns the first
     * state that is not RUNNING. After the loop it returns the current row, which may still be
     * RUNNING, so the caller's status assertion fails instead of hanging.
     */
    static ThreadTask waitForEnd(String id) throws InterruptedException {
        ThreadTaskService tasks = FlyTestSupport.context.getBean(ThreadTaskService.class);
        for (int i = 0; i < 100; i++) {
            ThreadTask task = tasks.findOne(id);
            if (!"RUNNING".equals(task.getStatus())) {
                return task;
            }
            Thread.sleep(100);
        }
        return tasks.findOne(id);
    }

    @Test
    public void runTaskLogsRunningThenSuccessOrFail() throws Exception {
        String t = tag();
        QtSession.bind();
        QtSession.login("tu-" + t, "tc-" + t, "to-" + t);
        // The latch is stored under the tag, and the task parameter "wait" carries the same tag.
        // The RUNNING assertions below rely on the task not ending before countDown.
        CountDownLatch latch = new CountDownLatch(1);
        QtTaskListener.latches.put(t, latch);
        Map<String, Object> params = params("wait", t, "n", 1);
        String id = ThreadTaskUtil.runTask(QtTaskListener.class, "qtBiz", "task " + t, "/qt/" + t, params);
        // Task ids are 32 lowercase hex characters.
        assertTrue(id.matches("[0-9a-f]{32}"));
        ThreadTask running = FlyTestSupport.context.getBean(ThreadTaskService.class).findOne(id);
        assertEquals("RUNNING", running.getStatus());
        assertEquals("task " + t, running.getTaskName());
        assertEquals("qtBiz", running.getBizType());
        assertEquals("/qt/" + t, running.getTaskUrl());
        assertEquals(QtTaskListener.class.getName(), running.getClassName());
        // The parameters are stored as JSON in the task row, and parsing them back gives a map
        // equal to the one passed in.
        assertEquals(params, JsonUtil.getMapByJson(running.getParams()));
        assertNotNull(running.getStartTime());
        assertNull(running.getEndTime());
        // Releasing the latch lets the task end, and waitForEnd then sees SUCCESS with an end time
        // set.
        latch.countDown();
        ThreadTask done = waitForEnd(id);
        assertEquals("SUCCESS", done.getStatus());
        assertNotNull(done.getEndTime());
        assertNull(done.getErrorMsg());

        // A null task url is accepted. The error message expected here is the exception's
        // toString, class name then message with the tag.
        String failed = ThreadTaskUtil.runTask(QtTaskListener.class, "qtBiz", "fail " + t, null, params("fail", t));
        ThreadTask failure = waitForEnd(failed);
        assertEquals("FAIL", failure.getStatus());
        assertEquals("java.lang.IllegalStateException: task failed: " + t, failure.getErrorMsg());
        assertNotNull(failure.getEndTime());
    }

    @Test
    public void runTaskOutsideTheDefaultTenantAndWithoutLoginEnds() throws Exception {
        String t = tag();
        QtSession.bind();
        QtSession.login("tu-" + t, "tc-" + t, "to-" + t);
        // The login is moved to a new tenant id, so the first task runs outside the default
        // tenant.
        WebUtils.updateLoginUserTenantId("tt-" + t, 1);
        assertEquals("SUCCESS", waitForEnd(ThreadTaskUtil.runTask(QtTaskListener.class, "qtBiz", "tenant " + t, null, params("n", 2))).getStatus());
        // With the request unbound, the second task starts with no logged-in user, and it still
        // ends in SUCCESS.
        RequestContext.unbind();
        assertEquals("SUCCESS", waitForEnd(ThreadTaskUtil.runTask(QtTaskListener.class, "qtBiz", "nologin " + t, null, params("n", 3))).getStatus());
    }

    @Test
    public void runTaskWithoutLogRunsTheListenerAndWritesNoRow() throws Exception {
        String t = tag();
        // runs is cleared first so that poll sees only this run. poll gives null after 10 seconds,
        // and the assertion then fails.
        QtTaskListener.runs.clear();
        ThreadTaskUtil.runTaskWithoutLog(QtTaskListener.class, params("quiet", t));
        Map run = QtTaskListener.runs.poll(10, TimeUnit.SECONDS);
        assertEquals(params("quiet", t), run);
        // Counts the sys_thread_task rows whose params contain the tag. H2 returns the alias in
        // upper case as N, and 0 shows that no row was written.
        Number count = (Number) service.sql(h -> h.setSql(GENERALSQL.build("select count(*) as n from sys_thread_task where params like :p"),
                params("p", "%" + t + "%")).listMap()).get(0).get("N");
        assertEquals(0, count.intValue());
    }

    @Test
    public void userQueriesReadAccountsRolesAndMenuUrls() {
        String t = tag();
        BaseUserService users = FlyTestSupport.context.getBean(BaseUserService.class);
        QtSession.bind();
        QtSession.login("uq-" + t, "uc-" + t, "uo-" + t);
        User user = new User();
        user.setAccount("acc-" + t);
        user.setRealName("Real " + t);
        // save assigns the id that is compared against findByAccount below. An unknown account
        // gives null.
        users.save(user);
        assertEquals(user.getId(), users.findByAccount("acc-" + t).getId());
        assertEquals("Real " + t, users.findByAccount("acc-" + t).getRealName());
        assertNull(users.findByAccount("none-" + t));

        // Each role uses its code as its name as well. The isNew column is set explicitly on every
        // insert.
        GENERALSQL role = GENERALSQL.build("insert into sys_role (id, code, name, isNew) values (:id, :code, :code, :isNew)");
        GENERALSQL member = GENERALSQL.build("insert into sys_role_user (id, roleId, userId, isNew) values (:id, :roleId, :userId, :isNew)");
        GENERALSQL roleMenu = GENERALSQL.build("insert into sys_role_menu (id, roleId, menuId, isNew) values (:id, :roleId, :menuId, :isNew)");
        GENERALSQL menuUrl = GENERALSQL.build("insert into sys_menu_url (id, menuId, roleId, url, isNew) values (:id, :menuId, :roleId, :url, :isNew)");
        // All inserts run in one transaction. The callback returns null because inTransaction is
        // used for a value.
        service.inTransaction(() -> {
            // The user belongs to all three roles, but only admin and dev have isNew 1. Another
            // user is also put into admin.
            String[][] roles = {{"ra", "admin", "1"}, {"rd", "dev", "1"}, {"ro", "old", "0"}};
            for (String[] r : roles) {
                service.sql(h -> h.setSql(role, params("id", t + r[0], "code", r[1], "isNew", Integer.valueOf(r[2]))).update());
                service.sql(h -> h.setSql(member, params("id", t + "m" + r[0], "roleId", t + r[0], "userId", user.getId(), "isNew", 1)).update());
            }
            service.sql(h -> h.setSql(member, params("id", t + "mx", "roleId", t + "ra", "userId", "other-" + t, "isNew", 1)).update());
            service.sql(h -> h.setSql(roleMenu, params("id", t + "1", "roleId", t + "ra", "menuId", t + "menu", "isNew", 1)).update());
            service.sql(h -> h.setSql(roleMenu, params("id", t + "2", "roleId", t + "rd", "menuId", t + "menu", "isNew", 1)).update());
            service.sql(h -> h.setSql(roleMenu, params("id", t + "3", "roleId", t + "ro", "menuId", t + "menu", "isNew", 1)).update());
            // The menu url is reached through the menu, whose role links point to admin, dev and
            // old. The direct url has roleId rd and no menu. The gone url has isNew 0.
            service.sql(h -> h.setSql(menuUrl, params("id", t + "1", "menuId", t + "menu", "roleId", null, "url", "/qt/" + t + "/menu", "isNew", 1)).update());
            service.sql(h -> h.setSql(menuUrl, params("id", t + "2", "menuId", null, "roleId", t + "rd", "url", "/qt/" + t + "/direct", "isNew", 1)).update());
            service.sql(h -> h.setSql(menuUrl, params("id", t + "3", "menuId", t + "menu", "roleId", null, "url", "/qt/" + t + "/gone", "isNew", 0)).update());
            return null;
        });

        // The roles come back as one comma-joined string, which sorted() orders. old, with isNew
        // 0, is absent from both the plain result and the cached one.
        assertEquals(Arrays.asList("admin", "dev"), sorted(users.findUserRoleString(user.getId())));
        assertEquals(Arrays.asList("admin", "dev"), sorted(users.findUserRoleStringInCache(user.getId())));
        // A user with no roles gives an empty string, not null.
        assertEquals("", users.findUserRoleString("nobody-" + t));

        // The direct and cached maps must agree. The menu url maps to admin and dev but not old,
        // the direct url maps to dev, and the url with isNew 0 is missing.
        for (Map<String, List> urls : Arrays.asList(users.findAllMenuUrlWithRole(), users.findAllMenuUrlWithRoleInCache())) {
            assertEquals(Arrays.asList("admin", "dev"), urls.get("/qt/" + t + "/menu").stream().sorted().collect(Collectors.toList()));
            assertEquals(Collections.singletonList("dev"), urls.get("/qt/" + t + "/direct"));
            assertNull(urls.get("/qt/" + t + "/gone"));
        }
    }

    /**
     * Splits on commas and sorts, so "dev,admin" becomes [admin, dev]. An empty string gives a
     * list with one empty element.
     */
    static List<String> sorted(String joined) {
        return Arrays.stream(joined.split(",")).sorted().collect(Collectors.toList());
    }
}
