/*
 * Master-data JPA entity on table crudtest_long, marked @MasterData and built on BaseIntEntity. It
 * adds only a name column of at most 64 characters.
 */
package cn.nornerio.crudtest.entity;

import cn.nornerio.core.entity.BaseIntEntity;
import cn.nornerio.core.annotation.MasterData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@MasterData
@Entity
@Table(name = "crudtest_long")
public class CrudLong extends BaseIntEntity {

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
