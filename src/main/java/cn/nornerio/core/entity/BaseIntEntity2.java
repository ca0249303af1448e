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
 * 以Long为主键的实体基类，主键为 (id, version)
 * <p>
 * A new entity is saved with a null id and gets the next value of the entity's sequence table
 * (a one-row table, not a database sequence: Druid's wall filter rejects sequence statements on
 * H2); a new version of an existing entity keeps its id (see AssignedOrSequenceGenerator).
 * </p>
 */
@MappedSuperclass
@IdClass(LongVersionId.class)
public abstract class BaseIntEntity2 extends CommonEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "BaseIntEntity2_id")
    @GenericGenerator(name = "BaseIntEntity2_id", strategy = "cn.nornerio.core.entity.AssignedOrSequenceGenerator",
            parameters = {@Parameter(name = "prefer_sequence_per_entity", value = "true"),
                    @Parameter(name = "force_table_use", value = "true")})
    @Column(nullable = false)
    @Comment("主键")
    private Long id;

    public BaseIntEntity2() {
        super();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
