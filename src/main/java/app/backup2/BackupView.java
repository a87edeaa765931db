package app.backup2;

import account.UserAccount;
import app.subscription.PremiumStatus;
import app.subscription.PurchaseType;
import listener.LoadingListener;

/** What BackupPresenter shows on the menu screen. */
public interface BackupView extends LoadingListener {

    /** The screen that hosts the menu, told when the premium screen opened from the menu closes. */
    interface MenuParentListener {
        void onPremiumClosed();
    }

    void onError(Throwable error);

    /** A message in an alert without a title. */
    void showMessage(String message);

    /** A null account means nobody is signed in. */
    void onAccountLoaded(UserAccount account);

    /** After sign-out or account deletion. */
    void onAccountChanged();

    void showResetSuccess();

    void onBackupError(Throwable error);

    void onRestoreError(Throwable error);

    void onRestoreSucceeded();

    void onSyncFinished();

    void onRestoreFinished();

    void onPremiumChanged(PremiumStatus premiumType, PurchaseType lastPurchaseType);

    void showBackupWarning(String message);

    void hideBackupWarning();
}
