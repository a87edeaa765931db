/*
 * Upgrades to version 114 by dropping the custom indexes on WORD, running the migration114 script,
 * then turning two first-language preferences into card-mode settings. Each new value is written
 * both to the "english_words_settings" SharedPreferences file and to the SETTINGS table, and each
 * old key is removed from both.
 */
package app.migration;

import android.content.Context;
import android.content.SharedPreferences;

import app.category.format.WordDatabaseHelper;

import org.greenrobot.greendao.database.Database;

import res.MigrationScripts;

class Migration114 extends Migration {
    private final Context context;

    Migration114(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 114;
    }

    @Override
    public void migrate(Database db) {
        // Indexes named sqlite_autoindex_ back UNIQUE or PRIMARY KEY constraints and SQLite
        // refuses to drop them, so only the others are dropped, and this happens before the script
        // runs.
        for (String indexName : getIndexNames("WORD", db)) {
            if (!indexName.startsWith("sqlite_autoindex_")) {
                db.execSQL("DROP INDEX IF EXISTS " + indexName + ";");
            }
        }

        WordDatabaseHelper.executeScript(db, context.getResources(), MigrationScripts.migration114, false);


        SharedPreferences settings = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);

        // Old "first language" settings become card modes, both in preferences and in the SETTINGS table
        String showFirstNew = settings.getString("word_new_first_language", "");
        // The comparison ignores case, so "Native" or "NATIVE" also map to reproduction.
        if ("native".equalsIgnoreCase(showFirstNew)) {
            settings.edit().putString("new_words_card_mode", "reproduction").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('new_words_card_mode', 'reproduction');");
        }
        else if ("random".equalsIgnoreCase(showFirstNew)) {
            settings.edit().putString("new_words_card_mode", "random").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('new_words_card_mode', 'random');");
        }
        else {
            settings.edit().putString("new_words_card_mode", "recognition").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('new_words_card_mode', 'recognition');");
        }
        // The old key is removed only after its value was read and converted above.
        settings.edit().remove("word_new_first_language").apply();
        db.execSQL("DELETE FROM SETTINGS WHERE NAME = 'word_new_first_language';");

        // This one setting fans out to two card modes, learning and review, which always receive
        // the same value.
        String showFirstReview = settings.getString("word_review_first_language", "");
        if ("native".equalsIgnoreCase(showFirstReview)) {
            settings.edit().putString("word_learning_card_mode", "reproduction").apply();
            settings.edit().putString("word_review_card_mode", "reproduction").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_learning_card_mode', 'reproduction');");
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_review_card_mode', 'reproduction');");
        }
        else if ("random".equalsIgnoreCase(showFirstReview)) {
            settings.edit().putString("word_learning_card_mode", "random").apply();
            settings.edit().putString("word_review_card_mode", "random").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_learning_card_mode', 'random');");
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_review_card_mode', 'random');");
        }
        else {
            settings.edit().putString("word_learning_card_mode", "recognition").apply();
            settings.edit().putString("word_review_card_mode", "recognition").apply();
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_learning_card_mode', 'recognition');");
            db.execSQL("INSERT OR REPLACE INTO SETTINGS(NAME, VALUE) VALUES ('word_review_card_mode', 'recognition');");
        }
        settings.edit().remove("word_review_first_language").apply();
        db.execSQL("DELETE FROM SETTINGS WHERE NAME = 'word_review_first_language';");

        // Set on every run of this migration, whichever modes were chosen.
        settings.edit().putBoolean("need_show_rec_rep_dialog", true).apply();
    }
}
