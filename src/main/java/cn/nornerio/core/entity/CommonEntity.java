/*
 * Declares the columns every versioned entity shares: the version half of the composite key, the
 * current, history or future state, audit stamps, and the owning company, organization and tenant.
 * Each String reference is paired with an Integer version, so together they name one (id, version)
 * row of another entity. Subclasses add the id and the @IdClass, and that id class compares both
 * halves of the key.
 */
package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 实体公共字段：版本、状态、创建与修改信息、所属公司、机构和租户
 * <p>
 * The primary key is (id, version): a versioned update of master data stores a new row with the
 * same id and version + 1 and marks the old row isNew = 0. The id itself and the id class are
 * declared by the Base*Entity subclasses.
 * </p>
 *
 * @param <ID> 主键类型
 */
@MappedSuperclass
public abstract class CommonEntity<ID extends Serializable> implements Serializable {

    /**
     * Instances of subclasses are Serializable through this class, so this fixed value covers the
     * inherited fields of every entity.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 版本号，与 id 一起组成主键；未来数据为 -1
     */
    @Id
    @Column(nullable = false)
    @Comment("版本号")
    private Integer version;

    /**
     * 0: 历史或已删除，1: 当前数据，2: 未来数据
     */
    @Column
    @Comment("是否当前数据")
    private Integer isNew;

    @Temporal(TemporalType.TIMESTAMP)
    @Comment("创建时间")
    private Date createTime;

    @Column(length = 32)
    @Comment("创建人")
    private String creator;

    /**
     * Together with creator (length 32, the same as BaseEntity.id), this picks one version of the
     * creating user. For example, creator "u1" with creatorVer 3 refers to row (u1, 3).
     */
    @Column
    @Comment("创建人版本")
    private Integer creatorVer;

    @Temporal(TemporalType.TIMESTAMP)
    @Comment("修改时间")
    private Date modiTime;

    @Column(length = 32)
    @Comment("修改人")
    private String modiUser;

    @Column
    @Comment("修改人版本")
    private Integer modiUserVer;

    /**
     * corpId/corpIdVer, orgId/orgIdVer and tenantId/tenantIdVer follow the same (id, version)
     * pairing; DBSaveParam flags can overwrite them with the current user's values at save time.
     */
    @Column(length = 32)
    @Comment("公司")
    private String corpId;

    @Column
    @Comment("公司版本")
    private Integer corpIdVer;

    @Column(length = 32)
    @Comment("机构")
    private String orgId;

    @Column
    @Comment("机构版本")
    private Integer orgIdVer;

    @Column(length = 32)
    @Comment("租户")
    private String tenantId;

    @Column
    @Comment("租户版本")
    private Integer tenantIdVer;

    /**
     * The id is abstract so each Base*Entity can choose its type and generation: an assigned
     * 32-character String, or a Long or Integer taken from AssignedOrSequenceGenerator.
     */
    public abstract ID getId();

    public abstract void setId(ID id);

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Integer getCreatorVer() {
        return creatorVer;
    }

    public void setCreatorVer(Integer creatorVer) {
        this.creatorVer = creatorVer;
    }

    public Date getModiTime() {
        return modiTime;
    }

    public void setModiTime(Date modiTime) {
        this.modiTime = modiTime;
    }

    public String getModiUser() {
        return modiUser;
    }

    public void setModiUser(String modiUser) {
        this.modiUser = modiUser;
    }

    public Integer getModiUserVer() {
        return modiUserVer;
    }

    public void setModiUserVer(Integer modiUserVer) {
        this.modiUserVer = modiUserVer;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public Integer getCorpIdVer() {
        return corpIdVer;
    }

    public void setCorpIdVer(Integer corpIdVer) {
        this.corpIdVer = corpIdVer;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgIdVer() {
        return orgIdVer;
    }

    public void setOrgIdVer(Integer orgIdVer) {
        this.orgIdVer = orgIdVer;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getTenantIdVer() {
        return tenantIdVer;
    }

    public void setTenantIdVer(Integer tenantIdVer) {
        this.tenantIdVer = tenantIdVer;
    }
}
