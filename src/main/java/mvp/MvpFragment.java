package mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import app.network.AppComponent;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * A fragment with a presenter. The subclass injects itself through getAppComponent() (the presenter
 * field included); the fragment is the presenter's view from onViewCreated to onDestroyView.
 */
public abstract class MvpFragment<V, P extends BasePresenter<V>> extends Fragment {

    @Inject
    P presenter;

    protected AppComponent getAppComponent() {
        return EnglishWordsApp.getInstance().getAppComponent();
    }

    protected P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }
}
