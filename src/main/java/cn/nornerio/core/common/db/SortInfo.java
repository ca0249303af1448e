/*
 * Holds one sort choice. The direction starts as the no-sort marker, and setOrderType maps null or
 * whitespace-only input back to it, so orderType is never null or blank.
 */
package cn.nornerio.core.common.db;

import cn.nornerio.core.dto.BaseDto;

/**
 * 前端配置的排序信息
 */
public class SortInfo extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * 表示不排序的排序方式
     */
    private static final String NOT_ORDER = "$NOT_ORDER";

    /**
     * 排序方式：asc、desc(大小写均可)，或 $NOT_ORDER 表示不排序
     */
    private String orderType = NOT_ORDER;

    /**
     * 排序的属性名
     */
    private String defaultOrderCol;

    public String getOrderType() {
        return orderType;
    }

    /**
     * A null or empty value means no sort.
     */
    public void setOrderType(String orderType) {
        // Non-blank values are stored untrimmed, so " desc " stays " desc ".
        this.orderType = orderType == null || orderType.trim().isEmpty() ? NOT_ORDER : orderType;
    }

    public String getDefaultOrderCol() {
        return defaultOrderCol;
    }

    public void setDefaultOrderCol(String defaultOrderCol) {
        this.defaultOrderCol = defaultOrderCol;
    }
}
