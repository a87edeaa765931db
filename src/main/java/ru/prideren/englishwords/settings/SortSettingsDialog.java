/*
 * A DialogFragment whose title, option labels and preselected index travel in its arguments
 * Bundle, so newInstance is the way to create one and the values survive recreation. Tapping an
 * option casts the host activity to SortSettingsListener, reports the tapped index and dismisses.
 * A host that does not implement the interface fails with ClassCastException on the first tap.
 */
package ru.prideren.englishwords.settings;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A single-choice list of sort orders. The choice goes to the host activity, which must be a
 * SortSettingsListener.
 */
public class SortSettingsDialog extends DialogFragment {

    public interface SortSettingsListener {
        /**
         * which is the position in the names array passed to newInstance.
         */
        void onSortSelected(SortSettingsDialog dialog, int which);
    }

    private static final String KEY_TITLE = "title";
    private static final String KEY_NAMES = "names";
    private static final String KEY_SELECTED = "selected";

    public static SortSettingsDialog newInstance(String title, String[] names, int selected) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArray(KEY_NAMES, names);
        args.putInt(KEY_SELECTED, selected);
        SortSettingsDialog dialog = new SortSettingsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setSingleChoiceItems(args.getStringArray(KEY_NAMES), args.getInt(KEY_SELECTED), (d, which) -> {
                    ((SortSettingsListener) requireActivity()).onSortSelected(this, which);
                    dismiss();
                })
                .create();
    }
}
