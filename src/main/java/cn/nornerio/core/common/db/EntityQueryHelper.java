/*
 * Builds and runs JPA Criteria queries, bulk updates and deletes for one entity class through a
 * fluent API whose setters only record state in fields. Each terminal call (list, listMap,
 * listPage, listPageMap, update, delete, resolveDto) first appends default conditions for live
 * rows, tenant and user scope. It then turns the collected expressions and orders into Criteria
 * objects on the entity manager chosen by table name. Column selections and projections turn
 * result rows into maps or partly filled entities through a Hibernate result transformer. Default
 * conditions are appended to the shared expression list on each terminal call, so they accumulate
 * if an instance is reused.
 */
package cn.nornerio.core.common.db;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.base.context.TraceContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.BeanUtil;
import cn.nornerio.common.util.CollectionUtils;
import cn.nornerio.common.util.DateUtil;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.Reflections;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.common.db.expression.MatchMode;
import cn.nornerio.core.common.db.expression.Operator;
import cn.nornerio.core.common.db.expression.Order;
import cn.nornerio.core.common.db.helper.DbHelperUtil;
import cn.nornerio.core.common.db.projection.Projection;
import cn.nornerio.core.config.db.DataSourceRouter;
import cn.nornerio.core.config.db.EntityManagerHolder;
import cn.nornerio.core.entity.CommonEntity;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.enumtype.DataTypeEnum;
import cn.nornerio.core.web.PageInfo;
import cn.nornerio.core.web.WebUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.transform.ResultTransformer;

/**
 * 封装JPA的Criteria查询,提供链式调用
 * <br/>
 * <p>
 * 删、改、查接口含义如下：
 * </p>
 * list() 查询数据, 返回java bean<br/>
 * listMap() 查询数据, 返回map list<br/>
 * listPage() 查询指定页的数据, 返回java bean list<br/>
 * listPageMap() 查询指定页的数据, 返回map list<br/>
 * update() 更新数据, 同时写入修改人和修改时间<br/>
 * delete() 删除数据, 主数据执行逻辑删除<br/>
 */
public class EntityQueryHelper<E extends CommonEntity> implements DBHelper<E> {

    /**
     * Exact table names that skip the automatic tenant filter in the constructor, matched
     * case-sensitively by Set.contains.
     */
    private static Set<String> noTenantTables = new HashSet<>();
    /**
     * Table name prefixes that also skip the tenant filter; for example "generate_code" starts
     * with "generate_" and so is exempt.
     */
    private static Set<String> noTenantPrefixes = new HashSet<>();

    static {
        noTenantTables.add("sys_dict");
        noTenantTables.add("sys_dict_item");
        noTenantTables.add("sys_menu");
        noTenantTables.add("sys_menu_group");
        noTenantPrefixes.add("generate_");
    }

    /**
     * Returns true when the table is listed exactly or starts with any exempt prefix. The
     * constructor uses it to decide whether tenant scoping is on by default.
     */
    private static boolean isNoTenantTable(String tableName) {
        if(noTenantTables.contains(tableName)) {
            return true;
        }
        for (String tablePrefix: noTenantPrefixes) {
            if(tableName.startsWith(tablePrefix)) {
                return true;
            }
        }
        return false;
    }

    private static Logger LOG = LogManager.getLogger();
    private final String tableName;
    private final String idColumn;

    /**
     * When true, add() routes every expression through addIfNotNull, so comparisons whose value is
     * null are dropped.
     */
    private boolean filterNull = false;
    /**
     * When false, applyDefaultConditions adds isNew = 1, which hides rows whose isNew flag has
     * been set to 0.
     */
    private boolean queryHistory = false;
    /**
     * Passed to criteriaQuery.distinct in buildCriteriaList; the count query built for paging does
     * not use it.
     */
    private boolean distinct = false;

    /**
     * Set by setPageInfo or taken from the request context. Besides paging, it triggers the extra
     * Oracle tie-break ordering in buildCriteriaList.
     */
    private PageInfo pageInfo = null;

    /**
     * Only one of the three user-scope flags takes effect: addUserCondition checks corp first,
     * then org, then creator.
     */
    private boolean queryCurrentMan = false; // 查询当前登录用户创建的数据
    private boolean queryCurrentOrg = false; // 查询用户当前机构下的数据
    private boolean queryCurrentCorp = false; // 查询用户当前企业下的数据
    /**
     * On by default unless the table is exempt; addTenantCondition clears it after adding its own
     * tenant condition.
     */
    private boolean queryCurrentTenant = false; // 查询用户当前租户下的数据

    /**
     * -1 means unset; queryResults calls setMaxResults and setFirstResult only for values other
     * than -1.
     */
    private int maxResult = -1;

    private int firstResult = -1;

    /**
     * Null means whole entities are selected. Otherwise it holds bare property names parsed by
     * setQueryColumn, and their order fixes the map keys of each result row.
     */
    private String[] queryColumns = null;
    /**
     * Extra computed selections appended after queryColumns. They are only allowed for map
     * results; buildCriteriaList rejects them for entity lists.
     */
    private List<Projection> projections = new ArrayList<Projection>();

    /**
     * Maps a property name to its new value for update and updateByCriteria; delete on master data
     * puts isNew = 0 here.
     */
    private Map<String, Object> updateColumns = new HashMap<String, Object>();

    /**
     * where条件
     */
    private List<Expression> expressions = new ArrayList<Expression>();

    /**
     * 排序子句
     */
    private List<Order> orders = new ArrayList<Order>();


    /**
     * Sets entityClass before resolveTableName, because the table name is parsed from it and picks
     * both the entity manager and the tenant default. For example, a sys_dict helper starts
     * unscoped, while a helper for a table that is not exempt starts with queryCurrentTenant true.
     */
    public EntityQueryHelper(Class<E> entityClass) {
        this.entityClass = entityClass;
        this.idColumn = "id";
        this.tableName = resolveTableName();
        if(!isNoTenantTable(tableName)) {
            setQueryCurrentTenant();
        }
    }

    /**
     * Deprecated switch that makes later add() calls skip null-valued conditions; expressions
     * added before the call are unaffected.
     */
    @Override
    @Deprecated
    public DBHelper setFilterNull() {
        filterNull = true;
        return this;
    }

    /**
     * 查询当前用户创建的数据
     *
     * @return
     */
    @Override
    public DBHelper setQueryCurrentMan() {
        this.queryCurrentMan = true;
        return this;
    }

    /**
     * 查询当前用户当前登录机构的数据
     *
     * @return
     */
    @Override
    public DBHelper setQueryCurrentOrg() {
        this.queryCurrentOrg = true;
        return this;
    }

    /**
     * 查询当前用户当前登录公司的数据
     *
     * @return
     */
    @Override
    public DBHelper setQueryCurrentCorp() {
        this.queryCurrentCorp = true;
        return this;
    }

    /**
     * 查询当前用户当前租户下的数据
     *
     * @return
     */
    @Override
    public DBHelper setQueryCurrentTenant() {
        this.queryCurrentTenant = true;
        return this;
    }

    /**
     * Turns off the tenant filter that the constructor enables, so applyDefaultConditions adds no
     * tenantId condition.
     */
    @Override
    public DBHelper setNoQueryCurrentTenant() {
        this.queryCurrentTenant = false;
        return this;
    }

    /**
     * Includes rows whose isNew is not 1 by suppressing the default isNew = 1 condition.
     */
    @Override
    public DBHelper setQueryHistory() {
        this.queryHistory = true;
        return this;
    }

    @Override
    public DBHelper setDistinct() {
        this.distinct = true;
        return this;
    }

    /**
     * Records a column assignment. A repeated column name overwrites the earlier value, and an
     * empty name throws before anything is stored.
     */
    @Override
    public DBHelper setUpdateColumn(String columnName, Object value) {
        if (StringUtil.isEmpty(columnName)) {
            throw new BaseRunTimeException("sys.dbhelper.setUpdateColumn.error");
        }
        updateColumns.put(columnName, value);
        return this;
    }

    /**
     * 设置返回的字段, 可用于部分查询
     *
     * @param columns 转成数组以','分割, 为null或空时返回所有字段
     * @return
     */
    @Override
    public DBHelper setQueryColumn(String columns) {
        // Example: "t.name  as  userName, count(x) cnt, u.age" becomes "t.name as userName, count
        // cnt, u.age" after the two replacements and yields queryColumns [userName, cnt, age]. A
        // null or empty string leaves the previous selection unchanged.
        if(columns != null && columns.length() > 0) {
            // Collapses whitespace runs so an alias can be split off on a single space.
            columns = columns.replaceAll("\\s+", " ");
            // Strips parenthesised parts such as function arguments. The pattern stops at the
            // first ")", so nested parentheses are not removed as a pair.
            columns = columns.replaceAll("\\([^)]+\\)", "");
            String[] array = columns.split(",");
            queryColumns = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                String field = array[i].trim();
                int dotIndex;
                // An expression with an alias keeps only its last word, so "t.name as userName"
                // becomes "userName".
                if(field.toLowerCase().contains(" ")) {
                    String[] fieldParts = field.split(" ");
                    field = fieldParts[fieldParts.length - 1];
                }
                // A qualified name keeps the part after the first dot, so "u.age" becomes "age".
                if(field.contains(".")) {
                    dotIndex = field.indexOf(".") ;
                    field = field.substring(dotIndex + 1);
                }
                queryColumns[i] = field;
            }
        }
        return this;
    }

    /**
     * Projections accumulate across calls and are selected after any queryColumns, in the order
     * they were added.
     */
    @Override
    public DBHelper setQueryColumn(Projection projection) {
        this.projections.add(projection);
        return this;
    }

    /**
     * 设置最大返回记录数，建议使用 setPageInfo 方法来控制。
     *
     * @param maxResult 最大记录数
     * @return
     */
    @Override
    public DBHelper setMaxResult(int maxResult) {
        // Zero or negative limits are rejected, which also makes setPageInfo throw for a page size
        // of zero.
        if (maxResult <= 0) {
            throw new BaseRunTimeException("sys.dbhelper.setMaxResult.error");
        }
        this.maxResult = maxResult;
        return this;
    }

    /**
     * 从分页信息中获取自动设置 maxResult 和 firstResult
     *
     * @param pageInfo
     * @return
     */
    @Override
    public DBHelper setPageInfo(PageInfo pageInfo) {
        // The page object is stored first so queryPageList can write the total record count back
        // into the same instance.
        this.pageInfo = pageInfo;
        this.setMaxResult(pageInfo.getRows());
        // Example: 20 rows with a firstResult of 40 fetch records 41 to 60. A negative offset
        // throws, but only after maxResult has already been set.
        int firstResult = pageInfo.getFirstResult();
        if (firstResult < 0) {
            throw new BaseRunTimeException("sys.dbhelper.setFirstResult.error");
        }
        this.firstResult = firstResult;
        return this;
    }

    /**
     * 排序设置, 可以重复调用
     *
     * @param order
     * @return
     */
    @Override
    public DBHelper addOrder(Order order) {
        // Orders apply in call order, so the first one added is the primary sort key.
        orders.add(order);
        return this;
    }

    /**
     * 设置查询条件
     *
     * @param expression
     * @return
     */
    @Override
    public DBHelper add(Expression expression) {
        // Whether null values are filtered depends on filterNull at the moment of this call.
        if (filterNull) {
            addIfNotNull(expression);
        } else {
            addExpression(expression);
        }
        return this;
    }

    private DBHelper addExpression(Expression expression) {
        expressions.add(expression);
        return this;
    }

    /**
     * Adds the expression, under the same filterNull rule, only when condition is true.
     */
    @Override
    public DBHelper add(boolean condition, Expression expression) {
        if(condition) {
            add(expression);
        }
        return this;
    }

    /**
     * 如果属性值不为空才对该属性进行where拼接
     *
     * @param expression
     */
    @Override
    public DBHelper addIfNotNull(Expression expression) {
        Operator op = expression.getOP();
        // IS NULL and IS NOT NULL carry no value, so they are always kept.
        if (op == Operator.ISNULL || op == Operator.ISNOTNULL) {
            expressions.add(expression);
            return this;
        }
        // Logical AND/OR expressions are refused with an exception in this mode.
        if (op == Operator.AND || op == Operator.OR) {
            throw new BaseRunTimeException("sys.filterNull.logical.notSupport");
        }

        // IN and NIN are kept only when their value, read as an array, is non-null and has at
        // least one element. Every other operator needs only a non-null value.
        if (op == Operator.IN || op == Operator.NIN) {
            Object[] array = (Object[]) expression.getValue();
            if (array != null && array.length != 0) {
                expressions.add(expression);
            }
        } else if (expression.getValue() != null) {
            expressions.add(expression);
        }
        return this;
    }

    /**
     * Read by the terminal methods: list, listPage and listPageMap refuse this mode, and listMap
     * runs jpqlText with jpqlParams instead of building a Criteria query.
     */
    private boolean jpqlMode = false;

    private Map<String, Object> jpqlParams;
    private String jpqlText;
    private final Class<E> entityClass;

    /**
     * True when explicit columns or projections are set; queryResults then installs the tuple
     * transformer instead of returning entities directly.
     */
    private boolean hasColumnsOrProjections() {
        boolean flag = false;
        if(queryColumns != null || !projections.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Non-paged path: logs the current state, then builds and runs the Criteria query. Default
     * conditions must already be in expressions.
     */
    private List queryList(boolean asMap) {
        logQueryState();
        return buildCriteriaList(asMap);
    }

    /**
     * Appends the implicit filters after the caller's conditions: isNew = 1 unless history is
     * wanted, then the tenant id, then one user-scope condition. A second call appends isNew and
     * user scope again, but not the tenant condition, because addTenantCondition clears
     * queryCurrentTenant.
     */
    private void applyDefaultConditions() {
        if (!queryHistory) {  // 默认只查询未被删除的记录
            addExpression(Expression.eq("isNew", 1));
        }
        if (queryCurrentTenant) { // 默认只查询当前租户下的记录
            addTenantCondition(WebUtils.getLoginUserTenantId());
        }
        // The login user is fetched even when no user-scope flag is set; addUserCondition then
        // adds nothing.
        User loginUser = WebUtils.getLoginUser();
        addUserCondition(loginUser);
    }

    /**
     * Adds an explicit tenant filter and disables the automatic one, so the tenant condition
     * appears once whether it comes from here or from applyDefaultConditions.
     */
    @Override
    @Deprecated
    public DBHelper addTenantCondition(String tenantId) {
        this.setNoQueryCurrentTenant();
        addExpression(Expression.eq("tenantId", tenantId));
        return this;
    }

    /**
     * 角色数据权限的默认控制逻辑
     *
     * @param loginUser 登录用户信息
     */
    private void addUserCondition(User loginUser) {
        // 默认的控制逻辑优先级：公司 > 机构 > 建立人
        if (queryCurrentCorp) {
            // Needs a logged-in user: with a scope flag set and a null loginUser, these getter
            // calls throw a NullPointerException.
            addExpression(Expression.eq("corpId", loginUser.getCorpId()));
        } else if (queryCurrentOrg) {
            addExpression(Expression.eq("orgId", loginUser.getOrgId()));
        } else if (queryCurrentMan) {
            addExpression(Expression.eq("creator", loginUser.getId()));
        }
    }

    /**
     * 查询数据, 返回实体列表
     *
     * @see EntityQueryHelper#listMap(), EntityQueryHelper#listPage(), EntityQueryHelper#listPageMap()
     */
    @Override
    public List<E> list() {
        // Moves the trace context to its next call id before the query runs.
        this.checkpoint();
        // Entity lists are built only from Criteria, so a helper in JPQL mode throws here before
        // any condition is added.
        if (jpqlMode) {
            throw new BaseRunTimeException("sys.dbhelper.notsupport");
        }
        applyDefaultConditions();
        List list = queryList(false);
        // Results pass through DbHelperUtil.onQueryListPost before they are returned, as in every
        // list variant.
        return DbHelperUtil.onQueryListPost(list);
    }

    /**
     * Derives the table name from the entity class. It keys the EntityManagerHolder and
     * DataSourceRouter lookups and the tenant exemption check.
     */
    public String resolveTableName() {
        String tableName = null;
        if (this.jpqlMode) {
            ExceptionUtil.throwBaseRunTimeException("sys.dbhelper.jpql.tablename.empty");
        } else {
            tableName = DbHelperUtil.parseTableNameFromEntity(this.entityClass);
        }
        return tableName;
    }

    @Override
    public List<Map> listMap() {
        this.checkpoint();
        List results;
        // JPQL branch: no default conditions are added here, so tenant, isNew and user scope must
        // be written into jpqlText itself.
        if (jpqlMode) {
            EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
            Query jpaQuery = entityManager.createQuery(this.jpqlText);

            // 绑定参数
            if (MapUtils.isNotEmpty(this.jpqlParams)) {
                // Each entry becomes a named parameter; per JPA, a name that does not occur in the
                // query makes setParameter throw.
                for (Map.Entry<String, Object> entry : this.jpqlParams.entrySet()) {
                    jpaQuery.setParameter(entry.getKey(), entry.getValue());
                }
            }

            // 解析 jpql 语句，得到查询了哪些字段
            String sqlText = this.jpqlText.replaceAll("\\s", " ");
            // Assumes the text starts with "select " and contains " from ", both in lower case.
            // Without " from ", indexOf returns -1 and substring throws. Example: "select u.name,
            // u.age from User u" gives the select list "u.name, u.age", so result maps get the
            // keys name and age in that order.
            sqlText = sqlText.trim();
            int offset = "select ".length();
            sqlText = sqlText.substring(offset); // 去除 select
            int fromIndex = sqlText.indexOf(" from ");
            String selectList = sqlText.substring(0, fromIndex); // 获取 select 与 from 之间的字段列表
            String fromText = sqlText.substring(fromIndex); // from 子句直到结尾
            // 设置要查询的字段列表
            this.setQueryColumn(selectList);
            // The parsed column names make hasColumnsOrProjections true, so queryResults maps each
            // row tuple to those names by position.
            logQueryState();
            // 执行查询
            results = queryResults(true, jpaQuery);
        } else {
            // Criteria branch: the implicit filters are added only here, after the JPQL check.
            applyDefaultConditions();
            results = queryList(true);
        }
        return DbHelperUtil.onQueryListPost(results);
    }

    /**
     * Logs at info level on every query; expressions and orders print through their own toString.
     */
    private void logQueryState() {
        LOG.info("filterNull:" + filterNull + " ,queryHistory:" + queryHistory);
        LOG.info("firstResult:" + firstResult + " ,maxResult:" + maxResult);
        if (queryColumns != null) {
            LOG.info("queryColumns:" + Arrays.asList(queryColumns));
        }
        if (!updateColumns.isEmpty()) {
            LOG.info("updateColumns:" + updateColumns);
        }
        if (!expressions.isEmpty()) {
            LOG.info("expressions:" + expressions);
        }
        if (!orders.isEmpty()) {
            LOG.info("orders:" + orders);
        }
    }


    /**
     * 构建 JPA Criteria 查询
     *
     * @param isSetToMap
     * @return
     */
    private List buildCriteriaList(boolean isSetToMap) {
        boolean noProjections = projections.isEmpty();

        // Entity results cannot carry projections, so a projection combined with asMap false
        // throws.
        if (!noProjections && !isSetToMap) {
            ExceptionUtil.throwBaseRunTimeException("dbhelper.query.projection.error");
        }
        // Resolved by table name, the same key used for the Oracle check further down.
        EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery criteriaQuery;
        Root root;
        // With columns or projections, the query is untyped and multiselects, and the transformer
        // in queryResults turns row tuples into maps or entities. Otherwise the query selects the
        // entity class itself.
        if(this.queryColumns != null || !noProjections) {
            criteriaQuery = criteriaBuilder.createQuery();
            root = criteriaQuery.from(entityClass);

            final List<Selection<?>> selectColumns = new ArrayList<Selection<?>>();

            if (this.queryColumns != null) { // 查询指定字段
                for (String columnName : this.queryColumns) {
                    // Per JPA, root.get throws for a name that is not an attribute of the entity,
                    // so parsed column names must be entity property names.
                    Path path = root.get(columnName);
                    selectColumns.add(path);
                }
            }

            if(!noProjections) { // 查询投影字段
                for (Projection projection : projections) {
                    Selection s = projection.getSelection(criteriaBuilder, root);
                    selectColumns.add(s);
                }
            }

            // Selection order is queryColumns, then projections, which must match the alias order
            // built in queryResults.
            criteriaQuery.multiselect(selectColumns);
        } else {
            criteriaQuery = criteriaBuilder.createQuery(entityClass);
            root = criteriaQuery.from(entityClass);
        }

        criteriaQuery.distinct(this.distinct);

        // Effectively final copy of root, needed because the lambda below captures it.
        Root finalRoot = root;
        // Passing the predicate array to where joins all expressions with AND; an empty list
        // leaves the query unrestricted.
        List<Predicate> predicates = expressions.stream().map(expression -> (expression.getCondition(criteriaBuilder, finalRoot))).collect(Collectors.toList());
        criteriaQuery.where(predicates.toArray(new Predicate[predicates.size()]));

        // 排序
        if (!this.orders.isEmpty()) {
            List<javax.persistence.criteria.Order> jpaOrders = new ArrayList<>();
            for (Order order : this.orders) {
                String propertyName = order.getProperty();
                // Any order value other than Order.ASC sorts descending.
                if (order.getOrder().equals(Order.ASC)) {
                    jpaOrders.add(criteriaBuilder.asc(finalRoot.get(propertyName)));
                } else {
                    jpaOrders.add(criteriaBuilder.desc(finalRoot.get(propertyName)));
                }
            }
            // Oracle 分页时追加版本号和主键作为最后的排序字段
            if (this.pageInfo != null) {
                // Applies only when ordering and paging together on an Oracle table. Version and
                // id are appended in the direction of the last explicit order, so rows with equal
                // sort keys keep a fixed order between pages. Without any addOrder call, no ORDER
                // BY is added at all.
                if (DataSourceRouter.getDbTypeOf(tableName) == DbType.ORACLE) {
                    if (this.orders.get(this.orders.size() - 1).getOrder().equals(Order.ASC)) {
                        jpaOrders.add(criteriaBuilder.asc(finalRoot.get("version")));
                        jpaOrders.add(criteriaBuilder.asc(finalRoot.get(this.idColumn)));
                    } else {
                        jpaOrders.add(criteriaBuilder.desc(finalRoot.get("version")));
                        jpaOrders.add(criteriaBuilder.desc(finalRoot.get(this.idColumn)));
                    }
                }
            }
            criteriaQuery.orderBy(jpaOrders);
        }
        Query jpaQuery = entityManager.createQuery(criteriaQuery);
        List resultList = queryResults(isSetToMap, jpaQuery);
        //主动刷新一次持久化上下文，执行sql语句到数据库
        entityManager.flush();
        // clear detaches everything in the persistence context, so returned entities are no longer
        // managed and later changes to them are not written back automatically.
        entityManager.clear();
        return resultList;
    }

    /**
     * 执行查询, 按需将结果转换为 Map 或实体
     *
     * @param isSetToMap
     * @param jpaQuery
     * @return
     */
    private List queryResults(boolean isSetToMap, Query jpaQuery) {
        // The -1 sentinels mean no offset and no limit.
        if (this.firstResult != -1) {
            jpaQuery.setFirstResult(this.firstResult);
        }
        if (this.maxResult != -1) {
            jpaQuery.setMaxResults(this.maxResult);
        }
        List resultList;
        if (hasColumnsOrProjections()) {
            // Aliases are built in the same order as the selections in buildCriteriaList, so
            // tuple[i] belongs to aliasArray[i].
            final List aliases = new ArrayList<String>();
            if (this.queryColumns != null) {
                Collections.addAll(aliases, this.queryColumns);
            }
            if (!this.projections.isEmpty()) {
                for (Projection projection : this.projections) {
                    aliases.add(projection.getAlias());
                }
            }
            final String[] aliasArray = (String[]) aliases.toArray(new String[aliases.size()]);
            // The query is unwrapped to Hibernate's Query to install a ResultTransformer, which
            // the JPA Query interface itself does not offer.
            org.hibernate.Query query = jpaQuery.unwrap(org.hibernate.Query.class);
            query.setResultTransformer(new ResultTransformer() {
                public Object transformTuple(Object[] tuple, String[] aliases) {
                    // A tuple whose width differs from the alias count throws; for example, three
                    // parsed names for a JPQL select list that yields two values.
                    if (tuple.length != aliasArray.length) {
                        throw new BaseRunTimeException("sys.dbhelper.columns.error", new String[]{Arrays.asList(queryColumns).toString()});
                    }
                    Map map = new HashMap(tuple.length);
                    for (int i = 0; i < tuple.length; i++) {
                        Object o = tuple[i];
                        // Null values are left out of the map, so an absent key can mean a null
                        // column as well as an unselected one.
                        if (o != null) {
                            map.put(aliasArray[i], o);
                        }
                    }
                    if (isSetToMap) {
                        return map;
                    }
                    // For entity results, a fresh instance from the no-arg constructor is filled
                    // from the map; unselected properties keep their constructor defaults.
                    CommonEntity entity = null;
                    try {
                        entity = entityClass.newInstance();
                    } catch (Exception e) {
                        // Instantiation failures, such as a missing no-arg constructor, are
                        // rethrown through ExceptionUtil.
                        ExceptionUtil.rethrow(e);
                    }
                    BeanUtil.copyPropertiesToBean(entity, map);
                    return entity;
                }

                // The list-level transform passes the list through unchanged.
                public List transformList(List collection) {
                    return collection;
                }
            });
            resultList = jpaQuery.getResultList();
        } else {
            // Whole entities are returned; for map output, each bean is converted by
            // BeanUtil.convertBeansToMaps.
            resultList = jpaQuery.getResultList();
            if (isSetToMap) {
                resultList = BeanUtil.convertBeansToMaps(resultList);
            }
        }
        return resultList;
    }

    /**
     * Counts rows over the same expressions, stores the count as totalRecords on pageInfo, then
     * fetches the page with buildCriteriaList.
     */
    private List queryPageList(boolean asMap) {

        // pageInfo 参数优先，然后再考虑从上下文取
        if (this.pageInfo != null) {
            RequestContext.getCurrent().setPageInfo(pageInfo);
        } else {
            pageInfo = RequestContext.getCurrent().getPageInfo();
            if (pageInfo == null) {
                throw new BaseRunTimeException("sys.dbhelper.pageInfo.null");
            }
            this.setPageInfo(pageInfo);
        }
        this.logQueryState();
        EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        // The count query uses the same predicates but neither distinct nor orders.
        CriteriaQuery criteriaQuery = criteriaBuilder.createQuery(Long.class);
        Root root = criteriaQuery.from(entityClass);

        List<Predicate> predicates = expressions.stream().map(expression -> (expression.getCondition(criteriaBuilder, root))).collect(Collectors.toList());
        criteriaQuery.select(criteriaBuilder.count(root));

        criteriaQuery.where(predicates.toArray(new Predicate[predicates.size()]));
        Query jpaQuery = entityManager.createQuery(criteriaQuery);
        // Example: 95 matching rows with 20 rows per page give totalRecords 95, while the page
        // query returns at most 20 rows.
        long recordCount = (Long) jpaQuery.getSingleResult();
        this.pageInfo.setTotalRecords(recordCount);
        return buildCriteriaList(asMap);
    }

    /**
     * 分页查询
     *
     * @return
     */
    @Override
    public List<E> listPage() {
        this.checkpoint();
        if (jpqlMode) {
            throw new BaseRunTimeException("sys.dbhelper.notsupport");
        }
        // Default conditions go into expressions before queryPageList, so the count and the page
        // query filter alike.
        applyDefaultConditions();
        List list = queryPageList(false);
        return DbHelperUtil.onQueryListPost(list);
    }

    /**
     * 分页查询
     *
     * @return
     */
    @Override
    public List<Map> listPageMap() {
        this.checkpoint();
        if (jpqlMode) {
            throw new BaseRunTimeException("sys.dbhelper.notsupport");
        }
        applyDefaultConditions();
        List list = queryPageList(true);
        return DbHelperUtil.onQueryListPost(list);
    }

    private void checkpoint() {
        TraceContext.getCurrent().nextCallId();
    }

    /**
     * 根据条件更新数据
     *
     * @return
     */
    @Override
    public int update() {
        int updateCount = 0;
        // An update with no columns throws before any query runs.
        if (updateColumns.isEmpty()) {
            throw new BaseRunTimeException("sys.dbhelper.updateColumns.isEmpty");
        }
        // Master data is versioned rather than overwritten. Matching live rows are read and
        // flagged isNew 0 in bulk; each loaded entity then gets the new values, audit fields,
        // isNew 1 and version + 1, and is persisted. Other entities get one bulk update. The
        // return value is the number of matched rows.
        if (DBUtils.isMasterData(entityClass)) { // 如果是主数据(带版本号和 isNew 属性)，走特殊逻辑
            // Full entities are needed because each one is persisted again with all its fields.
            queryColumns = null; // 如果是主数据, 将查询的字段全部取出
            // list applies the default conditions, so only live rows within tenant and user scope
            // are versioned.
            List<E> list = list(); // 查询到要更新的数据
            updateCount = list.size();
            Serializable[] ids = new Serializable[updateCount];
            //列表查询符合条件的主键值
            for (int i = 0; i < list.size(); i++) {
                CommonEntity m = list.get(i);
                ids[i] = m.getId();
            }
            // A separate helper marks the old rows. Its conditions start fresh, with tenant scope
            // re-enabled by its constructor, and this helper's expressions stay unchanged.
            EntityQueryHelper helper = new EntityQueryHelper(entityClass);
            helper.setUpdateColumn("isNew", 0); // 更新 isNew 状态为 0
            // Matches the ids just read, not the original conditions.
            helper.add(Expression.in(idColumn, ids));
            helper.updateByCriteria();

            logQueryState();
            String operatorCode = null;
            Integer version = null;
            Date now = new Date();

            User loginUser = WebUtils.getLoginUser();
            if (loginUser != null) {
                operatorCode = loginUser.getId();
                version = loginUser.getVersion();
            }
            // The counter starts at 1, so the context is flushed and cleared after every 200
            // entities, for example after the 200th and the 400th. The remainder is flushed after
            // the loop.
            int i = 1;
            //如果是主数据, 将主数据中的version+1
            Set<Map.Entry<String, Object>> entries = updateColumns.entrySet();
            EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
            for (int j = 0; j < updateCount; j++) {
                CommonEntity m = list.get(j);
                for (Map.Entry<String, Object> entry : entries) {
                    // Each update column is written through its setter by property name.
                    Reflections.invokeSetter(m, entry.getKey(), entry.getValue());
                }
                m.setModiTime(now); // 修改时间为当前系统时间
                if (operatorCode != null) {
                    m.setModiUser(operatorCode); // 修改人为当前登录用户
                    m.setModiUserVer(version);
                }
                m.setIsNew(1);
                // The version rises by one per update; for example, 3 becomes 4.
                m.setVersion(m.getVersion() + 1);
                //持久化
                entityManager.persist(m);
                if (i % 200 == 0) {
                    this.checkpoint();
                    entityManager.flush();
                    entityManager.clear();
                }
                i++;
            }
            this.checkpoint();
            entityManager.flush();
            entityManager.clear();
        } else {
            //非主数据, 直接更新
            updateCount = updateByCriteria();
        }
        return updateCount;
    }

    /**
     * 按条件批量更新
     *
     * @return
     */
    public int updateByCriteria() {
        // Public so update() can run it on a fresh helper. It adds the default conditions itself,
        // so the where clause includes isNew = 1 unless history is on.
        this.checkpoint();
        applyDefaultConditions();
        logQueryState();
        String operatorCode = null;
        Integer version = null;
        Date now = new Date();

        User loginUser = WebUtils.getLoginUser();
        if (loginUser != null) {
            operatorCode = loginUser.getId();
            version = loginUser.getVersion();
        }

        EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaUpdate<E> criteria = criteriaBuilder.createCriteriaUpdate(this.entityClass);

        Root<E> root = criteria.from(this.entityClass);

        for (Map.Entry<String, Object> entry : updateColumns.entrySet()) {
            criteria.set(entry.getKey(), entry.getValue());
        }
        // Modification time is always set; modiUser and modiUserVer are set only when a user is
        // logged in.
        criteria.set("modiTime", now);
        if (operatorCode != null) {
            criteria.set("modiUser", operatorCode);
            criteria.set("modiUserVer", version);
        }

        List<Predicate> predicates = expressions.stream().map(expression -> (expression.getCondition(criteriaBuilder, root))).collect(Collectors.toList());
        criteria.where(predicates.toArray(new Predicate[predicates.size()]));

        Query jpaQuery = entityManager.createQuery(criteria);
        // The bulk update bypasses the persistence context; flush and clear afterwards drop
        // managed entities that may now hold stale values.
        int updateCount = jpaQuery.executeUpdate();
        entityManager.flush();
        entityManager.clear();
        return updateCount;
    }

    /**
     * 根据条件, 删除数据库数据。
     * <p>
     * 删除方式说明：对主数据表对应的Entity执行逻辑删除，对于非主数据表的Entity执行物理删除操作
     * <ul>
     *     <li>逻辑删除：主数据类型的表均执行逻辑删除，将 isNew字段置为0</li>
     *     <li>物理删除：对非主数据表，执行物理删除操作</li>
     * </ul>
     *
     * @return
     */
    @Override
    public int delete() {
        // Master data is deleted logically: isNew becomes 0 through updateByCriteria, which also
        // sets the audit fields and adds the default conditions.
        if (DBUtils.isMasterData(entityClass)) {
            setUpdateColumn("isNew", 0);
            return updateByCriteria();
        }
        // Other entities are removed physically by a bulk delete over the caller's conditions plus
        // the default ones.
        this.checkpoint();
        applyDefaultConditions();
        logQueryState();

        EntityManager entityManager = EntityManagerHolder.getEntityManager(this.tableName);
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaDelete<E> criteria = criteriaBuilder.createCriteriaDelete(this.entityClass);
        Root<E> root = criteria.from(this.entityClass);
        List<Predicate> predicates = expressions.stream().map(expression -> (expression.getCondition(criteriaBuilder, root))).collect(Collectors.toList());
        criteria.where(predicates.toArray(new Predicate[predicates.size()]));
        Query jpaQuery = entityManager.createQuery(criteria);
        // Returns the number of rows deleted.
        int updateCount = jpaQuery.executeUpdate();
        entityManager.flush();
        entityManager.clear();
        return updateCount;
    }

    /**
     * 处理前端传过来的条件转换成查询条件并执行查询
     *
     * @param conditionData
     * @param queryDto
     * @return
     */
    @Override
    public List<Map> resolveDto(Map conditionData, QueryDto queryDto) {

        // 1. 拼接查询条件
        List<ConditionParam> conditionParams = queryDto.getConditionParams();
        // Each condition param is handled by its data type's Java type name; types other than
        // Date, String, Integer and Double add nothing. DataTypeEnum.valueOf throws
        // IllegalArgumentException for an unknown type name.
        if (CollectionUtils.isNotEmpty(conditionParams)) {
            for (ConditionParam cp : conditionParams) {
                String dataType = cp.getDataType();
                String condition = cp.getCondition();
                String attrCode = cp.getAttrCode();
                boolean isRequired = cp.isRequired();
                boolean searchNull = cp.isSearchNull();
                Date maxDate, minDate;
                Map dateMap, integerMap, doubleMap;
                List aryList; // 多选字段数组
                DataTypeEnum dataTypeEnum = DataTypeEnum.valueOf(dataType);
                switch (dataTypeEnum.javaType) {
                    case "java.util.Date":
                        // 日期范围：取 max、min 作为 LE、GE 条件
                        dateMap = MapUtils.getMap(conditionData, attrCode);
                        // A date range reads "max" and "min" from a nested map. Each bound becomes
                        // an LE or GE condition through addIfNotNull, which drops it when parsing
                        // yields null.
                        maxDate = DateUtil.parseDate(MapUtils.getString(dateMap, "max"));
                        minDate = DateUtil.parseDate(MapUtils.getString(dateMap, "min"));
                        addIfNotNull(Expression.le(attrCode, maxDate));
                        addIfNotNull(Expression.ge(attrCode, minDate));
                        break;
                    case "String":
                        if ("in".equals(condition)) {
                            // The value is read as a list of strings; a missing key adds nothing.
                            List<String> inValues = (List<String>) conditionData.get(attrCode);
                            if (inValues != null) {
                                addIfNotNull(Expression.in(attrCode, inValues));
                            }
                        } else if ("like".equals(condition)) {
                            // A missing value adds no condition.
                            String likeVal = MapUtils.getString(conditionData, attrCode);
                            if (likeVal != null) {
                                add(Expression.like(attrCode, likeVal, MatchMode.ANYWHERE));
                            }
                        } else {
                            // For equality, required params always add eq, even with a null value,
                            // while optional ones add it only when the value is non-null.
                            // searchNull adds a separate IS NULL condition.
                            String attrCodeVal = MapUtils.getString(conditionData, attrCode);
                            if (isRequired) {
                                add(Expression.eq(attrCode, attrCodeVal));
                            } else {
                                addIfNotNull(Expression.eq(attrCode, attrCodeVal));
                            }
                            if (searchNull) {
                                add(Expression.isNull(attrCode));
                            }
                        }
                        break;
                    case "Integer":
                        if ("between".equals(condition)) {
                            // 多个范围数字控件形如：GE、LE
                            integerMap = MapUtils.getMap(conditionData, attrCode);
                            // MapUtils.getInteger converts the raw value, including numeric
                            // strings, to Integer; an absent value gives null, and that bound is
                            // dropped.
                            Integer maxVal = MapUtils.getInteger(integerMap, "max");
                            Integer minVal = MapUtils.getInteger(integerMap, "min");
                            addIfNotNull(Expression.le(attrCode, maxVal));
                            addIfNotNull(Expression.ge(attrCode, minVal));
                        } else if ("in".equals(condition)) {
                            // Integer and Double IN lists go through add, so an empty or missing
                            // list is skipped by the isNotEmpty check here.
                            aryList = (List) conditionData.get(attrCode);
                            if (CollectionUtils.isNotEmpty(aryList)) {
                                add(Expression.in(attrCode, aryList));
                            }
                        } else {
                            Integer val = MapUtils.getInteger(conditionData, attrCode);
                            if (isRequired) {
                                add(Expression.eq(attrCode, val));
                            } else {
                                addIfNotNull(Expression.eq(attrCode, val));
                            }
                            if (searchNull) {
                                add(Expression.isNull(attrCode));
                            }
                        }
                        break;
                    case "Double":
                        if ("between".equals(condition)) {
                            // 多个范围数字控件形如：GE、LE
                            doubleMap = MapUtils.getMap(conditionData, attrCode);
                            Double maxVal = MapUtils.getDouble(doubleMap, "max");
                            Double minVal = MapUtils.getDouble(doubleMap, "min");
                            addIfNotNull(Expression.le(attrCode, maxVal));
                            addIfNotNull(Expression.ge(attrCode, minVal));
                        } else if ("in".equals(condition)) {
                            aryList = (List) conditionData.get(attrCode);
                            if (CollectionUtils.isNotEmpty(aryList)) {
                                add(Expression.in(attrCode, aryList));
                            }
                        } else {
                            Double val = MapUtils.getDouble(conditionData, attrCode);
                            if (isRequired) {
                                add(Expression.eq(attrCode, val));
                            } else {
                                addIfNotNull(Expression.eq(attrCode, val));
                            }
                            if (searchNull) {
                                add(Expression.isNull(attrCode));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // 2. 设置需要返回的字段
        String queryColumn = queryDto.getQueryColumn();
        // A column selection from the DTO replaces any earlier selection, and the map keys become
        // those parsed names.
        if (StringUtil.isNotEmpty(queryColumn)) {
            setQueryColumn(queryColumn);
        }

        // 3. 数据过滤
        String filterType = queryDto.getFilterType();
        if (StringUtil.isNotEmpty(filterType)) {
            // Only a recognised filter name is applied; any other value adds no user scope.
            if ("queryCurrentCorp".equals(filterType)) {
                setQueryCurrentCorp();
            } else if ("queryCurrentMan".equals(filterType)) {
                setQueryCurrentMan();
            } else if ("queryCurrentOrg".equals(filterType)) {
                setQueryCurrentOrg();
            }
        }

        // 4. 排序字段(智能排序或普通排序)
        if (queryDto.isSmartSort()) {
            // 条件控件排序,条件控件支持多字段: 多个字段之间按照顺序逐个排序
            List<String> ascCols = (List<String>) conditionData.get("_ascColumn");
            // All ascending columns are added before all descending ones. Example: _ascColumn [a]
            // and _descColumn [b] give ORDER BY a asc, b desc.
            if (CollectionUtils.isNotEmpty(ascCols)) {
                for (String ascCol : ascCols) {
                    addOrder(Order.asc(ascCol));
                }
            }
            List<String> descCols = (List<String>) conditionData.get("_descColumn");
            if (CollectionUtils.isNotEmpty(descCols)) {
                for (String descCol : descCols) {
                    addOrder(Order.desc(descCol));
                }
            }
        } else {
            // 前端配置排序
            SortInfo sortInfo = queryDto.getSortInfo();
            // An order type of "$NOT_ORDER" turns ordering off. Otherwise the default column is
            // sorted by the upper-cased type, so "asc" becomes "ASC".
            if (!"$NOT_ORDER".equals(sortInfo.getOrderType())) {
                addOrder(new Order(sortInfo.getDefaultOrderCol(), sortInfo.getOrderType().toUpperCase()));
            }
        }

        // 5. 根据页号、页大小分页
        List<Map> dataList;
        // Paged requests take the page from the request context unless one was set on this helper;
        // both paths return maps.
        if (queryDto.isPage()) {
            dataList = listPageMap();
        } else {
            dataList = listMap();
        }
        return dataList;
    }

}
