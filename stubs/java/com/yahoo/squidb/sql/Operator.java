// Stands in for SquiDB's com.yahoo.squidb.sql.Operator (SquiDB is not served): the SQL operators of a criterion.
package com.yahoo.squidb.sql;

public enum Operator {
    eq(" = "), neq(" <> "), is(" IS "), isNot(" IS NOT "), and(" AND "), notIn(" NOT IN ");

    private final String sql;

    Operator(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
