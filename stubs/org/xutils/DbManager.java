// Stand-in for xUtils3's org.xutils.DbManager: small ORM over android.database.sqlite. A class marked
// @Table stores its @Column fields; the id column (isId = true) is generated when autoGen = true.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbManager {

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        // each write here is a single statement, which SQLite runs atomically either way
        private boolean allowTransaction = true;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }
    }

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<>();

    DbManager(Context context, DaoConfig config) {
        database = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            database.setVersion(config.dbVersion);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(this, entityType);
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        try {
            String table = tableOf(entity.getClass());
            long rowId = database.insertOrThrow(table, null, valuesOf(entity, null));
            Field id = idField(entity.getClass());
            if (id != null && isGenerated(id)) {
                setValue(entity, id, rowId);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        if (id == null || isUnset(entity, id)) {
            save(entity);
        } else {
            update(entity);
        }
    }

    // Writes the given columns (all columns when none are given) of the row with the entity's id.
    public void update(Object entity, String... updateColumnNames) throws DbException {
        try {
            String table = tableOf(entity.getClass());
            Field id = idField(entity.getClass());
            Set<String> only = updateColumnNames.length == 0 ? null : new HashSet<>(List.of(updateColumnNames));
            database.update(table, valuesOf(entity, only), quote(columnOf(id)) + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            String table = tableOf(entity.getClass());
            Field id = idField(entity.getClass());
            database.delete(table, quote(columnOf(id)) + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    // Rows of the entity's table as new entities; whereSql uses ? for args, limit is null for no limit.
    public <T> List<T> query(Class<T> entityType, String whereSql, String[] args, String orderBy, String limit) throws DbException {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.query(tableOf(entityType), null, whereSql, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field field : columnFields(entityType)) {
                    int index = cursor.getColumnIndex(columnOf(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        setValue(entity, field, readValue(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    // Whether the entity's table has been made yet (by a write or an earlier read of this stand-in).
    public boolean tableExists(Class<?> entityType) {
        Table annotation = entityType.getAnnotation(Table.class);
        try (Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{annotation == null ? "" : annotation.name()})) {
            return cursor.moveToFirst();
        }
    }

    // Table name of the entity type; creates the table the first time it is used.
    private synchronized String tableOf(Class<?> entityType) {
        String table = null;
        for (Class<?> c = entityType; c != null && table == null; c = c.getSuperclass()) {
            Table annotation = c.getAnnotation(Table.class);
            table = annotation == null ? null : annotation.name();
        }
        if (table == null) {
            throw new SQLException("no table annotation on " + entityType.getName());
        }
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
            String separator = "";
            for (Field field : columnFields(entityType)) {
                sql.append(separator).append(quote(columnOf(field))).append(' ')
                        .append(isGenerated(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
                separator = ", ";
            }
            database.execSQL(sql.append(')').toString());
        }
        return table;
    }

    private static List<Field> columnFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) {
        for (Field field : columnFields(entityType)) {
            if (field.getAnnotation(Column.class).isId()) {
                return field;
            }
        }
        return null;
    }

    private static String columnOf(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    // The id column whose value SQLite generates.
    private static boolean isGenerated(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column.isId() && column.autoGen();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean isUnset(Object entity, Field id) {
        try {
            Object value = id.get(entity);
            return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Column values of the entity (only the named columns when only is not null); the generated id is left out.
    private static ContentValues valuesOf(Object entity, Set<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(entity.getClass())) {
            String name = columnOf(field);
            if (isGenerated(field) || (only != null && !only.contains(name))) {
                continue;
            }
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return type == byte[].class ? "BLOB" : "TEXT";
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }

    // Sets a column field, converting the generated row id to the field's number type.
    private static void setValue(Object entity, Field field, Object value) throws IllegalAccessException {
        if (value instanceof Long && (field.getType() == int.class || field.getType() == Integer.class)) {
            value = ((Long) value).intValue();
        }
        field.set(entity, value);
    }
}
