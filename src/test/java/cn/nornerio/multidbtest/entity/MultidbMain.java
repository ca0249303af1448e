/*
 * JPA entity for table multidbtest_main with one name column of up to 64 characters; its table
 * stays with the default source in the multi-source tests.
 */
package cn.nornerio.multidbtest.entity;

import cn.nornerio.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "multidbtest_main")
public class MultidbMain extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(length = 64)
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
