// Stands in for the soong ORM (io.vokal.soong, not served anywhere): tables of registered models.
package io.vokal.soong;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One table per model class, named after the class: _id plus a column per stored field (String,
 * boolean, int, long, double and their boxes), named after the field.
 */
public class SoongHelper extends SQLiteOpenHelper {

    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class,
            boolean.class, Boolean.class, int.class, Integer.class, long.class, Long.class,
            double.class, Double.class);

    private final List<Class<?>> mModels;

    public SoongHelper(Context context, String name, int version, List<Class<?>> models) {
        super(context, name, null, version);
        mModels = models;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /** Tables are made on every open, so models registered later still get one. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        for (Class<?> m : mModels) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(m)
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(m)) {
                int t = TYPES.indexOf(f.getType());
                sql.append(", ").append(f.getName()).append(t == 0 ? " TEXT" : t > 6 ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public <T> QueryBuilder<T> query(Class<T> model) {
        return new QueryBuilder<>(getReadableDatabase(), model);
    }

    /** Values go in as text; the column types turn them back into numbers. */
    public long save(Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(row.getClass())) {
                Object v = f.get(row);
                if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                values.put(f.getName(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return getWritableDatabase().insert(table(row.getClass()), null, values);
    }

    public int delete(Class<?> model, String where, String... args) {
        return getWritableDatabase().delete(table(model), where, args);
    }

    static String table(Class<?> model) {
        return model.getSimpleName();
    }

    static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && TYPES.contains(f.getType())) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }
}
