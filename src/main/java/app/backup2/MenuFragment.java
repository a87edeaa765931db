/*
 * Main menu screen that wires each menu row to an action and serves as the view for a presenter
 * that runs backup, restore, account and purchase work. Drive backup or restore starts from a row,
 * passes through a BackupDialogFragment whose callbacks call startGoogleDriveSync, which stores
 * backupMode and either runs runDriveOperation at once or first takes a sign-in round trip through
 * onActivityResult. File backup or restore runs when the presenter asks for a document picker, and
 * the returned Uri goes back to the presenter. Presenter callbacks keep account and premiumType
 * current, and updateSignInState reads both to pick the header and the account rows.
 */
package app.backup2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import app.ui.words.AppStoreUtils;
import app.ui.words.ScreenStateHelper;
import app.ui.words.DialogUtils;
import app.ui.words.DimenUtil;
import app.ui.words.WordHelper;

import backup.BackupDialogFragment;

import java.util.Collections;

import javax.inject.Inject;

import model.BackupMode;
import paywall.PremiumSource;

import app.subscription.PremiumStatus;
import app.subscription.PurchaseType;
import account.UserAccount;

import listener.LoadingListener;
import listener.NavigationListener;

import analytics.Analytics;

import mvp.MvpFragment;

import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.RatingPreferences;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.account.SignInActivity;
import ru.prideren.englishwords.account.SignUpActivity;
import ru.prideren.englishwords.help.HelpActivity;
import ru.prideren.englishwords.main.MainActivity;
import ru.prideren.englishwords.main.MainActivityBase;
import ru.prideren.englishwords.onboarding.collapsing.CollapsingAppBarLayout;
import ru.prideren.englishwords.otherlangs.OtherLangsActivity;
import ru.prideren.englishwords.product.PremiumFragment;
import ru.prideren.englishwords.settings.SettingsActivity;
import ru.prideren.englishwords.widget.CollapsingHeaderView;
import ru.prideren.englishwords.widget.UserHeaderView;
import ru.prideren.englishwords.widget.SnackbarUtils;

import config.FeatureFlags;

import common.Store;
import app.util.StoreDetector;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import availability.AvailabilityChecker;

/**
 * Receives presenter results through BackupView, backup dialog choices through
 * BackupDialogListener, and scroll and padding requests from the host activity through the
 * MenuHost interfaces.
 */
public class MenuFragment extends MvpFragment<BackupView, BackupPresenter>
        implements BackupView, LoadingListener, MainActivityBase.MenuHostCallbacks,
                   MainActivityBase.MenuHostListener, BackupDialogFragment.BackupDialogListener,
                   NavigationListener {

    /**
     * Built in onViewCreated, so it is null until the view exists; it is reused for every Drive
     * sign-in prompt, including re-prompts after recoverable auth errors.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Drives the loading indicator that the presenter toggles through setLoading.
     */
    private ScreenStateHelper syncController;
    private CollapsingAppBarLayout appBar;
    private CollapsingHeaderView headerView;
    private UserHeaderView userHeaderView;
    private TextView menuPremium;
    private TextView backupWarning;
    private TextView backupNote;
    private TextView signOutView;
    private TextView deleteAccountView;
    private TextView cancelSubscriptionView;
    private NestedScrollView scrollView;
    /**
     * Remembers which Drive operation was requested so that runDriveOperation can still pick it
     * after a sign-in round trip; while it is null, runDriveOperation builds a client but calls
     * neither presenter method.
     */
    private BackupMode backupMode = null;
    /**
     * The transport and JSON factory are shared by every Drive client that runDriveOperation
     * builds.
     */
    private final HttpTransport httpTransport = new NetHttpTransport();
    private final JsonFactory jsonFactory = new GsonFactory();
    @Inject
    RatingPreferences ratingPreferences;
    @Inject
    Analytics analytics;
    @Inject
    AppPreferences userPreferences;
    @Inject
    AppStoreConfig appStoreConfig;
    @Inject
    FeatureFlags featureFlags;
    @Inject
    AvailabilityChecker availabilityChecker;
    /**
     * Resolved in onAttach, with the parent fragment checked before the host context; it stays
     * null when neither implements MenuParentListener.
     */
    private BackupView.MenuParentListener menuListener;
    /**
     * Latest account from onAccountLoaded; null means signed out, and updateSignInState treats it
     * that way.
     */
    private UserAccount account;
    /**
     * Latest status from onPremiumChanged; null until the first callback arrives, which
     * updateSignInState treats as not purchased.
     */
    private PremiumStatus premiumType;
    /**
     * Set when a backup is requested while the fragment is not resumed, consumed on the next
     * onResume, and kept in saved state so it survives recreation.
     */
    private boolean backupShortcutPending = false;

    /**
     * These four codes let onActivityResult tell the settings, Drive sign-in, create-document and
     * open-document results apart.
     */
    private static final int REQUEST_CODE_OPEN_SETTINGS = 1;
    private static final int REQUEST_CODE_DRIVE_SYNC = 2;
    private static final int REQUEST_CODE_CREATE_BACKUP = 3;
    private static final int REQUEST_CODE_OPEN_BACKUP = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected fields are already set while the base
        // class's onCreate runs.
        getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a backup request deferred by requestBackupOnResume before the fragment was
            // recreated.
            backupShortcutPending = savedInstanceState.getBoolean("should_handle_backup_shortcut", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_menu, container, false);
    }

    /**
     * Opens the system create-document picker; the chosen Uri returns under
     * REQUEST_CODE_CREATE_BACKUP and goes to presenter.backupToFile, and if no app handles the
     * intent an error alert is shown.
     */
    private void launchCreateBackupDocument() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A generic binary MIME type, matched by the open picker below so that both pickers use
        // the same type.
        intent.setType("application/octet-stream");
        // Only suggests a file name; the user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, "reword_it.backup");
        try {
            startActivityForResult(intent, REQUEST_CODE_CREATE_BACKUP);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showAlert(getString(Strings.error),
                    getString(Strings.add_word_import_no_file_manager_error),
                    getString(android.R.string.ok), null, getContext());
        }
    }

    /**
     * Opens the system open-document picker, limited to the same MIME type; the chosen Uri returns
     * under REQUEST_CODE_OPEN_BACKUP and goes to presenter.restoreFromFile.
     */
    private void launchOpenBackupDocument() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_BACKUP);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showAlert(getString(Strings.error),
                    getString(Strings.add_word_import_no_file_manager_error),
                    getString(android.R.string.ok), null, getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Besides email, id and an ID token, sign-in asks for the DRIVE_FILE scope, which limits
        // Drive access to files this app creates or opens; startGoogleDriveSync checks for the
        // same scope before it skips sign-in.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(WordHelper.getGoogleClientId())
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        googleSignInClient = GoogleSignIn.getClient(requireContext(), signInOptions);
        // Tied to the activity so the loading indicator can cover the screen while the presenter
        // works.
        syncController = new ScreenStateHelper(getActivity());
        bindViews(view);
        ((MainActivity)requireActivity()).setMenuScreenShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Purchases are refreshed 400 ms after each resume through the view's message queue
            // rather than inline; with no view the refresh is skipped.
            view.postDelayed(this::refreshPurchaseState, 400L);
        }
        // The flag is cleared before the dialog opens so that a later resume does not show it a
        // second time.
        if (backupShortcutPending) {
            backupShortcutPending = false;
            showBackupOrRestoreDialog(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a backup request deferred while the fragment was paused is not lost if the
        // fragment is recreated.
        outState.putBoolean("should_handle_backup_shortcut", backupShortcutPending);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The account is reloaded on every start, but only when accounts are enabled;
        // onAccountLoaded then refreshes the header.
        if (featureFlags.isAccountsEnabled()) {
            getPresenter().loadAccount();
        }
    }

    /**
     * If the fragment is resumed the dialog opens right away; otherwise the request waits for
     * onResume, which keeps the dialog's fragment commit out of times when saved state could make
     * it throw.
     */
    public void requestBackupOnResume() {
        if (isResumed()) {
            showBackupOrRestoreDialog(true);
        } else {
            backupShortcutPending = true;
        }
    }

    /**
     * Asks the activity to restart with the menu open or closed; does nothing once the fragment is
     * detached.
     */
    private void setMainMenuOpen(boolean open) {
        MainActivityBase activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.restartWithMenu(open);
        }
    }

    /**
     * Refreshes purchases only while resumed and attached; otherwise the request is dropped and
     * onResume's delayed refresh covers it.
     */
    @Override
    public void refreshPurchaseIfResumed() {
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                getPresenter().refreshPurchases(activity);
            }
        }
    }

    /**
     * Looks up every row, sets icons and labels, fixes the first header state from the accounts
     * flag and attaches all click handlers; it runs once per view creation.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(Ids.menu_scroll);
        appBar = view.findViewById(Ids.menu_app_bar);
        headerView = view.findViewById(Ids.menu_header);
        userHeaderView = view.findViewById(Ids.menu_user_header);
        userHeaderView.setSignInHintText(getString(featureFlags.isFullVersionNaming()
                ? Strings.account_sign_in_to_access_full_version
                : Strings.account_sign_in_to_access_premium_version));
        signOutView = view.findViewById(Ids.main_menu_sign_out);
        deleteAccountView = view.findViewById(Ids.main_menu_delete_account);
        menuPremium = view.findViewById(Ids.main_menu_premium);
        cancelSubscriptionView = view.findViewById(Ids.main_menu_cancel_subscription);
        backupWarning = view.findViewById(Ids.main_menu_backup_warning);
        backupNote = view.findViewById(Ids.main_menu_backup_note);
        TextView settingsItem = view.findViewById(Ids.main_menu_settings);
        TextView shareItem = view.findViewById(Ids.main_menu_share);
        TextView rateItem = view.findViewById(Ids.main_menu_rate);
        TextView supportItem = view.findViewById(Ids.main_menu_support);
        TextView aboutItem = view.findViewById(Ids.main_menu_about);
        TextView otherLangsItem = view.findViewById(Ids.main_menu_other_langs);
        View backupItem = view.findViewById(Ids.main_menu_backup);
        TextView restoreItem = view.findViewById(Ids.main_menu_restore);
        TextView resetItem = view.findViewById(Ids.main_menu_reset_all_progress);
        // The label widens to cover apps when either side is both available and enabled; for
        // example, languages unavailable but apps available and enabled still gives the combined
        // label.
        boolean langAvailable = availabilityChecker.getLangsAvailability(getContext()) == AvailabilityChecker.AvailabilityStatus.AVAILABLE
                && featureFlags.isOtherLangsEnabled();
        boolean appsAvailable = availabilityChecker.getAppsAvailability(getContext()) == AvailabilityChecker.AvailabilityStatus.AVAILABLE
                && featureFlags.isOtherAppsEnabled();
        otherLangsItem.setText(langAvailable || appsAvailable
                ? Strings.other_langs_and_apps
                : Strings.other_langs);

        headerView.setTitle(Strings.main_bottom_navigation_title_menu);
        headerView.setBackButtonVisible(false);
        appBar.setShadowView(view.findViewById(Ids.menu_shadow_view));
        menuPremium.setBackground(getResources().getDrawable(Drawables.ripple_foreground));

        // Every row icon uses the accent tint except premium in yellow and account deletion in
        // red.
        int accentColor = Colors.accent;
        DimenUtil.setTintedStartDrawable(menuPremium, Drawables.ic_premium_small, Colors.mainYellow);
        DimenUtil.setTintedStartDrawable(settingsItem, Drawables.ic_settings, accentColor);
        DimenUtil.setTintedStartDrawable(shareItem, Drawables.ic_share, accentColor);
        DimenUtil.setTintedStartDrawable(rateItem, Drawables.ic_rate, accentColor);
        DimenUtil.setTintedStartDrawable(supportItem, Drawables.ic_contact_us, accentColor);
        DimenUtil.setTintedStartDrawable(aboutItem, Drawables.ic_about, accentColor);
        DimenUtil.setTintedStartDrawable(otherLangsItem, Drawables.ic_language, accentColor);
        DimenUtil.setTintedStartDrawable(restoreItem, Drawables.ic_restore_backup, accentColor);
        DimenUtil.setTintedStartDrawable(resetItem, Drawables.ic_reset, accentColor);
        DimenUtil.setTintedStartDrawable(signOutView, Drawables.ic_sign_out, accentColor);
        DimenUtil.setTintedStartDrawable(deleteAccountView, Drawables.ic_close, Colors.mainRed);
        DimenUtil.setTintedStartDrawable(cancelSubscriptionView, Drawables.ic_close, accentColor);

        // Without accounts the sign-out and delete rows are hidden and the plain header is shown;
        // updateSignInState adjusts this later from presenter data.
        if (featureFlags.isAccountsEnabled()) {
            setHeaderVisibility(true);
        } else {
            signOutView.setVisibility(View.GONE);
            deleteAccountView.setVisibility(View.GONE);
            setHeaderVisibility(false);
        }
        // The click handler is attached only for Google Play builds; the row's visibility is
        // decided later in onPremiumChanged.
        if (StoreDetector.getStore() == Store.GOOGLE_PLAY) {
            cancelSubscriptionView.setOnClickListener(this::openSubscriptionManagement);
        }
        menuPremium.setText(featureFlags.isFullVersionNaming()
                ? Strings.main_menu_full_version
                : Strings.main_menu_premium_version);
        menuPremium.setOnClickListener(this::openPremiumPurchase);
        userHeaderView.setSignInClickListener(this::onSignInClick);
        signOutView.setOnClickListener(this::signOut);
        deleteAccountView.setOnClickListener(this::confirmDeleteAccount);
        settingsItem.setOnClickListener(this::openSettings);
        shareItem.setOnClickListener(this::onShareClicked);
        rateItem.setOnClickListener(this::openRateApp);
        supportItem.setOnClickListener(this::openContactUs);
        aboutItem.setOnClickListener(this::openHelp);
        otherLangsItem.setOnClickListener(this::openOtherLanguages);
        backupItem.setOnClickListener(this::openBackup);
        restoreItem.setOnClickListener(this::openRestore);
        resetItem.setOnClickListener(this::confirmResetAllProgress);
        // Re-measured after header states and shadow view are set so the collapsing bar picks them
        // up.
        appBar.refreshLayout();
    }

    private void openSubscriptionManagement(View v) {
        AppStoreUtils.openSubscriptions(requireContext(), appStoreConfig);
    }

    /**
     * Shows the premium screen as a tagged child fragment; when it closes, onPremiumFlowClosed
     * notifies the parent and refreshes purchases.
     */
    private void openPremiumPurchase(View v) {
        analytics.onMenuPremiumClick();
        getChildFragmentManager()
                .beginTransaction()
                .add(PremiumFragment.newInstance(PremiumSource.OTHER), "menu_premium")
                .commit();
    }

    private void openHelp(View v) {
        analytics.onMenuAboutClick();
        startActivity(HelpActivity.createIntent(getContext()));
    }

    private void openOtherLanguages(View v) {
        analytics.onMenuOtherLangsClick();
        startActivity(OtherLangsActivity.createIntent(getContext()));
    }

    private void openBackup(View v) {
        showBackupOrRestoreDialog(true);
    }

    private void openRestore(View v) {
        showBackupOrRestoreDialog(false);
    }

    private void confirmResetAllProgress(View v) {
        confirmResetProgress();
    }

    /**
     * The sign-in order flag picks which screen opens first; any value other than these two opens
     * nothing.
     */
    private void onSignInClick(View v) {
        FeatureFlags.SignInOrder signInOrder = featureFlags.getSignInOrder();
        switch (signInOrder) {
            case SIGN_IN_FIRST:
                startActivity(SignInActivity.createIntent(requireContext(), "", signInOrder));
                break;
            case SIGN_UP_FIRST:
                startActivity(SignUpActivity.createIntent(requireContext(), "", signInOrder));
                break;
        }
    }

    /**
     * Adds the backup or restore dialog as a child fragment under its own tag; its callbacks
     * onBackupRequested and onRestoreRequested lead to startGoogleDriveSync.
     */
    private void showBackupOrRestoreDialog(boolean isBackup) {
        getChildFragmentManager()
                .beginTransaction()
                .add(BackupDialogFragment.newInstance(isBackup ? BackupMode.BACKUP : BackupMode.RESTORE),
                        isBackup ? "backup" : "restore")
                .commit();
    }

    /**
     * Progress is reset only after the user confirms; cancel does nothing.
     */
    private void confirmResetProgress() {
        DialogUtils.showConfirmation(getString(Strings.confirmation),
                      getString(Strings.data_management_reset_all_progress_confirmation),
                      getString(Strings.data_management_btn_reset_all_progress),
                      getString(Strings.common_cancel),
                      this::resetAllProgress, null, requireContext());
    }

    /**
     * Stops with an alert showing the ConnectionResult text if Play Services is unavailable, in
     * which case backupMode is not updated.
     */
    private void startGoogleDriveSync(BackupMode backupMode) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int playApiStatus = googleAPI.isGooglePlayServicesAvailable(requireContext());
        if (playApiStatus != ConnectionResult.SUCCESS) {
            DialogUtils.showAlert(getString(Strings.error), new ConnectionResult(playApiStatus).toString(),
                    getString(android.R.string.ok), null, getContext());
            return ;
        }

        // Stored before any sign-in so that runDriveOperation, reached later from
        // onActivityResult, knows which operation was asked for.
        this.backupMode = backupMode;
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(requireContext());
        Scope backupScope = new Scope(DriveScopes.DRIVE_FILE);
        // The cached account is used only if it has an email and already holds the DRIVE_FILE
        // scope; otherwise the sign-in prompt runs and onActivityResult continues the flow.
        if (signInAccount != null && !TextUtils.isEmpty(signInAccount.getEmail())
                && GoogleSignIn.hasPermissions(signInAccount, backupScope)) {
            runDriveOperation(signInAccount);
        } else {
            startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_DRIVE_SYNC);
        }
    }

    private void refreshPurchaseState() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getPresenter().refreshPurchases(activity);
        }
    }

    /**
     * After a successful restore the app is reinitialized and the activity restarts with the menu
     * closed, so screens reload from the restored data.
     */
    private void onRestoreDialogDismissed(DialogInterface dialog) {
        EnglishWordsApp.getInstance().reinitialize();
        setMainMenuOpen(false);
    }

    /**
     * Because && binds tighter than ||, the header and account rows are hidden when accounts are
     * disabled, or when a paid status exists without an account and accounts for premium users are
     * disabled; for example, with accounts enabled, accounts for premium disabled, no account and
     * FOREVER, the plain header shows with no sign-in prompt.
     */
    private void updateSignInState() {
        boolean hasPremiumPurchased = account == null && premiumType != null && premiumType != PremiumStatus.FREE;
        if (!featureFlags.isAccountsEnabled() || hasPremiumPurchased && !featureFlags.isAccountsForPremiumEnabled()) {
            signOutView.setVisibility(View.GONE);
            deleteAccountView.setVisibility(View.GONE);
            postHeaderState(false);
        } else {
            if (account == null) {
                userHeaderView.setSignInVisible(true);
                signOutView.setVisibility(View.GONE);
                deleteAccountView.setVisibility(View.GONE);
                postHeaderState(true);
            } else {
                userHeaderView.setUserEmail(account.getEmail());
                userHeaderView.setSignInVisible(false);
                signOutView.setVisibility(View.VISIBLE);
                deleteAccountView.setVisibility(View.VISIBLE);
                postHeaderState(true);
            }
        }
    }

    /**
     * Writes the collapse states straight into layout params, which suits bindViews before the
     * first layout; later changes go through postHeaderState instead.
     */
    private void setHeaderVisibility(boolean logged) {
        CollapsingAppBarLayout.CollapseLayoutParams headerParams =
                (CollapsingAppBarLayout.CollapseLayoutParams) headerView.getLayoutParams();
        headerParams.setState(logged ? CollapsingAppBarLayout.CollapseState.INVISIBLE : CollapsingAppBarLayout.CollapseState.EXPANDED);

        CollapsingAppBarLayout.CollapseLayoutParams userHeaderParams =
                (CollapsingAppBarLayout.CollapseLayoutParams) userHeaderView.getLayoutParams();
        userHeaderParams.setState(logged ? CollapsingAppBarLayout.CollapseState.EXPANDED : CollapsingAppBarLayout.CollapseState.INVISIBLE);
    }

    /**
     * Posting onto the app bar applies the change after any pending layout pass, and
     * applyHeaderState sets it without animation.
     */
    private void postHeaderState(boolean logged) {
        appBar.post(() -> applyHeaderState(logged));
    }

    private void applyHeaderState(boolean logged) {
        if (logged) {
            appBar.setChildState(headerView, CollapsingAppBarLayout.CollapseState.INVISIBLE, false);
            appBar.setChildState(userHeaderView, CollapsingAppBarLayout.CollapseState.EXPANDED, false);
        } else {
            appBar.setChildState(headerView, CollapsingAppBarLayout.CollapseState.EXPANDED, false);
            appBar.setChildState(userHeaderView, CollapsingAppBarLayout.CollapseState.INVISIBLE, false);
        }
    }

    private void resetAllProgress(DialogInterface dialog, int which) {
        getPresenter().resetAllProgress();
    }
    private void signOut(View v) {
        getPresenter().signOut();
    }

    private void deleteAccount(DialogInterface dialog, int which) {
        getPresenter().deleteAccount();
    }

    private void confirmDeleteAccount(View v) {
        DialogUtils.showConfirmation(getString(Strings.account_deletion_confirmation_title),
                getString(Strings.account_deletion_confirmation_question),
                getString(Strings.account_btn_delete_account),
                getString(Strings.common_cancel),
                this::deleteAccount, null, requireContext());
    }

    private void openSettings(View v) {
        analytics.onMenuSettingsClick();
        startActivityForResult(SettingsActivity.createIntent(getContext()), REQUEST_CODE_OPEN_SETTINGS);
    }

    private void onShareClicked(View v) {
        analytics.onMenuShareClick();
        shareApp();
    }

    /**
     * The app is marked rated as soon as the store page is opened, whether or not the user
     * actually rates it.
     */
    private void openRateApp(View v) {
        analytics.onMenuRateClick();
        AppStoreUtils.openStorePage(requireActivity(),
                requireActivity().getPackageName(),
                getString(Strings.app_gallery_app_id),
                null,
                null);
        ratingPreferences.setAppRated(true);
    }

    private void openContactUs(View v) {
        analytics.onMenuSupportClick();
        AppStoreUtils.openSupport(requireContext(), AppStoreUtils.getSupportInfo(requireContext()));
    }

    /**
     * Expands the app bar and stops any nested scroll in progress before scrolling the list back
     * to the top.
     */
    @Override
    public void scrollToTop() {
        appBar.setExpanded(true, true);
        scrollView.stopNestedScroll();
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * refreshLayout is needed so the new top padding takes effect.
     */
    @Override
    public void setContentTopPadding(int top) {
        appBar.setTopPadding(top);
        appBar.refreshLayout();
    }

    /**
     * If no app can handle the share chooser, the exception is only printed and the user sees
     * nothing.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://app.example");
        try {
            startActivity(Intent.createChooser(intent,
                            getResources().getString(Strings.rate_choose_action)));
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Document and Drive results are used only with RESULT_OK, which is -1; a Drive sign-in whose
     * task did not succeed is silently ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both document pickers the returned Uri is passed to the presenter unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_OPEN_BACKUP) {
            Uri backupUri = data.getData();
            getPresenter().restoreFromFile(backupUri);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CREATE_BACKUP) {
            Uri backupUri = data.getData();
            getPresenter().backupToFile(backupUri);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DRIVE_SYNC) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                runDriveOperation(task.getResult());
            }
        } else if (resultCode > 1 && requestCode == REQUEST_CODE_OPEN_SETTINGS
                && ((resultCode - 1) & 2) > 0) {
            // Settings returns its flags as resultCode - 1
            setMainMenuOpen(true);
        }
    }

    /**
     * Builds a credential limited to DRIVE_FILE for the signed-in account and a Drive client whose
     * root URL can be overridden by the drive_root_url system property; backupMode then picks
     * backup or restore.
     */
    private void runDriveOperation(GoogleSignInAccount signInAccount) {
        if (signInAccount == null) return;
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getContext(), Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(signInAccount.getAccount());
        Drive googleDriveService = new Drive.Builder(
                httpTransport, jsonFactory, credential)
                .setApplicationName(getString(Strings.app_name))
                .setRootUrl(System.getProperty("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();
        if (backupMode == BackupMode.BACKUP) {
            getPresenter().backupToDrive(googleDriveService);
        } else if (backupMode == BackupMode.RESTORE) {
            getPresenter().restoreFromDrive(googleDriveService);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins over the host activity when both implement MenuParentListener.
        if (getParentFragment() instanceof BackupView.MenuParentListener) {
            menuListener = (BackupView.MenuParentListener) getParentFragment();
        } else if (context instanceof BackupView.MenuParentListener) {
            menuListener = (MenuParentListener) context;
        }
    }

    @Override
    public void onSyncFinished() {
        ((MainActivity) requireActivity()).setMenuScreenShown(false);
        getPresenter().loadAccount();
    }

    @Override
    public void onAccountChanged() {
        getPresenter().loadAccount();
    }

    @Override
    public void onRestoreSucceeded() {
        // Closing the success alert reinitializes the app through onRestoreDialogDismissed.
        DialogUtils.showAlertWithDismissListener(null, getString(Strings.settings_restore_ok),
                getString(android.R.string.ok),
                null,
                this::onRestoreDialogDismissed,
                getContext());
    }

    @Override
    public void onBackupRequested() {
        startGoogleDriveSync(BackupMode.BACKUP);
    }

    @Override
    public void showBackupWarning(String message) {
        backupWarning.setText(message);
        backupWarning.setVisibility(View.VISIBLE);
        backupNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRestoreError(Throwable e) {
        // A recoverable auth error reopens the sign-in prompt; backupMode is still set, so the
        // same restore runs again once sign-in succeeds.
        if (e instanceof UserRecoverableAuthIOException) {
            startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_DRIVE_SYNC);
        } else {
            DialogUtils.showAlert(getString(Strings.error),
                    getString(Strings.settings_restore_failed, e.getMessage()),
                    getString(android.R.string.ok), null, getContext());
        }
    }

    @Override
    public void onRestoreFinished() {
        ((MainActivity) requireActivity()).setMenuScreenShown(false);
        getPresenter().loadAccount();
    }

    @Override
    public void onBackupError(Throwable e) {
        // As with restore, a recoverable auth error retries through sign-in with backupMode still
        // set to BACKUP.
        if (e instanceof UserRecoverableAuthIOException) {
            startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_DRIVE_SYNC);
        } else {
            DialogUtils.showAlert(getString(Strings.error),
                    getString(Strings.settings_backup_failed, e.getMessage()),
                    getString(android.R.string.ok), null, getContext());
        }
    }

    @Override
    public void launchBackupChooser() {
        launchCreateBackupDocument();
    }

    @Override
    public void launchRestoreChooser() {
        launchOpenBackupDocument();
    }

    @Override
    public void showResetSuccess() {
        SnackbarUtils.show(
                Strings.data_management_reset_all_progress_success, requireContext());
    }

    /**
     * Shows the failure's localized message, which may be null, in a plain error alert.
     */
    @Override
    public void onError(Throwable failure) {
        DialogUtils.showAlert(getString(Strings.error),
                failure.getLocalizedMessage(),
                getString(android.R.string.ok),
                null,
                requireContext());
    }

    @Override
    public void showMessage(String message) {
        DialogUtils.showAlert(null, message, getString(android.R.string.ok), null, getContext());
    }

    @Override
    public void setLoading(boolean isLoading) {
        syncController.setLoading(isLoading);
    }

    @Override
    public void onAccountLoaded(UserAccount account) {
        this.account = account;
        updateSignInState();
    }

    @Override
    public void onPremiumChanged(PremiumStatus premiumType, PurchaseType lastPurchaseType) {
        // The status is stored before the null check so that a later updateSignInState sees it
        // even if views are not bound yet.
        this.premiumType = premiumType;
        if (menuPremium == null) {
            return;
        }
        // FREE leaves the row enabled as a purchase entry; every other status disables it and
        // shows trial, subscription or lifetime text, falling back to the default label for any
        // other status.
        if (premiumType == PremiumStatus.FREE) {
            menuPremium.setText(featureFlags.isFullVersionNaming()
                    ? Strings.main_menu_full_version
                    : Strings.main_menu_premium_version);
            menuPremium.setTextColor(getResources().getColor(Colors.textPrimary));
            menuPremium.setEnabled(true);
        } else {
            if (premiumType == PremiumStatus.FREE_TRIAL) {
                menuPremium.setText(Strings.premium_product_active_free_trial);
            } else if (premiumType.isSubscription()) {
                menuPremium.setText(Strings.premium_product_active_subscription);
            } else if (premiumType == PremiumStatus.FOREVER || premiumType == PremiumStatus.FOREVER_ALL_LANGS) {
                menuPremium.setText(featureFlags.isFullVersionNaming()
                        ? Strings.premium_product_active_full_version
                        : Strings.premium_product_active_premium_version);
            } else {
                menuPremium.setText(featureFlags.isFullVersionNaming()
                        ? Strings.main_menu_full_version
                        : Strings.main_menu_premium_version);
            }
            menuPremium.setTextColor(getResources().getColor(Colors.textSecondary));
            menuPremium.setEnabled(false);
        }
        updateSignInState();
        // The cancel row appears only on Google Play for a subscription whose last purchase type
        // is IN_APP; every other case hides it.
        if (StoreDetector.getStore() == Store.GOOGLE_PLAY && premiumType.isSubscription()
                && lastPurchaseType == PurchaseType.IN_APP) {
            cancelSubscriptionView.setVisibility(View.VISIBLE);
        } else {
            cancelSubscriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPremiumFlowClosed() {
        // Notifies the parent that the premium flow closed, then refreshes purchases so the menu
        // reflects any new purchase.
        menuListener.onPremiumClosed();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getPresenter().refreshPurchases(activity);
        }
    }

    @Override
    public void hideBackupWarning() {
        backupWarning.setVisibility(View.GONE);
        backupNote.setVisibility(View.GONE);
    }

    @Override
    public void onRestoreRequested() {
        startGoogleDriveSync(BackupMode.RESTORE);
    }
}
