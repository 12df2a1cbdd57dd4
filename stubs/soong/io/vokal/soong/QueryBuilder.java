// Stands in for the soong ORM (io.vokal.soong, not served anywhere): a query on one model table.
package io.vokal.soong;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * where/or change this builder and return it; list() and count() leave it as it is, so it can be
 * run again. Values are bound as parameters.
 */
public class QueryBuilder<T> {

    private final SQLiteDatabase mDb;
    private final Class<T> mCls;
    private String mWhere;
    private final List<String> mArgs = new ArrayList<>();

    QueryBuilder(SQLiteDatabase db, Class<T> cls) {
        mDb = db;
        mCls = cls;
    }

    public QueryBuilder<T> where(String sql, Object... args) {
        return add(" AND ", sql, args);
    }

    public QueryBuilder<T> or(String sql, Object... args) {
        return add(" OR ", sql, args);
    }

    private QueryBuilder<T> add(String op, String sql, Object... args) {
        mWhere = (mWhere == null ? "" : mWhere + op) + "(" + sql + ")";
        for (Object a : args) {
            mArgs.add(String.valueOf(a));
        }
        return this;
    }

    private String[] args() {
        return mArgs.toArray(new String[0]);
    }

    public List<T> list() {
        List<T> out = new ArrayList<>();
        Cursor c = mDb.query(SoongHelper.table(mCls), null, mWhere, args(), null, null, "_id");
        try {
            Constructor<T> make = mCls.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T o = make.newInstance();
                for (Field f : SoongHelper.fields(mCls)) {
                    int i = c.getColumnIndex(f.getName());
                    if (c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    f.set(o, t == String.class ? c.getString(i)
                            : t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0)
                            : t == int.class || t == Integer.class ? (Object) c.getInt(i)
                            : t == long.class || t == Long.class ? (Object) c.getLong(i)
                            : (Object) c.getDouble(i));
                }
                out.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return out;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(mDb, SoongHelper.table(mCls), mWhere, args());
    }
}
