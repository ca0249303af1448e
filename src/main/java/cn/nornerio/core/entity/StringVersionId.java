/*
 * Composite key class for entities with a 32-character String id. Hibernate relies on equals and
 * hashCode here, so both the id and the version must be set before a key can identify a single
 * row.
 */
package cn.nornerio.core.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 主键类：String 类型的 id 加版本号，用于 BaseEntity 和 BaseEntity2
 */
public class StringVersionId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Integer version;

    public StringVersionId() {
    }

    public StringVersionId(String id, Integer version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
        if (!(o instanceof StringVersionId)) {
            return false;
        }
        StringVersionId other = (StringVersionId) o;
        // The id and the version are both compared with Objects.equals. For example, ("a1", 1) and
        // ("a1", 2) differ even though they share an id.
        return Objects.equals(id, other.id) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version);
    }

    @Override
    public String toString() {
        // Joins the two halves with "#", for example "a1#2".
        return id + "#" + version;
    }
}
