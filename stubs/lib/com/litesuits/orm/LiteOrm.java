/*
 * Replacement of the object store, which can't be had here: keeps objects in Android's SQLite, one
 * table per class named after it, one column per instance field (String, int, long). A long field
 * named "id" is the row key: generated on insert and written back into the object. Values always
 * travel as SQL parameters.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String KEY = "id";
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> tables = new HashSet<>();

    public LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public long insert(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.getName().equals(KEY)) continue;
                Object v = f.get(entity);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof String) values.put(f.getName(), (String) v);
                else values.put(f.getName(), ((Number) v).longValue());
            }
            long id = db.insert(entity.getClass().getSimpleName(), null, values);
            Field key = entity.getClass().getDeclaredField(KEY);
            key.setAccessible(true);
            key.setLong(entity, id);
            return id;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int delete(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        try {
            Field key = entity.getClass().getDeclaredField(KEY);
            key.setAccessible(true);
            return db.delete(entity.getClass().getSimpleName(), KEY + " = ?",
                    new String[]{String.valueOf(key.getLong(entity))});
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <T> List<T> query(Class<T> type) {
        return query(new QueryBuilder<>(type));
    }

    public <T> List<T> query(QueryBuilder<T> builder) {
        Class<T> type = builder.getQueryClass();
        SQLiteDatabase db = table(type);
        List<Field> fields = fields(type);
        String order = null;
        if (builder.getOrderDescBy() != null) {
            // a column name can't be a parameter: only a field of the class is accepted
            for (Field f : fields) {
                if (f.getName().equals(builder.getOrderDescBy())) order = "\"" + f.getName() + "\" DESC";
            }
            if (order == null) throw new IllegalArgumentException("no column " + builder.getOrderDescBy());
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(type.getSimpleName(), null, null, null, null, null, order)) {
            while (c.moveToNext()) {
                T item = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (f.getType() == String.class) f.set(item, c.isNull(i) ? null : c.getString(i));
                    else if (f.getType() == int.class) f.setInt(item, c.getInt(i));
                    else f.setLong(item, c.getLong(i));
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private synchronized SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            // The table is always named after the class's simple name and each column after its
            // field, because this stub reads no annotations; the real LiteOrm also honours names
            // given through its @Table and @Column annotations.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(type.getSimpleName()).append("\" (");
            String sep = "";
            for (Field f : fields(type)) {
                sql.append(sep).append('"').append(f.getName()).append("\" ");
                if (f.getName().equals(KEY)) sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                else sql.append(f.getType() == String.class ? "TEXT" : "INTEGER");
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
