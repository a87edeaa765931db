/*
 * Builds a list dialog of word actions. Each onX call appends a title and its action at matching
 * indexes of two lists. show() then lists the titles in the order they were added and runs the
 * action at the tapped index. onCopy adds an entry only when there are targets. Tapping it opens a
 * second list of the targets' names, and picking one passes that category's name to the callback.
 */
package menu;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.category.format.Language;
import app.model.Category;
import res.Strings;

/**
 * The actions offered for one word, as a list dialog. Only the actions given to the builder are
 * listed; copy asks for the target category in a second list.
 */
public class WordMenu {

    public static class Builder {
        private final Context context;
        private final List<String> titles = new ArrayList<>();
        private final List<Runnable> actions = new ArrayList<>();

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
        }

        /**
         * titles and actions always grow together and keep the same length, which show() relies on
         * to map a tap back to its action.
         */
        private Builder add(int titleRes, Runnable action) {
            titles.add(context.getString(titleRes));
            actions.add(action);
            return this;
        }

        public Builder onReset(Runnable action) {
            return add(Strings.word_menu_reset, action);
        }

        public Builder onLearn(Runnable action) {
            return add(Strings.word_menu_learn, action);
        }

        public Builder onMarkKnown(Runnable action) {
            return add(Strings.word_menu_mark_known, action);
        }

        /** Listed only when there is a category to copy into. */
        public Builder onCopy(List<Category> targets, Language language, Consumer<String> onTarget) {
            // With an empty target list, no copy entry is added and the builder is returned
            // unchanged.
            if (targets.isEmpty()) return this;
            CharSequence[] names = new CharSequence[targets.size()];
            // Names are built here in target order, so the index tapped in the second list picks
            // that same category from targets.
            for (int i = 0; i < names.length; i++) names[i] = language.getWord(targets.get(i));
            return add(Strings.word_menu_copy, () -> new AlertDialog.Builder(context)
                    .setTitle(Strings.word_dialog_action_copy_to_my_words)
                    .setItems(names, (d, which) -> onTarget.accept(targets.get(which).getName()))
                    .show());
        }

        public Builder onReport(Runnable action) {
            return add(Strings.word_menu_report, action);
        }

        public Builder onEdit(Runnable action) {
            return add(Strings.word_menu_edit, action);
        }

        public Builder onRemove(Runnable action) {
            return add(Strings.word_menu_remove, action);
        }

        /** The targets are named in the language given to onCopy. */
        public void show(Language language) {
            // The dialog has no title. With no actions added, it shows an empty list.
            new AlertDialog.Builder(context)
                    .setItems(titles.toArray(new CharSequence[0]), (d, which) -> actions.get(which).run())
                    .show();
        }
    }
}
