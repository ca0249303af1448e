/*
 * Composite key class for entities with an Integer id. Hibernate uses its equals and hashCode to
 * tell rows apart, so two keys match only when both the id and the version match.
 */
package cn.nornerio.core.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 主键类：Integer 类型的 id 加版本号，用于 BaseIntEntity3
 */
public class IntegerVersionId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private Integer version;

    public IntegerVersionId() {
    }

    public IntegerVersionId(Integer id, Integer version) {
        this.id = id;
        this.version = version;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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
        if (!(o instanceof IntegerVersionId)) {
            return false;
        }
        IntegerVersionId other = (IntegerVersionId) o;
        // Objects.equals treats two null ids as equal. For example, (7, 1) and (7, 1) are equal,
        // while (7, 1) and (7, 2) are different versions of the same record.
        return Objects.equals(id, other.id) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version);
    }

    @Override
    public String toString() {
        // Prints a key such as (7, 2) as "7#2"; a missing part shows as "null".
        return id + "#" + version;
    }
}
