// Stand-in for LitePal's org.litepal.FluentQuery: the chained select/where/order/limit/offset query
// ending in find, findFirst, findLast or count.
package org.litepal;

import android.text.TextUtils;

import java.util.List;

public class FluentQuery {
    private String columns = "*";
    private String[] conditions = {};
    private String order;
    private int limit = -1;
    private int offset = 0;

    /** The id column is always read as well. */
    public FluentQuery select(String... columns) {
        this.columns = "id, " + TextUtils.join(", ", columns);
        return this;
    }

    /** conditions[0] is the where clause, the rest are its ? arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String tail = (order == null ? "" : " order by " + order) + " limit " + limit + " offset " + offset;
        return LitePal.query(modelClass, columns, conditions, tail);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = limit(1).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last record of the list find would return, in the query's order. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return LitePal.count(modelClass, conditions);
    }
}
