/*
 * JPA entity on table crudtest_long2, built on BaseIntEntity2, adding only a name column of at
 * most 64 characters. CrudLong2Repository and CrudLong2Service serve it.
 */
package cn.nornerio.crudtest.entity;

import cn.nornerio.core.entity.BaseIntEntity2;


import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;


@Entity
@Table(name = "crudtest_long2")
public class CrudLong2 extends BaseIntEntity2 {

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
