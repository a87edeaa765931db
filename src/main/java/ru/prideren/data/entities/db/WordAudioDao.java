/*
 * Maps WordAudio objects to rows of the WORD_AUDIO table, each holding a word id, an audio id
 * string and an integer order. greenDAO calls bindValues to fill statements, readKey and
 * readEntity to rebuild objects from a cursor at a given offset, and updateKeyAfterInsert to give
 * a new object its row id. The bind index is always the Property ordinal plus one, and the cursor
 * position is always offset plus the ordinal.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.DaoSession;

import model.WordAudio;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WORD_AUDIO".
 */
public class WordAudioDao extends AbstractDao<WordAudio, Long> {

    public static final String TABLENAME = "WORD_AUDIO";

    /**
     * Properties of entity WordAudio. The ordinal is the column's position in a row and its bind
     * index minus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property WordId = new Property(1, long.class, "wordId", false, "WORD_ID");
        public final static Property AudioId = new Property(2, String.class, "audioId", false, "AUDIO_ID");
        /**
         * An int column, bound through bindLong and read back with getInt.
         */
        public final static Property Ord = new Property(3, int.class, "ord", false, "ORD");
    }

    public WordAudioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordAudio entity) {
        // Id and audioId are bound only when non-null. Clearing first makes a skipped slot NULL
        // instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // WordId and ord are primitives and always bound, so 0 is stored as a value, not as NULL.
        stmt.bindLong(2, entity.getWordId());

        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(3, audioId);
        }
        stmt.bindLong(4, entity.getOrd());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordAudio entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getWordId());

        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(3, audioId);
        }
        stmt.bindLong(4, entity.getOrd());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID yields null, marking a row without a key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WordAudio readEntity(Cursor cursor, int offset) {
        // Placeholder values only; the next call overwrites every field.
        WordAudio entity = new WordAudio(null, 0L, null, 0);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WordAudio entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL in WORD_ID or ORD comes back as whatever the cursor returns for NULL (0 with
        // Android's SQLite cursor).
        entity.setWordId(cursor.getLong(offset + 1));
        entity.setAudioId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrd(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(WordAudio entity, long rowId) {
        // Copies the inserted row id into the object so later saves update that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WordAudio entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordAudio entity) {
        // False means the object has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
