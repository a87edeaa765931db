package util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerCheckerTest {

    private static AnswerChecker.Checker checker(String answer, String langCode) {
        return new AnswerChecker.Checker("", Collections.singletonList(answer), langCode);
    }

    @Test
    public void correctPartialAndWrong() {
        AnswerChecker.Checker cane = checker("il cane", "ita");
        assertEquals(AnswerChecker.Result.CORRECT, AnswerChecker.check("  Il  Cane ", cane));
        assertEquals(AnswerChecker.Result.PARTIALLY_CORRECT, AnswerChecker.check("cane", cane));
        assertEquals(AnswerChecker.Result.PARTIALLY_CORRECT, AnswerChecker.check("citta", checker("città", "ita")));
        assertEquals(AnswerChecker.Result.WRONG, AnswerChecker.check("gatto", cane));
        assertEquals(AnswerChecker.Result.WRONG, AnswerChecker.check("", cane));
        assertEquals(AnswerChecker.Result.CORRECT, AnswerChecker.check("hound", checker("dog, hound", "eng")));
    }

    @Test
    public void typoHintFixesTheFirstWrongLetter() {
        AnswerChecker.HintResult hint = AnswerChecker.getHint("hoose", checker("house", "eng"));
        assertEquals("house", hint.getText().toString());
        assertEquals(3, hint.getCursor());
        assertEquals(2, hint.getSpanStart());
        assertEquals(2, hint.getSpanEnd());

        hint = AnswerChecker.getHint("ho", checker("house", "eng"));
        assertEquals("hou", hint.getText().toString());
        assertEquals(3, hint.getCursor());

        hint = AnswerChecker.getHint("house", checker("house", "eng"));
        assertEquals("house", hint.getText().toString());
        assertEquals(-1, hint.getSpanStart());
    }
}
