/*
 * Carries the full definition of one generic query sent by the front end. At query time it is
 * paired with a separate map of condition values keyed by each ConditionParam's attrCode. Its
 * fields are independent settings with plain accessors. conditionParams starts null, while
 * sortInfo starts as an unsorted SortInfo.
 */
package cn.nornerio.core.common.db;

import cn.nornerio.core.dto.BaseDto;

import java.util.List;

/**
 * 前端传入的查询定义：条件、返回字段、数据过滤、排序和分页
 */
public class QueryDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * 查询条件定义
     */
    private List<ConditionParam> conditionParams;

    /**
     * 返回的字段，以','分割，为空时返回全部字段
     */
    private String queryColumn;

    /**
     * 数据过滤：queryCurrentCorp、queryCurrentOrg、queryCurrentMan，为空时不过滤
     */
    private String filterType;

    /**
     * true 时按条件值中的 _ascColumn、_descColumn 排序，否则按 sortInfo 排序
     */
    private boolean smartSort;

    /**
     * 排序信息，默认不排序
     */
    private SortInfo sortInfo = new SortInfo();

    /**
     * true 时分页查询
     */
    private boolean page;

    /**
     * Null until set; nothing here replaces a missing list with an empty one.
     */
    public List<ConditionParam> getConditionParams() {
        return conditionParams;
    }

    public void setConditionParams(List<ConditionParam> conditionParams) {
        this.conditionParams = conditionParams;
    }

    public String getQueryColumn() {
        return queryColumn;
    }

    public void setQueryColumn(String queryColumn) {
        this.queryColumn = queryColumn;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isSmartSort() {
        return smartSort;
    }

    public void setSmartSort(boolean smartSort) {
        this.smartSort = smartSort;
    }

    /**
     * Never null: a missing sort info means no sort.
     */
    public SortInfo getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(SortInfo sortInfo) {
        // A fresh SortInfo has orderType $NOT_ORDER, so passing null turns sorting off instead of
        // leaving a null for callers to check.
        this.sortInfo = sortInfo == null ? new SortInfo() : sortInfo;
    }

    public boolean isPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }
}
