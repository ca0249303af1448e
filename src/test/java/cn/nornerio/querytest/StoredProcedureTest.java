/*
 * Creates a MariaDB database qtsp with a one-row table and a procedure that returns num + 1 and a
 * greeting. It then starts the application with two data sources: main as the default, and qtsp
 * for tables whose names match the prefix option ^qtsp_. Tests call the procedure through the
 * fluent helper and through a ProcessDto, check the messages for a missing table or procedure
 * name, and run a MySQL/Oracle pair on the MariaDB table. stop closes the context and then deletes
 * the transaction log files left in the working directory.
 */
package cn.nornerio.querytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.common.db.helper.sqltype.MYSQL;
import cn.nornerio.core.common.db.helper.sqltype.ORACLE;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessParameter;
import cn.nornerio.querytest.service.QtItemService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: stored procedures on MariaDB, reached as a second data source that holds the tables named
 * qtsp_*; the shipped H2 database stays the default. The database and its user are created here.
 */
public class StoredProcedureTest {

    static QtItemService service;

    @BeforeClass
    public static void start() throws Exception {
        // DELETE followed by INSERT leaves exactly one row, id 1, on every run, and CREATE OR
        // REPLACE lets the setup be repeated. The procedure sets total to num + 1 and greeting to
        // "hello " plus who, or "nobody" when who is null.
        FlyTestSupport.createMariaDb("qtsp",
                // the driver reads the parameter types of a procedure from mysql.proc
                "GRANT SELECT ON mysql.proc TO 'qtsp'@'%'",
                "GRANT SELECT ON mysql.proc TO 'qtsp'@'localhost'",
                "CREATE TABLE IF NOT EXISTS qtsp.qtsp_pair (id INT)",
                "DELETE FROM qtsp.qtsp_pair",
                "INSERT INTO qtsp.qtsp_pair VALUES (1)",
                "CREATE OR REPLACE PROCEDURE qtsp.qtsp_greet(IN num INT, IN who VARCHAR(50), OUT total INT, OUT greeting VARCHAR(100))"
                        + " BEGIN SET total = num + 1; SET greeting = CONCAT('hello ', COALESCE(who, 'nobody')); END");
        FlyTestSupport.start("--dbconfig.prefix=main,qtsp", "--dbconfig.default=main",
                "--qtsp.url=jdbc:mysql://127.0.0.1:3306/qtsp?useSSL=false", "--qtsp.auth=qtsp##qtsp-pw",
                "--qtsp.table.prefix=^qtsp_");
        service = FlyTestSupport.context.getBean(QtItemService.class);
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
        // Atomikos (several data sources) leaves its transaction log in the working directory
        for (File f : new File(".").listFiles((dir, name) -> name.matches("tmlog\\d*\\.log|.*\\.tm\\d*\\.epoch"))) {
            f.delete();
        }
    }

    /**
     * Returns the code of the BaseRunTimeException the call throws. If nothing is thrown, fail
     * raises an AssertionError before the return.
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

    /**
     * Builds the name and Java type of one parameter for the ProcessDto input and output lists.
     */
    static ProcessParameter parameter(String name, Class<?> type) {
        ProcessParameter p = new ProcessParameter();
        p.setName(name);
        p.setType(type);
        return p;
    }

    @Test
    public void procedureReturnsItsOutValuesByName() {
        // The table name qtsp_pair is what the helper is given before the procedure name. Input 41
        // gives total 42.
        Map out = service.procedure(h -> h.setFirstTableNameInProcedure("qtsp_pair").setProcedureName("qtsp_greet")
                .setInputParameter("num", 41).setInputParameter("who", "fly")
                .setOutputParameter("total", Integer.class).setOutputParameter("greeting", String.class)
                .execute().getOutputParameterValueMap());
        Map<String, Object> expected = new HashMap<>();
        expected.put("total", 42);
        expected.put("greeting", "hello fly");
        assertEquals(expected, out);

        // The inputs map has no "who", so the procedure gets null and COALESCE yields "hello
        // nobody". num 1 gives total 2, and the expected map is reused with both entries
        // overwritten.
        ProcessDto dto = new ProcessDto();
        dto.setFirstTableName("qtsp_pair");
        dto.setProcessName("qtsp_greet");
        dto.setInputparameters(Arrays.asList(parameter("num", Integer.class), parameter("who", String.class)));
        dto.setOutputparameters(Arrays.asList(parameter("total", Integer.class), parameter("greeting", String.class)));
        Map<String, Object> inputs = new HashMap<>();
        inputs.put("num", 1);
        Map result = service.resolveProcessDto(inputs, dto);
        expected.put("total", 2);
        expected.put("greeting", "hello nobody");
        assertEquals(expected, result);
    }

    @Test
    public void procedureWithoutTableOrNameGivesItsMessage() {
        // For these errors getCode returns a readable message rather than a dotted key.
        assertEquals("please call setFirstTableNameInProcedure method, tableName must not null",
                error(() -> service.procedure(h -> h.setProcedureName("qtsp_greet").execute())));
        assertEquals("procedureName must not null!! ",
                error(() -> service.procedure(h -> h.setFirstTableNameInProcedure("qtsp_pair").execute())));
    }

    @Test
    public void sqlPairRunsTheMysqlTextOnAMariaDbTable() {
        // MariaDB returns the alias as written, lower-case kind, unlike H2. concat producing
        // "mysql" shows that the MySQL text was chosen.
        List<Map> rows = service.sql(h -> h.setSql(MYSQL.build("select concat('my', 'sql') as kind from qtsp_pair where id = :id"),
                ORACLE.build("select 'oracle' as kind from qtsp_pair where id = :id"), new HashMap<>(Collections.singletonMap("id", 1))).listMap());
        assertEquals("mysql", rows.get(0).get("kind"));
        // A select joining qtsp_pair (qtsp source) and qt_item (default source) spans two data
        // sources and is rejected.
        assertEquals("dbhelper.parsesql.multi.datasource", error(() -> service.sql(h -> h.setSql(
                GENERALSQL.build("select p.id from qtsp_pair p, qt_item i"), null))));
    }
}
