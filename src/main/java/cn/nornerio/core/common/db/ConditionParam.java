/*
 * Holds one query condition sent by the front end: the entity property it targets, its data type,
 * the comparison to apply and how to treat an empty value. QueryDto carries a list of these, and
 * each one is paired with a separate map of condition values.
 */
package cn.nornerio.core.common.db;

import cn.nornerio.core.dto.BaseDto;

/**
 * 前端传入的单个查询条件定义
 */
public class ConditionParam extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * 数据类型，DataTypeEnum 的常量名
     */
    private String dataType;

    /**
     * 条件：in、like、between，其它为相等
     */
    private String condition;

    /**
     * 实体属性名，也是条件值 map 中的 key
     */
    private String attrCode;

    /**
     * 值为空时仍然加相等条件
     */
    private boolean required;

    /**
     * 同时加 IS NULL 条件
     */
    private boolean searchNull;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAttrCode() {
        return attrCode;
    }

    public void setAttrCode(String attrCode) {
        this.attrCode = attrCode;
    }

    /**
     * Defaults to false, so an empty value normally adds no condition.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Defaults to false, so no IS NULL test is added unless it is set.
     */
    public boolean isSearchNull() {
        return searchNull;
    }

    public void setSearchNull(boolean searchNull) {
        this.searchNull = searchNull;
    }
}
