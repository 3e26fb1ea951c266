// Stand-in for xUtils3's org.xutils.db.Selector: builds a query with ? parameters and runs it through DbManager.query.
package org.xutils.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public final class Selector<T> {
    private final DbManager db;
    private final Class<T> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    public Selector(DbManager db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(columnName, op, value);
    }

    public Selector<T> and(String columnName, String op, Object value) {
        where.append(where.length() == 0 ? "" : " AND ").append('"').append(columnName).append('"');
        if (value == null) {
            where.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            return this;
        }
        where.append(' ').append(op).append(" ?");
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + '"' + columnName + (desc ? "\" DESC" : "\"");
        return this;
    }

    public List<T> findAll() throws DbException {
        if (!db.tableExists(entityType)) {
            return null; // no table yet: callers read null as nothing stored so far
        }
        return db.query(entityType, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]), orderBy, null);
    }

    public T findFirst() throws DbException {
        List<T> rows = db.query(entityType, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]), orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
