/*
 * Turns an entity attribute name and an AggregateType into a JPA criteria aggregate over the query
 * root. The attribute path is resolved with root.get on each getSelection call. The alias is kept
 * separately: it is not set on the returned Selection and is exposed only through getAlias.
 */
package cn.nornerio.core.common.db.projection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

/**
 * 聚合字段
 */
public class AggregateProjection extends Projection {
    private final String attributeName;
    private final String aliasName;
    private final AggregateType aggregateType;

    public AggregateProjection(String attributeName, String aliasName, AggregateType aggregateType) {
        this.attributeName = attributeName;
        this.aliasName = aliasName;
        this.aggregateType = aggregateType;
    }

    @Override
    public String getAlias() {
        return aliasName;
    }

    @Override
    public Selection getSelection(CriteriaBuilder cb, Root root) {
        Expression expression = null;
        Path path = root.get(attributeName);
        // Each constant maps to the CriteriaBuilder function of the same name; for example, SUM on
        // "price" gives cb.sum(root.get("price")). All eight constants are handled, so default is
        // reached by none of them and would leave the result null.
        switch (aggregateType) {
            case AVG:
                expression = cb.avg(path);
                break;
            case MAX:
                expression = cb.max(path);
                break;
            case MIN:
                expression = cb.min(path);
                break;
            case SUM:
                expression = cb.sum(path);
                break;
            case GREATEST:
                expression = cb.greatest(path);
                break;
            case LEAST:
                expression = cb.least(path);
                break;
            case COUNT:
                expression = cb.count(path);
                break;
            case COUNTDISTINCT:
                expression = cb.countDistinct(path);
                break;
            default:
                break;
        }
        return expression;
    }

}
