/*
 * Maps a log event to a row of sys_logger_log. The String id and the version come from BaseEntity
 * and CommonEntity, and each field below is a plain column with no logic of its own.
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
 * 系统日志表，保存到数据库的日志事件
 */
@Entity
@Table(name = "sys_logger_log")
@Comment("系统日志表")
public class LoggerLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * This holds the logger's name, capped at 200 characters.
     */
    @Column(length = 200)
    @Comment("日志名称")
    private String logger;

    /**
     * Level name, e.g. ERROR. Not called level, a reserved word in Oracle.
     */
    @Column(length = 16)
    @Comment("日志级别")
    private String logLevel;

    /**
     * The column stops at 4000 characters, so the code that writes a longer message must shorten
     * it before saving.
     */
    @Column(length = 4000)
    @Comment("日志内容")
    private String message;

    @Column(length = 100)
    @Comment("线程")
    private String thread;

    @Temporal(TemporalType.TIMESTAMP)
    @Comment("记录时间")
    private Date logTime;

    /**
     * Length 64 matches User.account, so any stored login name fits.
     */
    @Column(length = 64)
    @Comment("账号")
    private String account;

    public LoggerLog() {
        super();
    }

    public String getLogger() {
        return logger;
    }

    public void setLogger(String logger) {
        this.logger = logger;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
