package app.ui.words;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Says words aloud in Italian through the system text-to-speech engine, which starts on the first
 * word; a word asked for before the engine is ready is said once it is.
 */
public class WordSpeaker {
    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    @Inject
    public WordSpeaker() {
    }

    /** wordId and the two flags are not used by the text-to-speech form. */
    public void speak(String text, Long wordId, boolean flag1, boolean flag2, Context context) {
        if (tts == null) {
            pending = text;
            tts = new TextToSpeech(context.getApplicationContext(), this::onInit);
        } else if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            pending = text;
        }
    }

    private void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) return;
        ready = true;
        tts.setLanguage(Locale.ITALIAN);
        if (pending != null) tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, null);
        pending = null;
    }

    public void stop() {
        if (tts != null) tts.stop();
    }
}
