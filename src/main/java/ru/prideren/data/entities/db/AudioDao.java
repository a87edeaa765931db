/*
 * greenDAO mapping between SourceRecord and the AUDIO table, keyed by the record's audio id
 * string. Writes go through bindValues, which fills statement slots 1 to 4 in the order of
 * Properties; reads go through readEntity, which takes the same columns starting at a cursor
 * offset. The two bindValues overloads serve greenDAO's DatabaseStatement and the platform
 * SQLiteStatement and must stay identical, or rows written by one path would differ from rows
 * written by the other. Since the caller sets the key, inserts leave it unchanged.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.SourceRecord;
import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUDIO". The key is the audio id (its remote path), not the row id.
 */
public class AudioDao extends AbstractDao<SourceRecord, String> {

    public static final String TABLENAME = "AUDIO";

    /**
     * Properties of entity SourceRecord. The ordinal is the column's position in a row and its bind
     * index minus one.
     */
    public static class Properties {
        /**
         * The only property marked as primary key; property names differ from column names, e.g.
         * data is stored in CONTENT and variant in VAR.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IsCustom = new Property(1, boolean.class, "custom", false, "IS_CUSTOM");
        public final static Property Data = new Property(2, byte[].class, "data", false, "CONTENT");
        public final static Property Variant = new Property(3, Long.class, "variant", false, "VAR");
    }

    public AudioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SourceRecord entity) {
        // Statements are reused, so clearing first makes every slot NULL; a null id, data or
        // variant is then written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String id = entity.getAudioId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // custom is stored as 1 or 0, never NULL.
        stmt.bindLong(2, entity.isCustom() ? 1L : 0L);

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }

        Long variant = entity.getVariant();
        if (variant != null) {
            stmt.bindLong(4, variant);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SourceRecord entity) {
        stmt.clearBindings();

        String id = entity.getAudioId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.isCustom() ? 1L : 0L);

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }

        Long variant = entity.getVariant();
        if (variant != null) {
            stmt.bindLong(4, variant);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin, so the same code reads a row joined after
        // other columns; with offset 3 the id is column 3 and variant column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SourceRecord readEntity(Cursor cursor, int offset) {
        // Placeholder values only; the next call overwrites all four fields from the row.
        SourceRecord entity = new SourceRecord(null, false, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SourceRecord entity, int offset) {
        entity.setAudioId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Reads the stored flag back: any nonzero value is true.
        entity.setCustom(cursor.getShort(offset + 1) != 0);
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setVariant(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(SourceRecord entity, long rowId) {
        // The key is the audio id the caller set, so the SQLite rowId is ignored.
        return entity.getAudioId();
    }

    @Override
    public String getKey(SourceRecord entity) {
        if (entity != null) {
            return entity.getAudioId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SourceRecord entity) {
        // A record without an audio id counts as keyless.
        return entity.getAudioId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO call updateKeyAfterInsert after an insert and attach the entity to its
        // identity scope.
        return true;
    }
}
