/*
 * Names the operators that expressions carry. Each has an optional symbol that
 * ComparisonExpression.toString prints; ISNULL, ISNOTNULL, OR, AND and SQL have none, so getSymbol
 * returns null for them.
 */
package cn.nornerio.core.common.db.expression;

public enum Operator {

    LIKE("like"),
    LIKEignoreCase("like"),
    EQ("="),
    EQignoreCase("="),
    NE("<>"),
    NEignoreCase("<>"),
    GT(">"),
    LT("<"),
    GE(">="),
    LE("<="),
    BETWEEN("between"),
    IN("in"),
    NIN("nin"),
    ISNULL(),
    ISNOTNULL(),
    EQP("="),
    NEP("!="),
    GTP(">"),
    LTP("<"),
    GEP(">"),
    LEP("<"),
    OR(),
    AND(),
    SQL();

    private String symbol;

    Operator() {
    }

    Operator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return this.symbol;
    }
}
