/*
 * Entity on table crudtest_twin with no own columns, served by two repository beans.
 */
package cn.nornerio.crudtest.entity;

import cn.nornerio.core.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "crudtest_twin")
public class CrudTwin extends BaseEntity {

    private static final long serialVersionUID = 1L;
}
