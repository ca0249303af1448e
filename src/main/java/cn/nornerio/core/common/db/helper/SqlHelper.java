package cn.nornerio.core.common.db.helper;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.common.db.helper.sqltype.MYSQL;
import cn.nornerio.core.common.db.helper.sqltype.ORACLE;
import cn.nornerio.core.web.PageInfo;

import java.util.List;
import java.util.Map;

/**
 * SQL辅助接口，执行原生SQL的查询、分页查询和更新
 *
 */
@KeepPublic
public interface SqlHelper {

    /**
     * 进行区间查询时，简便设置
     */
    public SqlHelper setMaxResult(int amount);

    /**
     * 分页设置,此方法自动设置起始行和setMaxResult(pageinfo.getRows())
     */
    public SqlHelper setPageInfo(PageInfo pageInfo);

    /**
     * 查询或更新语句，where条件用:参数名的方式填充，并填充parameters
     * 必须指定sql中的tablename，用于选择数据源，多个tablename则取第一个，且报警提示
     */
    public SqlHelper setSql(MYSQL mysql, ORACLE oracle, Map<String, Object> parameters);

    /**
     * 若无需对应不同数据库，直接调此方法 <br>
     * 查询或更新语句，where条件用:参数名的方式填充，并填充parameters
     * 必须指定sql中的tablename，用于选择数据源，多个tablename则取第一个，且报警提示
     */
    public SqlHelper setSql(GENERALSQL generalsql, Map<String, Object> parameters);

    /**
     * 若sql是查询语句，调用此方法，且不可以是分页
     */
    public List<Map> listMap();

    /**
     * 若sql是查询语句，调用此方法，是分页查询
     */
    public List<Map> listPageMap();

    /**
     * sql是执行语句，返回结果数量
     */
    public int update();

    /**
     * sql是执行语句，返回结果数量
     */
    public int delete();

}
