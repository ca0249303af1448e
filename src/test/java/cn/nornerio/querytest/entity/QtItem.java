/*
 * JPA entity mapped to table qt_item, holding name, code, amount, limitVal, price, a date-only
 * birthday and a full timestamp eventTime, on top of whatever BaseEntity adds. The tests create
 * rows with the six-argument constructor, which leaves eventTime null. They read the columns back
 * through native SQL (code, amount, price) by their column names.
 */
package cn.nornerio.querytest.entity;

import cn.nornerio.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Plain (non-master) entity of the query tests.
 */
@Entity
@Table(name = "qt_item")
public class QtItem extends BaseEntity {

    @Column(length = 100)
    private String name;

    @Column(length = 64)
    private String code;

    private Integer amount;

    private Integer limitVal;

    private Double price;

    /**
     * TemporalType.DATE stores only the day, while eventTime below keeps the full timestamp.
     */
    @Temporal(TemporalType.DATE)
    private Date birthday;

    @Temporal(TemporalType.TIMESTAMP)
    private Date eventTime;

    public QtItem() {
    }

    /**
     * Sets every field except eventTime, which stays null until setEventTime is called.
     */
    public QtItem(String code, String name, Integer amount, Integer limitVal, Double price, Date birthday) {
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.limitVal = limitVal;
        this.price = price;
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getLimitVal() {
        return limitVal;
    }

    public void setLimitVal(Integer limitVal) {
        this.limitVal = limitVal;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }
}
