package ru.prideren.englishwords.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import cards.WordCardHolder;
import config.FeatureFlags;
import pictures.AvailabilityChecker;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import training.ExerciseType;
import training.WordCard;
import util.FieldHelper;
import util.PictureLoader;

/**
 * The card's rule that LearningActivityTest's three wrong tries do not reach: a try after the
 * third is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCardViewTest {

    @Test
    public void aTryAfterTheThirdIsIgnored() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        Object callbacks = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WordCardView.WordCardActions.class, WordCardView.WordCardHost.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    return m.getReturnType() == boolean.class ? true : m.getReturnType() == String.class ? "" : null;
                });
        AvailabilityChecker pictures = new AvailabilityChecker(null, null) {
            @Override
            public AvailabilityStatus getStatus() {
                return AvailabilityStatus.AVAILABLE;
            }
        };
        WordCardView view = new WordCardView(context);
        context.setContentView(view);
        view.setDependencies(new FeatureFlags(), new AppPreferences(context), new PictureLoader(null), pictures,
                new FieldHelper(), (WordCardView.WordCardActions) callbacks, (WordCardView.WordCardHost) callbacks);
        Word word = new Word();
        word.setId(1L);
        word.setWord("cane");
        word.setEng("dog");
        word.setQueueRecognition(1);
        view.setNewWord(new WordCard(word, ExerciseType.RECOGNITION, Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList()));
        WordCardHolder holder = view.getHolder();

        holder.editButton.performClick();
        holder.inputField.setText("cat");
        for (int i = 0; i < 4; i++) {
            holder.submitButton.performClick();
        }
        assertEquals(3, Collections.frequency(calls, "onAnswerSubmitted"));
        assertEquals("0", ((TextView) holder.submitButton.getChildAt(0)).getText().toString());
    }
}
