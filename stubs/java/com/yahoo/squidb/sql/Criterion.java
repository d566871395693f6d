// Stands in for SquiDB's com.yahoo.squidb.sql.Criterion (SquiDB is not served): a WHERE condition whose values are
// collected as parameters.
package com.yahoo.squidb.sql;

import java.util.List;

public abstract class Criterion {

    /** Appends this condition to sql, with a '?' for each value it adds to args. */
    public abstract void appendToSql(StringBuilder sql, List<Object> args);

    public Criterion and(Criterion other) {
        return new Joined(this, Operator.and, other);
    }

    private static class Joined extends Criterion {
        private final Criterion left;
        private final Operator operator;
        private final Criterion right;

        Joined(Criterion left, Operator operator, Criterion right) {
            this.left = left;
            this.operator = operator;
            this.right = right;
        }

        @Override
        public void appendToSql(StringBuilder sql, List<Object> args) {
            sql.append("(");
            left.appendToSql(sql, args);
            sql.append(operator);
            right.appendToSql(sql, args);
            sql.append(")");
        }
    }
}
