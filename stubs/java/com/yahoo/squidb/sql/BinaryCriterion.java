// Stands in for SquiDB's com.yahoo.squidb.sql.BinaryCriterion (SquiDB is not served): "column operator value".
package com.yahoo.squidb.sql;

import java.util.List;

public class BinaryCriterion extends Criterion {
    protected final Property<?> field;
    protected final Operator operator;
    protected final Object value;

    protected BinaryCriterion(Property<?> field, Operator operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public void appendToSql(StringBuilder sql, List<Object> args) {
        sql.append(field.getName()).append(operator);
        appendValue(sql, args);
    }

    protected void appendValue(StringBuilder sql, List<Object> args) {
        if (value == null) {
            sql.append("NULL");
        } else {
            sql.append("?");
            args.add(value);
        }
    }
}
