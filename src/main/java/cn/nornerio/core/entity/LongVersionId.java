/*
 * Composite key class for entities with a Long id, where the id comes from
 * AssignedOrSequenceGenerator. Hibernate uses its equals and hashCode to find rows, so two keys
 * match only when both halves match.
 */
package cn.nornerio.core.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 主键类：Long 类型的 id 加版本号，用于 BaseIntEntity 和 BaseIntEntity2
 */
public class LongVersionId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer version;

    public LongVersionId() {
    }

    public LongVersionId(Long id, Integer version) {
        this.id = id;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LongVersionId)) {
            return false;
        }
        LongVersionId other = (LongVersionId) o;
        // Both halves are compared null-safely. For example, (42, 1) equals (42, 1) but not (42,
        // 2), which is the next version of the same id.
        return Objects.equals(id, other.id) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version);
    }

    @Override
    public String toString() {
        // Prints a key such as (42, 2) as "42#2".
        return id + "#" + version;
    }
}
