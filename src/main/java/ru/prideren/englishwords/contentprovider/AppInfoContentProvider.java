/*
 * Read-only provider that lets other apps query this app's version name, the chosen native
 * language, the list of supported languages and the premium plan. Each query path is matched by
 * URI_MATCHER and answered with a freshly built MatrixCursor of strings. onCreate builds the DI
 * component, which fills preferences and billingManager, and caches the version name before any
 * query reads them. Insert, update and delete do nothing, and getType returns null.
 */
package ru.prideren.englishwords.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.premium.PremiumPlansManager;

import app.category.format.Language;

import app.network.AppComponentHolder;
import app.network.AppModule;

import javax.inject.Inject;

import ru.prideren.data.preferences.AppPreferences;

public class AppInfoContentProvider extends ContentProvider {

  /**
   * Starts as NO_MATCH, so paths that were not registered fall through the switch in query and get
   * null.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  private static final int VERSION = 1;
  private static final int NATIVE_LANG_CURRENT = 2;
  private static final int NATIVE_LANG_POSSIBLE = 3;
  private static final int PREMIUM_STATUS = 4;

  static {
    URI_MATCHER.addURI("ru.prideren.italianwords.info", "app_version", VERSION);
    URI_MATCHER.addURI("ru.prideren.italianwords.info", "native_languages/current", NATIVE_LANG_CURRENT);
    URI_MATCHER.addURI("ru.prideren.italianwords.info", "native_languages", NATIVE_LANG_POSSIBLE);
    URI_MATCHER.addURI("ru.prideren.italianwords.info", "premium_status", PREMIUM_STATUS);
  }

  /**
   * Stays empty until onCreate runs; it becomes "-1" when the package manager cannot find this
   * package.
   */
  private String appVersion = "";

  @Inject
  AppPreferences preferences;
  @Inject
  PremiumPlansManager billingManager;

  @Override
  public boolean onCreate() {
    // Injection must finish here, because query reads preferences and billingManager without null
    // checks.
    AppComponentHolder.builder().appModule(new AppModule(getContext())).build().inject(this);

    try {
      PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
      appVersion = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException ex) {
      appVersion = "-1";
    }
    return true;
  }

  @Nullable
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    MatrixCursor cursor;
    switch (URI_MATCHER.match(uri)) {
      case VERSION: {
        cursor = new MatrixCursor(new String[] {"version"}, 1);
        cursor.addRow(new String[] {
            appVersion
        });
        return cursor;
      }
      case NATIVE_LANG_CURRENT: {
        // With no native language set, the caller gets null instead of an empty cursor.
        if(!preferences.hasNativeLanguage(false)) {
          return null;
        }

        cursor = new MatrixCursor(new String[] {"iso6392t_code", "iso6393_code"}, 1);
        // Both columns are filled with the same getLowerCode value of the stored language.
        cursor.addRow(new String[] {
            preferences.getNativeLanguage().getLowerCode(), preferences.getNativeLanguage().getLowerCode()
        });
        return cursor;
      }
      case NATIVE_LANG_POSSIBLE: {
        // The capacity of 1 is only an initial size; one row is added for every Language value, in
        // the order of values().
        cursor = new MatrixCursor(new String[] {"iso6392t_code", "iso6393_code"}, 1);
        for(Language language : Language.values()) {
          cursor.addRow(new String[] {
              language.getLowerCode(), language.getLowerCode()
          });
        }
        return cursor;
      }
      case PREMIUM_STATUS: {
        cursor = new MatrixCursor(new String[] {"premium_status"}, 1);
        String value;
        // Each known plan maps to a fixed string; any other value of getCurrentSubscription is
        // reported as "free".
        switch (billingManager.getCurrentSubscription()) {
          case SUB_1_MONTH:
            value = "subscription_1_month";
            break;
          case SUB_3_MONTHS:
            value = "subscription_3_months";
            break;
          case SUB_12_MONTHS:
            value = "subscription_12_months";
            break;
          case FOREVER:
            value = "forever";
            break;
          case FOREVER_ALL_LANGS:
            value = "forever_all_langs";
            break;
          case FREE_TRIAL:
            value = "free_trial";
            break;
          default:
            value = "free";
            break;
        }
        cursor.addRow(new String[] {
            value
        });
        return cursor;
      }
    }
    return null;
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Insert, delete and update change nothing: insert returns null and the others report 0
    // affected rows.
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
}
