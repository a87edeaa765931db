/*
 * Builds the settings screen in code. onCreate reads the current values through AppPreferences,
 * then adds one titled row per setting to a vertical LinearLayout inside a ScrollView. Each row
 * writes straight to the english_words_settings SharedPreferences as the user changes it, with no
 * save step. Choice rows store strings, switches store booleans and number rows store longs.
 * Changing the study settings also starts a background merge of word progress in the repository,
 * and changing the language raises the result flag.
 */
package ru.prideren.englishwords.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import javax.inject.Inject;

import app.category.format.IntervalCalculator;
import app.category.format.Language;
import errors.ErrorHandler;
import io.reactivex.schedulers.Schedulers;
import modes.PictureMode;
import modes.PronunciationMode;
import res.ArrayIds;
import res.Strings;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import settings.StudySettings;

/**
 * The settings AppPreferences reads, one row each, saved as soon as they change. The result is
 * RESULT_FIRST_USER plus flags; flag 2 (a new translation language) asks the menu to restart the
 * main screen, so everything is shown in the new language.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Added to RESULT_FIRST_USER only by the language row's listener.
     */
    private static final int FLAG_RESTART = 2;

    @Inject
    WordRepository repository;
    @Inject
    ErrorHandler errorHandler;

    /**
     * Shared by every row listener; each change is written with apply as it happens.
     */
    private SharedPreferences preferences;
    private LinearLayout rows;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so repository and errorHandler are set before any
        // row listener can fire.
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setTitle(Strings.main_menu_settings);
        // Set up front so the caller receives RESULT_FIRST_USER even when nothing changes; the
        // language listener replaces it.
        setResult(RESULT_FIRST_USER);
        // The keys written below have to be the ones AppPreferences reads, or a change here would
        // not appear in the values this screen starts from.
        preferences = getSharedPreferences("english_words_settings", MODE_PRIVATE);
        AppPreferences settings = new AppPreferences(this);
        Language language = settings.getLanguage();
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px on every side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        rows.setPadding(padding, padding, padding, padding);

        // Indexing both arrays by ordinal keeps each language's code and label at the same
        // position, which addChoice relies on to map a picked label back to a code.
        String[] languageCodes = new String[Language.values().length];
        String[] languageNames = new String[languageCodes.length];
        for (Language lang : Language.values()) {
            languageCodes[lang.ordinal()] = lang.getCode();
            // Each language is named in its own locale, so the list reads the same whatever
            // language is current.
            languageNames[lang.ordinal()] = lang.getLocale().getDisplayLanguage(lang.getLocale());
        }
        addChoice(Strings.settings_language, "language", languageCodes, languageNames, language.getCode());
        // StudySettings in order RECOGNITION, REPRODUCTION, BOTH, as the card mode arrays list them
        String[] studyModes = names(settings.getStudySettings().getDeclaringClass().getEnumConstants());
        String[] cardModes = AppPreferences.CARD_MODES;
        // The current code is picked by the setting's ordinal, so CARD_MODES needs one code per
        // constant in the same order. The language's label array must match it position by
        // position.
        addChoice(Strings.settings_new_words_card_mode, AppPreferences.KEY_NEW_WORDS_CARD_MODE, cardModes,
                getResources().getStringArray(language.getNewWordsCardModeRes()), cardModes[settings.getStudyOptions().ordinal()]);
        addChoice(Strings.settings_learning_card_mode, AppPreferences.KEY_LEARNING_CARD_MODE, cardModes,
                getResources().getStringArray(language.getCardModeOptionsRes()), cardModes[settings.getLearningSettings().ordinal()]);
        addChoice(Strings.settings_review_card_mode, AppPreferences.KEY_REVIEW_CARD_MODE, cardModes,
                getResources().getStringArray(language.getCardModeOptionsRes()), cardModes[settings.getRepetitionSettings().ordinal()]);
        addChoice(Strings.settings_study_modes, "study_settings", studyModes,
                getResources().getStringArray(ArrayIds.settings_study_modes), settings.getStudySettings().name());
        // Recognition and reproduction share the PronunciationMode values and label array but are
        // stored under separate keys.
        addChoice(Strings.settings_typing_mode, "recognition_mode", names(PronunciationMode.values()),
                getResources().getStringArray(ArrayIds.settings_answer_modes), settings.getRecognitionMode().name());
        addChoice(Strings.settings_variants_mode, "reproduction_mode", names(PronunciationMode.values()),
                getResources().getStringArray(ArrayIds.settings_answer_modes), settings.getReproductionMode().name());
        addChoice(Strings.settings_choice_mode, "choice_mode", names(settings.getSelection().getDeclaringClass().getEnumConstants()),
                getResources().getStringArray(ArrayIds.settings_choice_modes), settings.getSelection().name());
        addChoice(Strings.settings_selection_scope, "selection_scope", names(settings.getSelectionScope().getDeclaringClass().getEnumConstants()),
                getResources().getStringArray(ArrayIds.settings_selection_scopes), settings.getSelectionScope().name());
        addChoice(Strings.settings_picture_mode, "picture_mode", names(PictureMode.values()),
                getResources().getStringArray(ArrayIds.settings_picture_modes), settings.getPictureMode().name());
        addSwitch(Strings.settings_transcription, "transcription_enabled", settings.isTranscriptionEnabled());
        addSwitch(Strings.settings_animation, "animation_enabled", settings.isAnimationEnabled());
        addSwitch(Strings.settings_swap_swipe_buttons, "swap_swipe_buttons", settings.isSwapSwipeButtons());
        // Unit 1 stores the typed count unchanged.
        addNumber(Strings.settings_new_words_per_day, "new_words_per_day", 1L, settings.getNewWordsPerDay());
        // The interval is stored in ONE_DAY units, so the field shows whole days and addNumber
        // multiplies back: typing 30 stores 30 * ONE_DAY.
        addNumber(Strings.settings_max_interval_days, "max_interval", IntervalCalculator.ONE_DAY,
                settings.getIntervalSettings().maxInterval / IntervalCalculator.ONE_DAY);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
    }

    /**
     * Names in declaration order, matching label arrays that are written in the same order.
     */
    private static String[] names(Enum<?>[] values) {
        return Arrays.stream(values).map(Enum::name).toArray(String[]::new);
    }

    private void addTitle(int titleRes) {
        TextView title = new TextView(this);
        title.setText(titleRes);
        rows.addView(title);
    }

    /** A spinner over labels; the value at the picked position is stored under key. */
    private void addChoice(int titleRes, String key, String[] values, String[] labels, String current) {
        addTitle(titleRes);
        Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        spinner.setTag(key);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        // indexOf returns -1 for a value that is not in values, and max turns that into the first
        // entry.
        spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(current)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners also report their initial selection, so a pick equal to the stored
                // value (or to current when nothing is stored) returns early. This keeps the first
                // callback from writing or starting a merge.
                if (values[position].equals(preferences.getString(key, current))) {
                    return;
                }
                // Read before the write so the merge knows which mode progress moves from.
                String old = preferences.getString(key, current);
                preferences.edit().putString(key, values[position]).apply();
                if (key.equals("study_settings")) {
                    // valueOf throws for a stored name that is not a StudySettings constant.
                    StudySettings oldSettings = StudySettings.valueOf(old);
                    StudySettings newSettings = StudySettings.valueOf(values[position]);
                    // The merge runs to its end even when the screen is closed.
                    repository.mergeLearningWordModes(oldSettings, newSettings)
                            .andThen(repository.mergeLearnedWordModes(oldSettings, newSettings))
                            .subscribeOn(Schedulers.io())
                            .subscribe(() -> { }, errorHandler::report);
                }
                if (key.equals("language")) {
                    // This only sets the result; the caller sees it when the user leaves the
                    // screen.
                    setResult(RESULT_FIRST_USER + FLAG_RESTART);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        rows.addView(spinner);
    }

    private void addSwitch(int titleRes, String key, boolean current) {
        CheckBox box = new CheckBox(this);
        box.setTag(key);
        box.setText(titleRes);
        box.setChecked(current);
        // Every check or uncheck writes the new value at once.
        box.setOnCheckedChangeListener((v, checked) -> preferences.edit().putBoolean(key, checked).apply());
        rows.addView(box);
    }

    /** A whole number, stored times unit; an empty field removes the setting (no limit, or the default). */
    private void addNumber(int titleRes, String key, long unit, Long current) {
        addTitle(titleRes);
        EditText field = new EditText(this);
        field.setTag(key);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most six digits, so parseLong below gets no more than 999999.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // A null current leaves the field empty, which is also what an empty field stores: no
        // value under the key.
        field.setText(current == null ? "" : String.valueOf(current));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke, so typing 30 first stores 3 units, then 30.
                if (TextUtils.isEmpty(s)) {
                    preferences.edit().remove(key).apply();
                } else {
                    // The number input type limits the field to digits; with unit 1 the number is
                    // stored as typed.
                    preferences.edit().putLong(key, Long.parseLong(s.toString()) * unit).apply();
                }
            }
        });
        rows.addView(field);
    }
}
