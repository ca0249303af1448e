/*
 * Maps a login account to a row of sys_user: the login name, the password hash, display name,
 * status and the referenced job, plus the versioned key and audit columns inherited from
 * BaseEntity.
 */
package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户表，账号 account 为登录名
 * <p>
 * Stored as the session attribute of the logged-in user, with the password cleared.
 * </p>
 */
@Entity
@Table(name = "sys_user")
@Comment("用户表")
public class User extends BaseEntity {

    /**
     * A fixed value keeps a serialized session copy readable after a rebuild in which the fields
     * have not changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Login name.
     */
    @Column(length = 64)
    @Comment("账号")
    private String account;

    /**
     * sha256 hex of the password, see SystemUtil.encryptPassword.
     */
    @Column(length = 64)
    @Comment("密码")
    private String password;

    /**
     * The display name, up to 100 characters, separate from the login name in account.
     */
    @Column(length = 100)
    @Comment("姓名")
    private String realName;

    /**
     * "lock" or "disable" (any case) blocks login.
     */
    @Column(length = 32)
    @Comment("状态")
    private String status;

    @Column(length = 32)
    @Comment("岗位")
    private String jobsId;

    /**
     * jobsId (length 32) together with this version identifies one (id, version) row of the job
     * record.
     */
    @Column
    @Comment("岗位版本")
    private Integer jobsIdVer;

    /**
     * JPA instantiates loaded rows through this public no-arg constructor.
     */
    public User() {
        super();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The setter accepts any string; only the values named on the field have an effect, and they
     * are matched in any case.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getJobsId() {
        return jobsId;
    }

    public void setJobsId(String jobsId) {
        this.jobsId = jobsId;
    }

    public Integer getJobsIdVer() {
        return jobsIdVer;
    }

    public void setJobsIdVer(Integer jobsIdVer) {
        this.jobsIdVer = jobsIdVer;
    }
}
