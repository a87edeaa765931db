/*
 * Builds and shows AndroidX alert dialogs in one call each. Every variant sets a title, a message
 * and a positive button; they differ only in whether a dismiss callback or a negative button is
 * added.
 */
package app.ui.words;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert and confirmation dialogs. A null title shows none; a null listener only closes the
 * dialog.
 */
public class DialogUtils {

    public static void showAlert(String title, String message, String positive,
                                 DialogInterface.OnClickListener onPositive, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .show();
    }

    /**
     * The dismiss listener runs whenever the dialog closes: after a button press as well as on
     * back or an outside tap. It therefore fires even after onPositive has already run.
     */
    public static void showAlertWithDismissListener(String title, String message, String positive,
                                                    DialogInterface.OnClickListener onPositive,
                                                    DialogInterface.OnDismissListener onDismiss,
                                                    Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * show() is called at once, so the context must be able to display windows, such as an
     * Activity. Either button closes the dialog after its listener runs.
     */
    public static void showConfirmation(String title, String message, String positive, String negative,
                                        DialogInterface.OnClickListener onPositive,
                                        DialogInterface.OnClickListener onNegative, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }
}
