package cn.nornerio.core.entity;

import cn.nornerio.core.annotation.Comment;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.MappedSuperclass;

/**
 * 以String为主键的实体基类，主键为 (id, version)
 * <p>
 * The id is assigned by the application (IdGenerator.nextId(), 32 hex characters) when the entity
 * is saved.
 * </p>
 */
@MappedSuperclass
@IdClass(StringVersionId.class)
public abstract class BaseEntity extends CommonEntity<String> {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(length = 32, nullable = false)
    @Comment("主键")
    private String id;

    public BaseEntity() {
        super();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
