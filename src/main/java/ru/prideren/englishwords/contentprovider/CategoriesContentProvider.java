/*
 * Lets other apps create a category, or fill in names that are still missing, through insert, and
 * read one category's id and per-language names through query. On insert the id comes from the
 * "id" value for the root path, or from the single path segment otherwise. An existing category
 * only gets its empty names filled and is saved through the category DAO; a new one gets default
 * fields and is saved with addCategoryAsync, blocking the caller's thread. A successful insert
 * notifies observers and returns a content URI built from the package name and the category name.
 */
package ru.prideren.englishwords.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.category.format.AppDatabase;
import app.category.format.CategoryIcons;
import app.category.format.Language;

import app.network.AppComponentHolder;
import app.network.AppModule;

import errors.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.model.Category;

import ru.prideren.data.Exceptions.CategoryExistsException;
import ru.prideren.data.repository.WordRepository;

public class CategoriesContentProvider extends ContentProvider {

  // контент-провайдер для создания и чтения категорий

  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  private static final int CREATE = 1;
  private static final int GET_CATEGORY = 2;


  static {
    // The root path maps to CREATE, and a path with one segment maps to GET_CATEGORY, which insert
    // also accepts with the id taken from the path.
    URI_MATCHER.addURI("ru.prideren.italianwords.categories", "/", CREATE);
    URI_MATCHER.addURI("ru.prideren.italianwords.categories", "/*", GET_CATEGORY);
  }

  @Inject
  ErrorHandler errorHandler;
  @Inject
  AppDatabase database;
  @Inject
  WordRepository repository;

  @Override
  public boolean onCreate() {
    // Injects errorHandler, database and repository; insert and query use them without null
    // checks.
    AppComponentHolder.builder().appModule(new AppModule(getContext())).build().inject(this);
    return true;
  }

  // создание категории
  @Nullable
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if(values == null) {
      return null;
    }

    String id = null;
    switch (URI_MATCHER.match(uri)) {
      case CREATE: {
        // An id value that is not a String is ignored, which leaves id null so insert returns
        // null.
        if(values.get("id") instanceof String) {
          id = values.getAsString("id");  // параметр id - обязательный
        }
        break;
      }
      case GET_CATEGORY: {
        id = uri.getPathSegments().get(0);
        break;
      }
    }

    // A null or empty id, or a URI that did not match, skips all repository work and returns null.
    if(!TextUtils.isEmpty(id)) {
      try {
        Category category = repository.findCategory(id);

        boolean exists = category != null;
        if(!exists) {
          category = new Category();
          category.setName(id);

        }

        for(Language language : Language.values()) {
          String nameCode = "name_" + language.getLowerCode();
          // A passed name is applied only where the category has no name yet in that language, so
          // names already set are never overwritten.
          if((values.get(nameCode) instanceof String) && TextUtils.isEmpty(language.getWord(category))) {
            // в случае, если передано имя на языке, а он не записан еще в категорию - добавляем ее
            language.setDictWord(category, values.getAsString(nameCode));
          }
        }

        if(!exists) { // новую категорию нужно сохранить полностью (селекции, иконки, пр.)
          // Only a Boolean true under "is_selected" sets the flag; a missing value or one of
          // another type gives false.
          category.setSecure(((values.get("is_selected") instanceof Boolean) && values.getAsBoolean("is_selected")));
          category.setEnabled(true);

          if(values.get("icon_name") instanceof String) {
            String iconName = values.getAsString("icon_name");
            // An icon name that is not known to CategoryIcons falls back to "custom", as does a
            // missing one.
            if(CategoryIcons.getInstance().hasIcon(iconName)) {
              category.setPath(iconName);
            } else {
              category.setPath("custom");
            }

          } else {
            category.setPath("custom");
          }

          category.setRatio(0);
          // The category is replaced by what addCategoryAsync returns, and the returned URI
          // uses that name.
          category = repository.addCategoryAsync(category).blockingGet();
        } else { // уже существует - можно обновить только названия на разных языках
          // Only the names filled in above can have changed, so the stored row is updated in
          // place.
          database.getCategoryDao().update(category);
        }

        Uri categoryUri = buildUri(category.getName());
        getContext().getContentResolver().notifyChange(categoryUri, null);
        return categoryUri;

      } catch (CategoryExistsException ex) {
        return buildUri(ex.getCategory().getName());

      } catch (Exception ex) {
        // Any other failure is reported and the caller gets null.
        errorHandler.report(ex);
      }
    }

    return null;
  }

  // получение категории
  @Nullable
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    MatrixCursor cursor = null;

    switch (URI_MATCHER.match(uri)) {
      case GET_CATEGORY: {
        // The first path segment is the category name that findCategory looks up.
        String id = uri.getPathSegments().get(0);

        Category category = repository.findCategory(id);
        if(category == null) {
          return null;
        }

        // The columns are "id" followed by one name_ column per Language, and the row is filled in
        // that same order, so each value lines up with its column.
        List<String> columns = new ArrayList<>(Language.values().length + 1);
        columns.add("id");
        for(Language language : Language.values()) {
          columns.add("name_" + language.getLowerCode());
        }

        cursor = new MatrixCursor(columns.toArray(new String[] {}), 1);

        List<String> row = new ArrayList<>(Language.values().length + 1);
        row.add(category.getName());
        for(Language language : Language.values()) {
          row.add(language.getWord(category));
        }
        cursor.addRow(row.toArray(new String[] {}));
        break;
      }
    }

    // Null when the URI did not match GET_CATEGORY, and also when the category was not found
    // (returned above).
    return cursor;
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  private Uri buildUri(String code) {
    // The authority is derived from the running package name plus the .categories suffix.
    return Uri.parse("content://" + getContext().getPackageName() + ".categories/" + code);
  }
}
