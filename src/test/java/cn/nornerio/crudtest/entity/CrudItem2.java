/*
 * JPA entity on table crudtest_item2, built on BaseEntity2, with one name column of at most 64
 * characters. It is served by CrudItem2Repository and CrudItem2Service.
 */
package cn.nornerio.crudtest.entity;

import cn.nornerio.core.entity.BaseEntity2;


import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;


@Entity
@Table(name = "crudtest_item2")
public class CrudItem2 extends BaseEntity2 {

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
