/*
 * Maps PictureRecord objects to rows of the PICTURE table for greenDAO. bindValues fills insert
 * and update statements from the getters, readEntity fills a record from a cursor row starting at
 * offset, and updateKeyAfterInsert hands the new row id back to the record. The bind index is the
 * Property ordinal plus one and the cursor position is offset plus the ordinal, so every method
 * must change together when a column moves. Image bytes are stored inline as a blob.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.PictureRecord;
import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PICTURE".
 */
public class PictureDao extends AbstractDao<PictureRecord, Long> {

    public static final String TABLENAME = "PICTURE";

    /**
     * Properties of entity PictureRecord. The ordinal is the column's position in a row and its bind
     * index minus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Source = new Property(1, String.class, "source", false, "SOURCE");
        public final static Property SourceId = new Property(2, String.class, "sourceId", false, "SOURCE_ID");
        /**
         * The entity field is named data while the column is CONTENT; queries built from this
         * Property use CONTENT.
         */
        public final static Property Content = new Property(3, byte[].class, "data", false, "CONTENT");
        /**
         * Stored as the integer 1 or 0, since SQLite has no boolean type.
         */
        public final static Property IsCustom = new Property(4, boolean.class, "custom", false, "IS_CUSTOM");
    }

    public PictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureRecord entity) {
        // The nullable columns (id, source, sourceId, data) are skipped when null. Clearing first
        // makes a skipped slot NULL instead of the value left from the record bound before.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(2, source);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(3, sourceId);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
        // True binds 1 and false binds 0; readEntity turns these back with a nonzero test.
        stmt.bindLong(5, entity.isCustom() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureRecord entity) {
        // Same binding for the SQLiteStatement path; keep both overloads in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(2, source);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(3, sourceId);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
        stmt.bindLong(5, entity.isCustom() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PictureRecord readEntity(Cursor cursor, int offset) {
        // Placeholder values only; the three-argument readEntity overwrites every field.
        PictureRecord entity = new PictureRecord(null, null, null, null, false);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PictureRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSource(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSourceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL blob stays null rather than becoming an empty array.
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        // Any nonzero value reads as true and 0 reads as false.
        entity.setCustom(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PictureRecord entity, long rowId) {
        // Gives the inserted record its row id, so a later save() sees hasKey true and updates the
        // row instead of inserting a second one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureRecord entity) {
        // Null both for a null record and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
