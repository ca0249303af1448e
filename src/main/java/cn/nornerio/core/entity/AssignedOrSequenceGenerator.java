package cn.nornerio.core.entity;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.enhanced.SequenceStyleGenerator;

/**
 * 数值主键生成器：实体已有 id 时沿用，否则从数据库序列取新值
 * <p>
 * Numeric ids sit in the composite key (id, version). Hibernate cannot fill an IDENTITY column
 * inside a composite key, and a versioned update persists the same id again with version + 1. So a
 * new entity (id null) takes the next value of its own sequence, kept in a one-row table (the
 * Base*IntEntity classes set force_table_use), and an entity that already has an id keeps it.
 * </p>
 */
public class AssignedOrSequenceGenerator extends SequenceStyleGenerator {

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object)
            throws HibernateException {
        if (object instanceof CommonEntity) {
            Serializable id = ((CommonEntity<?>) object).getId();
            if (id != null) {
                return id;
            }
        }
        return super.generate(session, object);
    }
}
