/*
 * Static helpers for native SQL: hand out a fresh SqlHelper, read a table name from an entity's
 * @Table annotation, log oversized query results, and ask DataSourceRouter which database type or
 * datasource object a table belongs to. getDataBaseObjectAndCheckSql parses the tables named in a
 * SQL string and requires them all to resolve to one datasource key. It stores each outcome per
 * SQL string in a shared concurrent map, failures included, so repeated checks skip parsing.
 */
package cn.nornerio.core.common.db.helper;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.RegexUtil;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.common.db.helper.impl.SqlHelperImpl;
import cn.nornerio.core.config.db.DataBaseObject;
import cn.nornerio.core.config.db.DataSourceRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Table;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * sql工具
 *
 */
@KeepPublic
public class DbHelperUtil {

    /**
     * Used by onQueryListPost to report large result sizes.
     */
    private static Logger logger = LogManager.getLogger();

    /**
     * 获取SQL生成器
     */
    public static SqlHelper getSqlHelper() {
        // Returns a new instance per call, since SqlHelperImpl keeps per-query state: SQL,
        // parameters, paging and a cached EntityManager.
        return new SqlHelperImpl();
    }

    /**
     * 根据注解@table获取表名
     */
    public static String parseTableNameFromEntity(Class entityClass) {

        if (entityClass != null) {
            Table table = null;
            // An entity without @Table is rejected, with the class name as the message argument.
            // Otherwise the annotation's name value is returned as is.
            if ((table = (Table) entityClass.getAnnotation(Table.class)) == null) {
                ExceptionUtil.throwBaseRunTimeException("sys.transactional.tablename.empty",
                        new String[]{entityClass.getName()});
            }
            return table.name();
        } else {
            ExceptionUtil.throwBaseRunTimeException("sys.transactional.entityClass.empty");
            return null;
        }
    }

    /**
     * 查询结果后处理，结果过多时记录日志
     */
    public static List onQueryListPost(List list) {
        // A null list becomes the shared immutable empty list, so callers get no null back.
        if (list == null) {
            return Collections.EMPTY_LIST;
        }
        int size = list.size();
        // Sizes up to 100 pass silently. Sizes from 101 to 2000 log a warning and sizes above 2000
        // log an error, so 150 warns and 2500 errors. The list itself is returned unchanged.
        if (size > 100) {
            if (size > 2000) {
                logger.error(new StringBuilder("result too xlarge!!").append(size).toString());
            } else {
                logger.warn(new StringBuilder("result too large!!").append(size).toString());
            }
        }
        return list;
    }

    public static boolean isTableInMysql(String tablename) {
        DbType dbType = DataSourceRouter.getDbTypeOf(tablename);
        // Only an exact MYSQL match yields true. The Oracle and SQL Server checks below follow the
        // same pattern.
        if (DbType.MYSQL == dbType) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTableInOracle(String tablename) {
        DbType dbType = DataSourceRouter.getDbTypeOf(tablename);
        if (DbType.ORACLE == dbType) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTableInSqlserver(String tablename) {
        DbType dbType = DataSourceRouter.getDbTypeOf(tablename);
        if (DbType.SQLSERVER == dbType) {
            return true;
        } else {
            return false;
        }
    }

    public static DataBaseObject getDataBaseObject(String tablename) {
        return DataSourceRouter.getDataBaseObject(tablename);
    }

    // sql校验结果缓存
    private static Map<String, Map<String, String>> sqlCheckCache = new ConcurrentHashMap<>();

    public static DataBaseObject getDataBaseObjectAndCheckSql(String sql) {

        // Keys of the per-SQL info map: configKey marks a passed check, errType (nulltable or
        // multi) marks a failed one, and errMsg holds the multi-datasource description.
        final String errMsg = "errMsg";
        final String errType = "errType";
        final String configKey = "configKey";

        Map<String, String> info = sqlCheckCache.get(sql);
        // A cached success returns the datasource at once, and a cached failure rethrows the same
        // error without parsing again. An entry holding neither key falls through and is rebuilt.
        if (info != null) {
            String key = info.get(configKey);
            if (key != null) {
                return DataSourceRouter.getObjectByKey(key);
            } else {
                String type = info.get(errType);
                if (type != null) {
                    if (type.equals("nulltable")) {
                        ExceptionUtil.throwBaseRunTimeException("dbhelper.parsesql.tablename.null", new String[]{sql});
                    } else {
                        ExceptionUtil.throwBaseRunTimeException("dbhelper.parsesql.multi.datasource", new String[]{sql,
                                info.get(errMsg)});
                    }
                }
            }
        }

        info = new HashMap<>();
        // The entry is cached before parsing, so a failure thrown below is still recorded in it.
        sqlCheckCache.put(sql, info);

        List<String> tables = RegexUtil.getTableName(sql);
        if (tables.isEmpty()) {
            info.put(errType, "nulltable");
            ExceptionUtil.throwBaseRunTimeException("dbhelper.parsesql.tablename.null", new String[]{sql});
        }
        Map<String, List<String>> groupByKey = new HashMap<>();
        String key = null;
        // Tables are grouped by the routing key they resolve to. For example, tables a and b that
        // both resolve to k1 give one group, {k1: [a, b]}.
        for (String table : tables) {
            key = DataSourceRouter.resolveKey(table);
            List<String> result = groupByKey.getOrDefault(key, new ArrayList<>());
            result.add(table);
            groupByKey.put(key, result);

        }

        // More than one key means the SQL spans datasources. The message lists each key's database
        // type, prefix and tables, one group per line, with a <br> for HTML display.
        if (groupByKey.size() != 1) {

            StringBuilder multiTable = new StringBuilder();

            for (Map.Entry<String, List<String>> entry : groupByKey.entrySet()) {
                String resolve_key = entry.getKey();
                List<String> relate_tables = entry.getValue();

                DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(resolve_key);
                DbType dbType = dataBaseObject.getDbType();
                String dbprefix = dataBaseObject.getDbprefix();
                multiTable.append(dbType).append(" ").append(dbprefix).append(" : ").append(relate_tables).append(
                        " \r\n<br> ");
            }

            String msg = multiTable.toString();
            info.put(errType, "multi");
            info.put(errMsg, msg);
            ExceptionUtil.throwBaseRunTimeException("dbhelper.parsesql.multi.datasource", new String[]{sql, msg});
        }
        // With exactly one group, key still holds that group's key from the last loop pass, so it
        // is cached and used to fetch the datasource.
        info.put(configKey, key);

        return DataSourceRouter.getObjectByKey(key);
    }

}
