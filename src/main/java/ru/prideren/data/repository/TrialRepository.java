/*
 * Records a rewarded-ad grant in the shared "english_words_settings" file: today's date and the
 * word count, each grant overwriting the last.
 */
package ru.prideren.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Completable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

/** Words granted for today after a rewarded ad: the count and the day it holds for. */
public class TrialRepository {

    private final SharedPreferences preferences;

    @Inject
    public TrialRepository(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public Completable grantWords(Integer count) {
        // Deferred, so nothing is written until the Completable is subscribed. The date uses the
        // device time zone and Locale.US, so its digits are always ASCII. A null count fails the
        // Completable when it is unboxed for putInt.
        return Completable.fromAction(() -> preferences.edit()
                .putString("rewarded_words_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .putInt("rewarded_words", count)
                .apply());
    }
}
