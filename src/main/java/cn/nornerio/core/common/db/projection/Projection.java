/*
 * Defines a selected query column as a pair: a criteria Selection built from a CriteriaBuilder and
 * a root, and an alias. Static factories create AggregateProjection instances for AVG, SUM, MAX,
 * MIN, COUNT and COUNTDISTINCT. Each function has two forms: one takes an explicit alias, and one
 * derives the alias from the function and field names. The class implements Serializable, so
 * projections can be serialized along with whatever holds them.
 */
package cn.nornerio.core.common.db.projection;

import cn.nornerio.common.annotation.KeepPublic;

import java.io.Serializable;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

/**
 * 查询投影
 */
@KeepPublic
public abstract class Projection implements Serializable {
    /**
     * Called with a query's CriteriaBuilder and root to produce the expression to select.
     */
    public abstract Selection getSelection(CriteriaBuilder cb, Root root);

    /**
     * The name under which the selected value is exposed; AggregateProjection returns it but does
     * not set it on its Selection.
     */
    public abstract String getAlias();

    /**
     * The one-argument form derives the alias as the function name, an underscore and the field:
     * avg("price") has alias avg_price, the same as avg("price", "avg_price").
     */
    public static Projection avg(final String fieldName) {
        return avg(fieldName, "avg_" + fieldName);
    }

    public static Projection avg(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.AVG);
    }

    public static Projection sum(final String fieldName) {
        return sum(fieldName, "sum_" + fieldName);
    }

    public static Projection sum(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.SUM);
    }

    public static Projection max(final String fieldName) {
        return max(fieldName, "max_" + fieldName);
    }

    public static Projection max(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.MAX);
    }


    public static Projection min(final String fieldName) {
        return min(fieldName, "min_" + fieldName);
    }

    public static Projection min(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.MIN);
    }



    public static Projection count(final String fieldName) {
        return count(fieldName, "count_" + fieldName);
    }


    public static Projection count(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.COUNT);
    }

    /**
     * The prefix keeps its camel case: countDistinct("id") is aliased countDistinct_id.
     */
    public static Projection countDistinct(final String fieldName) {
        return countDistinct(fieldName, "countDistinct_" + fieldName);
    }


    public static Projection countDistinct(final String fieldName, final String aliasName) {
        return new AggregateProjection(fieldName, aliasName, AggregateType.COUNTDISTINCT);
    }


}
