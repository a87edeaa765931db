/*
 * greenDAO mapping between DailyCounter and the DAILY_COUNTER table, keyed by the date string, so
 * the table holds at most one row per date. bindValues writes date, word id, category id and count
 * into slots 1 to 4 in the order of Properties, and readEntity reads them back from a cursor
 * offset; the two bindValues overloads must stay identical. getByDate fetches one day's row by
 * that key.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.DailyCounter;
import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DAILY_COUNTER". One counter row per local day, keyed by the date "yyyy-MM-dd".
 */
public class DailyCounterDao extends AbstractDao<DailyCounter, String> {

    public static final String TABLENAME = "DAILY_COUNTER";

    /**
     * Properties of entity DailyCounter. The ordinal is the column's position in a row and its bind
     * index minus one.
     */
    public static class Properties {
        /**
         * Date is the primary key; wordId and categoryId are nullable Longs, while count is a
         * plain int.
         */
        public final static Property Date = new Property(0, String.class, "date", true, "DATE");
        public final static Property WordId = new Property(1, Long.class, "wordId", false, "WORD_ID");
        public final static Property CategoryId = new Property(2, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }

    public DailyCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DailyCounter entity) {
        // Clearing first turns every unbound slot into NULL, so a counter without a word or
        // category id stores NULL rather than a value left from the last statement.
        stmt.clearBindings();

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }

        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(2, wordId);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
        // count is an int and is always bound, so a new counter writes 0, never NULL.
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DailyCounter entity) {
        stmt.clearBindings();

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }

        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(2, wordId);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; with offset 4 the date is column 4 and
        // count column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DailyCounter readEntity(Cursor cursor, int offset) {
        // Placeholder values only; the next call sets all four fields from the row.
        DailyCounter entity = new DailyCounter(null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DailyCounter entity, int offset) {
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWordId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(DailyCounter entity, long rowId) {
        // The date is the key, so the SQLite rowId is not used; a second insert with the same date
        // fails or replaces the row, depending on whether the caller uses insert or
        // insertOrReplace.
        return entity.getDate();
    }

    @Override
    public String getKey(DailyCounter entity) {
        if (entity != null) {
            return entity.getDate();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DailyCounter entity) {
        // A counter with a null date counts as keyless.
        return entity.getDate() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO call updateKeyAfterInsert after an insert and attach the counter to its
        // identity scope.
        return true;
    }

    /**
     * The counter row of the given day, or null when that day has none yet.
     */
    public DailyCounter getByDate(String date) {
        // load looks the row up by primary key, first in greenDAO's identity scope when the
        // session has one; it yields null for a date with no row, e.g. before the first count of a
        // new day.
        return load(date);
    }
}
