/*
 * Turns view requests into RxJava chains on the backup manager, the account and word repositories
 * and the premium plans manager, and sends each outcome back to the BackupView. Every chain
 * subscribes on the io scheduler and observes on the Android main thread, so view callbacks run on
 * the UI thread. Each chain is handed to addDisposable so the base presenter can dispose it.
 * Backup, restore and reset show loading before subscribing and clear it in doFinally. Sign-out,
 * account deletion and purchase refresh show no loading. Uploads and restores share startUpload
 * and startRestore, and the tag changes only the upload success message.
 */
package app.backup2;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.api.services.drive.Drive;

import io.reactivex.Completable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import backup.BackupManager;

import javax.inject.Inject;

import app.premium.PremiumPlansManager;

import mvp.BasePresenter;

import ru.prideren.data.repository.AccountRepository;
import ru.prideren.data.repository.WordRepository;

import res.Strings;

public class BackupPresenter extends BasePresenter<BackupView> {

    private final BackupManager backupManager;
    private final AccountRepository accountRepository;
    private final WordRepository wordRepository;
    private final PremiumPlansManager premiumPlansManager;
    /**
     * Used only to resolve string resources for the backup success messages.
     */
    private final Context context;

    @Inject
    public BackupPresenter(Context context, BackupManager backupManager, AccountRepository accountRepository, WordRepository wordRepository, PremiumPlansManager premiumPlansManager) {
        this.context = context;
        this.backupManager = backupManager;
        this.accountRepository = accountRepository;
        this.wordRepository = wordRepository;
        this.premiumPlansManager = premiumPlansManager;
    }

    /**
     * These private callbacks are passed as method references to subscribe and doFinally. Their
     * throws Exception clauses match RxJava's Action and Consumer signatures. Because observeOn
     * comes first in each chain, they run on the main thread.
     */
    private void onAccountDeleted() throws Exception {
        getView().onAccountChanged();
    }

    private void onDeleteAccountFailed(Throwable t) throws Exception {
        getView().onError(t);
    }

    private void hideResetProgress() throws Exception {
        getView().setLoading(false);
    }

    private void onResetComplete() throws Exception {
        getView().showResetSuccess();
    }

    private void onResetFailed(Throwable t) throws Exception {
        getView().onError(t);
    }

    private void hideUploadProgress() throws Exception {
        getView().setLoading(false);
    }

    private void onRestoreComplete() throws Exception {
        getView().onRestoreSucceeded();
    }

    private void onUploadFailed(Throwable t) throws Exception {
        getView().onBackupError(t);
    }

    private void onSignOutComplete() throws Exception {
        getView().onAccountChanged();
    }

    /**
     * Progress is turned on before the chain is built, and hideUploadProgress, passed to doFinally, turns
     * it off again. The tag is carried into showBackupResult to choose the success message, so it
     * must be exactly "File" or "GoogleDrive". Failure goes to onBackupError.
     */
    private void startUpload(String tag, Completable completable) {
        getView().setLoading(true);
        // doFinally sits after observeOn, so on completion or error it hides progress on the main
        // thread. RxJava also runs it on disposal, so loading is cleared even if the presenter
        // drops the subscription.
        addDisposable(completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideUploadProgress)
                .subscribe(() -> showBackupResult(tag),
                        this::onUploadFailed));
    }

    /**
     * Success goes to onRestoreSucceeded and failure to onRestoreError, whatever the tag.
     */
    private void startRestore(String tag, Completable completable) {
        getView().setLoading(true);
        // Shares the upload chain's ordering. The tag argument is not read here, so Drive and file
        // restores produce identical view callbacks.
        addDisposable(completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideRestoreProgress)
                .subscribe(this::onRestoreComplete,
                        this::onRestoreFailed));
    }

    private void hideRestoreProgress() throws Exception {
        getView().setLoading(false);
    }

    private void showBackupResult(String tag) throws Exception {
        // tag must be non-null, or equals throws. Any value other than the two literals shows no
        // message, while doFinally still clears loading.
        if (tag.equals("File")) {
            getView().showMessage(context.getString(Strings.settings_backup_ok_local));
        } else if (tag.equals("GoogleDrive")) {
            // The literal file name is passed as the format argument of the Drive success string.
            getView().showMessage(context.getString(Strings.settings_backup_ok_google_drive, "reword_it.backup"));
        }
    }

    private void onRestoreFailed(Throwable t) throws Exception {
        getView().onRestoreError(t);
    }

    /**
     * Sign-out and purchase-refresh errors end here, so on failure the view gets no callback;
     * onAccountChanged is called only on success.
     */
    private static void ignoreError(Throwable error) throws Exception {
    }

    void loadAccount() {
        // Runs synchronously on the calling thread, with no loading indicator and no error
        // routing.
        getView().onAccountLoaded(accountRepository.getUser());
    }

    /**
     * Runs resetProgressAsync on the word repository. Success is reported as showResetSuccess.
     */
    void resetAllProgress() {
        getView().setLoading(true);
        addDisposable(wordRepository.resetProgressAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideResetProgress)
                .subscribe(this::onResetComplete,
                        this::onResetFailed));
    }

    void refreshPurchases(FragmentActivity activity) {
        // Each emitted pair is split into two arguments for onPremiumChanged, and any number of
        // emissions is forwarded. On error, ignoreError leaves the view without a call and shows
        // no loading.
        addDisposable(premiumPlansManager.observePurchases(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(purchase -> getView().onPremiumChanged(purchase.first, purchase.second),
                        BackupPresenter::ignoreError));
    }

    void backupToDrive(Drive service) {
        // backupToDrive is called here to build the Completable before startUpload switches
        // loading on. The GoogleDrive tag selects the Drive success message in showBackupResult.
        startUpload("GoogleDrive", backupManager.backupToDrive(service));
    }

    void backupToFile(Uri destination) {
        startUpload("File", backupManager.backupToFile(destination));
    }

    void signOut() {
        // On success the view gets onAccountChanged, the same callback account deletion uses.
        addDisposable(accountRepository.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignOutComplete,
                        BackupPresenter::ignoreError));
    }

    void restoreFromDrive(Drive driveService) {
        // The tag has no effect on the result, because startRestore ignores it.
        startRestore("GoogleDrive", backupManager.restoreFromDrive(driveService));
    }

    void restoreFromFile(Uri inputUri) {
        startRestore("File", backupManager.restoreFromFile(inputUri));
    }

    /**
     * Calls deleteAccount. On success the view receives onAccountChanged through onAccountDeleted,
     * and errors go to onError.
     */
    void deleteAccount() {
        addDisposable(accountRepository.deleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountDeleted,
                        this::onDeleteAccountFailed));
    }
}
