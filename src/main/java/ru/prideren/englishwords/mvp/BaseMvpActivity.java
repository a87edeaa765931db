package ru.prideren.englishwords.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import javax.inject.Inject;

import app.network.AppComponent;
import mvp.BasePresenter;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * An activity with a presenter. The subclass injects itself through getAppComponent() before
 * super.onCreate (the presenter field included); the activity is the presenter's view from
 * onCreate to onDestroy. An edge-to-edge activity draws behind the system bars and gets their
 * sizes through setOnInsetsListener.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    public interface InsetsListener {
        void onInsets(int top, int bottom);
    }

    @Inject
    P presenter;

    protected AppComponent getAppComponent() {
        return EnglishWordsApp.getInstance().getAppComponent();
    }

    protected P getPresenter() {
        return presenter;
    }

    protected boolean isEdgeToEdge() {
        return false;
    }

    /** Calls the listener with the system bars' top and bottom sizes whenever the insets change. */
    protected void setOnInsetsListener(InsetsListener listener) {
        View content = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            listener.onInsets(bars.top, bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEdgeToEdge()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
