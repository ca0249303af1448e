/*
 * Runs native SQL through JPA against the datasource of one table, with the setters acting as a
 * builder that must run before any query method. setSql validates the text: it must be non-empty,
 * contain no semicolon, and name only tables on one datasource. It then keeps the first parsed
 * table name, and for the MySQL/Oracle pair it picks the variant by that table's database type.
 * createQuery fetches an EntityManager for the table on first use, keeps it, and binds named
 * parameters. getResults applies paging and returns rows as maps.
 */
package cn.nornerio.core.common.db.helper.impl;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.RegexUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.common.db.helper.DbHelperUtil;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.common.db.helper.sqltype.MYSQL;
import cn.nornerio.core.common.db.helper.sqltype.ORACLE;
import cn.nornerio.core.config.db.DataSourceRouter;
import cn.nornerio.core.config.db.EntityManagerHolder;
import cn.nornerio.core.web.PageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Parameter;
import javax.persistence.Query;

import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.transform.Transformers;

/**
 * SqlHelper的默认实现，按表名选择数据源执行原生SQL
 *
 */
public class SqlHelperImpl implements SqlHelper {

    private static Logger logger = LogManager.getLogger();

    /**
     * The first table parsed from the SQL. It chooses the EntityManager and, for paired SQL, the
     * variant.
     */
    private String tableName;

    /**
     * -1 means unset, because setMaxResult stores only positive values.
     */
    private int maxResults = -1;

    /**
     * -1 means unset, because setPageInfo stores only values of zero or more.
     */
    private int firstResult = -1;

    private PageInfo pageInfo = null;

    private Map<String, Object> params;

    private String sql;

    /**
     * Fetched on the first createQuery call and reused for every later query on this instance.
     */
    private EntityManager entityManager;

    @Override
    public SqlHelper setMaxResult(int amount) {
        if (amount <= 0) {
            throw new BaseRunTimeException("sys.dbhelper.setMaxResult.error");
        }
        this.maxResults = amount;
        return this;
    }

    @Override
    public SqlHelper setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        // Rows of zero or less fail here, before the first-row check. For example, rows of 20 set
        // maxResults to 20.
        setMaxResult(pageInfo.getRows());
        int first = pageInfo.getFirstResult();
        if (first < 0) {
            throw new BaseRunTimeException("sys.dbhelper.setFirstResult.error");
        }
        this.firstResult = first;
        return this;
    }

    @Override
    public SqlHelper setSql(GENERALSQL generalsql, Map<String, Object> parameters) {
        String sql = generalsql.getSql();
        validateSql(sql);
        this.tableName = parseTableName(sql);
        this.sql = sql;
        this.params = parameters == null ? new HashMap<>() : parameters;
        return this;
    }

    @Override
    public SqlHelper setSql(MYSQL mysql, ORACLE oracle, Map<String, Object> parameters) {
        String mysqlText = mysql.getSql();
        String oracleText = oracle.getSql();
        validateSql(mysqlText);
        validateSql(oracleText);

        String mysqlTable = parseTableName(mysqlText);
        String oracleTable = parseTableName(oracleText);
        // Both variants must name the same first table, ignoring case, because a single table
        // drives routing.
        if (!mysqlTable.toLowerCase().equals(oracleTable.toLowerCase())) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.tablename.diff", new String[]{mysqlTable + "#" + oracleTable});
        }
        this.tableName = mysqlTable;

        DbType dbType = DataSourceRouter.getDbTypeOf(tableName);

        // Any type other than MySQL or Oracle falls back to the MySQL text.
        if (DbType.MYSQL == dbType) {
            this.sql = mysqlText;
        } else if (DbType.ORACLE == dbType) {
            this.sql = oracleText;
        } else {
            this.sql = mysqlText;
        }
        this.params = parameters == null ? new HashMap<>() : parameters;
        return this;
    }

    private void validateSql(String sql) {
        if (StringUtil.isEmpty(sql)) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.sql.null");
        }
        // Any semicolon is rejected, not only a trailing one, which limits the text to a single
        // statement.
        if (sql.trim().contains(";")) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.sql.semicolon.notAllow");
        }
        // Fails unless every table in the SQL resolves to one datasource. The returned object is
        // not used here.
        DbHelperUtil.getDataBaseObjectAndCheckSql(sql);
    }

    @Override
    public List<Map> listMap() {

        if (StringUtil.isEmpty(sql)) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.sql.null");
        }

        List result = getResults(createQuery(sql));

        return DbHelperUtil.onQueryListPost(result);
    }

    @Override
    public List<Map> listPageMap() {
        if (StringUtil.isEmpty(sql)) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.sql.null");
        }

        //分页设置
        if (pageInfo != null) {
            // A page set explicitly is published to the request context. Otherwise the context's
            // page is adopted and applied, so firstResult and maxResults get set.
            RequestContext.getCurrent().setPageInfo(pageInfo);
        } else {
            pageInfo = RequestContext.getCurrent().getPageInfo();
            if (pageInfo == null) {
                throw new BaseRunTimeException("sys.dbhelper.pageInfo.null");
            }
            setPageInfo(pageInfo);
        }

        //查询总记录数
        StringBuilder countSql = new StringBuilder("select count(1) from (");
        // The full query is wrapped as a subquery, as in select count(1) from (select * from t
        // where a = :a) countTable. It runs without the paging limits, which only getResults
        // applies.
        countSql.append(sql).append(") countTable");
        Number total = (Number) createQuery(countSql.toString()).getSingleResult();
        // The total is stored on the shared PageInfo before the page itself is fetched.
        pageInfo.setTotalRecords(total.longValue());

        List result = getResults(createQuery(sql));
        return DbHelperUtil.onQueryListPost(result);
    }

    @Override
    public int update() {
        if (StringUtil.isEmpty(sql)) {
            ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.sql.null");
        }

        return createQuery(sql).executeUpdate();
    }

    @Override
    public int delete() {
        // Deletes run through the same executeUpdate path as updates.
        return update();
    }

    private Query createQuery(String sql) {
        if (entityManager == null) {
            entityManager = EntityManagerHolder.getEntityManager(tableName); //缓存数据源
        }

        Query query = entityManager.createNativeQuery(sql);
        // Each named parameter the SQL declares must have a key in params, or an error names the
        // missing one. Extra keys are ignored, and with empty params nothing is bound.
        if (MapUtils.isNotEmpty(params)) {
            Set<Parameter<?>> ps = query.getParameters();
            for (Parameter p : ps) {
                String key = p.getName();
                if (!params.containsKey(key)) {
                    ExceptionUtil.throwBaseRunTimeException("sys.sqlhelper.parameter.null", new String[]{key});
                }
                query.setParameter(key, params.get(key));
            }
        }

        return query;
    }

    /**
     * 设置分页范围并以Map形式返回结果
     */
    private List<Map> getResults(Query query) {
        if (this.firstResult != -1) {
            query.setFirstResult(firstResult);
        }

        if (this.maxResults != -1) {
            query.setMaxResults(maxResults);
        }
        // Hibernate's alias-to-map transformer turns each row into a map keyed by column alias,
        // which listMap and listPageMap return.
        query.unwrap(org.hibernate.Query.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        return query.getResultList();
    }

    private String parseTableName(String sql) {
        String tableName = null;
        List<String> tables = RegexUtil.getTableName(sql);
        int size = tables.size();

        // With several tables, the first one is kept and the full list is logged at info level.
        if (size == 0) {
            ExceptionUtil.throwBaseRunTimeException("sys.dbhelper.tablename.empty", new String[]{sql});
        } else if (size == 1) {
            tableName = tables.get(0);
        } else {
            tableName = tables.get(0);
            logger.info(new StringBuilder("parse sql tableName:").append(tables).toString());
        }
        return tableName;
    }

}
