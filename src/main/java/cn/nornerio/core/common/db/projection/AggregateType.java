/*
 * Aggregate functions AggregateProjection can build; every constant uses the no-argument
 * constructor, so getLabel returns null.
 */
package cn.nornerio.core.common.db.projection;

/**
 * 聚合函数类型枚举
 */
public enum AggregateType {
    AVG,
    SUM,
    MAX,
    MIN,
    GREATEST,
    LEAST,
    COUNT,
    COUNTDISTINCT;

    private String label;

    AggregateType() {

    }

    AggregateType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
