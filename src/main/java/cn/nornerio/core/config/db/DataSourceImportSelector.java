/*
 * Spring import selector that turns the DataBaseObject map from ResourceUtils.DbConfigHolder into
 * the list of data source configuration classes to import, and seeds DataSourceRouter. A static
 * initializer fills configs with one slot for a single source or five numbered slots otherwise,
 * each pairing an entity manager factory bean name with a configuration class. selectImports picks
 * the default source first and puts it in the unsuffixed slot, then places the others in slots 2,
 * 3 and so on. registerEntry records each source in the three instance collections, which are
 * handed to DataSourceRouter and then set to null, so an instance serves one selectImports call.
 */
package cn.nornerio.core.config.db;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.config.db.datasource.PrimaryDataSourceConfig;
import cn.nornerio.core.config.db.datasource.QuaternaryDataSourceConfig;
import cn.nornerio.core.config.db.datasource.QuinaryDataSourceConfig;
import cn.nornerio.core.config.db.datasource.SecondaryDataSourceConfig;
import cn.nornerio.core.config.db.datasource.SingleDataSourceConfig;
import cn.nornerio.core.config.db.datasource.TertiaryDataSourceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 数据源导入控制
 */
public class DataSourceImportSelector implements ImportSelector {
    /**
     * Factory bean name to the source's key in the DbConfigHolder map, passed on through
     * DataSourceRouter.setNameMap.
     */
    private Map<String, String> nameToKey = new HashMap<>();
    /**
     * Factory bean name to settings; this map becomes DataSourceRouter's lookup table.
     */
    private Map<String, DataBaseObject> dataSourceObjects = new HashMap<>();
    /**
     * Configuration class names in registration order; this becomes the returned import array.
     */
    private List<String> importNames = new ArrayList<>();

    /**
     * key = DataSourceConfig-N, value = {
     *            entityManagerFactoryBean_key,
     *                  DataSourceConfig_classname
     *             }
     */
    private static Map<String, Map> configs = new HashMap<>();

    private static String configPrefix = "DataSourceConfig";
    private static String factoryBeanKeyName = "entityManagerFactoryBean_key";
    private static String classNameKeyName = "DataSourceConfig_classname";



    // 限制 数据源数量 <= 5
    static {
        // Evaluated once at class load, so the slot layout follows the DbConfigHolder contents at
        // that moment. One source gives only the key "DataSourceConfig"; more give
        // "DataSourceConfig" and "DataSourceConfig2" to "DataSourceConfig5", which caps the count
        // at five.
        if (isSingleDataSource()) {
            configs.put(configPrefix, buildConfig("entityManagerFactoryBean", SingleDataSourceConfig.class.getName()));
        } else {
            configs.put(configPrefix, buildConfig("entityManagerFactoryBean", PrimaryDataSourceConfig.class.getName()));
            configs.put(configPrefix + "2", buildConfig("entityManagerFactoryBean_2", SecondaryDataSourceConfig.class.getName()));
            configs.put(configPrefix + "3", buildConfig("entityManagerFactoryBean_3", TertiaryDataSourceConfig.class.getName()));
            configs.put(configPrefix + "4", buildConfig("entityManagerFactoryBean_4", QuaternaryDataSourceConfig.class.getName()));
            configs.put(configPrefix + "5", buildConfig("entityManagerFactoryBean_5", QuinaryDataSourceConfig.class.getName()));
        }
    }

    /**
     * Both entries use the fixed key names that registerEntry reads back.
     */
    private static Map<String, String> buildConfig(String factoryBeanName, String className) {
        Map<String, String> config = new HashMap<>();
        config.put(factoryBeanKeyName, factoryBeanName);
        config.put(classNameKeyName, className);
        return config;
    }

    /**
     * 获取数据配置
     * @param configKey DataSourceConfig..
     * @return
     */
    private static Map<String, String> getConfig(String configKey) {
        // Returns null for a key that was not built, such as "DataSourceConfig6"; the size check
        // in selectImports keeps slot numbers within the built range.
        return configs.get(configKey);
    }

    /**
     * @param indexKey 如DataSourceConfig2，对应configs中的配置
     * @param entry
     */
    private void registerEntry(String indexKey, Map.Entry<String, DataBaseObject> entry) {
        // The slot decides the factory bean name and configuration class, so each source is bound
        // to the bean its slot names, such as "entityManagerFactoryBean_2" for slot 2.
        DataBaseObject dataBaseObject = entry.getValue();
        Map<String, String> config = getConfig(indexKey);
        String factoryBeanName = config.get(factoryBeanKeyName);
        String className = config.get(classNameKeyName);

        importNames.add(className);

        dataSourceObjects.put(factoryBeanName, dataBaseObject);
        nameToKey.put(factoryBeanName, entry.getKey()); // entityManagerFactoryBean -> dataSource-N
        // The router's default key is set only here and only for flagged sources, so the last
        // flagged source registered wins. With a single unflagged source it stays unset.
        if (dataBaseObject.isDefaultDatabase()) {
            DataSourceRouter.setDefaultKey(factoryBeanName);
        }
    }

    /**
     * 是否是单个数据源
     * @return
     */
    private static boolean isSingleDataSource() {
        // True only for exactly one entry; an empty map takes the multi-source path.
        Map<String, DataBaseObject> dataBaseObjects = ResourceUtils.DbConfigHolder.getDataBaseObjects();
        if (dataBaseObjects.size() == 1) {
            return true;
        }
        return false;
    }


    @Override
    public String[] selectImports(AnnotationMetadata metadata) {
        Map<String, DataBaseObject> dataSourceObjectsMap = ResourceUtils.DbConfigHolder.getDataBaseObjects();
        Set<Map.Entry<String, DataBaseObject>> entrySet = dataSourceObjectsMap.entrySet();
        // 单数据源的情况
        if (isSingleDataSource()) {// 只有一个数据源
            // 如果只有一个数据源，默认是默认数据源，直接注册即可
            for (Map.Entry<String, DataBaseObject> entry : entrySet) {
                // The lone source takes the unsuffixed slot whatever its defaultDatabase flag
                // says.
                registerEntry(configPrefix, entry);
            }
            // 多数据源情况
        } else {
            // For example, six configured sources against five slots throws
            // "sys.datasource.exceed" before anything is registered.
            if (dataSourceObjectsMap.size() > configs.size()) {
                ExceptionUtil.throwBaseRunTimeException("sys.datasource.exceed");
            }
            // 先第一遍确定默认数据源
            String defaultKey = null;
            // The default source is the first, in map iteration order, whose lowercased
            // tablePrefix regex finds a match in this fixed name: "act_" or "^act" match it,
            // "sys_" does not.
            String activitiTableName = "act_test";
            for (Map.Entry<String, DataBaseObject> entry : entrySet) {
                DataBaseObject dataBaseObject = entry.getValue();
                String prefix = dataBaseObject.getTablePrefix();
                String key = entry.getKey();
                if (StringUtil.isNotEmpty(prefix)) {
                    // An invalid regular expression here throws PatternSyntaxException from
                    // Pattern.compile.
                    Pattern pattern = Pattern.compile(prefix.toLowerCase());
                    //如果匹配到工作流的表,则这个数据源就是默认数据源
                    if (pattern.matcher(activitiTableName).find()) {
                        defaultKey = key;
                        registerEntry(configPrefix, entry);
                        break;
                    }
                }
            }
            // 如果没有匹配前缀，则使用标记为默认的数据源
            if (defaultKey == null) {
                // Without a prefix match, the source flagged defaultDatabase takes the unsuffixed
                // slot and becomes defaultKey.
                for (Map.Entry<String, DataBaseObject> entry : entrySet) {
                    DataBaseObject dataBaseObject = entry.getValue();
                    if (dataBaseObject.isDefaultDatabase()) {
                        defaultKey = entry.getKey();
                        registerEntry(configPrefix, entry);
                    }
                }
            }
            if (defaultKey != null) {
                // Non-default sources are numbered in iteration order starting at 2: with A as
                // default and B and C besides, B gets "DataSourceConfig2" and C gets
                // "DataSourceConfig3".
                int slot = 1;
                for (Map.Entry<String, DataBaseObject> entry : entrySet) {
                    String key = entry.getKey();
                    if (!key.equals(defaultKey)) {
                        slot++;
                        registerEntry(configPrefix + slot, entry);
                    }
                }
            } else {
                // Reached when no prefix matches the probe name and no source is flagged as
                // default.
                ExceptionUtil.throwBaseRunTimeException("sys.workflow.datasource.error");
            }
        }
        // Must run after all registrations, since the router indexes only the maps as they stand
        // now.
        DataSourceRouter.init(dataSourceObjects);
        DataSourceRouter.setNameMap(nameToKey);

        // The array keeps registration order, so the default source's configuration class comes
        // first.
        String[] array = importNames.toArray(new String[importNames.size()]);
        // The router now holds the same map objects, so these fields are cleared rather than
        // reused.
        nameToKey = null;
        dataSourceObjects = null;
        importNames = null;
        return array;
    }

}
