package app.category.format;

import android.content.Context;

import app.model.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import javax.inject.Inject;
import javax.inject.Singleton;

import ru.prideren.data.entities.db.AudioDao;
import ru.prideren.data.entities.db.CategoryDao;
import ru.prideren.data.entities.db.LogEntryDao;
import ru.prideren.data.entities.db.PictureDao;
import ru.prideren.data.entities.db.WordAudioDao;
import ru.prideren.data.entities.db.DailyCounterDao;
import ru.prideren.data.entities.db.WordDao;

/**
 * The app's one data component: the database file "english-words-db" (copied from the bundled
 * database on first open, upgraded by WordDatabaseHelper) and the DAOs over it. Entities are not
 * cached between queries, because much of the data is changed by raw SQL.
 */
@Singleton
public class AppDatabase {
   private final Database database;
   private final DaoSession daoSession;

   @Inject
   public AppDatabase(Context context) {
      this.database = new WordDatabaseHelper(context, "english-words-db").openDatabase();
      this.daoSession = new DaoSession(database, IdentityScopeType.None);
   }

   public DaoSession getDaoSession() {
      return daoSession;
   }

   public Database getDatabase() {
      return database;
   }

   public WordDao getWordDao() {
      return daoSession.getWordDao();
   }

   public CategoryDao getCategoryDao() {
      return daoSession.getCategoryDao();
   }

   public AudioDao getAudioDao() {
      return daoSession.getAudioDao();
   }

   public LogEntryDao getLogEntryDao() {
      return daoSession.getLogEntryDao();
   }

   public DailyCounterDao getDailyCounterDao() {
      return daoSession.getDailyCounterDao();
   }

   public WordAudioDao getWordAudioDao() {
      return daoSession.getWordAudioDao();
   }

   public PictureDao getPictureDao() {
      return daoSession.getPictureDao();
   }
}
