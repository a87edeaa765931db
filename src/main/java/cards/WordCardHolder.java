/*
 * Holds direct references to the views of one word card, so card code can reach each view without
 * looking it up again. Every field stays null until bind(root) runs. The fields are public and
 * non-final, so any caller may read or replace them. A typical use is to call bind once on a
 * freshly inflated card, then read the fields.
 */
package cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import res.Ids;
import ru.prideren.englishwords.widget.WordVariantsSelectionLayout;
import ru.prideren.englishwords.word.SwipeButton;

/**
 * The views of one word card (layout inc_word_swipe).
 */
public class WordCardHolder {
    public View inputContainer;
    public EditText inputField;
    public TextView transcriptionText;
    public TextView wordText;
    public TextView translationText;
    public TextView wordLabel;
    public TextView primaryWordText;
    public TextView secondaryWordText;
    public View revealButton;
    public View playButton;
    public View detailsButton;
    public View editButton;
    public View knowButton;
    public View typoButton;
    public View premiumHint;
    public View cardBackground;
    public View recognitionHint;
    public View reproductionHint;
    /**
     * Both swipe buttons are SwipeButton instances, so the left_button and right_button ids must
     * point at that view class in the layout.
     */
    public SwipeButton leftButton;
    public SwipeButton rightButton;
    public ViewGroup examplesContainer;
    public ViewGroup hintContainer;
    /**
     * The picture view can cover the image until the card opens, or show a premium message in its
     * place.
     */
    public WordPictureView picture;
    public WordVariantsSelectionLayout variantsLayout;
    public ImageView resultIcon;
    /**
     * A LabeledButton lets the submit button carry a small label in its top right corner.
     */
    public LabeledButton submitButton;

    /**
     * Looks each view up by id under root and stores it. Calling it again with another root
     * replaces every reference. findViewById returns null for an id the layout lacks, so such a
     * field stays null. A view whose class differs from the field's type throws ClassCastException
     * at that assignment. Each lookup is independent of the others, so their order does not
     * matter.
     */
    public void bind(View root) {
        inputContainer = root.findViewById(Ids.input_container);
        inputField = root.findViewById(Ids.input_field);
        transcriptionText = root.findViewById(Ids.transcription_text);
        wordText = root.findViewById(Ids.word_text);
        translationText = root.findViewById(Ids.translation_text);
        wordLabel = root.findViewById(Ids.word_label);
        primaryWordText = root.findViewById(Ids.primary_word_text);
        secondaryWordText = root.findViewById(Ids.secondary_word_text);
        revealButton = root.findViewById(Ids.reveal_button);
        playButton = root.findViewById(Ids.play_button);
        detailsButton = root.findViewById(Ids.details_button);
        editButton = root.findViewById(Ids.edit_button);
        knowButton = root.findViewById(Ids.know_button);
        typoButton = root.findViewById(Ids.typo_button);
        premiumHint = root.findViewById(Ids.premium_hint);
        cardBackground = root.findViewById(Ids.card_background);
        recognitionHint = root.findViewById(Ids.recognition_hint);
        reproductionHint = root.findViewById(Ids.reproduction_hint);
        leftButton = root.findViewById(Ids.left_button);
        rightButton = root.findViewById(Ids.right_button);
        examplesContainer = root.findViewById(Ids.examples_container);
        hintContainer = root.findViewById(Ids.hint_container);
        picture = root.findViewById(Ids.picture);
        variantsLayout = root.findViewById(Ids.variants_layout);
        resultIcon = root.findViewById(Ids.result_icon);
        submitButton = root.findViewById(Ids.submit_button);
    }
}
