/*
 * Joins child expressions with AND or OR. getCondition builds each child's predicate against the
 * same root and passes the array to criteriaBuilder.and or criteriaBuilder.or. Children may
 * themselves be composites, so trees of any depth come out as nested predicates.
 */
package cn.nornerio.core.common.db.expression;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class CompositeExpression extends Expression {

    private final Expression[] expressions;
    private final Operator operator;

    public CompositeExpression(Operator operator, Expression... expressions) {
        this.expressions = expressions;
        this.operator = operator;
    }

    @Override
    public Operator getOP() {
        return operator;
    }

    @Override
    public Predicate getCondition(CriteriaBuilder criteriaBuilder, Root root) {
        Predicate predicate = null;
        // Children are turned into predicates in array order, each against the shared root.
        Predicate[] predicates = Arrays.stream(expressions).map(item -> {
            return item.getCondition(criteriaBuilder, root);
        }).collect(Collectors.toList()).toArray(new Predicate[expressions.length]);
        // With zero children, JPA defines and() as true and or() as false. Any operator other than
        // OR or AND returns null.
        switch (operator) {
            case OR:
                predicate = criteriaBuilder.or(predicates);
                break;
            case AND:
                predicate = criteriaBuilder.and(predicates);
                break;
            default:
                break;
        }
        return predicate;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("{");
        for (Expression expression : expressions) {
            // Every child is followed by the operator, the last one included; and(a, b) prints "{
            // a AND  b AND }".
            buf.append(" ").append(expression.toString()).append(" ").append(operator.name()).append(" ");
        }
        buf.append("}");
        return buf.toString();
    }
}
