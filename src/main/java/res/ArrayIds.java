/*
 * Copies the app module's array resource ids into static int fields, so code in these packages can
 * name them without importing that module's R class. Each field is set once, when the class is
 * first used, from the R.array entry of the same name. The fields are not final, so an assignment
 * to one changes the id for every later reader, and none of them can serve as a switch case label.
 */
package res;

import ru.prideren.italianwords.R;

public class ArrayIds {
    public static int browse_flashcards_first_word_options_eng = R.array.browse_flashcards_first_word_options_eng;
    public static int browse_flashcards_first_word_options_rus = R.array.browse_flashcards_first_word_options_rus;
    public static int settings_words_input_options_eng = R.array.settings_words_input_options_eng;
    public static int settings_words_input_options_rus = R.array.settings_words_input_options_rus;
    public static int settings_word_card_mode_options_eng = R.array.settings_word_card_mode_options_eng;
    public static int settings_word_card_mode_options_rus = R.array.settings_word_card_mode_options_rus;
    public static int settings_new_words_card_mode_options_eng = R.array.settings_new_words_card_mode_options_eng;
    public static int settings_new_words_card_mode_options_rus = R.array.settings_new_words_card_mode_options_rus;
    public static int settings_study_modes = R.array.settings_study_modes;
    public static int settings_answer_modes = R.array.settings_answer_modes;
    public static int settings_choice_modes = R.array.settings_choice_modes;
    public static int settings_selection_scopes = R.array.settings_selection_scopes;
    public static int settings_picture_modes = R.array.settings_picture_modes;
}
