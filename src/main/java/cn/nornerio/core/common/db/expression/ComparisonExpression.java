/*
 * Holds a property name, an operand and an operator, and getCondition turns them into a JPA
 * criteria Predicate on root.get(property). The shape of the operand depends on the operator: a
 * single value, a two-element Comparable array for BETWEEN, an Object array for IN and NIN, or the
 * name of another property for the operators ending in P. The negating operators NE, NEignoreCase
 * and NIN also let rows through whose column is null. Operators with no case here (OR, AND, SQL)
 * yield a null predicate.
 */
package cn.nornerio.core.common.db.expression;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.query.criteria.internal.ValueHandlerFactory;
import org.hibernate.query.criteria.internal.path.SingularAttributePath;

public class ComparisonExpression extends Expression {

    private final String property;
    private final Object value;
    private final Operator operator;

    /**
     * Instances come from the static factories on Expression, which choose the operator and pack
     * the operand into the shape this class reads.
     */
    protected ComparisonExpression(String property, Object value, Operator operator) {
        this.property = property;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Operator getOP() {
        return operator;
    }

    @Override
    public Predicate getCondition(CriteriaBuilder criteriaBuilder, Root root) {
        Predicate predicate = null;
        // The property is resolved before the switch, so a name the entity does not have fails
        // here for every operator.
        Path path = root.get(this.property);
        switch (operator) {
            case EQ:
                // A null operand reaching EQ is passed to equal as is; Expression.eqOrIsNull turns
                // a null into an ISNULL test before it gets here.
                predicate = criteriaBuilder.equal(path, value);
                break;
            case NE:
                // A null operand reads as "not equal to null" and is expressed as IS NOT NULL.
                if (value == null) {
                    predicate = criteriaBuilder.isNotNull(path);
                } else {
                    // A SQL comparison against a null column is unknown, so without the OR IS NULL
                    // such rows would drop out; for example, ne("status", "A") still matches rows
                    // whose status is null.
                    predicate = orIsNull(criteriaBuilder.notEqual(path, value), criteriaBuilder, path);
                }
                break;
            case LIKE:
                predicate = criteriaBuilder.like(path, (String) value);
                break;
            case LIKEignoreCase:
                // Both sides are lowered: the column through SQL lower, and the operand through
                // StringUtils.lowerCase, which returns null for null.
                predicate = criteriaBuilder.like(criteriaBuilder.lower(path), StringUtils.lowerCase((String) value));
                break;
            case EQignoreCase:
                predicate = criteriaBuilder.equal(criteriaBuilder.lower(path), StringUtils.lowerCase((String) value));
                break;
            case NEignoreCase:
                if (value == null) {
                    predicate = criteriaBuilder.isNotNull(path);
                } else {
                    predicate = orIsNull(criteriaBuilder.notEqual(criteriaBuilder.lower(path), StringUtils.lowerCase((String) value)), criteriaBuilder, path);
                }
                break;
            case GT:
                // Numeric Java types use gt, which takes a Number, and every other type uses
                // greaterThan, which takes a Comparable. An operand of the wrong kind fails with a
                // ClassCastException. LT, LE and GE branch the same way.
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.gt(path, (Number) value);
                } else {
                    predicate = criteriaBuilder.greaterThan(path, (Comparable) value);
                }
                break;
            case LT:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.lt(path, (Number) value);
                } else {
                    predicate = criteriaBuilder.lessThan(path, (Comparable) value);
                }
                break;
            case LE:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.le(path, (Number) value);
                } else if (value instanceof Date) {
                    // Round the date up and compare with "less than" so the whole day/second is included
                    Date d = (Date) value;
                    // Reads the @Temporal of the mapped field. The cast needs a singular attribute
                    // backed by a Java field.
                    Field field = (Field) ((SingularAttributePath) path).getAttribute().getJavaMember();
                    Temporal temporal = field.getAnnotation(Temporal.class);
                    if (temporal != null && temporal.value() == TemporalType.DATE) {
                        // Example: a DATE value at 10:15 on some day ceils to midnight at the
                        // start of the next day, so the strict less-than takes in the whole given
                        // day.
                        d = DateUtils.ceiling(d, Calendar.DATE);
                    } else {
                        // Example: 10:15:30.400 ceils to 10:15:31.000, so every stored time up to
                        // 10:15:30.999 matches.
                        d = DateUtils.ceiling(d, Calendar.SECOND);
                    }
                    predicate = criteriaBuilder.lessThan(path, d);
                } else {
                    // Other Comparable types, such as strings, are compared inclusively without
                    // rounding.
                    predicate = criteriaBuilder.lessThanOrEqualTo(path, (Comparable) value);
                }
                break;
            case GE:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.ge(path, (Number) value);
                } else {
                    predicate = criteriaBuilder.greaterThanOrEqualTo(path, (Comparable) value);
                }
                break;
            case BETWEEN:
                // The operand must be the Comparable[2] built by Expression.between: low bound
                // first, then high. SQL BETWEEN includes both ends.
                Comparable[] between = (Comparable[]) value;
                predicate = criteriaBuilder.between(path, between[0], between[1]);
                break;
            case IN:
                CriteriaBuilder.In in = criteriaBuilder.in(path);
                Object[] inVal = (Object[]) value;
                // An empty or null list becomes a typed IN (null), which matches no row.
                if (inVal == null || inVal.length == 0) {
                    in.value(criteriaBuilder.nullLiteral(path.getJavaType()));
                    // The null array is swapped for an empty one so that the loop below adds no
                    // further values.
                    inVal = new Object[0];
                }
                for (Object val : inVal) {
                    in.value(val);
                }
                predicate = in;
                break;
            case NIN:
                // Records whether null was one of the excluded values; that decides below whether
                // null columns are let back in.
                boolean nullable = false;
                in = criteriaBuilder.in(path);
                inVal = (Object[]) value;
                // null stays out of the list, where NOT IN would match no row.
                boolean listed = false;
                // A null array is treated as empty.
                for (Object val : inVal == null ? new Object[0] : inVal) {
                    if (val == null) {
                        nullable = true;
                    } else {
                        in.value(val);
                        listed = true;
                    }
                }
                // With no value listed, only the null test below is left.
                predicate = listed ? criteriaBuilder.not(in) : criteriaBuilder.isNotNull(path);
                // When null was not listed, rows with a null column are kept through OR IS NULL.
                // When null was listed, they stay out. Example: [A, B] gives NOT IN (A, B) OR IS
                // NULL, [A, null] gives NOT IN (A), and [null] alone gives IS NOT NULL.
                if (!nullable) {
                    predicate = orIsNull(predicate, criteriaBuilder, path);
                }
                break;
            case ISNULL:
                predicate = criteriaBuilder.isNull(path);
                break;
            case ISNOTNULL:
                predicate = criteriaBuilder.isNotNull(path);
                break;
            case EQP:
                // In the operators ending in P, the operand is another property name on the same
                // root, so two columns of the same row are compared.
                predicate = criteriaBuilder.equal(path, root.get((String) value));
                break;
            case NEP:
                predicate = criteriaBuilder.notEqual(path, root.get((String) value));
                break;
            case GTP:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.gt(path, root.get((String) value));
                } else {
                    predicate = criteriaBuilder.greaterThan(path, root.get((String) value));
                }
                break;
            case LTP:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.lt(path, root.get((String) value));
                } else {
                    predicate = criteriaBuilder.lessThan(path, root.get((String) value));
                }
                break;
            case GEP:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.ge(path, root.get((String) value));
                } else {
                    predicate = criteriaBuilder.greaterThanOrEqualTo(path, root.get((String) value));
                }
                break;
            case LEP:
                if (ValueHandlerFactory.isNumeric(path.getJavaType())) {
                    predicate = criteriaBuilder.le(path, root.get((String) value));
                } else {
                    predicate = criteriaBuilder.lessThanOrEqualTo(path, root.get((String) value));
                }
                break;
            // OR, AND and SQL land here and leave the predicate null.
            default:
                break;
        }
        return predicate;
    }

    /**
     * Wraps the predicate as (predicate OR path IS NULL).
     */
    private Predicate orIsNull(Predicate predicate, CriteriaBuilder criteriaBuilder, Path path) {
        return criteriaBuilder.or(predicate, criteriaBuilder.isNull(path));
    }

    @Override
    public String toString() {
        // Example: eq("name", "Bob") prints {'name' = Bob}; ISNULL has no symbol and no value, so
        // it prints {'name' null null}.
        return new StringBuilder()
                .append("{")
                .append("'").append(property).append('\'')
                .append(" ").append(operator.getSymbol())
                .append(" ").append(value)
                .append("}").toString();
    }
}
