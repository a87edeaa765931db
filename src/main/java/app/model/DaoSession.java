/*
 * Builds the greenDAO session over one shared Database. The constructor creates each table's DAO
 * from its own DaoConfig, all using the same identity-scope type. It then registers each DAO under
 * the entity class it maps, so the session's generic entity operations find it. The getters return
 * those same instances for the session's whole life.
 */
package app.model;

import model.WordAudio;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import ru.prideren.data.entities.db.AudioDao;
import ru.prideren.data.entities.db.CategoryDao;
import ru.prideren.data.entities.db.LogEntryDao;
import ru.prideren.data.entities.db.PictureDao;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.entities.db.WordAudioDao;
import ru.prideren.data.entities.db.DailyCounterDao;
import ru.prideren.data.entities.db.WordDao;

/**
 * The greenDAO session over the app's database: one DAO per table, each registered for its entity.
 */
public class DaoSession extends AbstractDaoSession {
    private final WordDao wordDao;
    private final CategoryDao categoryDao;
    private final AudioDao audioDao;
    private final LogEntryDao logEntryDao;
    private final DailyCounterDao dailyCounterDao;
    private final WordAudioDao wordAudioDao;
    private final PictureDao pictureDao;

    /**
     * Each DAO must exist before it is registered, and each is handed this session as its owner.
     */
    public DaoSession(Database db, IdentityScopeType type) {
        super(db);

        wordDao = new WordDao(config(db, WordDao.class, type), this);
        categoryDao = new CategoryDao(config(db, CategoryDao.class, type), this);
        audioDao = new AudioDao(config(db, AudioDao.class, type), this);
        logEntryDao = new LogEntryDao(config(db, LogEntryDao.class, type), this);
        dailyCounterDao = new DailyCounterDao(config(db, DailyCounterDao.class, type), this);
        wordAudioDao = new WordAudioDao(config(db, WordAudioDao.class, type), this);
        pictureDao = new PictureDao(config(db, PictureDao.class, type), this);

        registerDao(Word.class, wordDao);
        registerDao(Category.class, categoryDao);
        // This pairing decides which DAO serves an entity class: AudioDao handles SourceRecord and
        // PictureDao handles PictureRecord. A new table therefore needs both a DAO field built
        // above and a registerDao line here.
        registerDao(SourceRecord.class, audioDao);
        registerDao(LogEntry.class, logEntryDao);
        registerDao(DailyCounter.class, dailyCounterDao);
        registerDao(WordAudio.class, wordAudioDao);
        registerDao(PictureRecord.class, pictureDao);
    }

    /**
     * Every DAO gets a fresh DaoConfig with its identity scope set to the caller's type, so one
     * choice applies to all tables alike.
     */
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

    public AudioDao getAudioDao() {
        return audioDao;
    }

    public LogEntryDao getLogEntryDao() {
        return logEntryDao;
    }

    public DailyCounterDao getDailyCounterDao() {
        return dailyCounterDao;
    }

    public WordAudioDao getWordAudioDao() {
        return wordAudioDao;
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }
}
