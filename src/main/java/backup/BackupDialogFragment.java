package backup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import model.BackupMode;
import res.Strings;

/**
 * Asks where a backup goes to, or comes from: Google Drive or a document on the device. The
 * choice goes to the parent fragment, which implements BackupDialogListener.
 */
public class BackupDialogFragment extends DialogFragment {

    private static final String ARG_MODE = "mode";

    public interface BackupDialogListener {
        /** Back up to Google Drive. */
        void onBackupRequested();

        /** Restore from Google Drive. */
        void onRestoreRequested();

        /** Back up to a document the user picks. */
        void launchBackupChooser();

        /** Restore from a document the user picks. */
        void launchRestoreChooser();
    }

    public static BackupDialogFragment newInstance(BackupMode mode) {
        BackupDialogFragment fragment = new BackupDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean backup = requireArguments().getSerializable(ARG_MODE) == BackupMode.BACKUP;
        String[] places = {getString(Strings.backup_dialog_google_drive), getString(Strings.backup_dialog_file)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(backup ? Strings.main_menu_backup : Strings.main_menu_restore)
                .setItems(places, (dialog, which) -> {
                    BackupDialogListener listener = (BackupDialogListener) getParentFragment();
                    if (which == 0) {
                        if (backup) listener.onBackupRequested(); else listener.onRestoreRequested();
                    } else {
                        if (backup) listener.launchBackupChooser(); else listener.launchRestoreChooser();
                    }
                })
                .create();
    }
}
