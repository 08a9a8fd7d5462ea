// Stand-in for LitePal (org.litepal.LitePal), the ORM the app stores its entities with: a small
// object-relational mapper over Android's SQLite. One table per class (simple name, lower case),
// created on first use; one column per non-static field of a supported type (String, int, long,
// float, double, boolean), private fields included; an integer primary key id kept on the object.
// Values always go to SQLite as parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LitePal {
    /**
     * The name and version are fixed, and onCreate and onUpgrade do nothing. Real LitePal takes
     * the database name, version and mapped classes from litepal.xml and builds or upgrades the
     * tables from them. Here a table is created only on its first use by table(), with "create
     * table if not exists", so a field added to a class that already has a table never gets a
     * column.
     */
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();
    private static final Map<Class<?>, Map<String, Field>> columns = new HashMap<>();

    /** Binds LitePal to the application; a database opened for an earlier one is closed. */
    public static void initialize(Context ctx) {
        close();
        context = ctx.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Closes the database so its file can be deleted (logout); the next use opens or recreates it
     * and its tables.
     */
    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        tables.clear();
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** conditions[0] is the where clause, the rest its ? arguments; no conditions deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(table(modelClass), conditions.length > 0 ? conditions[0] : null, arguments(conditions));
    }

    /**
     * Inserts new objects and updates stored ones, in one transaction. Synchronized like table
     * creation, so a thread always takes this lock before a database connection.
     */
    public static synchronized void saveAll(Collection<? extends LitePalSupport> models) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LitePalSupport model : models) {
                String table = table(model.getClass());
                Field idField = columns(model.getClass()).get("id");
                ContentValues values = new ContentValues();
                for (Map.Entry<String, Field> column : columns(model.getClass()).entrySet()) {
                    Object value = column.getValue().get(model);
                    if (column.getValue() == idField || value == null) {
                        continue;
                    } else if (value instanceof String) {
                        values.put(column.getKey(), (String) value);
                    } else if (value instanceof Boolean) {
                        values.put(column.getKey(), (Boolean) value ? 1 : 0);
                    } else if (value instanceof Float || value instanceof Double) {
                        values.put(column.getKey(), ((Number) value).doubleValue());
                    } else {
                        values.put(column.getKey(), ((Number) value).longValue());
                    }
                }
                long id = idField.getLong(model);
                if (id == 0) {
                    idField.setLong(model, db.insertOrThrow(table, null, values));
                } else {
                    db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    static <T> List<T> query(Class<T> modelClass, String select, String[] conditions, String tail) {
        String sql = "select " + select + " from " + table(modelClass)
                + (conditions.length > 0 ? " where " + conditions[0] : "") + tail;
        List<T> list = new ArrayList<>();
        Map<String, Field> fields = columns(modelClass);
        Cursor cursor = getDatabase().rawQuery(sql, arguments(conditions));
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = fields.get(cursor.getColumnName(i).toLowerCase());
                    if (field != null && !cursor.isNull(i)) {
                        field.set(model, read(cursor, i, field.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    static int count(Class<?> modelClass, String[] conditions) {
        String sql = "select count(*) from " + table(modelClass) + (conditions.length > 0 ? " where " + conditions[0] : "");
        Cursor cursor = getDatabase().rawQuery(sql, arguments(conditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        } else if (type == boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == float.class) {
            return cursor.getFloat(i);
        } else if (type == double.class) {
            return cursor.getDouble(i);
        } else if (type == long.class) {
            return cursor.getLong(i);
        }
        return cursor.getInt(i);
    }

    private static String[] arguments(String[] conditions) {
        return Arrays.copyOfRange(conditions, Math.min(1, conditions.length), conditions.length);
    }

    /** Lower-case column name to field, for the class and its superclasses (LitePalSupport's id included). */
    private static synchronized Map<String, Field> columns(Class<?> modelClass) {
        Map<String, Field> fields = columns.get(modelClass);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            // Only these six types become columns. Real LitePal also maps boxed types, Date and
            // byte arrays, among others; this stub leaves fields of those types out of the table
            // and never reads or writes them.
            List<Class<?>> types = Arrays.<Class<?>>asList(String.class, int.class, long.class, float.class, double.class, boolean.class);
            for (Class<?> c = modelClass; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && types.contains(field.getType())) {
                        field.setAccessible(true);
                        fields.put(field.getName().toLowerCase(), field);
                    }
                }
            }
            columns.put(modelClass, fields);
        }
        return fields;
    }

    /** The class's table name, creating the table on its first use. */
    private static synchronized String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
            for (Map.Entry<String, Field> column : columns(modelClass).entrySet()) {
                Class<?> type = column.getValue().getType();
                Column annotation = column.getValue().getAnnotation(Column.class);
                if (column.getKey().equals("id")) {
                    continue;
                }
                sql.append(", ").append(column.getKey()).append(type == String.class ? " text"
                        : type == float.class || type == double.class ? " real" : " integer");
                if (annotation != null && !annotation.nullable()) {
                    sql.append(" not null");
                }
                if (annotation != null && !annotation.defaultValue().isEmpty()) {
                    sql.append(" default '").append(annotation.defaultValue()).append("'");
                }
            }
            getDatabase().execSQL(sql.append(")").toString());
        }
        return table;
    }
}
