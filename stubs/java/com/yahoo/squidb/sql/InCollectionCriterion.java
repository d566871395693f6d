// Stands in for SquiDB's com.yahoo.squidb.sql.InCollectionCriterion (SquiDB is not served): "column IN (...)" or
// "column NOT IN (...)" over a collection of values, each one a parameter.
package com.yahoo.squidb.sql;

import java.util.Collection;
import java.util.List;

public class InCollectionCriterion extends BinaryCriterion {

    public InCollectionCriterion(Property<?> field, Operator operator, Collection<?> values) {
        super(field, operator, values);
    }

    @Override
    protected void appendValue(StringBuilder sql, List<Object> args) {
        sql.append("(");
        String separator = "";
        for (Object item : (Collection<?>) value) {
            sql.append(separator).append("?");
            args.add(item);
            separator = ",";
        }
        sql.append(")");
    }
}
