/*
 * Holds four options that steer how one entity is saved. With the defaults, the save generates a
 * new id, keeps the company, organization and tenant already set on the entity, and stores the row
 * as current data (timeType 0). A caller that reuses one instance for several saves shares these
 * flags across all of them.
 */
package cn.nornerio.core.dto;

import java.io.Serializable;

/**
 * 控制实体保存行为的参数
 */
public class DBSaveParam implements Serializable {

    /**
     * This class implements Serializable itself instead of extending BaseDto, and its implicit
     * public no-arg constructor plus the setters let callers set only the flags they need.
     */
    private static final long serialVersionUID = 1L;

    /**
     * true: 使用实体中已有的 id (不能为空)，version 为空时设为 1；false: 生成新的 id
     */
    private boolean noGenerateNewId = false;

    /**
     * true: 用当前登录用户的公司和机构覆盖实体中的值
     */
    private boolean useCurrCorpId = false;

    /**
     * true: 用当前登录用户的租户覆盖实体中的值
     */
    private boolean useCurrTenantId = false;

    /**
     * 2: 保存为未来数据(isNew = 2, version = -1)；其它值保存为当前数据
     */
    private int timeType = 0;

    public boolean isNoGenerateNewId() {
        return noGenerateNewId;
    }

    public void setNoGenerateNewId(boolean noGenerateNewId) {
        this.noGenerateNewId = noGenerateNewId;
    }

    public boolean isUseCurrCorpId() {
        return useCurrCorpId;
    }

    public void setUseCurrCorpId(boolean useCurrCorpId) {
        this.useCurrCorpId = useCurrCorpId;
    }

    public boolean isUseCurrTenantId() {
        return useCurrTenantId;
    }

    public void setUseCurrTenantId(boolean useCurrTenantId) {
        this.useCurrTenantId = useCurrTenantId;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
