/*
 * Lets other apps add words to a category, list the words they added, and delete one of them. The
 * first path segment names the external source; for deletion, a second segment gives the source's
 * own word id. query runs raw SQL over the WORD table for that source. insert builds a Word tagged
 * with the source, fills it from the values through WordValues, saves it through the repository,
 * optionally attaches a picture by URL, notifies observers and returns a URI built from the source
 * and its id.
 */
package ru.prideren.englishwords.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.category.format.AppDatabase;

import app.network.AppComponentHolder;
import app.network.AppModule;

import errors.ErrorHandler;

import java.util.List;

import javax.inject.Inject;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.repository.WordRepository;

public class ExtWordsContentProvider extends ContentProvider {

  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  private static final int ADD_WORD = 1;
  private static final int DELETE_WORD = 2;

  static {
    // A one-segment path is used by both query and insert, and a two-segment path is used only by
    // delete.
    URI_MATCHER.addURI("ru.prideren.italianwords.ext_words", "*", ADD_WORD);
    URI_MATCHER.addURI("ru.prideren.italianwords.ext_words", "*/*", DELETE_WORD);
  }

  @Inject
  ErrorHandler errorHandler;
  @Inject
  AppDatabase database;
  @Inject
  WordRepository repository;

  @Override
  public boolean onCreate() {
    // Injects errorHandler, database and repository, which every operation below uses.
    AppComponentHolder.builder().appModule(new AppModule(getContext())).build().inject(this);
    return true;
  }

  @Nullable
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Only one-segment URIs are answered; projection, selection and sortOrder are not used.
    if(URI_MATCHER.match(uri) != ADD_WORD) {
      return null;
    }

    // The column list comes from WordValues, and the source is bound as a parameter rather than
    // written into the SQL.
    String sql = "SELECT " + TextUtils.join(", ", WordValues.getColumns()) + " FROM WORD W WHERE EXT_SOURCE = ?";
    return database.getDaoSession().getDatabase().rawQuery(sql, new String[] {
        uri.getPathSegments().get(0)
    });
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {
    if(values == null) {
      return null;
    }

    switch (URI_MATCHER.match(uri)) {
      case ADD_WORD: {
        try {
          final String categoryId = values.getAsString("category_id");
          // category_id is required, and nothing is saved without it.
          if(TextUtils.isEmpty(categoryId)) {
            return null;
          }

          Word extWord = new Word();
          extWord.setExtSource(uri.getPathSegments().get(0));
          extWord.setExtSourceId(values.getAsString("id"));
          // When WordValues.fill returns false, insert returns null and nothing is saved.
          if(!WordValues.fill(extWord, values)) {
            return null;
          }

          // Blocks the caller's thread until the word is stored; the returned word, not extWord,
          // is used for the picture.
          Word word = repository.addWordToCategoryAsync(extWord, categoryId, false).blockingGet();

          // The picture is saved only for a non-empty String URL, and the insert waits for it to
          // finish before returning.
          if(values.get("picture_url") instanceof String) {
            String url = values.getAsString("picture_url");
            if(!url.isEmpty()) {
              repository.savePictureAsync(word, "url", url, null, true).blockingAwait();
            }
          }

          // The returned URI identifies the word by its source and source id, not by its database
          // id.
          Uri wordUri = buildUri(extWord.getExtSource(), extWord.getExtSourceId());
          getContext().getContentResolver().notifyChange(wordUri, null);
          return wordUri;

        } catch (Exception ex) {
          // Any failure is reported, and insert then returns null.
          errorHandler.report(ex);
        }
        break;
      }
    }

    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Stays 0 for URIs without two segments, so nothing is deleted and no change is notified.
    int res = 0;
    switch (URI_MATCHER.match(uri)) {
      // Returns 1 only when deleteByExternalSourceAsync yields true, and only then is a change notification
      // sent.
      case DELETE_WORD: {
        List<String> pathSegments = uri.getPathSegments();
        if(repository.deleteByExternalSourceAsync(pathSegments.get(0), pathSegments.get(1)).blockingGet()) {
          res = 1;
        }
        break;
      }
    }

    if(res > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return res;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Updates are not supported and always report 0 rows.
    return 0;
  }

  private Uri buildUri(String extSource, String extSourceId) {
    return Uri.parse("content://" + getContext().getPackageName() + ".ext_words/" + extSource + "/" + extSourceId);
  }
}
