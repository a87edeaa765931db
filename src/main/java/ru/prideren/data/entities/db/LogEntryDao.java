/*
 * Maps LogEntry objects to rows of the LOG table for greenDAO. AbstractDao calls bindValues to
 * fill insert and update statements, readKey and readEntity to turn cursor rows back into objects,
 * and updateKeyAfterInsert to store the new row id in the object. Every method here reads a column
 * at offset plus its Properties ordinal and binds it at ordinal plus one. A column that is added
 * or moved must therefore change all of them together.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.LogEntry;
import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOG".
 */
public class LogEntryDao extends AbstractDao<LogEntry, Long> {

    public static final String TABLENAME = "LOG";

    /**
     * Properties of entity LogEntry. The ordinal is the column's position in a row and its bind
     * index minus one.
     */
    public static class Properties {
        /**
         * Id is the primary key (the true flag); its boxed Long type lets an entry that is not yet
         * inserted carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * LocalDate is the only column besides Id that can hold NULL; every other column is a
         * primitive and is always bound.
         */
        public final static Property LocalDate = new Property(2, String.class, "localDate", false, "LOCAL_DATE");
        public final static Property WordId = new Property(3, long.class, "wordId", false, "WORD_ID");
        public final static Property Mode = new Property(4, int.class, "mode", false, "MODE");
        public final static Property Queue = new Property(5, int.class, "queue", false, "QUEUE");
        public final static Property Step = new Property(6, long.class, "step", false, "STEP");
        public final static Property Nqueue = new Property(7, int.class, "nqueue", false, "NQUEUE");
        public final static Property Flags = new Property(8, long.class, "flags", false, "FLAGS");
    }

    public LogEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogEntry entity) {
        // A statement may be reused for many entities, and a null id or localDate is simply not
        // bound. Without clearing, such a slot would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves ID unbound (NULL) on insert; the row id the insert reports is then
        // handed to updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(3, localDate);
        }
        stmt.bindLong(4, entity.getWordId());
        stmt.bindLong(5, entity.getMode());
        stmt.bindLong(6, entity.getQueue());
        stmt.bindLong(7, entity.getStep());
        stmt.bindLong(8, entity.getNqueue());
        stmt.bindLong(9, entity.getFlags());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(3, localDate);
        }
        stmt.bindLong(4, entity.getWordId());
        stmt.bindLong(5, entity.getMode());
        stmt.bindLong(6, entity.getQueue());
        stmt.bindLong(7, entity.getStep());
        stmt.bindLong(8, entity.getNqueue());
        stmt.bindLong(9, entity.getFlags());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns begin in the cursor row, 0 for a plain query; a
        // NULL ID yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LogEntry readEntity(Cursor cursor, int offset) {
        // Placeholder values only; the three-argument readEntity below overwrites every field.
        LogEntry entity = new LogEntry(null, 0L, null, 0L, 0, 0, 0L, 0, 0L);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LogEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Primitive columns are read without a NULL check, so a NULL there comes back as whatever
        // the cursor returns for it (0 with Android's SQLite cursor).
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setLocalDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWordId(cursor.getLong(offset + 3));
        entity.setMode(cursor.getInt(offset + 4));
        entity.setQueue(cursor.getInt(offset + 5));
        entity.setStep(cursor.getLong(offset + 6));
        entity.setNqueue(cursor.getInt(offset + 7));
        entity.setFlags(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(LogEntry entity, long rowId) {
        // Called after an insert with the new row id, so the caller's object gets its key. For
        // example, an entry with a null id inserted as row 42 afterwards has getId() == 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LogEntry entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
