package ru.prideren.englishwords.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.category.format.Language;
import ru.prideren.data.preferences.AppPreferences;
import settings.StudySettings;

/** The settings screen writes what AppPreferences reads; a new language asks the menu for a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    @Test
    public void changesAreStoredAndOnlyANewLanguageAsksForARestart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppPreferences preferences = new AppPreferences(activity);
        Language language = preferences.getLanguage();

        ((Spinner) activity.getWindow().getDecorView().findViewWithTag("new_words_settings")).setSelection(1);
        ((CheckBox) activity.getWindow().getDecorView().findViewWithTag("animation_enabled")).setChecked(false);
        ((EditText) activity.getWindow().getDecorView().findViewWithTag("new_words_per_day")).setText("15");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StudySettings.REPRODUCTION, preferences.getStudyOptions());
        assertEquals(false, preferences.isAnimationEnabled());
        assertEquals(Long.valueOf(15), preferences.getNewWordsPerDay());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());

        ((Spinner) activity.getWindow().getDecorView().findViewWithTag("language")).setSelection(1 - language.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Language.values()[1 - language.ordinal()], preferences.getLanguage());
        // Flag 2 on top of RESULT_FIRST_USER: the menu restarts the main screen with the menu open.
        assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(activity).getResultCode());
    }
}
