/*
 * Maps one login attempt to a row of sys_login_log. The fields from account through userIdVer
 * describe the attempt, and logoutType and logoutTime stay empty on the same row until that
 * session ends. The String id and the version come from BaseEntity.
 */
package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 登录日志表，每次登录尝试一条记录，退出时写入退出方式和时间
 */
@Entity
@Table(name = "sys_login_log")
@Comment("登录日志表")
public class LoginLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(length = 64)
    @Comment("账号")
    private String account;

    /**
     * This stores the code as entered at login, beside account; both allow 64 characters, as
     * User.account does.
     */
    @Column(length = 64)
    @Comment("登录输入的账号")
    private String loginCode;

    /**
     * Allows up to 200 characters, longer than the other short text columns here.
     */
    @Column(length = 200)
    @Comment("登录方式")
    private String loginType;

    /**
     * SUCCESS or FAIL.
     */
    @Column(length = 32)
    @Comment("登录状态")
    private String loginStatus;

    /**
     * Free text up to 500 characters, such as a reason stored with a FAIL status.
     */
    @Column(length = 500)
    @Comment("备注")
    private String remark;

    @Column(length = 100)
    @Comment("浏览器")
    private String loginBrowser;

    @Column(length = 100)
    @Comment("操作系统")
    private String loginOs;

    @Column(length = 100)
    @Comment("设备")
    private String loginDevice;

    @Column(length = 100)
    @Comment("设备类型")
    private String loginDeviceType;

    /**
     * The raw header text; anything past 400 characters does not fit the column, so a writer must
     * shorten it first.
     */
    @Column(length = 400)
    @Comment("User-Agent")
    private String userAgent;

    /**
     * A length of 64 fits any IPv4 or IPv6 address in text form; the longest IPv6 form, with an
     * embedded IPv4 part, is 45 characters.
     */
    @Column(length = 64)
    @Comment("服务器IP")
    private String serverIp;

    @Column(length = 64)
    @Comment("登录IP")
    private String loginIp;

    @Column(length = 64)
    @Comment("设备IMEI")
    private String loginImei;

    /**
     * TIMESTAMP keeps the exact moment, so this can be compared with logoutTime to get a session's
     * length.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Comment("登录时间")
    private Date loginTime;

    @Column(length = 64)
    @Comment("会话ID")
    private String sessionId;

    /**
     * Length 32 matches BaseEntity.id, and userIdVer below completes the (id, version) key of one
     * User row.
     */
    @Column(length = 32)
    @Comment("用户")
    private String userId;

    @Column
    @Comment("用户版本")
    private Integer userIdVer;

    /**
     * Null while the session has not logged out.
     */
    @Column(length = 32)
    @Comment("退出方式")
    private String logoutType;

    /**
     * Null, like logoutType, until the session ends; a row that has a login time but no logout
     * time is still open.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Comment("退出时间")
    private Date logoutTime;

    /**
     * JPA needs a public or protected no-arg constructor to build rows it loads.
     */
    public LoginLog() {
        super();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLoginBrowser() {
        return loginBrowser;
    }

    public void setLoginBrowser(String loginBrowser) {
        this.loginBrowser = loginBrowser;
    }

    public String getLoginOs() {
        return loginOs;
    }

    public void setLoginOs(String loginOs) {
        this.loginOs = loginOs;
    }

    public String getLoginDevice() {
        return loginDevice;
    }

    public void setLoginDevice(String loginDevice) {
        this.loginDevice = loginDevice;
    }

    public String getLoginDeviceType() {
        return loginDeviceType;
    }

    public void setLoginDeviceType(String loginDeviceType) {
        this.loginDeviceType = loginDeviceType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getLoginImei() {
        return loginImei;
    }

    public void setLoginImei(String loginImei) {
        this.loginImei = loginImei;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getUserIdVer() {
        return userIdVer;
    }

    public void setUserIdVer(Integer userIdVer) {
        this.userIdVer = userIdVer;
    }

    public String getLogoutType() {
        return logoutType;
    }

    public void setLogoutType(String logoutType) {
        this.logoutType = logoutType;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }
}
