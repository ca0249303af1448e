/*
 * Abstract base of the expression tree, plus the static factories that build it. Each factory
 * picks an Operator and packs the operand in the shape ComparisonExpression.getCondition reads,
 * while and and or nest expressions into a CompositeExpression. Some factories take shortcuts: in
 * and nin with one value become eq and ne, eqOrIsNull switches to ISNULL for a null value, and
 * like adds wildcards through MatchMode, with START as the default.
 */
package cn.nornerio.core.common.db.expression;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

@KeepPublic
public abstract class Expression {

    /**
     * Builds the predicate against the given root; a composite passes the same root to every
     * child.
     */
    public abstract Predicate getCondition(CriteriaBuilder criteriaBuilder, Root root);

    public abstract Operator getOP();

    /**
     * Returns null here. ComparisonExpression overrides it to return its operand, and
     * CompositeExpression does not override it.
     */
    public Object getValue() {
        return null;
    }

    public static ComparisonExpression eq(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.EQ);
    }

    /**
     * With ignoreCase false this is plain EQ; with true, both sides are lowered before the
     * comparison.
     */
    public static ComparisonExpression eq(String property, String value, boolean ignoreCase) {
        return new ComparisonExpression(property, value, ignoreCase ? Operator.EQignoreCase : Operator.EQ);
    }

    /**
     * A null value becomes an IS NULL test instead of an equality with null.
     */
    public static Expression eqOrIsNull(String property, Object value) {
        if (value == null) {
            return isNull(property);
        } else {
            return eq(property, value);
        }
    }

    public static Expression eqOrIsNull(String property, String value, boolean ignoreCase) {
        if (value == null) {
            return isNull(property);
        } else {
            return eq(property, value, ignoreCase);
        }
    }

    /**
     * The cast holds because neOrIsNotNull always builds a ComparisonExpression.
     */
    public static ComparisonExpression ne(String property, Object value) {
        return (ComparisonExpression) neOrIsNotNull(property, value);
    }

    public static ComparisonExpression ne(String property, String value, boolean ignoreCase) {
        return (ComparisonExpression) neOrIsNotNull(property, value, ignoreCase);
    }

    /**
     * getCondition reads a null value as IS NOT NULL, and a non-null value as "<> value OR IS
     * NULL".
     */
    public static Expression neOrIsNotNull(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.NE);
    }

    public static Expression neOrIsNotNull(String property, String value, boolean ignoreCase) {
        return new ComparisonExpression(property, value, ignoreCase ? Operator.NEignoreCase : Operator.NE);
    }

    /**
     * Defaults to a prefix match: like("name", "Jo") gives the pattern "Jo%".
     */
    public static ComparisonExpression like(String property, String value) {
        return like(property, value, MatchMode.START);
    }

    public static ComparisonExpression like(String property, String value, boolean ignoreCase) {
        return like(property, value, MatchMode.START, ignoreCase);
    }

    public static ComparisonExpression like(String property, String value, MatchMode matchMode) {
        return new ComparisonExpression(property, matchMode.toMatchString(value), Operator.LIKE);
    }

    public static ComparisonExpression like(String property, String value, MatchMode matchMode, boolean ignoreCase) {
        return new ComparisonExpression(property, matchMode.toMatchString(value), ignoreCase ? Operator.LIKEignoreCase : Operator.LIKE);
    }

    public static ComparisonExpression gt(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.GT);
    }

    public static ComparisonExpression lt(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.LT);
    }

    /**
     * For a Date operand, getCondition rounds the bound up and uses a strict less-than, so the
     * whole day or second is included.
     */
    public static ComparisonExpression le(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.LE);
    }


    public static ComparisonExpression ge(String property, Object value) {
        return new ComparisonExpression(property, value, Operator.GE);
    }

    /**
     * The bounds are packed into a Comparable[2] that getCondition reads as low, then high.
     */
    public static ComparisonExpression between(String property, Comparable lo, Comparable hi) {
        return new ComparisonExpression(property, new Comparable[]{lo, hi}, Operator.BETWEEN);
    }

    /**
     * Reads values.length, so the array must not be null. Example: in("id", [5]) becomes eq("id",
     * 5). An empty array stays IN and matches no row.
     */
    public static Expression in(String property, Object[] values) {
        if (values.length == 1) {
            return eq(property, values[0]);
        } else {
            return new ComparisonExpression(property, values, Operator.IN);
        }
    }

    /**
     * The collection is turned into an array and handled by the array overload.
     */
    public static Expression in(String property, Collection values) {
        return in(property, values.toArray());
    }

    /**
     * One value becomes ne: nin("x", [A]) gives x <> A OR x IS NULL, and nin("x", [null]) gives x
     * IS NOT NULL.
     */
    public static Expression nin(String property, Object[] values) {
        if (values.length == 1) {
            return ne(property, values[0]);
        } else {
            return new ComparisonExpression(property, values, Operator.NIN);
        }
    }

    public static Expression nin(String property, Collection values) {
        return nin(property, values.toArray());
    }

    public static Expression isNull(String property) {
        return new ComparisonExpression(property, null, Operator.ISNULL);
    }

    public static Expression isNotNull(String property) {
        return new ComparisonExpression(property, null, Operator.ISNOTNULL);
    }

    /**
     * The other name is resolved only in getCondition, against the same root as the property.
     */
    public static Expression eqProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.EQP);
    }

    public static Expression neProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.NEP);
    }

    public static Expression ltProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.LTP);
    }

    public static Expression leProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.LEP);
    }

    public static Expression gtProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.GTP);
    }

    public static Expression geProperty(String property, String otherPropertyName) {
        return new ComparisonExpression(property, otherPropertyName, Operator.GEP);
    }

    /**
     * Nothing is flattened: an and inside an and stays a nested CompositeExpression.
     */
    public static Expression and(Expression... expressions) {
        return new CompositeExpression(Operator.AND, expressions);
    }

    public static Expression or(Expression... expressions) {
        return new CompositeExpression(Operator.OR, expressions);
    }
}
