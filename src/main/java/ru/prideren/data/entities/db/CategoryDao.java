/*
 * Maps Category objects to and from rows of the CATEGORY table for greenDAO's AbstractDao, which
 * calls these overrides when it writes, reads and keys entities. On write, bindValues copies
 * twelve entity fields into statement parameters 1 to 12. On read, readEntity takes the same
 * columns from a cursor at offsets 0 to 11 past a starting offset. Both directions depend on the
 * column order set in Properties, so a field moved in one method must move in all of them.
 * Booleans are stored as 1 or 0, and null fields are left as SQL NULL.
 */
package ru.prideren.data.entities.db;

import android.database.Cursor;

import app.model.Category;
import app.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, String> {

    /**
     * Maps Category rows to table CATEGORY. The primary key is the String from getName(), not
     * the SQLite row id.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are the cursor offsets used by readEntity and one less than the bind
         * indices used by bindValues; Id is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IsCustom = new Property(1, boolean.class, "isCustom", false, "IS_CUSTOM");
        public final static Property IsSelected = new Property(2, boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property CustomIcon = new Property(3, String.class, "customIcon", false, "CUSTOM_ICON");
        /**
         * Column REG is written from getTimestamp and read back through setTimestamp, and it is
         * the only Long-typed column here.
         */
        public final static Property Region = new Property(4, Long.class, "region", false, "REG");
        public final static Property NameEng = new Property(5, String.class, "nameEng", false, "NAME_ENG");
        public final static Property NameRus = new Property(6, String.class, "nameRus", false, "NAME_RUS");
        public final static Property NameDeu = new Property(7, String.class, "nameDeu", false, "NAME_DEU");
        public final static Property NameSpa = new Property(8, String.class, "nameSpa", false, "NAME_SPA");
        public final static Property NamePor = new Property(9, String.class, "namePor", false, "NAME_POR");
        public final static Property NameFra = new Property(10, String.class, "nameFra", false, "NAME_FRA");
        /**
         * NAME_UKR is filled from getRegion and read back through setRegion, so the entity's
         * String region lives in this column.
         */
        public final static Property NameUkr = new Property(11, String.class, "nameUkr", false, "NAME_UKR");
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Resets every parameter to NULL first. The steps below skip the bind when a field is
        // null, so without this a reused statement would keep the previous entity's value in that
        // slot.
        stmt.clearBindings();
 
        // Bind indices are 1-based while cursor offsets are 0-based, so the key bound at 1 is read
        // back from offset 0.
        String id = entity.getName();
        if (id != null) {
            stmt.bindString(1, id);
        }

        // Booleans go in as 1 or 0; readEntity turns any nonzero stored value back into true.
        stmt.bindLong(2, entity.isEnabled() ? 1L : 0L);

        stmt.bindLong(3, entity.isSecure() ? 1L : 0L);

        String customIcon = entity.getPath();
        if (customIcon != null) {
            stmt.bindString(4, customIcon);
        }

        // The timestamp goes to index 5, the REG column; a null timestamp leaves REG as NULL.
        Long lastUpdate = entity.getTimestamp();
        if (lastUpdate != null) {
            stmt.bindLong(5, lastUpdate);
        }
 
        String nameEng = entity.getEmail();
        if (nameEng != null) {
            stmt.bindString(6, nameEng);
        }
 
        String nameRus = entity.getToken();
        if (nameRus != null) {
            stmt.bindString(7, nameRus);
        }
 
        String nameDeu = entity.getFolder();
        if (nameDeu != null) {
            stmt.bindString(8, nameDeu);
        }
 
        // Index 9 is NAME_SPA, so the mime type is stored there, and the setter-based readEntity
        // reads it back from offset 8.
        String nameSpa = entity.getMimeType();
        if (nameSpa != null) {
            stmt.bindString(9, nameSpa);
        }
 
        String namePor = entity.getLabel();
        if (namePor != null) {
            stmt.bindString(10, namePor);
        }
 
        String nameFra = entity.getFileName();
        if (nameFra != null) {
            stmt.bindString(11, nameFra);
        }
 
        String nameUkr = entity.getRegion();
        if (nameUkr != null) {
            stmt.bindString(12, nameUkr);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for a plain SQLiteStatement. Both overloads
     * must bind each field at the same index, or rows written through one path would not match
     * what readEntity expects.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        String id = entity.getName();
        if (id != null) {
            stmt.bindString(1, id);
        }

        stmt.bindLong(2, entity.isEnabled() ? 1L : 0L);

        stmt.bindLong(3, entity.isSecure() ? 1L : 0L);

        String customIcon = entity.getPath();
        if (customIcon != null) {
            stmt.bindString(4, customIcon);
        }

        Long lastUpdate = entity.getTimestamp();
        if (lastUpdate != null) {
            stmt.bindLong(5, lastUpdate);
        }

        String nameEng = entity.getEmail();
        if (nameEng != null) {
            stmt.bindString(6, nameEng);
        }

        String nameRus = entity.getToken();
        if (nameRus != null) {
            stmt.bindString(7, nameRus);
        }

        String nameDeu = entity.getFolder();
        if (nameDeu != null) {
            stmt.bindString(8, nameDeu);
        }

        String nameSpa = entity.getMimeType();
        if (nameSpa != null) {
            stmt.bindString(9, nameSpa);
        }

        String namePor = entity.getLabel();
        if (namePor != null) {
            stmt.bindString(10, namePor);
        }

        String nameFra = entity.getFileName();
        if (nameFra != null) {
            stmt.bindString(11, nameFra);
        }

        String nameUkr = entity.getRegion();
        if (nameUkr != null) {
            stmt.bindString(12, nameUkr);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID column, the first in the row; a NULL there comes back as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Arguments follow the Category constructor, so NAME_SPA, NAME_POR and NAME_FRA go to
     * mimeType, label and fileName, the fields bindValues writes them from. Nullable columns are
     * checked with isNull first, so a NULL REG comes back as null instead of 0. The two boolean
     * columns are read without that check, so NULL there reads as false.
     */
    @Override
    public Category readEntity(Cursor cursor, int offset) {

        // Each call builds a fresh Category; the overload below fills an existing one instead.
        Category entity = new Category(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isCustom
            cursor.getShort(offset + 2) != 0, // isSelected
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // customIcon
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // region
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nameEng
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameRus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nameDeu
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nameFra
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nameSpa
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // namePor
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // nameUkr
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Fills an existing Category in place through its setters. Each offset here equals the
        // bindValues index minus one; for example, setFileName reads offset 10, the NAME_FRA
        // column bound at 11.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEnabled(cursor.getShort(offset + 1) != 0);
        entity.setSecure(cursor.getShort(offset + 2) != 0);
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // REG is read as a Long into the timestamp field, with NULL kept as null.
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFolder(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLabel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFileName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRegion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * The rowId SQLite assigns is ignored; the key returned is the name already on the entity, so
     * an insert never changes it.
     */
    @Override
    protected final String updateKeyAfterInsert(Category entity, long rowId) {
        return entity.getName();
    }

    /**
     * Returns null both for a null entity and for one whose name is null.
     */
    @Override
    public String getKey(Category entity) {
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /**
     * A Category whose name is null counts as having no key.
     */
    @Override
    public boolean hasKey(Category entity) {
        return entity.getName() != null;
    }

    /**
     * Reports to AbstractDao that Category instances may be modified after construction, in line
     * with the setters used by the in-place readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
