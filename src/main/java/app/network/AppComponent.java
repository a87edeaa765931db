/*
 * Dagger component that holds the app-wide singletons from AppModule. It fills @Inject fields in
 * classes the framework creates itself, through one inject overload per class: activities,
 * fragments, content providers, a service and a broadcast receiver. The nested Builder takes an
 * AppModule before build() produces the component.
 */
package app.network;

import javax.inject.Singleton;

import app.backup2.MenuFragment;
import dagger.Component;
import ru.prideren.englishwords.ReviewReminderReceiver;
import ru.prideren.englishwords.account.SignInActivity;
import ru.prideren.englishwords.account.SignUpActivity;
import ru.prideren.englishwords.browseflashcards.BrowseFlashcardsService;
import ru.prideren.englishwords.browseflashcardssetup.BrowseFlashcardsSetupActivity;
import ru.prideren.englishwords.addcategory.EditCategoryActivity;
import ru.prideren.englishwords.addword.EditWordActivity;
import ru.prideren.englishwords.category.CategoryActivity;
import ru.prideren.englishwords.importing.ImportMenuActivity;
import ru.prideren.englishwords.learning.LearningActivity;
import ru.prideren.englishwords.main.MainActivity;
import ru.prideren.englishwords.contentprovider.AppInfoContentProvider;
import ru.prideren.englishwords.contentprovider.CategoriesContentProvider;
import ru.prideren.englishwords.contentprovider.ExtWordsContentProvider;
import ru.prideren.englishwords.product.PremiumFragment;
import ru.prideren.englishwords.settings.SettingsActivity;

/** The app's object graph: AppModule's providers and every class with an @Inject constructor. */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Each overload names the exact concrete class. Dagger chooses the fields to fill from the
     * declared parameter type, so a subclass passed here gets only the fields this class declares.
     */
    void inject(MainActivity activity);

    void inject(CategoryActivity activity);

    void inject(EditWordActivity activity);

    void inject(EditCategoryActivity activity);

    void inject(ImportMenuActivity activity);

    void inject(MenuFragment fragment);

    void inject(PremiumFragment fragment);

    void inject(AppInfoContentProvider provider);

    void inject(CategoriesContentProvider provider);

    void inject(ExtWordsContentProvider provider);

    void inject(SignInActivity activity);

    void inject(SignUpActivity activity);

    void inject(BrowseFlashcardsService service);

    void inject(BrowseFlashcardsSetupActivity activity);

    void inject(LearningActivity activity);

    void inject(ReviewReminderReceiver receiver);

    void inject(SettingsActivity activity);

    @Component.Builder
    interface Builder {
        /**
         * The module instance supplied here is the one whose providers the component uses.
         */
        Builder appModule(AppModule appModule);

        AppComponent build();
    }
}
