/*
 * Central access point for application settings and classpath files. Plain getters read one key
 * each through EnvironmentHolder. Nested holders parse grouped database, Redis, Dubbo and RabbitMQ
 * settings in static initializers that run once, on first use of each holder. Loading the outer
 * class first copies WEB-INF/config/resource.properties under SpringContext's web path into system
 * properties. The classpath helpers resolve a classpath*: pattern with
 * PathMatchingResourcePatternResolver, skip directories, and return names, contents or temp-folder
 * copies.
 */
package cn.nornerio.core.common;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.config.db.DataBaseObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 类ResourceUtils.java的实现描述：和资源访问相关的工具类
 */
@KeepName
public class ResourceUtils {

    private static final Logger logger = LogManager.getLogger();

    static {
        // webPath is null until SpringContext.setServletContext has run, or when the container
        // cannot map "/" to a real path; in that case no file is read.
        String webPath = SpringContext.getWebPath();
        logger.info("webPath:" + webPath);
        if (webPath != null) {
            String config = webPath + "/WEB-INF/config/resource.properties";
            Configurations configurations = new Configurations();
            // A ConfigurationException, such as one from a missing or malformed file, is caught
            // and ignored before any key is copied, so startup continues without these entries.
            try {
                PropertiesConfiguration configuration = configurations.properties(config);
                // Each key becomes a JVM system property holding the file's value, overwriting any
                // system property of the same name.
                configuration.getKeys().forEachRemaining(key -> {

                    EnvironmentHolder.setSystemProperty(key, configuration.getString(key));
                });

            } catch (ConfigurationException e) {

            }
        }
    }

    /**
     * Markers that listClasspathFileNames and listClasspathCopyFiles search for in resource URL
     * paths, to find where the jar name or the classes-relative path begins.
     */
    private static String libPathPrefix;
    private static String classesPathPrefix;
    static {
        libPathPrefix = "WEB-INF/lib/";
        classesPathPrefix = "WEB-INF/classes/";
    }

    /**
     * Every key lookup in this class and its nested holders goes through here. It returns null for
     * an unset key and needs EnvironmentHolder.setEnvironment to have run.
     */
    @KeepName
    public static String getProperty(String property) {
        return EnvironmentHolder.getProperty(property);
    }

    @KeepName
    public static String getUploadfilePath() {
        return getProperty("server.uploadfile.path");
    }

    @KeepName
    public static boolean isLogError() {
        // Only a value equal to true ignoring case counts, so an unset key, "yes" or "1" all give
        // false. The next three flag getters follow the same rule.
        return "true".equalsIgnoreCase(getProperty("server.log.logerror"));
    }

    @KeepName
    public static String getTencentLoginToken() {
        return getProperty("tencent.login.token");
    }

    @KeepName
    public static String getTencentEsbLoginToken() {
        return getProperty("tencent.login.token.esb");
    }

    @KeepName
    public static String getResourceAuth() {
        return getProperty("tencent.login.ResourceAuth");
    }

    /**
     * 系统未配置该用户时是否允许SSO登录
     * 
     * @return 配置为true时返回true
     */
    @KeepName
    public static boolean isSsoLoginWithoutUser() {
        return "true".equalsIgnoreCase(getProperty("tencent.login.SsoLoginWithoutUser"));
    }

    @KeepName
    public static boolean isTencentLoginInDbButNotModifyStaffId() {
        return "true".equalsIgnoreCase(getProperty("tencent.login.TencentLoginInDbButNotModifyStaffId"));
    }

    @KeepName
    public static boolean isWesureLoginInDbButNotModifyStaffId() {
        return "true".equalsIgnoreCase(getProperty("tencent.login.WesureLoginInDbButNotModifyStaffId"));
    }

    /**
     * SSO登录黑名单
     * 
     * @return String 黑名单用户
     */
    @KeepName
    public static String isSsoLoginInBlackList() {
        // Returns the raw configured string, or null when unset, rather than a yes/no result. The
        // two list getters below behave the same way.
        return getProperty("tencent.login.SsoLoginBlackList");

    }

    /**
     * SSO登录黑名单的正则表达式
     * 
     * @return String 黑名单的正则表达式
     */
    @KeepName
    public static String isSsoLoginInBlackListRegex() {
        return getProperty("tencent.login.SsoLoginBlackList.regex");

    }

    /**
     * SSO登录白名单
     * 
     * @return String 白名单用户
     */
    @KeepName
    public static String isSsoLoginInWhiteList() {
        return getProperty("tencent.login.SsoLoginWhiteList");

    }

    /**
     * 获取mapsession的名称
     * 
     * @return mapsession的名称
     */
    public static String getMapSessionName() {
        return getProperty("sys.mapsession.name");

    }

    /**
     * 是否启用了多租户支持模式,如果没有配置,则默认为启用
     * 
     * @return 是否启用多租户模式
     */
    @KeepName
    public static boolean isCorpIsolation() {
        // Isolation is on unless the value is false ignoring case. Unset gives true, "FALSE" gives
        // false, and "no" gives true.
        if ("false".equalsIgnoreCase(getProperty("sys.corp.isolation"))) {
            return false;
        }
        return true;

    }

    /**
     * 获取框架配置时选择的数据安全域
     * 
     * @return 返回数据安全域
     */
    public static String getSecurityRealm() {
        return getProperty("server.security.realm");

    }

    /**
     * 外网IP地址和端口
     * 
     * @return 外网IP地址和端口
     */
    @KeepName
    public static String getChatAddressWeb() {
        return getProperty("server.chat.address.web");
    }

    /**
     * 本地局域网IP地址和端口
     * 
     * @return 本地局域网IP地址和端口
     */
    @KeepName
    public static String getChatAddressLocal() {
        return getProperty("server.chat.address.local");
    }

    @KeepName
    public static boolean getVoiceAssistant() {
        // Boolean.parseBoolean yields true only for true ignoring case; null or any other text
        // yields false, and isDebug works the same way.
        String property = getProperty("server.voice.assistant");
        return Boolean.parseBoolean(property);
    }

    /**
     * 网关地址
     * 
     * @return 网关地址
     */
    public static String getGatewayAddress() {
        return getProperty("server.gateway");
    }

    public static class AddressUtils {
        /**
         * 外网地址
         * 
         * @return 外网地址
         */
        public static String getWebAddress() {
            return getProperty("server.web.address");
        }

        /**
         * 内网地址
         * 
         * @return 内网地址
         */
        public static String getLocalAddress() {
            return getProperty("server.local.address");
        }
    }

    /**
     * 获取配置的菜单分组ID列表
     * 
     * @return 菜单分组ID列表，未配置时为空列表
     */

    @KeepName
    public static List<String> getCurrentMenuGroupIds() {
        // Splits on commas without trimming, so "a, b" gives [a, " b"]. A blank or unset value
        // gives an immutable empty list, and a non-empty result is a fixed-size list.
        String property = getProperty("nornerio.current.menugroup");
        if (StringUtil.isNotBlank(property)) {
            return Arrays.asList(property.split(","));
        }
        return Collections.emptyList();
    }

    /**
     * 获取跨域配置
     * 
     * @return 跨域配置
     */

    public static String getCrossDomain() {
        return getProperty("server.crossdomain");
    }

    /**
     * 是否是调试模式
     * 
     * @return 是否是调试模式
     */

    public static boolean isDebug() {
        String property = getProperty("server.isdebug");
        return Boolean.parseBoolean(property);
    }

    @KeepPublic
    public final static class DB {
    }

    /**
     * Counts a resource as accessible once its URL resolves. An IOException goes to
     * ExceptionUtil.rethrow, and false is reached only if that call returns normally.
     */
    private static boolean isAccessible(Resource resource) {
        try {
            resource.getURL().getPath();
            return true;
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        return false;
    }

    /**
     * A UrlResource counts as a directory when its URL path ends in File.separator. A
     * FileSystemResource counts when the file is a directory or its path ends that way. Any other
     * Resource type is passed with its path to ExceptionUtil.throwBaseRunTimeException.
     */
    private static boolean isDirectoryResource(Resource resource) {
        try {
            if (resource instanceof UrlResource) {
                String path = resource.getURL().getPath();
                if (path.endsWith(File.separator)) {
                    return true;
                }
            } else if (resource instanceof FileSystemResource) {
                File file = resource.getFile();
                if (file.isDirectory()) {
                    return true;
                }
                String path = resource.getURL().getPath();
                if (path.endsWith(File.separator)) {
                    return true;
                }
            } else {
                ExceptionUtil.throwBaseRunTimeException("sys.resourceUtil.resource.error", new String[] { resource.getURL().getPath() });

            }
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        return false;
    }

    /**
     * Builds the database settings map once, on first access, from dbconfig.prefix,
     * dbconfig.default and per-prefix keys such as <prefix>.url and <prefix>.auth. Each kept entry
     * is keyed by its prefix. Exactly one entry ends up as the default, or initialization reports
     * an error.
     */
    public final static class DbConfigHolder {
        private static Map<String, DataBaseObject> dataBaseObjects = new HashMap<String, DataBaseObject>();

        public static Map<String, DataBaseObject> getDataBaseObjects() {
            // Hands out the live map itself, so callers share it and can change it.
            return dataBaseObjects;
        }

        static {
            // dbconfig.prefix must be set, since it is split below. dbconfig.default may be unset;
            // then only a single-prefix list or the promotion below yields a default.
            String dbprefixes = getProperty("dbconfig.prefix");
            String defaultDbprefix = getProperty("dbconfig.default");
            String[] dbprefixArr = dbprefixes.split(",");
            boolean defaultSet = false;
            String dbprefix = null;
            boolean singleDb = false;
            // Counts split elements, not non-empty entries. "a," splits to [a] because trailing
            // empties are dropped, so it is single, while ",a" splits to ["", a] and is not.
            if (dbprefixArr.length == 1) {
                singleDb = true;
            }
            for (String item : dbprefixArr) {
                dbprefix = item;
                // Blank entries are skipped, but the others are used untrimmed. In "a, b" the
                // second prefix is " b", so its keys are looked up as " b.url" and so on.
                if (StringUtil.isEmpty(dbprefix.trim())) {
                    continue;
                }
                String tablePrefix = getProperty(item + ".table.prefix");
                String table = getProperty(item + ".table");
                DataBaseObject dbObject = new DataBaseObject();
                // The default database needs no table settings. A second match, as with
                // dbconfig.prefix "a,a" and default a, reports sys.dbconfig.defaultDb.repeat.
                if (item.equals(defaultDbprefix) || singleDb) {
                    if (defaultSet) {
                        ExceptionUtil.throwBaseRunTimeException("sys.dbconfig.defaultDb.repeat");
                    }
                    defaultSet = true;
                    dbObject.setDefaultDatabase(true);
                } else {
                    // A non-default prefix with neither table nor table.prefix is dropped and
                    // never reaches the map.
                    if (StringUtil.isEmpty(tablePrefix) && StringUtil.isEmpty(table)) {
                        continue;
                    }
                    dbObject.setTable(table == null ? null : table.trim());
                    dbObject.setTablePrefix(tablePrefix == null ? null : tablePrefix.trim());
                }
                dbObject.setDbprefix(item);

                // url and auth are needed for every kept prefix, and auth is user##password.
                // "root##pw" gives user root and password pw, and "root##pw##x" keeps only pw.
                // "root##" splits to one element because the trailing empty part is dropped, so
                // reading the password fails.
                String url = getProperty(item + ".url");
                String auth = getProperty(item + ".auth");
                dbObject.setUrl(url);
                String[] splitauth = auth.split("##");
                dbObject.setUsername(splitauth[0]);
                dbObject.setPassword(splitauth[1]);

                String ddl = null;
                String showSql = null;
                String formatSql = null;

                // The value is lower-cased before matching, so UPDATE works. Any value other than
                // update or validate leaves ddlAuto unset here.
                if (StringUtil.isNotEmpty(ddl = getProperty(item + ".ddl.auto"))) {
                    ddl = ddl.toLowerCase();
                    if (ddl.equals("update")) {
                        dbObject.setDdlAuto("update");
                    }
                    if (ddl.equals("validate")) {
                        dbObject.setDdlAuto("validate");
                    }
                }
                // Each of these two flags is parsed only when its key is non-empty, so an unset
                // key leaves the object's own value untouched.
                if (StringUtil.isNotEmpty(showSql = getProperty(item + ".synonyms.enable"))) {
                    dbObject.setShowSql(Boolean.parseBoolean(showSql));
                }

                if (StringUtil.isNotEmpty(formatSql = getProperty(item + ".synonyms.ddl.enable"))) {
                    dbObject.setFormatSql(Boolean.parseBoolean(formatSql));
                }
                boolean setDbType = false;
                // DbType constants are tried in declaration order, and the first whose URL prefix
                // starts the url wins. An H2 url also gets a fixed option list appended after a
                // semicolon. No match reports sys.db.datasource.driver.notset.
                for (DbType dbType : DbType.values()) {
                    if (url.startsWith(dbType.getDburlPrefix())) {
                        setDbType = true;
                        dbObject.setDbType(dbType);
                        // dburl追加参数
                        if (url.startsWith(DbType.H2.getDburlPrefix())) {
                            dbObject.setUrl(dbObject.getUrl()+ ";" + "MODE=MYSQL;AUTO_SERVER=TRUE;MVCC=TRUE;TRACE_LEVEL_SYSTEM_OUT=0;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE;IGNORECASE=FALSE;AUTO_RECONNECT=TRUE");
                        }
                        break;
                    }
                }
                if (!setDbType) {
                    ExceptionUtil.throwBaseRunTimeException("sys.db.datasource.driver.notset");
                }
                dataBaseObjects.put(item, dbObject);

                dbObject.markInitialized();
            }

            // Zero entries, or several with no default, are errors. A single-entry case: prefixes
            // "a,b", default c, and only b having a table setting leave one non-default entry b,
            // which is promoted below.
            int size = dataBaseObjects.size();
            if (size == 0) {
                ExceptionUtil.throwBaseRunTimeException("sys.dbconfig.db.notset");
            } else if (size == 1) {
                // One database that was not marked default is promoted. The flag is changed
                // between markUninitialized and markInitialized, the same marking each entry gets
                // in the loop. It is the one entry kept, whichever prefix was read last.
                if (!defaultSet) {
                    DataBaseObject dbObject = dataBaseObjects.values().iterator().next();
                    dbObject.markUninitialized();
                    dbObject.setDefaultDatabase(true);
                    dbObject.markInitialized();
                }
            } else {
                if (!defaultSet) {
                    ExceptionUtil.throwBaseRunTimeException("sys.dbconfig.defaultDb.notset");
                }
            }
        }
    }

    /**
     * Parses redis.server once, on first use, as host##port##database##password, e.g.
     * "cache##6379##0##pw". All four parts are needed, including a non-empty password, because
     * split drops a trailing empty part. Port and database must be integers, and an empty or unset
     * value turns Redis off.
     */
    public final static class RedisConfig {

        private static boolean enabled = true;

        private static String host;

        private static int port;

        private static int database;

        private static String password;

        static {
            String property = getProperty("redis.server");
            if (StringUtil.isNotEmpty(property)) {
                enabled = true;
                String[] split = property.split("##");
                host = split[0];
                port = Integer.valueOf(split[1]);
                database = Integer.valueOf(split[2]);
                password = split[3];
            } else {
                enabled = false;
            }
        }

        public static boolean isEnabled() {
            return enabled;
        }

        public static String getHost() {
            return host;
        }

        public static int getPort() {
            return port;
        }

        public static int getDatabase() {
            return database;
        }

        public static String getPassword() {
            return password;
        }

    }

    /**
     * Turns Dubbo on only when both the registry address and the application name are non-empty.
     * The protocol port stays 20880 unless dubbo.protocol.port is set, and a non-numeric port
     * throws NumberFormatException from Integer.valueOf.
     */
    public static final class DubboConfig {

        private static boolean enabled = true;

        private static String registryAddress;

        private static String applicationName;

        private static int protocolPort = 20880;

        static {
            String registryAddressP = getProperty("dubbo.registry.address");
            String applicationNameP = getProperty("dubbo.application.name");
            String protocolPortP = getProperty("dubbo.protocol.port");
            if (StringUtil.isNotEmpty(registryAddressP) && StringUtil.isNotEmpty(applicationNameP)) {
                enabled = true;
                registryAddress = registryAddressP;
                applicationName = applicationNameP;
                if (StringUtil.isNotEmpty(protocolPortP)) {
                    protocolPort = Integer.valueOf(protocolPortP);
                }
            } else {
                enabled = false;
            }
        }

        public static boolean isEnabled() {
            return enabled;
        }

        public static String getRegistryAddress() {
            return registryAddress;
        }

        public static String getApplicationName() {
            return applicationName;
        }

        public static int getProtocolPort() {
            return protocolPort;
        }

    }

    /**
     * Reads no configuration key: the flag and URLs start from fixed defaults and change only
     * through the setters.
     */
    public static final class CasConfig {
        private static boolean enabled = true;

        private static String casUrl = "http://127.0.0.1:8888/cas";

        private static String serverUrl = "http://10.168.1.159:8081";

        public static boolean isEnabled() {
            return enabled;
        }

        public static void setEnabled(boolean enabled) {
            CasConfig.enabled = enabled;
        }

        public static String getCasUrl() {
            return casUrl;
        }

        public static void setCasUrl(String casUrl) {
            CasConfig.casUrl = casUrl;
        }

        public static String getServerUrl() {
            return serverUrl;
        }

        public static void setServerUrl(String serverUrl) {
            CasConfig.serverUrl = serverUrl;
        }
    }

    /**
     * Parses rabbitmq.server once, on first use, as five ##-separated parts: host, port, username,
     * password, and a fifth that must parse as an integer. Fewer parts or a non-numeric fifth part
     * make initialization fail, and an empty or unset value turns RabbitMQ off.
     */
    public static final class RabbitMqConfig {

        private static boolean enabled = true;

        private static String host;

        private static int port;

        private static String username;

        private static String password;

        static {
            String property = getProperty("rabbitmq.server");
            if (StringUtil.isNotEmpty(property)) {
                enabled = true;
                String[] split = property.split("##");
                host = split[0];
                port = Integer.valueOf(split[1]);
                username = split[2];
                password = split[3];
                Integer.valueOf(split[4]);
            } else {
                enabled = false;
            }
        }

        public static boolean isEnabled() {
            return enabled;
        }

        public static String getHost() {
            return host;
        }

        public static int getPort() {
            return port;
        }

        public static String getUsername() {
            return username;
        }

        public static String getPassword() {
            return password;
        }

    }

    /**
     * 得到classpath下与路径模式匹配的所有资源名称
     * 
     * @param pattern 路径模式，会加上"classpath*:"前缀，如"a/*"
     * @return 资源名称列表
     */
    @KeepName
    public static List<String> listClasspathFileNames(String pattern) {
        // Same as the two-argument form with the uniqueness check off.
        return listClasspathFileNames(pattern, false);
    }

    /**
     * 得到classpath下与路径模式匹配的所有资源名称
     * 
     * @param pattern 路径模式，会加上"classpath*:"前缀，如"a/*"
     * @param unique 资源名称唯一检查
     * @return 资源名称列表
     */
    @KeepName
    public static List<String> listClasspathFileNames(String pattern, boolean unique) {
        // Collects getFilename of each accessible non-directory match, so a name found in several
        // jars or folders appears once per match.
        List<String> fileNames = new ArrayList<String>();
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources("classpath*:" + pattern);
            Map<String, String> uniqueMap = new HashMap<String, String>();
            String knownJarName = null;
            for (Resource resource : resources) {
                if (isAccessible(resource) && !isDirectoryResource(resource)) {
                    String fileName = resource.getFilename();
                    // The check covers only paths containing WEB-INF/lib/, where the jar name is
                    // the text between that marker and .jar; .../WEB-INF/lib/core.jar!/a/x.xml
                    // gives core. One file name in two different jars reports both jar names.
                    // Repeats within one jar, and files outside WEB-INF/lib/, pass.
                    if (unique) {
                        String path = resource.getURL().getPath();
                        String jarName = null;
                        if (path.contains(libPathPrefix)) {
                            path = path.substring(path.indexOf(libPathPrefix) + libPathPrefix.length());
                            jarName = path.substring(0, path.indexOf(".jar"));
                            if (uniqueMap.containsKey(fileName)) {
                                knownJarName = uniqueMap.get(fileName);
                                if (!knownJarName.equals(jarName)) {
                                    ExceptionUtil.throwBaseRunTimeException("[" + pattern + "]classpath resource not Unique:<" + knownJarName + "><" + jarName + "> -- " + fileName);
                                }
                            }
                            uniqueMap.put(fileName, jarName);
                        }
                    }
                    fileNames.add(fileName);
                }
            }
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        logger.debug(fileNames);
        return fileNames;
    }

    /**
     * 得到classpath下与路径模式匹配的所有资源详情
     * 
     * @param pattern 路径模式，会加上"classpath*:"前缀，如"a/*"
     * @return 资源详情列表
     */
    @KeepName
    public static List<ResourceObject> listClasspathFiles(String pattern) {
        // Reads every matching file fully into memory as UTF-8 lines. Any IOException, including
        // one raised while reading a file, goes to ExceptionUtil.rethrow.
        List<ResourceObject> resourceObjects = new ArrayList<ResourceObject>();
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources("classpath*:" + pattern);
            for (Resource resource : resources) {
                if (isAccessible(resource) && !isDirectoryResource(resource)) {
                    // Jar origin is inferred from the Resource type alone: a UrlResource counts as
                    // inside a jar, a FileSystemResource as not.
                    boolean inJar = false;
                    if (resource instanceof UrlResource) {
                        inJar = true;
                    } else if (resource instanceof FileSystemResource) {
                        inJar = false;
                    }
                    String fileName = resource.getFilename();
                    String absolutePath = resource.getURL().getPath();
                    List<String> lines;
                    // try-with-resources closes each stream before the next resource is read.
                    try (InputStream in = resource.getInputStream()) {
                        lines = IOUtils.readLines(in, "utf8");
                    }
                    resourceObjects.add(new ResourceObject(fileName, absolutePath, lines, inJar));
                }
            }
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        logger.debug(resourceObjects);
        return resourceObjects;
    }

    /**
     * Returns the JVM temp directory followed by _temp/_/__, e.g. /tmp/_temp/_/__ when
     * java.io.tmpdir is /tmp on a Unix system.
     */
    private static String getTempCopyDirectory() {
        String path = File.separator + "_temp" + File.separator + "_" + File.separator + "__";
        return FileUtils.getTempDirectoryPath() + path;
    }

    /**
     * 将classpath下与路径模式匹配的所有资源复制到临时目录
     * 
     * @param pattern 路径模式，会加上"classpath*:"前缀，如"a/*"
     * @return 资源复制后的文件列表
     */
    @KeepName
    public static List<File> listClasspathCopyFiles(String pattern) {
        // Copies each matching file into the tree under getTempCopyDirectory and returns the
        // copies in match order. The copy keeps the path relative to WEB-INF/lib/ for a
        // UrlResource, or to WEB-INF/classes/ for a FileSystemResource.
        List<File> fileList = new ArrayList<File>();
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources("classpath*:" + pattern);
            for (Resource resource : resources) {
                if (isAccessible(resource) && !isDirectoryResource(resource)) {
                    String path = resource.getURL().getPath();
                    String tempPrefix = null;
                    if (resource instanceof UrlResource) {
                        tempPrefix = libPathPrefix;
                    } else if (resource instanceof FileSystemResource) {
                        tempPrefix = classesPathPrefix;
                    }
                    path = path.substring(path.indexOf(tempPrefix) + tempPrefix.length());
                    // Exclamation marks become underscores, so the jar separator forms a folder
                    // name. The lib path core.jar!/a/x.xml becomes core.jar_/a/x.xml, giving
                    // folder <temp>/core.jar_/a and file x.xml.
                    String relativePath = path.replaceAll("!", "_");
                    int separatorIndex = relativePath.lastIndexOf(File.separator);
                    String pathPrefix = getTempCopyDirectory();
                    String fileName = relativePath;
                    if (separatorIndex != -1) {
                        pathPrefix = pathPrefix + File.separator + relativePath.substring(0, separatorIndex);
                        fileName = relativePath.substring(separatorIndex + 1);
                    }
                    // A path ending in the separator leaves an empty name and is skipped.
                    if (StringUtil.isEmpty(fileName)) {
                        continue;
                    }
                    File pathFile = new File(pathPrefix);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    File destFile = new File(pathFile, fileName);
                    // An older copy is deleted first so each run writes current content. Two
                    // matches with the same relative path end up as one file holding whichever was
                    // copied last.
                    if (destFile.exists()) {
                        FileUtils.forceDelete(destFile);
                    }
                    FileUtils.copyInputStreamToFile(resource.getInputStream(), destFile);
                    fileList.add(destFile);
                }
            }
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        logger.debug(fileList);
        return fileList;
    }

}
