/*
 * Static registry that resolves a table name to the entity manager factory bean name of the data
 * source serving it. init stores the bean-name-to-settings map from DataSourceImportSelector and
 * builds two indexes: exact table names from each source's table list, and lowercased tablePrefix
 * regexes in iteration order. resolveKey lowercases a name, checks the exact index, otherwise
 * tries the patterns in order and falls back to the default key, then caches the answer in the
 * same index. setDefaultKey and init must both run before lookups, or names resolve to null or to
 * the default only.
 */
package cn.nornerio.core.config.db;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.ddl.DbType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceRouter {
    private static Logger logger = LogManager.getLogger();

    /**
     * 默认数据源的entityManagerFactory bean名
     */
    private static String defaultKey;

    /**
     * entityManagerFactory bean名 -> 数据源配置key
     */
    private static Map<String, String> nameMap = new ConcurrentHashMap<>();

    /**
     * entityManagerFactory bean名 -> DataBaseObject
     */
    private static Map<String, DataBaseObject> dataSources = new HashMap<>();

    /**
     * 按照表名缓存对应的数据源
     */
    private static Map<String, String> tableToKey = new ConcurrentHashMap<>(1000);

    /**
     * 按照表名模式进行缓存dataSource
     */
    private static List<Object[]> prefixPatterns = new ArrayList<>();

    /**
     * 是否只有单个数据源
     */
    private static boolean singleSource = false;


    /**
     * singleSource is only ever set to true, never reset. buildRouteIndex adds to the existing
     * indexes without clearing them, so a second init keeps the earlier entries.
     */
    public static void init(Map<String, DataBaseObject> dataSources) {
        if (dataSources.size() == 1) {
            singleSource = true;
        }
        DataSourceRouter.dataSources = dataSources;
        buildRouteIndex(dataSources);
    }

    /**
     * 构建路由索引：表前缀、表名到数据源Key
     * @param dataSources
     */
    private static void buildRouteIndex(Map<String, DataBaseObject> dataSources) {
        if (dataSources == null) {
            return;
        }
        for (Map.Entry<String, DataBaseObject> entry : dataSources.entrySet()) {
            String key = entry.getKey();
            DataBaseObject dataBaseObject = entry.getValue();

            // 按照表名映射
            String tableListStr = dataBaseObject.getTable();
            if (StringUtil.isNotEmpty(tableListStr)) {
                // The list is split on commas and each name trimmed. For example, "a, b" indexes
                // "a" and "b".
                String[] tables = tableListStr.split(",");
                for (String table : tables) {
                    // Names are lowercased to match resolveKey's lowercasing, which makes lookups
                    // case-insensitive; a table listed by two sources keeps whichever comes later
                    // in map iteration.
                    tableToKey.put(table.trim().toLowerCase(), key);
                }
            }

            // 表名前缀模式
            String prefix = dataBaseObject.getTablePrefix();
            if (StringUtil.isNotEmpty(prefix)) {
                // Patterns are tried in the order added here, so when two prefixes match one
                // table, the source iterated first wins.
                Pattern pattern = Pattern.compile(prefix.toLowerCase());
                prefixPatterns.add(new Object[]{key, pattern});
            }
        }
    }


    public static String resolveKey(String tableName) {
        // With one source the indexes are skipped entirely, and the result is null if
        // setDefaultKey was never called.
        if (singleSource) {
            return defaultKey;
        }
        // A null table name skips lookup and caching and returns this default.
        String key = DataSourceRouter.defaultKey;
        if (tableName != null) {
            tableName = tableName.toLowerCase();
            // For example, pattern "^bi_" for "entityManagerFactoryBean_2" and table "BI_Order":
            // "bi_order" is not listed, the pattern finds a match, so the key is
            // "entityManagerFactoryBean_2" and is cached. A name with no match caches the default
            // key.
            if (!tableToKey.containsKey(tableName)) {
                // 表名前缀的正则匹配
                for (Object[] keyAndPattern : prefixPatterns) {
                    String patternKey = (String) keyAndPattern[0];
                    Pattern pattern = (Pattern) keyAndPattern[1];
                    if (pattern.matcher(tableName).find()) {
                        key = patternKey;
                        break;
                    }
                }
                // Default answers are cached too, so a later setDefaultKey call does not change
                // tables already resolved.
                tableToKey.put(tableName, key);
            } else {
                key = tableToKey.get(tableName);
            }
        }
        return key;
    }


    /**
     * Returns null when the resolved key has no entry in the settings map.
     */
    public static DataBaseObject getDataBaseObject(String tableName) {
        String key = resolveKey(tableName);
        return getObjectByKey(key);
    }

    /**
     * Relies on the table resolving to a key present in the settings map, since the result is
     * dereferenced.
     */
    public static DbType getDbTypeOf(String table){
        DataBaseObject dataBaseObject = getDataBaseObject(table);
        return dataBaseObject.getDbType();
    }

    public static DataBaseObject getObjectByKey(String key) {
        return dataSources.get(key);
    }

    /**
     * @param defaultKey 默认数据源的entityManagerFactory bean名
     */
    public static void setDefaultKey(String defaultKey) {
        DataSourceRouter.defaultKey = defaultKey;
    }

    public static void setNameMap(Map<String, String> nameMap) {
        // Replaces the map object rather than copying its entries.
        DataSourceRouter.nameMap = nameMap;
    }

}
