/*
 * Stand-in for the LiteOrm library, which no registry here serves: a small working ORM on the
 * platform's SQLite with just what the app calls. Each @Table class gets a table of its own fields;
 * an AUTO_INCREMENT @PrimaryKey is assigned on save, counting from 1.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteOrm {

    private final SQLiteDatabase db;
    /** The key field of each class whose table exists. */
    private final Map<Class<?>, Field> tables = new HashMap<>();

    private LiteOrm(Context context, String name) {
        db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context, name);
    }

    public long save(Object entity) {
        Class<?> type = entity.getClass();
        Field key = table(type);
        ContentValues values = values(entity, type);
        if (isAutoKey(key) && getLong(key, entity) == 0) {
            values.remove(key.getName());
        }
        long id = db.insertWithOnConflict(name(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1 && isAutoKey(key)) {
            setKey(key, entity, id);
        }
        return id;
    }

    public int update(Object entity) {
        Class<?> type = entity.getClass();
        Field key = table(type);
        ContentValues values = values(entity, type);
        values.remove(key.getName());
        return db.update(name(type), values, key.getName() + " = ?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public int delete(Object entity) {
        Class<?> type = entity.getClass();
        Field key = table(type);
        return db.delete(name(type), key.getName() + " = ?", new String[]{String.valueOf(get(key, entity))});
    }

    public <T> ArrayList<T> query(Class<T> type) {
        table(type);
        return read(type, db.query(name(type), null, null, null, null, null, null));
    }

    public <T> T queryById(long id, Class<T> type) {
        Field key = table(type);
        List<T> rows = read(type, db.query(name(type), null, key.getName() + " = ?",
                new String[]{String.valueOf(id)}, null, null, null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String name(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isAutoKey(Field key) {
        return key.getAnnotation(PrimaryKey.class).value() == AssignType.AUTO_INCREMENT;
    }

    /** Creates the class's table on first use and returns its key field. */
    private Field table(Class<?> type) {
        Field key = tables.get(type);
        if (key != null) {
            return key;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(type)).append(" (");
        String separator = "";
        for (Field field : columns(type)) {
            sql.append(separator).append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field.getAnnotation(PrimaryKey.class) != null) {
                key = field;
                sql.append(" PRIMARY KEY").append(isAutoKey(field) ? " AUTOINCREMENT" : "");
            }
            if (field.getAnnotation(NotNull.class) != null) {
                sql.append(" NOT NULL");
            }
            separator = ", ";
        }
        if (key == null) {
            throw new IllegalArgumentException(type + " has no @PrimaryKey");
        }
        db.execSQL(sql.append(")").toString());
        tables.put(type, key);
        return key;
    }

    /**
     * Only int, long, boolean and double get typed columns. Every other field type, boxed numbers
     * and float included, becomes TEXT and is read back with getString, unlike LiteOrm, which maps
     * more Java types.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        return type == double.class ? "REAL" : "TEXT";
    }

    private static ContentValues values(Object entity, Class<?> type) {
        ContentValues values = new ContentValues();
        for (Field field : columns(type)) {
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private static <T> ArrayList<T> read(Class<T> type, Cursor cursor) {
        ArrayList<T> rows = new ArrayList<>();
        List<Field> columns = columns(type);
        try {
            while (cursor.moveToNext()) {
                T entity = instantiate(type);
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, column(cursor, index, field.getType()));
                    }
                }
                rows.add(entity);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object column(Cursor cursor, int index, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    /** Entities need no no-arg constructor: the shortest one is called with empty values, then the fields are set. */
    private static <T> T instantiate(Class<T> type) {
        Constructor<?> shortest = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (shortest == null || constructor.getParameterTypes().length < shortest.getParameterTypes().length) {
                shortest = constructor;
            }
        }
        Class<?>[] params = shortest.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] == boolean.class) {
                args[i] = false;
            } else if (params[i].isPrimitive()) {
                args[i] = zero(params[i]);
            }
        }
        try {
            shortest.setAccessible(true);
            return type.cast(shortest.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object zero(Class<?> type) {
        if (type == long.class) {
            return 0L;
        }
        return type == double.class ? (Object) 0d : (Object) 0;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long getLong(Field field, Object entity) {
        Object value = get(field, entity);
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static void setKey(Field key, Object entity, long id) {
        try {
            if (key.getType() == int.class) {
                key.set(entity, (int) id);
            } else {
                key.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
