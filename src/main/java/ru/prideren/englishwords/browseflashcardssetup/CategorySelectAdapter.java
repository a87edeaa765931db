/*
 * A RecyclerView adapter for a category checklist, where row 0 is a "select all" row placed ahead
 * of the real categories. setData must run before anything binds: it puts a null at index 0 so
 * that `categories` and `selected` share indices. Ticking a row writes `selected`, tells the
 * listener whether any category is ticked, and rebinds that row and row 0. Ticking row 0 writes
 * its state into every other row and rebinds them all. getSelectedNames reads the ticked names
 * back.
 */
package ru.prideren.englishwords.browseflashcardssetup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;

import app.category.format.CategoryIcons;
import app.category.format.Language;
import app.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.prideren.englishwords.widget.CategoryIconView;

import res.Ids;
import res.Layouts;
import res.Plurals;
import res.Strings;

public class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectAdapter.CategoryViewHolder> {

    /**
     * Gives each category row its display name through getWord.
     */
    private final Language nameProvider;
    private final OnSelectionChangedListener listener;

    /** Нулевой элемент используется как взаимодействие "выбрать все" */
    private List<Category> categories;
    /**
     * Runs in step with `categories`: index i holds the tick state of categories.get(i). Index 0
     * starts false and is never written, so it never counts as a selection.
     */
    private List<Boolean> selected;
    /**
     * Word total shown on the select-all row. It is passed to setData, not summed from the
     * category counts.
     */
    private int wordCount;

    public CategorySelectAdapter(Language nameProvider, OnSelectionChangedListener listener) {
        this.nameProvider = nameProvider;
        this.listener = listener;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final CategoryIconView icon;
        private final TextView nameView;
        private final TextView countView;
        private final IndeterminateCheckBox checkBox;

        CategoryViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(Ids.item_review_category_icon);
            nameView = itemView.findViewById(Ids.item_review_category_name);
            countView = itemView.findViewById(Ids.item_review_category_count);
            checkBox = itemView.findViewById(Ids.item_review_category_checkbox);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder h, final int position) {
        // Binds with an empty payload list so that both bind entry points share one body.
        onBindViewHolder(h, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder h, final int position, List<Object> payloads) {
        // настраиваются элементы холдера в зависимости от позиции
        if (position == 0) {
            h.icon.setVisibility(View.INVISIBLE);
            h.nameView.setText(Strings.browse_flashcards_select_all);
            h.countView.setText(h.itemView.getResources().getQuantityString(Plurals.n_words, wordCount, wordCount));
            // Detaches both listeners before the state is set from data, so that setting a
            // recycled holder does not call onSelectAllChanged or onItemChecked.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setOnStateChangedListener(null);

            boolean all = true, none = true;
            // Example: selected = [false, true, false] sets all=false and none=false, so the box
            // turns indeterminate. With no categories the loop never runs, both flags stay true,
            // and the box is shown checked.
            for (int index = 1; index < selected.size(); index++) {
                if (!selected.get(index)) all = false;
                else none = false;
            }
            if (all) h.checkBox.setChecked(true);
            else if (none) h.checkBox.setChecked(false);
            else h.checkBox.setIndeterminate(true);
            // Attached only after the state is set, so only user changes reach onSelectAllChanged.
            h.checkBox.setOnStateChangedListener((checkBox, state) -> onSelectAllChanged(checkBox, state));
        } else {
            Category category = categories.get(position);
            h.icon.setVisibility(View.VISIBLE);
            h.icon.setIcon(CategoryIcons.getInstance().getIcon(category));
            h.nameView.setText(nameProvider.getWord(category));
            h.countView.setText(h.itemView.getResources().getQuantityString(Plurals.n_words, category.getCount(), category.getCount()));
            h.checkBox.setOnStateChangedListener(null);
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(selected.get(position));
            h.checkBox.setOnCheckedChangeListener((button, checked) -> onItemChecked(h, button, checked));
        }

        // A tap anywhere on the row toggles the checkbox, and the checkbox's own listener then
        // handles the change.
        h.itemView.setOnClickListener(view -> onItemClicked(h, view));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(Layouts.item_browse_flashcards_category, parent, false);

        return new CategoryViewHolder(itemView);
    }

    public List<String> getSelectedNames() {
        List<String> selectedNames = new ArrayList<>();
        // Before setData there is nothing to read, so the result is empty.
        if (categories == null) return selectedNames;
        for (int i = 1; i < categories.size(); i++) {
            // Starts at 1 to skip the null select-all slot.
            if (selected.get(i)) selectedNames.add(categories.get(i).getName());
        }
        return selectedNames;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @SuppressWarnings("unused")
    private static void onItemClicked(CategoryViewHolder h, View v) {
        h.checkBox.toggle();
    }

    @SuppressWarnings("ConstantConditions")
    private void onItemChecked(CategoryViewHolder holder, CompoundButton button, boolean checked) {
        // Reads the position from the holder when the event fires, not the position captured at
        // bind time, because rows may have shifted since.
        int position = holder.getAdapterPosition();
        // The position > 0 check keeps index 0 untouched.
        if (position > 0) selected.set(position, checked);
        // Because index 0 stays false, contains(true) is true only when a real category is ticked.
        listener.onSelectionChanged(selected.contains(true));
        // Row 0 is rebound so its tri-state box follows this change. The non-null payload sends
        // the rebind through the three-argument onBindViewHolder.
        notifyItemChanged(0, new Object());
        notifyItemChanged(position, new Object());
    }

    @SuppressWarnings("ConstantConditions")
    private void onSelectAllChanged(IndeterminateCheckBox checkBox, Boolean state) {
        // A null state is the indeterminate state, which selects nothing, so the selection is left
        // unchanged.
        if (state == null) return;
        for (int i = 1; i < selected.size(); i++) selected.set(i, state);
        listener.onSelectionChanged(selected.contains(true));
        notifyItemRangeChanged(0, selected.size(), new Object());
    }

    public void setData(List<Category> data, List<String> selectedNames, int wordCount) {
        // One extra slot of capacity for the select-all placeholder.
        categories = new ArrayList<>(data.size() + 1);
        // The null entry is never dereferenced, because binding and getSelectedNames both treat
        // index 0 separately.
        categories.add(null);
        categories.addAll(data);
        selected = new ArrayList<>(Collections.nCopies(data.size() + 1, false));
        this.wordCount = wordCount;
        for (int i = 1; i < categories.size(); i++) {
            // Names in selectedNames that match no category are ignored.
            if (selectedNames.contains(categories.get(i).getName())) selected.set(i, true);
        }
        notifyDataSetChanged();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean anySelected);
    }
}
