/*
 * Maps the qt_master table with two string columns on top of BaseEntity. The no-argument
 * constructor serves JPA, and the two-argument one lets tests build a row in one step.
 */
package cn.nornerio.querytest.entity;

import cn.nornerio.core.annotation.MasterData;
import cn.nornerio.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Master-data entity of the query tests: updates keep history, deletes are logical.
 */
@MasterData
@Entity
@Table(name = "qt_master")
public class QtMaster extends BaseEntity {

    /**
     * The length values set the column sizes: 64 characters for code and 100 for name.
     */
    @Column(length = 64)
    private String code;

    @Column(length = 100)
    private String name;

    public QtMaster() {
    }

    public QtMaster(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
