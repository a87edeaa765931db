package app.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import ru.prideren.data.entities.db.CategoryDao;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.entities.db.WordDao;

/**
 * The greenDAO session over the app's database: one DAO per table, each registered for its entity.
 */
public class WordValues extends AbstractDaoSession {
    private final WordDao wordDao;
    private final CategoryDao categoryDao;

    public WordValues(Database db, IdentityScopeType type) {
        super(db);

        wordDao = new WordDao(config(db, WordDao.class, type), this);
        categoryDao = new CategoryDao(config(db, CategoryDao.class, type), this);

        registerDao(Word.class, wordDao);
        registerDao(BackupOptions.class, categoryDao);
    }

    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(type);
        return config;
    }

    public WordDao getWordDao() {
        return wordDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }
}
