/*
 * Backs the category's RecyclerView, in which adapter position 0 is the header and position p from
 * 1 on shows words[p-1]; findPositionById, updateWord, removeWords and getSelectedPositions all
 * apply this offset of one. Selection is kept as a set of word ids, not positions, and selection
 * mode just means that set is non-empty. listener.setSelectionMode is called when a toggle or
 * removal flips that, and by clearSelection. Row taps, the header's sort and action buttons, and
 * choices in the actions dialog all go out through WordActionListener.
 */
package ru.prideren.englishwords.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import sorting.SearchOptions;

/**
 * The category's words under a header row (position 0) with the sort order and the category
 * actions. A tap on a word opens its menu, a long tap starts selecting; while words are selected a
 * tap toggles a word.
 */
class WordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface WordActionListener {
        void showWordMenu(Word word, int adapterPosition);

        void speakWord(Word word);

        void setSelectionMode(boolean selectionMode);

        void showSortDialog();

        void onCategoryAction(String action);

        void onHeaderScrolled(float offset);

        void setHeaderScrollEnabled(boolean enabled);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_WORD = 1;

    /** Custom categories get all the actions, built-in ones those from FIRST_BUILT_IN_ACTION on. */
    private static final String[] ACTIONS = {"edit", "import", "clear", "remove", "reset_progress", "export"};
    /**
     * Parallel to ACTIONS: index i holds the title of ACTIONS[i], so both arrays must keep the
     * same order and length.
     */
    private static final int[] ACTION_TITLES = {Strings.category_action_edit, Strings.category_action_import,
            Strings.category_action_clear, Strings.category_action_remove, Strings.category_action_reset_progress,
            Strings.category_action_export};
    /**
     * With six actions, built-in categories get only the last two: reset_progress and export.
     */
    private static final int FIRST_BUILT_IN_ACTION = 4;

    private final Context context;
    private final AppPreferences preferences;
    private final WordActionListener listener;

    /**
     * Starts empty, so before setWords the list has a single row, the header.
     */
    private List<Word> words = Collections.emptyList();
    /**
     * Insertion-ordered, so getSelectedIds returns the ids in the order they were ticked.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private SearchOptions order;
    private boolean isCustom;
    private int highlighted = RecyclerView.NO_POSITION;

    WordsAdapter(Context context, AppPreferences preferences, WordActionListener listener) {
        this.context = context;
        this.preferences = preferences;
        this.listener = listener;
    }

    /** isSupported does not change the rows. */
    void setWords(List<Word> words, SearchOptions order, boolean isSupported, boolean isCustom) {
        // Copied so that updateWord and removeWords can change it without touching the caller's
        // list.
        this.words = new ArrayList<>(words);
        this.order = order;
        this.isCustom = isCustom;
        // selectedIds is left as it is, so ticked words that are still in the new list stay
        // ticked.
        notifyDataSetChanged();
    }

    int findPositionById(long wordId) {
        for (int i = 0; i < words.size(); i++) {
            // Returns the adapter position: a word at index 2 is at position 3.
            if (words.get(i).getId() == wordId) return i + 1;
        }
        return RecyclerView.NO_POSITION;
    }

    void highlight(int adapterPosition) {
        highlighted = adapterPosition;
        notifyItemChanged(adapterPosition);
    }

    void updateWord(Word word, int adapterPosition) {
        words.set(adapterPosition - 1, word);
        notifyItemChanged(adapterPosition);
    }

    void removeWords(List<Integer> adapterPositions) {
        List<Integer> positions = new ArrayList<>(adapterPositions);
        // Removes from the highest position down, so each removal does not shift positions still
        // to be removed; [2, 5] removes 5 first, then 2.
        Collections.sort(positions, Collections.reverseOrder());
        boolean wasSelecting = isSelectionMode();
        for (int position : positions) {
            // A removed word also leaves the selection; if the selection empties, the listener is
            // told that selection mode ended.
            selectedIds.remove(words.remove(position - 1).getId());
            notifyItemRemoved(position);
        }
        if (wasSelecting && !isSelectionMode()) listener.setSelectionMode(false);
    }

    boolean isSelectionMode() {
        return !selectedIds.isEmpty();
    }

    void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        listener.setSelectionMode(false);
    }

    List<Long> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            if (selectedIds.contains(words.get(i).getId())) positions.add(i + 1);
        }
        return positions;
    }

    private void toggleSelection(Word word, int adapterPosition) {
        boolean wasSelecting = isSelectionMode();
        // remove returns false when the id was not selected, and only then is it added, so one
        // call toggles it.
        if (!selectedIds.remove(word.getId())) selectedIds.add(word.getId());
        notifyItemChanged(adapterPosition);
        // The callback fires only on a change: the first tick turns the mode on, and removing the
        // last tick turns it off.
        if (wasSelecting != isSelectionMode()) listener.setSelectionMode(isSelectionMode());
    }

    private void showCategoryActions() {
        // For a built-in category, titles has 6 - 4 = 2 entries, and choice 1 maps back to
        // ACTIONS[5], "export".
        int first = isCustom ? 0 : FIRST_BUILT_IN_ACTION;
        CharSequence[] titles = new CharSequence[ACTIONS.length - first];
        for (int i = 0; i < titles.length; i++) titles[i] = context.getString(ACTION_TITLES[first + i]);
        new AlertDialog.Builder(context)
                .setItems(titles, (d, which) -> listener.onCategoryAction(ACTIONS[first + which]))
                .show();
    }

    @Override
    public int getItemCount() {
        return words.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_WORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == TYPE_HEADER
                ? Layouts.item_category_words_header : Layouts.item_category_word, parent, false);
        // Rows keep no fields of their own, so an anonymous ViewHolder just wraps the inflated
        // view.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            TextView sort = view.findViewById(Ids.category_sort);
            // Without an order, the header shows a generic label; otherwise the title depends on
            // whether the category is custom.
            sort.setText(order == null ? context.getString(Strings.category_word_order) : context.getString(order.getTitleRes(isCustom)));
            sort.setOnClickListener(v -> listener.showSortDialog());
            view.findViewById(Ids.category_actions).setOnClickListener(v -> showCategoryActions());
            return;
        }
        Word word = words.get(position - 1);
        ((TextView) view.findViewById(Ids.word_text)).setText(word.getWord());
        ((TextView) view.findViewById(Ids.word_translation)).setText(preferences.getLanguage().getWordText(word));
        view.findViewById(Ids.word_speak).setOnClickListener(v -> listener.speakWord(word));
        view.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row was bound, because
            // removeWords can move rows after binding.
            if (isSelectionMode()) toggleSelection(word, holder.getAdapterPosition());
            else listener.showWordMenu(word, holder.getAdapterPosition());
        });
        view.setOnLongClickListener(v -> {
            // A long tap always toggles, so it is what starts selection mode when nothing is
            // ticked.
            toggleSelection(word, holder.getAdapterPosition());
            return true;
        });
        boolean selected = selectedIds.contains(word.getId());
        view.setSelected(selected);
        // The selection color wins over the highlight; other rows get 0, which clears a color left
        // on a recycled view.
        view.setBackgroundColor(selected ? ContextCompat.getColor(context, Colors.word_selected)
                : position == highlighted ? ContextCompat.getColor(context, Colors.word_highlight) : 0);
    }
}
