/*
 * JPA entity for one row of the request log table: who called (account, userId, userIdVer), what
 * was called (url, requestMethod, controller, method, masked params), the outcome (status,
 * operateTime), load figures (sqlCount, serviceCount and the serviceDetail trace) and the client
 * and server addresses. It extends BaseEntity, so whatever that class maps is stored with it.
 * Every field is a plain getter/setter pair with no checks. The Column lengths are the only size
 * limits declared, so values longer than them are left to the database.
 */
package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 访问日志表，每个请求一条记录
 */
@Entity
@Table(name = "sys_web_log")
@Comment("访问日志表")
public class WebLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * "noLogin" when no user is known.
     */
    @Column(length = 64)
    @Comment("账号")
    private String account;

    @Column(length = 32)
    @Comment("用户")
    private String userId;

    /**
     * Boxed, like the other numeric fields, so an unknown value stays null rather than 0. It sits
     * beside userId the same way the other *Ver fields sit beside an id.
     */
    @Column
    @Comment("用户版本")
    private Integer userIdVer;

    @Column(length = 500)
    @Comment("请求地址")
    private String url;

    @Column(length = 200)
    @Comment("控制器")
    private String controller;

    @Column(length = 100)
    @Comment("方法")
    private String method;

    /**
     * Masked parameters, cut to 600 characters plus "...".
     */
    @Column(length = 1000)
    @Comment("请求参数")
    private String params;

    /**
     * Stored as a full date-time, not a date only; with no Column annotation the column takes JPA
     * defaults.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Comment("记录时间")
    private Date logTime;

    @Column
    @Comment("数据库操作次数")
    private Integer sqlCount;

    @Column
    @Comment("服务调用次数")
    private Integer serviceCount;

    /**
     * The trace log of the request, unbounded.
     */
    @Lob
    @Comment("调用明细")
    private String serviceDetail;

    @Column(length = 64)
    @Comment("客户端IP")
    private String clientIp;

    @Column(length = 64)
    @Comment("服务器IP")
    private String serverIp;

    /**
     * Integer rather than int, so a row saved without a status keeps null.
     */
    @Column
    @Comment("响应状态")
    private Integer status;

    @Column(length = 16)
    @Comment("请求方式")
    private String requestMethod;

    /**
     * A Long, so durations beyond the Integer range still fit.
     */
    @Column
    @Comment("耗时(毫秒)")
    private Long operateTime;

    /**
     * JPA needs a no-argument constructor to build instances when it loads rows.
     */
    public WebLog() {
        super();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public Integer getSqlCount() {
        return sqlCount;
    }

    public void setSqlCount(Integer sqlCount) {
        this.sqlCount = sqlCount;
    }

    public Integer getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(Integer serviceCount) {
        this.serviceCount = serviceCount;
    }

    public String getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(String serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }
}
