package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * 以Integer为主键的实体基类，主键为 (id, version)
 * <p>
 * A new entity is saved with a null id and gets the next value of the entity's sequence table
 * (a one-row table, not a database sequence: Druid's wall filter rejects sequence statements on
 * H2); a new version of an existing entity keeps its id (see AssignedOrSequenceGenerator).
 * </p>
 */
@MappedSuperclass
@IdClass(IntegerVersionId.class)
public abstract class BaseIntEntity3 extends CommonEntity<Integer> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "BaseIntEntity3_id")
    @GenericGenerator(name = "BaseIntEntity3_id", strategy = "cn.nornerio.core.entity.AssignedOrSequenceGenerator",
            parameters = {@Parameter(name = "prefer_sequence_per_entity", value = "true"),
                    @Parameter(name = "force_table_use", value = "true")})
    @Column(nullable = false)
    @Comment("主键")
    private Integer id;

    public BaseIntEntity3() {
        super();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }
}
