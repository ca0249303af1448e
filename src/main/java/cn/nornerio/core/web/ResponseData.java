/*
 * Serializable reply envelope: a success flag, a message code with its args, the text msg, the
 * payload obj, optional paging and a stack trace. The three constructors cover a bare flag, a flag
 * with a code, and success with data. Everything else is set through setters, and no field is
 * derived from another in this class.
 */
package cn.nornerio.core.web;

import java.io.Serializable;

/**
 * 接口返回的数据结构
 * <p>
 * success is false for every error. An empty msg is filled from code and args by
 * WebUtils.renderResponseData.
 * </p>
 */
public class ResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 国际化消息编码
     */
    private String code;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 消息参数
     */
    private String[] args;

    /**
     * 返回的数据
     */
    private Object obj;

    /**
     * 分页信息
     */
    private PageInfo pageInfo;

    /**
     * 错误堆栈
     */
    private String stackTrace;

    /**
     * JSON 反序列化使用
     */
    public ResponseData() {
    }

    /**
     * code, msg, obj and the other fields stay null.
     */
    public ResponseData(boolean success) {
        this.success = success;
    }

    public ResponseData(boolean success, String code) {
        this.success = success;
        this.code = code;
    }

    /**
     * 成功并返回数据
     */
    public ResponseData(Object obj) {
        // success is set to true even when obj is null.
        this.success = true;
        this.obj = obj;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The array is stored and returned as the same reference, so later changes by the caller show
     * up in the reply.
     */
    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
