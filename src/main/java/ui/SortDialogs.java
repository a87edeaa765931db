package ui;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import ru.prideren.englishwords.settings.SortSettingsDialog;

/**
 * The sort order dialog: the options it lists and how to show it.
 */
public class SortDialogs {

    public static class SortOptionItem<T> {
        private final T value;
        private final String name;

        public SortOptionItem(T value, String name) {
            this.value = value;
            this.name = name;
        }

        public T getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Refills options with names[i] for values[i] and returns the index of current, -1 when it is
     * not among the values.
     */
    public static <T> int fillOptions(List<SortOptionItem<T>> options, T current, String[] names, T[] values) {
        options.clear();
        int selected = -1;
        for (int i = 0; i < values.length; i++) {
            options.add(new SortOptionItem<>(values[i], names[i]));
            if (values[i].equals(current)) selected = i;
        }
        return selected;
    }

    /** The activity gets the choice through SortSettingsDialog.SortSettingsListener. */
    public static <T> void show(FragmentActivity activity, int titleRes, List<SortOptionItem<T>> options, int selected, String tag) {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) names[i] = options.get(i).getName();
        SortSettingsDialog.newInstance(activity.getString(titleRes), names, selected)
                .show(activity.getSupportFragmentManager(), tag);
    }
}
