/*
 * Serializable paging state: a 1-based page and a page size set by the caller, plus a total filled
 * in after counting; getFirstResult is the only derived value.
 */
package cn.nornerio.core.web;

import java.io.Serializable;

/**
 * 分页信息：页号从1开始，每页行数，总记录数
 */
public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 页号，从1开始
     */
    private int page = 1;

    /**
     * 每页行数
     */
    private int rows;

    /**
     * 总记录数，由分页查询的计数语句填写
     */
    private long totalRecords;

    /**
     * JSON 反序列化使用
     */
    public PageInfo() {
    }

    public PageInfo(int page, int rows) {
        this.page = page;
        this.rows = rows;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * 当前页第一行的位置，从0开始，例如第3页每页10行为20
     */
    public int getFirstResult() {
        // With the no-argument constructor rows is 0, so the offset stays 0 for any page until
        // rows is set.
        return (page - 1) * rows;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }
}
