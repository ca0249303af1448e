package cn.nornerio.core.common.db;

import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.common.db.expression.Order;
import cn.nornerio.core.common.db.projection.Projection;
import cn.nornerio.core.web.PageInfo;

import java.util.List;
import java.util.Map;

/**
 * 实体查询辅助接口，链式设置条件后执行查询、更新或删除
 * <p>
 * By default only current rows (isNew = 1) of the current tenant are read, updated or deleted.
 * </p>
 *
 * @param <E> 实体类型
 */
public interface DBHelper<E> {

    /**
     * 值为null的条件自动忽略，请改用 addIfNotNull
     */
    @Deprecated
    DBHelper<E> setFilterNull();

    /**
     * 只查询当前登录用户创建的数据
     */
    DBHelper<E> setQueryCurrentMan();

    /**
     * 只查询当前登录机构的数据
     */
    DBHelper<E> setQueryCurrentOrg();

    /**
     * 只查询当前登录公司的数据
     */
    DBHelper<E> setQueryCurrentCorp();

    /**
     * 只查询当前租户的数据
     */
    DBHelper<E> setQueryCurrentTenant();

    /**
     * 不加当前租户条件
     */
    DBHelper<E> setNoQueryCurrentTenant();

    /**
     * 同时查询历史数据(不加 isNew = 1 条件)
     */
    DBHelper<E> setQueryHistory();

    /**
     * 去除重复记录
     */
    DBHelper<E> setDistinct();

    /**
     * 设置 update() 要更新的属性及其值
     */
    DBHelper<E> setUpdateColumn(String column, Object value);

    /**
     * 设置返回的字段，以','分割
     */
    DBHelper<E> setQueryColumn(String columns);

    /**
     * 增加一个投影(聚合)字段
     */
    DBHelper<E> setQueryColumn(Projection projection);

    /**
     * 设置最大返回记录数，必须大于0
     */
    DBHelper<E> setMaxResult(int maxResult);

    /**
     * 按分页信息设置起始行和最大记录数
     */
    DBHelper<E> setPageInfo(PageInfo pageInfo);

    /**
     * 增加排序，可多次调用
     */
    DBHelper<E> addOrder(Order order);

    /**
     * 增加查询条件
     */
    DBHelper<E> add(Expression expression);

    /**
     * condition 为 true 时才增加查询条件
     */
    DBHelper<E> add(boolean condition, Expression expression);

    /**
     * 条件值不为空时才增加查询条件
     */
    DBHelper<E> addIfNotNull(Expression expression);

    /**
     * 按指定租户查询，请改用默认的当前租户条件
     */
    @Deprecated
    DBHelper<E> addTenantCondition(String tenantId);

    /**
     * 查询数据，返回实体列表
     */
    List<E> list();

    /**
     * 查询数据，返回 map 列表
     */
    List<Map> listMap();

    /**
     * 查询指定页的数据，返回实体列表
     */
    List<E> listPage();

    /**
     * 查询指定页的数据，返回 map 列表
     */
    List<Map> listPageMap();

    /**
     * 按条件更新，主数据保存新版本
     *
     * @return 更新的记录数
     */
    int update();

    /**
     * 按条件删除，主数据为逻辑删除
     *
     * @return 删除的记录数
     */
    int delete();

    /**
     * 按前端传入的条件定义和条件值查询
     */
    List<Map> resolveDto(Map conditionData, QueryDto queryDto);
}
