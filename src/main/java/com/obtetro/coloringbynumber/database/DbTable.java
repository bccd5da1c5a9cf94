/*
 * Maps a bean class to one SQLite table by reflection, so GreenDaoUtils can store and load beans
 * without generated code. The constructor collects the storable fields once. createSql turns those
 * fields into the table definition, values turns a bean into a row, and read turns a row back into
 * a new bean. query and first run a select and read each row. replace and insertOrIgnore write a
 * row and put the new row id into a bean whose id is still null, and delete removes a row by that
 * id.
 */
package com.obtetro.coloringbynumber.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One entity table: a column for each instance field of a plain type (String, numbers, boolean),
 * named as the field. Other fields (lists, nested beans) and transient ones are not stored. The key
 * column is the field "id", if any (INTEGER PRIMARY KEY: a null id gets the next row id on insert).
 */
final class DbTable<T> {

    final String name;
    private final Class<T> type;
    /**
     * The storable fields in the order found, subclass fields before inherited ones; createSql
     * makes the columns in the same order.
     */
    private final List<Field> fields = new ArrayList<>();
    /**
     * Null when the type has no storable field named id; getId needs it to be set.
     */
    private final Field idField;
    private final String unique;

    DbTable(String name, Class<T> type, String unique) {
        this.name = name;
        this.type = type;
        this.unique = unique;
        Field id = null;
        // Walks from the class up to, but not including, Object, so inherited fields become
        // columns too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                // If several classes in the chain declare id, the one found last, in the topmost
                // superclass, is kept.
                if (f.getName().equals("id")) {
                    id = f;
                }
            }
        }
        idField = id;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        // Booleans share INTEGER with the whole numbers; values stores them as 1 or 0 and read
        // turns any non-zero back into true.
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class
                || t == Long.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        // Null makes the constructor skip the field, so it gets no column.
        return null;
    }

    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            // Names are double-quoted so a field named like an SQL keyword still works; a numeric
            // id becomes INTEGER PRIMARY KEY, which SQLite fills with the row id when it is
            // inserted as NULL.
            sb.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f == idField) {
                sb.append(" PRIMARY KEY");
            }
        }
        if (unique != null) {
            // With CONFLICT_REPLACE, a stored row with an equal value in this column is deleted
            // before the new one goes in.
            sb.append(", UNIQUE (\"").append(unique).append("\")");
        }
        return sb.append(')').toString();
    }

    ContentValues values(T bean) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(bean);
                String key = f.getName();
                // A null id goes in as NULL, which lets SQLite pick the key.
                if (v == null) {
                    cv.putNull(key);
                } else if (v instanceof String) {
                    cv.put(key, (String) v);
                } else if (v instanceof Boolean) {
                    cv.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(key, ((Number) v).doubleValue());
                } else {
                    // The remaining numbers are int or long, widened to long.
                    cv.put(key, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    T read(Cursor c) {
        try {
            // Needs a no-argument constructor; fields skipped below keep the values it gives them.
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                // Skips columns the cursor lacks, and NULLs in non-primitive fields, which keep
                // their initial value.
                if (i < 0 || (c.isNull(i) && !f.getType().isPrimitive())) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(bean, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(bean, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(bean, c.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(bean, c.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(bean, c.getFloat(i));
                } else {
                    f.set(bean, c.getDouble(i));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    List<T> query(SQLiteDatabase db, String where, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        // Null columns selects all of them; the cursor is closed even if read throws.
        try (Cursor c = db.query(name, null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    T first(SQLiteDatabase db, String where, String... args) {
        // Limit "1" stops SQLite after the first match; with no match the result is null.
        List<T> list = query(db, where, args, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the row, replacing any row with the same id or unique column; a new id is set on the bean. */
    void replace(SQLiteDatabase db, T bean) {
        // insertWithOnConflict returns -1 on failure, and setId then leaves the bean alone.
        long rowId = db.insertWithOnConflict(name, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
        setId(bean, rowId);
    }

    /** Inserts the row unless one with the same id or unique column exists. */
    void insertOrIgnore(SQLiteDatabase db, T bean) {
        long rowId = db.insertWithOnConflict(name, null, values(bean), SQLiteDatabase.CONFLICT_IGNORE);
        // -1 here means the row was ignored as a duplicate or not written, so the bean's id stays
        // null.
        if (rowId != -1) {
            setId(bean, rowId);
        }
    }

    void delete(SQLiteDatabase db, T bean) {
        Object id = getId(bean);
        // A bean without an id deletes nothing.
        if (id != null) {
            db.delete(name, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    Object getId(T bean) {
        try {
            return idField.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setId(T bean, long rowId) {
        try {
            // Only a still-null id is filled, so a bean that came with an id keeps it; the row id
            // is set as a Long.
            if (idField != null && idField.get(bean) == null && rowId != -1) {
                idField.set(bean, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
