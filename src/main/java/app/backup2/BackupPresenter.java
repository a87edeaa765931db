package app.backup2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.api.services.drive.Drive;

import io.reactivex.Completable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import backup.BackupManager;

import mvp.BasePresenter;

import ru.prideren.data.repository.AccountRepository;
import ru.prideren.data.repository.WordRepository;

import res.Strings;

/**
 * Each operation follows one pattern: it shows progress where needed, chains the work, and reports
 * the outcome to the view. Every subscription is registered through addDisposable.
 */
class BackupPresenter extends BasePresenter<BackupView> {

    private final BackupManager backupManager;
    private final AccountRepository accountRepository;
    private final WordRepository backupRepository;
    private final Context context;

    BackupPresenter(Context context, BackupManager backupManager, AccountRepository accountRepository, WordRepository backupRepository) {
        this.context = context;
        this.backupManager = backupManager;
        this.accountRepository = accountRepository;
        this.backupRepository = backupRepository;
    }

    private void onAccountReady() throws Exception {
        getView().onAccountDeleted();
    }

    private void onAccountFailed(Throwable t) throws Exception {
        getView().onError(t);
    }

    private void hideBackupProgress() throws Exception {
        getView().showProgress(false);
    }

    private void onBackupComplete() throws Exception {
        getView().onProgressReset();
    }

    private void onBackupFailed(Throwable t) throws Exception {
        getView().onError(t);
    }

    private void hideUploadProgress() throws Exception {
        getView().showProgress(false);
    }

    private void onUploadComplete() throws Exception {
        getView().onUploadSuccess();
    }

    private void onUploadFailed(Throwable t) throws Exception {
        getView().onUploadError(t);
    }

    private void onSignOutComplete() throws Exception {
        getView().onSignedOut();
    }

    /**
     * Progress is turned on before the chain is built, and hideUploadProgress, passed to doFinally, turns
     * it off again. Success and failure go to the upload-specific view callbacks.
     */
    private void startUpload(String tag, Completable completable) {
        getView().showProgress(true);
        addDisposable(completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideUploadProgress)
                .subscribe(this::onUploadComplete,
                        this::onUploadFailed));
    }

    /**
     * The tag is carried into showRestoreResult to choose the success message, so it must be
     * exactly "File" or "GoogleDrive".
     */
    private void startRestore(String tag, Completable completable) {
        getView().showProgress(true);
        addDisposable(completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideRestoreProgress)
                .subscribe(() -> showRestoreResult(tag),
                        this::onRestoreFailed));
    }

    private void hideRestoreProgress() throws Exception {
        getView().showProgress(false);
    }

    /**
     * A null tag throws NullPointerException here. An unknown tag shows no message at all.
     */
    private void showRestoreResult(String tag) throws Exception {
        if (tag.equals("File")) {
            getView().showMessage(context.getString(Strings.settings_backup_ok_local));
        } else if (tag.equals("GoogleDrive")) {
            // The second argument fills the format placeholder of the Drive message with the
            // backup file name.
            getView().showMessage(context.getString(Strings.settings_backup_ok_google_drive, "reword_it.backup"));
        }
    }

    private void onRestoreFailed(Throwable t) throws Exception {
        getView().onRestoreError(t);
    }

    /**
     * Sign-out errors end here, so on failure the view gets no callback; onSignedOut is called
     * only on success.
     */
    private static void ignoreError(Throwable error) throws Exception {
    }

    void showAccountList() {
        getView().showAccount(accountRepository.getUser());
    }

    /**
     * Runs resetProgressAsync on the word repository. Success is reported as onProgressReset.
     */
    void startBackup() {
        getView().showProgress(true);
        addDisposable(backupRepository.resetProgressAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideBackupProgress)
                .subscribe(this::onBackupComplete,
                        this::onBackupFailed));
    }

    void backupToDrive(Drive service) {
        startUpload("GoogleDrive", backupManager.backupToDrive(service));
    }

    void backupToFile(Uri destination) {
        startUpload("File", backupManager.backupToFile(destination));
    }

    void signOut() {
        addDisposable(accountRepository.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignOutComplete,
                        BackupPresenter::ignoreError));
    }

    /**
     * Does no background work. It either starts the sign-in intent or reports Drive as ready at
     * once.
     */
    void requestDriveAuth(Activity activity) {
        if (backupManager.isSignInRequired()) {
            getView().startSignIn(backupManager.getSignInIntent(activity));
        } else {
            getView().onDriveReady();
        }
    }

    void restoreFromDrive(Drive driveService) {
        startRestore("GoogleDrive", backupManager.restoreFromDrive(driveService));
    }

    void restoreFromFile(Uri inputUri) {
        startRestore("File", backupManager.restoreFromFile(inputUri));
    }

    /**
     * Calls deleteAccount. On success the view receives onAccountDeleted through onAccountReady,
     * and errors go to onError.
     */
    void verifyAccount() {
        addDisposable(accountRepository.deleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountReady,
                        this::onAccountFailed));
    }
}
