/*
 * Maps Word objects to rows of the WORD table and back for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates, loads and refreshes rows. Writing goes through bindValues,
 * which puts each field into a numbered statement parameter. Reading goes through readEntity,
 * which pulls each column from a cursor starting at a given offset. Both directions depend on one
 * fixed column order, the ordinals in Properties: the parameter index is the ordinal plus one, and
 * the cursor column is the offset plus the ordinal. The id is the key: readKey, getKey and hasKey
 * report it, updateKeyAfterInsert fills it in after an insert, and prepare clears it.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;

import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "WORD".
*/
public class WordDao extends AbstractDao<Word, Long> {

    /**
     * Name of the table whose rows this DAO reads and writes; every column name in Properties
     * belongs to it.
     */
    public static final String TABLENAME = "WORD";

    /**
     * Properties of entity Word.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, a field name, a key flag and a column name,
         * and only Id is flagged as the key. The ordinal is the position used throughout this DAO,
         * so Id at 0 is bound as parameter 1 and read from cursor column offset + 0. Adding or
         * reordering a property means changing both bindValues methods, both readEntity methods
         * and the Word constructor call together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ExtSource = new Property(1, String.class, "extSource", false, "EXT_SOURCE");
        public final static Property ExtSourceId = new Property(2, String.class, "extSourceId", false, "EXT_SOURCE_ID");
        public final static Property Word = new Property(3, String.class, "word", false, "WORD");
        /**
         * Several column names differ from the field names, for instance partsOfSpeech is stored
         * in POS and region in REG, so raw SQL must use the column name, not the field name.
         */
        public final static Property PartsOfSpeech = new Property(4, Integer.class, "partsOfSpeech", false, "POS");
        public final static Property Region = new Property(5, Long.class, "region", false, "REG");
        public final static Property Transcription = new Property(6, String.class, "transcription", false, "TRANSCRIPTION");
        public final static Property PictureId = new Property(7, Long.class, "pictureId", false, "PICTURE_ID");
        /**
         * Ordinals 8, 9 and 14 to 19 use primitive types (int, float), so the entity always holds
         * a value for them; bindValues binds them with no null check and readEntity reads them
         * without isNull.
         */
        public final static Property QueueRecognition = new Property(8, int.class, "queueRecognition", false, "Q_REC");
        public final static Property QueueReproduction = new Property(9, int.class, "queueReproduction", false, "Q_REP");
        public final static Property TsLastRecognition = new Property(10, Long.class, "tsLastRecognition", false, "T_REC");
        public final static Property TsLastReproduction = new Property(11, Long.class, "tsLastReproduction", false, "T_REP");
        public final static Property IntervalRecognition = new Property(12, Long.class, "intervalRecognition", false, "I_REC");
        public final static Property IntervalReproduction = new Property(13, Long.class, "intervalReproduction", false, "I_REP");
        public final static Property StepRecognition = new Property(14, int.class, "stepRecognition", false, "S_REC");
        public final static Property StepReproduction = new Property(15, int.class, "stepReproduction", false, "S_REP");
        public final static Property EfRecognition = new Property(16, float.class, "efRecognition", false, "E_REC");
        public final static Property EfReproduction = new Property(17, float.class, "efReproduction", false, "E_REP");
        public final static Property FailsRecognition = new Property(18, int.class, "failsRecognition", false, "F_REC");
        public final static Property FailsReproduction = new Property(19, int.class, "failsReproduction", false, "F_REP");
        /**
         * From ordinal 20 the columns come in pairs, a language text followed by its raw examples,
         * for seven languages, ending at ordinal 33, the last column.
         */
        public final static Property Eng = new Property(20, String.class, "eng", false, "ENG");
        public final static Property ExamplesRawEng = new Property(21, String.class, "examplesRawEng", false, "EXAMPLES_ENG");
        public final static Property Rus = new Property(22, String.class, "rus", false, "RUS");
        public final static Property ExamplesRawRus = new Property(23, String.class, "examplesRawRus", false, "EXAMPLES_RUS");
        public final static Property Deu = new Property(24, String.class, "deu", false, "DEU");
        public final static Property ExamplesRawDeu = new Property(25, String.class, "examplesRawDeu", false, "EXAMPLES_DEU");
        public final static Property Spa = new Property(26, String.class, "spa", false, "SPA");
        public final static Property ExamplesRawSpa = new Property(27, String.class, "examplesRawSpa", false, "EXAMPLES_SPA");
        public final static Property Por = new Property(28, String.class, "por", false, "POR");
        public final static Property ExamplesRawPor = new Property(29, String.class, "examplesRawPor", false, "EXAMPLES_POR");
        public final static Property Fra = new Property(30, String.class, "fra", false, "FRA");
        public final static Property ExamplesRawFra = new Property(31, String.class, "examplesRawFra", false, "EXAMPLES_FRA");
        public final static Property Ukr = new Property(32, String.class, "ukr", false, "UKR");
        public final static Property ExamplesRawUkr = new Property(33, String.class, "examplesRawUkr", false, "EXAMPLES_UKR");
    }


    /**
     * The DaoSession object is handed to the base DAO as its session.
     */
    public WordDao(DaoConfig config, DaoSession daoSession) {
        // The config carries the table and property metadata; both it and the session go to
        // AbstractDao unchanged.
        super(config, daoSession);
    }

    /**
     * Fills the statement's 34 parameters from the entity in ordinal order, for greenDAO's own
     * statement type. The SQLiteStatement overload below does the same for Android's native
     * statement, and the two must bind the same fields at the same indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Word entity) {
        // A compiled statement can be bound again for another entity, so old values are cleared
        // first. A nullable field skipped below then stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Nullable fields follow one pattern: bind when present, otherwise leave the parameter
        // unbound so it is NULL. A null id therefore writes NULL into ID, which prepare relies on.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String extSource = entity.getExtSource();
        if (extSource != null) {
            stmt.bindString(2, extSource);
        }
 
        String extSourceId = entity.getExtSourceId();
        if (extSourceId != null) {
            stmt.bindString(3, extSourceId);
        }
        // word is bound without a null check, so every entity must carry a non-null word before it
        // is inserted or updated.
        stmt.bindString(4, entity.getWord());
 
        Integer partsOfSpeech = entity.getPartsOfSpeech();
        if (partsOfSpeech != null) {
            stmt.bindLong(5, partsOfSpeech);
        }
 
        Long region = entity.getRegion();
        if (region != null) {
            stmt.bindLong(6, region);
        }
 
        String transcription = entity.getTranscription();
        if (transcription != null) {
            stmt.bindString(7, transcription);
        }
 
        Long pictureId = entity.getPictureId();
        if (pictureId != null) {
            stmt.bindLong(8, pictureId);
        }
        // The queue values come from primitive getters and are bound unconditionally, so Q_REC and
        // Q_REP are always written.
        stmt.bindLong(9, entity.getQueueRecognition());
        stmt.bindLong(10, entity.getQueueReproduction());
 
        // The timestamp and interval values are nullable Longs, unlike the primitive counters
        // around them, so a word that has none stores NULL in T_REC, T_REP, I_REC and I_REP.
        Long tsLastRecognition = entity.getTsLastRecognition();
        if (tsLastRecognition != null) {
            stmt.bindLong(11, tsLastRecognition);
        }
 
        Long tsLastReproduction = entity.getTsLastReproduction();
        if (tsLastReproduction != null) {
            stmt.bindLong(12, tsLastReproduction);
        }
 
        Long intervalRecognition = entity.getIntervalRecognition();
        if (intervalRecognition != null) {
            stmt.bindLong(13, intervalRecognition);
        }
 
        Long intervalReproduction = entity.getIntervalReproduction();
        if (intervalReproduction != null) {
            stmt.bindLong(14, intervalReproduction);
        }
        stmt.bindLong(15, entity.getStepRecognition());
        stmt.bindLong(16, entity.getStepReproduction());
        // The float ef values are widened to double for binding, and readEntity narrows them back
        // with getFloat, so a value such as 2.5f comes back as 2.5f.
        stmt.bindDouble(17, entity.getEfRecognition());
        stmt.bindDouble(18, entity.getEfReproduction());
        stmt.bindLong(19, entity.getFailsRecognition());
        stmt.bindLong(20, entity.getFailsReproduction());
 
        // The language text and examples columns are all optional strings bound at ordinal + 1, so
        // eng at ordinal 20 goes to parameter 21 and examplesRawUkr at ordinal 33 to parameter 34.
        String eng = entity.getEng();
        if (eng != null) {
            stmt.bindString(21, eng);
        }
 
        String examplesRawEng = entity.getExamplesRawEng();
        if (examplesRawEng != null) {
            stmt.bindString(22, examplesRawEng);
        }
 
        String rus = entity.getRus();
        if (rus != null) {
            stmt.bindString(23, rus);
        }
 
        String examplesRawRus = entity.getExamplesRawRus();
        if (examplesRawRus != null) {
            stmt.bindString(24, examplesRawRus);
        }
 
        String deu = entity.getDeu();
        if (deu != null) {
            stmt.bindString(25, deu);
        }
 
        String examplesRawDeu = entity.getExamplesRawDeu();
        if (examplesRawDeu != null) {
            stmt.bindString(26, examplesRawDeu);
        }
 
        String spa = entity.getSpa();
        if (spa != null) {
            stmt.bindString(27, spa);
        }
 
        String examplesRawSpa = entity.getExamplesRawSpa();
        if (examplesRawSpa != null) {
            stmt.bindString(28, examplesRawSpa);
        }
 
        String por = entity.getPor();
        if (por != null) {
            stmt.bindString(29, por);
        }
 
        String examplesRawPor = entity.getExamplesRawPor();
        if (examplesRawPor != null) {
            stmt.bindString(30, examplesRawPor);
        }
 
        String fra = entity.getFra();
        if (fra != null) {
            stmt.bindString(31, fra);
        }
 
        String examplesRawFra = entity.getExamplesRawFra();
        if (examplesRawFra != null) {
            stmt.bindString(32, examplesRawFra);
        }
 
        String ukr = entity.getUkr();
        if (ukr != null) {
            stmt.bindString(33, ukr);
        }
 
        String examplesRawUkr = entity.getExamplesRawUkr();
        if (examplesRawUkr != null) {
            stmt.bindString(34, examplesRawUkr);
        }
    }

    /**
     * Same binding as the overload above, but for android.database.sqlite.SQLiteStatement. Any
     * change to one overload must be made to the other, or rows written through the two paths
     * would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Word entity) {
        // Cleared for the same reason as above, so that skipped nulls do not inherit earlier
        // bindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String extSource = entity.getExtSource();
        if (extSource != null) {
            stmt.bindString(2, extSource);
        }
 
        String extSourceId = entity.getExtSourceId();
        if (extSourceId != null) {
            stmt.bindString(3, extSourceId);
        }
        // Here too the word is bound without a null check, and an Android SQLiteStatement rejects
        // a null string rather than storing it as NULL.
        stmt.bindString(4, entity.getWord());
 
        Integer partsOfSpeech = entity.getPartsOfSpeech();
        if (partsOfSpeech != null) {
            stmt.bindLong(5, partsOfSpeech);
        }
 
        Long region = entity.getRegion();
        if (region != null) {
            stmt.bindLong(6, region);
        }
 
        String transcription = entity.getTranscription();
        if (transcription != null) {
            stmt.bindString(7, transcription);
        }
 
        Long pictureId = entity.getPictureId();
        if (pictureId != null) {
            stmt.bindLong(8, pictureId);
        }
        stmt.bindLong(9, entity.getQueueRecognition());
        stmt.bindLong(10, entity.getQueueReproduction());
 
        Long tsLastRecognition = entity.getTsLastRecognition();
        if (tsLastRecognition != null) {
            stmt.bindLong(11, tsLastRecognition);
        }
 
        Long tsLastReproduction = entity.getTsLastReproduction();
        if (tsLastReproduction != null) {
            stmt.bindLong(12, tsLastReproduction);
        }
 
        Long intervalRecognition = entity.getIntervalRecognition();
        if (intervalRecognition != null) {
            stmt.bindLong(13, intervalRecognition);
        }
 
        Long intervalReproduction = entity.getIntervalReproduction();
        if (intervalReproduction != null) {
            stmt.bindLong(14, intervalReproduction);
        }
        stmt.bindLong(15, entity.getStepRecognition());
        stmt.bindLong(16, entity.getStepReproduction());
        stmt.bindDouble(17, entity.getEfRecognition());
        stmt.bindDouble(18, entity.getEfReproduction());
        stmt.bindLong(19, entity.getFailsRecognition());
        stmt.bindLong(20, entity.getFailsReproduction());
 
        String eng = entity.getEng();
        if (eng != null) {
            stmt.bindString(21, eng);
        }
 
        String examplesRawEng = entity.getExamplesRawEng();
        if (examplesRawEng != null) {
            stmt.bindString(22, examplesRawEng);
        }
 
        String rus = entity.getRus();
        if (rus != null) {
            stmt.bindString(23, rus);
        }
 
        String examplesRawRus = entity.getExamplesRawRus();
        if (examplesRawRus != null) {
            stmt.bindString(24, examplesRawRus);
        }
 
        String deu = entity.getDeu();
        if (deu != null) {
            stmt.bindString(25, deu);
        }
 
        String examplesRawDeu = entity.getExamplesRawDeu();
        if (examplesRawDeu != null) {
            stmt.bindString(26, examplesRawDeu);
        }
 
        String spa = entity.getSpa();
        if (spa != null) {
            stmt.bindString(27, spa);
        }
 
        String examplesRawSpa = entity.getExamplesRawSpa();
        if (examplesRawSpa != null) {
            stmt.bindString(28, examplesRawSpa);
        }
 
        String por = entity.getPor();
        if (por != null) {
            stmt.bindString(29, por);
        }
 
        String examplesRawPor = entity.getExamplesRawPor();
        if (examplesRawPor != null) {
            stmt.bindString(30, examplesRawPor);
        }
 
        String fra = entity.getFra();
        if (fra != null) {
            stmt.bindString(31, fra);
        }
 
        String examplesRawFra = entity.getExamplesRawFra();
        if (examplesRawFra != null) {
            stmt.bindString(32, examplesRawFra);
        }
 
        String ukr = entity.getUkr();
        if (ukr != null) {
            stmt.bindString(33, ukr);
        }
 
        String examplesRawUkr = entity.getExamplesRawUkr();
        if (examplesRawUkr != null) {
            stmt.bindString(34, examplesRawUkr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column, the first of this entity's columns, so it sits at offset + 0.
        // A NULL there yields a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Word readEntity(Cursor cursor, int offset) {
        // Builds a fresh Word with the constructor that takes all 34 fields in ordinal order.
        // offset is where this entity's columns start in the row, so with offset 5 the id comes
        // from column 5, word from column 8 and examplesRawUkr from column 38. Nullable columns
        // are checked with isNull so they become null. The primitive columns and word are read
        // directly.
        Word entity = new Word( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // extSource
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extSourceId
            cursor.getString(offset + 3), // word
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // partsOfSpeech
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // region
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // transcription
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // pictureId
            cursor.getInt(offset + 8), // queueRecognition
            cursor.getInt(offset + 9), // queueReproduction
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // tsLastRecognition
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // tsLastReproduction
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // intervalRecognition
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // intervalReproduction
            cursor.getInt(offset + 14), // stepRecognition
            cursor.getInt(offset + 15), // stepReproduction
            cursor.getFloat(offset + 16), // efRecognition
            cursor.getFloat(offset + 17), // efReproduction
            cursor.getInt(offset + 18), // failsRecognition
            cursor.getInt(offset + 19), // failsReproduction
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // eng
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // examplesRawEng
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // rus
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // examplesRawRus
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // deu
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // examplesRawDeu
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // spa
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // examplesRawSpa
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // por
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // examplesRawPor
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // fra
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // examplesRawFra
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // ukr
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // examplesRawUkr
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Word entity, int offset) {
        // Overwrites every field of an existing Word from the row instead of creating a new
        // object, using the same offsets and null rules as the constructor path. The id is
        // replaced too, so the instance takes the identity of the row it was read from.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExtSource(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExtSourceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // word is read without an isNull check, matching its unconditional bind in bindValues.
        entity.setWord(cursor.getString(offset + 3));
        entity.setPartsOfSpeech(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRegion(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTranscription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPictureId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // The primitive setters receive the column value directly, with no null mapping, as in the
        // constructor path.
        entity.setQueueRecognition(cursor.getInt(offset + 8));
        entity.setQueueReproduction(cursor.getInt(offset + 9));
        entity.setTsLastRecognition(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTsLastReproduction(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIntervalRecognition(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setIntervalReproduction(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setStepRecognition(cursor.getInt(offset + 14));
        entity.setStepReproduction(cursor.getInt(offset + 15));
        // getFloat narrows the stored double back to the float the entity holds.
        entity.setEfRecognition(cursor.getFloat(offset + 16));
        entity.setEfReproduction(cursor.getFloat(offset + 17));
        entity.setFailsRecognition(cursor.getInt(offset + 18));
        entity.setFailsReproduction(cursor.getInt(offset + 19));
        entity.setEng(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setExamplesRawEng(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRus(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setExamplesRawRus(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDeu(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExamplesRawDeu(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setSpa(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setExamplesRawSpa(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPor(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setExamplesRawPor(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setFra(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExamplesRawFra(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setUkr(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setExamplesRawUkr(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Word entity, long rowId) {
        // rowId is the id the database assigned to the inserted row. Writing it into the entity
        // means a word inserted with a null id then reports that id through getKey and hasKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Word entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Word entity) {
        // The entity must be non-null here. A word counts as keyed as soon as its id is set,
        // whether or not a row with that id exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, telling the base DAO that Word objects may be changed in place, as the
        // three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }

    /**
     * Makes the word ready to be stored as a new row: its key is cleared, so an insert of the
     * word, or of a copy made from it, gets a new id.
     */
    public void prepare(Word entity) {
        // Because bindValues leaves a null id unbound, the insert writes NULL into ID, and
        // updateKeyAfterInsert then stores the new row id on the entity.
        entity.setId(null);
    }
    
}
