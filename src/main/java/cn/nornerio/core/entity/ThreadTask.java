package cn.nornerio.core.entity;

import cn.nornerio.common.json.annotation.JsonIgnore;
import cn.nornerio.core.annotation.Comment;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 线程任务表
 */
@Entity
@Table(name = "sys_thread_task", indexes = @Index(columnList = "id"))
@Comment("线程任务表")
public class ThreadTask extends BaseEntity {

    /**
     * The field is static, so JPA never maps it to a column.
     */
    @Transient
    @JsonIgnore
    private static final long serialVersionUID = -8344027030385478323L;

    /**
     * Column lengths bound the stored values. For example, taskName and bizType hold at most 150
     * characters.
     */
    @Column(length = 150)
    @Comment("任务名称")
    private String taskName;

    @Column(length = 150)
    @Comment("业务类型")
    private String bizType;

    /**
     * Holds the handling class name, at most 100 characters.
     */
    @Column(length = 100)
    @Comment("处理线程类")
    private String className;

    /**
     * All parameters are kept as one string of at most 4000 characters, so larger payloads do not
     * fit.
     */
    @Column(length = 4000)
    @Comment("任务参数")
    private String params;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Comment("处理开始时间")
    private Date startTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Comment("处理结束时间")
    private Date endTime;

    @Column(length = 32)
    @Comment("状态")
    private String status;

    @Column(length = 200)
    @Comment("跳转的链接")
    private String taskUrl;

    /**
     * Error text is capped at 2000 characters, so longer messages need shortening before they are
     * saved.
     */
    @Column(length = 2000)
    @Comment("错误信息")
    private String errorMsg;

    /**
     * JPA needs this no-argument constructor to build instances from rows.
     */
    public ThreadTask() {
        super();
    }


    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @param taskName the taskName to set
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * @return the bizType
     */
    public String getBizType() {
        return bizType;
    }

    /**
     * @param bizType the bizType to set
     */
    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return the params
     */
    public String getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the taskUrl
     */
    public String getTaskUrl() {
        return taskUrl;
    }

    /**
     * @param taskUrl the taskUrl to set
     */
    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    /**
     * @return the errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @param errorMsg the errorMsg to set
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
