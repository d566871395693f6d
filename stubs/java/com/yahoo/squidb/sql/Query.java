// Stands in for SquiDB's com.yahoo.squidb.sql.Query (SquiDB is not served): a SELECT over one table. Successive
// where() calls are joined with AND, as in SquiDB.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {
    private final List<Property<?>> fields;
    private Table table;
    private Criterion criterion;
    private final List<Order> orders = new ArrayList<>();
    private int limit = -1;

    private Query(List<Property<?>> fields) {
        this.fields = fields;
    }

    public static Query select(Property<?>... fields) {
        return new Query(new ArrayList<>(Arrays.asList(fields)));
    }

    public Query from(Table table) {
        this.table = table;
        return this;
    }

    public Table getTable() {
        return table;
    }

    public List<Property<?>> getFields() {
        return fields;
    }

    public Query where(Criterion criterion) {
        this.criterion = this.criterion == null ? criterion : this.criterion.and(criterion);
        return this;
    }

    public Query orderBy(Order... orders) {
        this.orders.addAll(Arrays.asList(orders));
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The SELECT statement, with a '?' in it for each value added to args. */
    public String toSql(List<Object> args) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (fields.isEmpty()) {
            sql.append("*");
        }
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName());
        }
        sql.append(" FROM ").append(table.getName());
        if (criterion != null) {
            sql.append(" WHERE ");
            criterion.appendToSql(sql, args);
        }
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
