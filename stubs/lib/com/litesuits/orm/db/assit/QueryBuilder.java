/*
 * Replacement of the object store's query builder, which can't be had here: names the stored
 * class and, optionally, one column to order by descending. LiteOrm runs it.
 */
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> type;
    private String orderDescBy;

    public QueryBuilder(Class<T> type) {
        this.type = type;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderDescBy = column;
        return this;
    }

    public Class<T> getQueryClass() {
        return type;
    }

    public String getOrderDescBy() {
        return orderDescBy;
    }
}
