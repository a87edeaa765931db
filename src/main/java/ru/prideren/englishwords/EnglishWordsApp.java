package ru.prideren.englishwords;

import android.app.Application;

import app.network.AppComponent;
import app.network.AppComponentHolder;
import app.network.AppModule;

/** The application: it holds the app's component, which reinitialize() builds anew. */
public class EnglishWordsApp extends Application {

    private static EnglishWordsApp instance;

    private AppComponent appComponent;

    public static EnglishWordsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        reinitialize();
        ReviewReminderReceiver.schedule(this);
    }

    /** Builds a new component, so everything injected from now on is created afresh (e.g. after a restore). */
    public void reinitialize() {
        appComponent = AppComponentHolder.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
