package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import cards.WordPictureView;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.repository.WordRepository;

/**
 * Loads a word's picture off the main thread: from the database, or through WordService when the
 * database holds only its source (WordRepository stores what it fetches).
 */
public class PictureLoader {
    private final WordRepository repository;

    public PictureLoader(WordRepository repository) {
        this.repository = repository;
    }

    /**
     * onLoaded (may be null) runs on the main thread once the picture is set. A word without a
     * stored or fetchable picture leaves the view as it is.
     */
    public void load(Word word, WordPictureView view, Runnable onLoaded) {
        Maybe.fromCallable(() -> {
                    ByteBuffer bytes = repository.getPictureBytes(word);
                    return bytes == null ? null : BitmapFactory.decodeByteArray(bytes.array(), 0, bytes.remaining());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Bitmap bitmap) -> {
                    view.setImageBitmap(bitmap);
                    if (onLoaded != null) onLoaded.run();
                }, Throwable::printStackTrace);
    }
}
