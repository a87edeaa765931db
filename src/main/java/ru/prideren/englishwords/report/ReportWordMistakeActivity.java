/*
 * Shows a word and its translation, joined as "word - translation", above a comment field. The
 * send button hands that line plus the typed comment to a chooser as a plain-text share, then
 * closes the screen. Callers start it through createIntent, so both extras are set under the keys
 * onCreate reads.
 */
package ru.prideren.englishwords.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import res.Ids;
import res.Layouts;
import res.Strings;

/**
 * Reports a mistake in a word or its translation: the user describes it and sends the report,
 * with the word and translation, through an app of their choice.
 */
public class ReportWordMistakeActivity extends AppCompatActivity {
    private static final String KEY_WORD = "word";
    private static final String KEY_TRANSLATION = "translation";

    public static Intent createIntent(Context context, String word, String translation) {
        return new Intent(context, ReportWordMistakeActivity.class)
                .putExtra(KEY_WORD, word)
                .putExtra(KEY_TRANSLATION, translation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_report_word_mistake);
        // Read once at creation and captured by the click lambda, so the sent text repeats exactly
        // what the header shows. A missing extra appears as the text null.
        String word = getIntent().getStringExtra(KEY_WORD) + " - " + getIntent().getStringExtra(KEY_TRANSLATION);
        ((TextView) findViewById(Ids.report_word)).setText(word);
        EditText comment = findViewById(Ids.report_comment);
        findViewById(Ids.report_send).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getString(Strings.report_word_mistake_subject))
                    .putExtra(Intent.EXTRA_TEXT, word + "\n" + comment.getText());
            startActivity(Intent.createChooser(send, getString(Strings.report_word_mistake_send)));
            // Finishing right after the chooser starts closes this screen whether or not the user
            // completes the share.
            finish();
        });
    }
}
