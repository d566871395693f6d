// Stands in for SquiDB's com.yahoo.squidb.sql.Order (SquiDB is not served): an ORDER BY term.
package com.yahoo.squidb.sql;

public class Order {
    private final Property<?> expression;
    private final boolean descending;

    protected Order(Property<?> expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public static Order asc(Property<?> expression) {
        return new Order(expression, false);
    }

    public static Order desc(Property<?> expression) {
        return new Order(expression, true);
    }

    @Override
    public String toString() {
        return expression.getName() + (descending ? " DESC" : " ASC");
    }
}
