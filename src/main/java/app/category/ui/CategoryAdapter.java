/*
 * Flattens a list of categories and a list of category groups into RecyclerView rows and binds
 * each row, while keeping a selection set of category names. The row order is: an optional add
 * row, then the enabled categories, then a spacer, then each group header followed by its words
 * when that group is expanded, and finally every category that is neither enabled nor inside a
 * group. The selection is seeded from isSecure in setData and then changed by the per-row
 * checkboxes and by the groups' tri-state boxes, and each change is reported to the listener.
 * Expansion is tracked by group title and survives setData. Every bound row is tagged with a box
 * position derived from where the spacer sits.
 */
package app.category.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.category.format.CategoryIcons;
import app.category.format.Language;
import app.model.Category;
import app.ui.words.BoxPosition;
import app.ui.words.DimenUtil;

import com.buildware.widget.indeterm.IndeterminateCheckBox;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.prideren.englishwords.widget.CategoryIconView;

import config.BuildFlags;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Plurals;
import res.Strings;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; any row that is not an add, divider or group
     * row is treated as TYPE_CATEGORY.
     */
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_ADD = 2;
    private static final int TYPE_DIVIDER = 3;
    private static final int TYPE_EXPANDABLE_CATEGORY = 4;

    /**
     * Flattened row list that mixes AddItem, DividerItem, CategoryGroup and Category objects; it
     * is null until the first setData call.
     */
    private List<Object> items;
    /**
     * The inputs from the last setData call, kept so that toggleExpanded can rebuild the rows
     * without new data.
     */
    private List<CategoryGroup> groups;
    private List<Category> words;
    /**
     * Names of the selected categories; one name covers every row that shows the same category,
     * whether at the top level or inside a group.
     */
    private Set<String> selectedKeys;
    /**
     * Titles of the expanded groups; setData leaves this set alone, so expansion carries over when
     * data is reloaded.
     */
    private final Set<String> expandedKeys = new HashSet<>();

    /**
     * Callbacks for user actions. In onWordCheckedChanged, hasSelected tells whether any category
     * is still selected after the change.
     */
    public interface CategoryListener {
        void onAddClicked();

        void onWordClicked(Category word);

        void onWordCheckedChanged(Category word, boolean hasSelected);

        void onGroupClicked(CategoryGroup group);
    }

    private final CategoryListener listener;
    private final Language labelFormatter;
    private final boolean showAddButton;
    private final boolean clickToggles;
    private final boolean showCheckboxes;

    /**
     * showAddButton adds the leading add row, clickToggles makes a row click also flip that row's
     * checkbox, and showCheckboxes set to false hides the checkboxes.
     */
    public CategoryAdapter(CategoryListener listener,
                           Language labelFormatter,
                           boolean showAddButton,
                           boolean clickToggles,
                           boolean showCheckboxes) {
        this.listener = listener;
        this.labelFormatter = labelFormatter;
        this.showAddButton = showAddButton;
        this.clickToggles = clickToggles;
        this.showCheckboxes = showCheckboxes;
    }

    /**
     * An enabled word can appear twice, once at the top and again inside an expanded group.
     * Example: add row shown, enabled w1 and w2, collapsed groups G1 and G2 gives [Add, w1, w2,
     * Divider, G1, G2] with headerPosition 3.
     */
    private List<Object> buildItems(List<Category> words, List<CategoryGroup> groups, Set<String> expanded, boolean showAddButton) {
        List<Category> groupedWords = new ArrayList<>();
        List<Object> result = new ArrayList<>();
        if (showAddButton) {
            result.add(new AddItem());
        }
        for (Category w : words) {
            if (!w.isEnabled()) continue;
            result.add(w);
            groupedWords.add(w);
        }
        // A lone add row still counts as content, so it gets a spacer too; when there is no
        // leading content at all, headerPosition becomes -1 and no spacer is added.
        if (!result.isEmpty()) {
            result.add(new DividerItem());
            this.headerPosition = result.size() - 1;
        } else {
            headerPosition = -1;
        }
        for (CategoryGroup g : groups) {
            result.add(g);
            if (expanded.contains(g.title)) {
                result.addAll(g.words);
            }
            // Group words are recorded even when the group is collapsed, so the last loop only
            // appends categories that are disabled and belong to no group.
            groupedWords.addAll(g.words);
        }
        for (Category w : words) {
            if (!groupedWords.contains(w)) {
                result.add(w);
            }
        }
        return result;
    }

    /**
     * Matches on name rather than object identity and returns the first match, which is the
     * top-level copy for an enabled word; returns -1 when no row has that name.
     */
    private int indexOfWord(Category word) {
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (!(obj instanceof Category)) continue;

            Category w = (Category) obj;
            if (!w.getName().equals(word.getName())) continue;

            return i;
        }
        return -1;
    }

    public void setData(List<Category> words, List<CategoryGroup> groups) {
        // Decided before the null check, and a null word list leaves all earlier state in place.
        boolean firstTime = items == null || items.isEmpty();
        if (words == null) {
            return;
        }
        this.items = buildItems(words, groups, expandedKeys, showAddButton);
        this.groups = groups;
        this.words = words;
        // Rebuilds the selection from isSecure on every call, so any earlier selection is
        // replaced.
        this.selectedKeys = new HashSet<>(words.size());
        for (Category w : words) {
            if (w.isSecure()) {
                selectedKeys.add(w.getName());
            }
        }

        if (firstTime) {
            // On the first fill the rows are announced as insertions; later loads use a full
            // refresh because the row diff is not computed.
            notifyItemRangeInserted(0, items.size());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy in HashSet order, or an empty list before setData has run.
     */
    public List<String> getSelectedKeys() {
        if (selectedKeys == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(selectedKeys);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD: {
                View v = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_category_add, parent, false);
                return new AddButtonHolder(v);
            }

            case TYPE_EXPANDABLE_CATEGORY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_expandable_category, parent, false);
                return new ExpandableCategoryHolder(v);
            }

            // The spacer is a plain view 16dp high with nothing inside it, so it needs no layout
            // resource.
            case TYPE_DIVIDER: {
                View v = new View(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(16.0f)));
                return new SpacerHolder(v);
            }

            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_category, parent, false);
                return new CategoryHolder(v);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passing an empty payload list sends every plain bind down the full-bind path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * Index of the spacer row, or -1 when no spacer exists; buildItems sets it, and it drives the
     * box-position choice in onBindViewHolder.
     */
    private int headerPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (items == null) return;
        BoxPosition boxPosition;
        // With headerPosition 3 in a list of 6 rows, positions 0 to 5 become TOP, INSIDE, BOTTOM,
        // OUT_OF_BOX, TOP, BOTTOM. When headerPosition is 1, the single row above the spacer
        // becomes SINGLE.
        if (position == headerPosition) {
            boxPosition = BoxPosition.OUT_OF_BOX;
        } else if (position == 0 && headerPosition == 1) {
            boxPosition = BoxPosition.SINGLE;
        } else if (position == (headerPosition - 1) || position == (items.size() - 1)) {
            boxPosition = BoxPosition.BOTTOM;
        } else if (position == 0 || position == headerPosition + 1) {
            boxPosition = BoxPosition.TOP;
        } else {
            boxPosition = BoxPosition.INSIDE;
        }

        holder.itemView.setTag(Ids.item_box_position, boxPosition);
        Object item = items.get(position);
        if (item instanceof AddItem) {
            AddButtonHolder h = (AddButtonHolder) holder;
            h.icon.setImageResource(Drawables.ic_plus);
            h.title.setText(Strings.categories_add);
            h.itemView.setOnClickListener(this::onAddClicked);
        } else if (item instanceof DividerItem) {
            // Spacer rows have nothing to bind
        } else if (item instanceof CategoryGroup) {
            ExpandableCategoryHolder h = (ExpandableCategoryHolder) holder;
            CategoryGroup group = (CategoryGroup) items.get(position);
            if (!showCheckboxes) {
                h.checkBox.setVisibility(View.GONE);
            }
            // A non-empty payload (from onWordChecked or toggleExpanded) means that just the box
            // position and the group's tri-state box need recomputing.
            if (!payloads.isEmpty()) {
                updateCategoryCheckState(h.checkBox, group);
            } else {
                h.title.setText(group.title);
                h.icon.setIcon(group.iconId);
                boolean isExpanded = expandedKeys.contains(group.title);
                h.setExpandedImmediate(isExpanded);
                h.helpView.setOnClickListener(v -> onCategoryClicked(group, v));
                h.itemView.setOnClickListener(v -> toggleExpanded(group, h, v));
                // The listener is detached before the programmatic state change so that it does
                // not run onCategoryCheckChanged and push the shown state onto every word in the
                // group.
                h.checkBox.setOnStateChangedListener(null);
                updateCategoryCheckState(h.checkBox, group);
                h.checkBox.setOnStateChangedListener((checkBox, checked) -> onCategoryCheckChanged(group, checkBox, checked));
            }
        } else {
            CategoryHolder h = (CategoryHolder) holder;
            Category word = (Category) item;
            if (!showCheckboxes) {
                h.checkBox.setVisibility(View.GONE);
            } else {
                h.checkBox.setVisibility(View.VISIBLE);
            }
            // A recycled holder still carries the listener for its previous row, so it is removed
            // before setChecked to keep that old row's selection from changing.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(selectedKeys.contains(word.getName()));
            boolean nested = false;
            // The break exits only the inner loop; the outer loop keeps scanning, which does not
            // change the result.
            for (CategoryGroup g : groups) {
                for (Category w : g.words) {
                    if (w.getName().equals(word.getName())) {
                        nested = true;
                        break;
                    }
                }
            }
            // Both branches set the same background, so only the indicator's visibility differs.
            if (nested) {
                h.nestedIndicator.setVisibility(View.VISIBLE);
                h.itemView.setBackgroundResource(Drawables.ripple_foreground);
            } else {
                h.nestedIndicator.setVisibility(View.INVISIBLE);
                h.itemView.setBackgroundResource(Drawables.ripple_foreground);
            }
            h.title.setText(labelFormatter.getWord(word));
            if (word.getCount() > 0) {
                h.wordsCount.setText(h.wordsCount.getContext().getResources().getQuantityString(Plurals.n_words,
                        word.getCount(),
                        word.getCount()));
                h.wordsCount.setVisibility(View.VISIBLE);
            } else {
                h.wordsCount.setVisibility(View.GONE);
            }
            // A ratio that formats the same as zero percent, for example 0.004 shown as "0%",
            // hides the label, just as the hideProgress build flag does.
            String progressStr = NumberFormat.getPercentInstance().format(word.getRatio());
            if (!progressStr.equals(NumberFormat.getPercentInstance().format(0L)) && !BuildFlags.hideProgress) {
                h.progress.setText(progressStr);
                h.progress.setVisibility(View.VISIBLE);
            } else {
                h.progress.setVisibility(View.GONE);
            }
            CategoryIcons icons = CategoryIcons.getInstance();
            h.icon.setIcon(icons.getIcon(word));
            // The handlers look up the position when the click happens instead of capturing
            // position, so they stay correct after rows are inserted or removed.
            h.itemView.setOnClickListener(v -> onWordClicked(h, v));
            h.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onWordChecked(h, buttonView, isChecked));
        }
    }

    private void onCategoryCheckChanged(CategoryGroup group, IndeterminateCheckBox checkBox, Boolean checked) {
        // A null value stands for the indeterminate state, which has no single selection to apply,
        // so it is ignored.
        if (checked == null) {
            return;
        }
        // Only the words whose state actually changes trigger a listener call and a rebind of
        // their first row; hasSelected is re-evaluated after each of these changes.
        for (Category w : group.words) {
            if (checked) {
                if (!selectedKeys.contains(w.getName())) {
                    selectedKeys.add(w.getName());
                    listener.onWordCheckedChanged(w, !selectedKeys.isEmpty());
                    notifyItemChanged(indexOfWord(w));
                }
            } else {
                if (selectedKeys.contains(w.getName())) {
                    selectedKeys.remove(w.getName());
                    listener.onWordCheckedChanged(w, !selectedKeys.isEmpty());
                    notifyItemChanged(indexOfWord(w));
                }
            }
        }
        // indexOfWord finds an enabled word's top copy, so an expanded group's rows are rebound too.
        if (expandedKeys.contains(group.title)) {
            notifyItemRangeChanged(items.indexOf(group) + 1, group.words.size());
        }
    }

    private void onCategoryClicked(CategoryGroup group, View view) {
        listener.onGroupClicked(group);
    }

    /**
     * The expansion key is the group title, so groups that share a title expand and collapse
     * together.
     */
    private void toggleExpanded(CategoryGroup group, ExpandableCategoryHolder holder, View view) {
        boolean expand = !expandedKeys.contains(group.title);
        if (expand) {
            expandedKeys.add(group.title);
        } else {
            expandedKeys.remove(group.title);
        }
        // The rows are rebuilt before notifying so that indexOf uses the new list. The group's own
        // index is the same before and after, because only rows after it change. Example: a group
        // at index 4 with 3 words inserts or removes rows 5 to 7.
        this.items = buildItems(words, groups, expandedKeys, showAddButton);
        if (expand) {
            notifyItemRangeInserted(items.indexOf(group) + 1, group.words.size());
        } else {
            notifyItemRangeRemoved(items.indexOf(group) + 1, group.words.size());
        }
        // The group row may have been or become the last row, so its box position is rebound.
        notifyItemChanged(items.indexOf(group), true);
        holder.animateExpanded(expand);
    }

    private void onWordClicked(CategoryHolder h, View v) {
        int pos = h.getAdapterPosition();
        if (pos >= 0 && pos < items.size() && items.get(pos) instanceof Category) {
            listener.onWordClicked((Category) items.get(pos));
            // toggle() fires the listener attached in onBindViewHolder, so the selection is
            // updated through onWordChecked.
            if (clickToggles) {
                h.checkBox.toggle();
            }
        }
    }

    private void onAddClicked(View v) {
        listener.onAddClicked();
    }

    /**
     * Ignores callbacks from a holder that is no longer at a valid category position.
     */
    private void onWordChecked(CategoryHolder h, CompoundButton buttonView, boolean isChecked) {
        int pos = h.getAdapterPosition();
        if (pos >= 0 && pos < items.size() && items.get(pos) instanceof Category) {
            String wordName = ((Category) items.get(pos)).getName();
            if (isChecked) {
                selectedKeys.add(wordName);
            } else {
                selectedKeys.remove(wordName);
            }
            listener.onWordCheckedChanged((Category) items.get(pos), !selectedKeys.isEmpty());
            // Refresh the check state of the first group containing this word
            for (CategoryGroup g : groups) {
                for (Category word : g.words) {
                    if (word.getName().equals(wordName)) {
                        // Any non-empty payload leads to the partial group bind, which recomputes
                        // only the box position and the tri-state box.
                        notifyItemChanged(items.indexOf(g), new Object());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only called after items has been set, because getItemCount returns 0 while items is
        // null.
        Object item = items.get(position);
        if (item instanceof AddItem) {
            return TYPE_ADD;
        }
        if (item instanceof DividerItem) {
            return TYPE_DIVIDER;
        }
        if (item instanceof CategoryGroup) {
            return TYPE_EXPANDABLE_CATEGORY;
        }
        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Marker rows found with instanceof; buildItems creates a fresh instance each time it runs.
     */
    private static class AddItem {
    }

    private static class DividerItem {
    }

    static class AddButtonHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        AddButtonHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(Ids.button_title);
            icon = itemView.findViewById(Ids.button_icon);
        }
    }

    static class ExpandableCategoryHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView progress;
        final IndeterminateCheckBox checkBox;
        final CategoryIconView icon;
        final View chevron;
        final View helpView;

        ExpandableCategoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(Ids.category_title);
            progress = itemView.findViewById(Ids.category_progress);
            checkBox = itemView.findViewById(Ids.category_checkbox);
            icon = itemView.findViewById(Ids.category_icon);
            chevron = itemView.findViewById(Ids.chevron_icon);
            helpView = itemView.findViewById(Ids.category_help);
        }

        /**
         * Rotates the chevron to 180 degrees over 300 ms when expanding and back to 0 when
         * collapsing. The delayed transition animates the swap between the icon and the help view,
         * which is visible only while the group is expanded.
         */
        void animateExpanded(boolean expanded) {
            chevron.animate().rotation(expanded ? 180f : 0f).setDuration(300);
            TransitionManager.beginDelayedTransition((ViewGroup) itemView);
            icon.setVisibility(expanded ? View.GONE : View.VISIBLE);
            helpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        /**
         * Cancels any running rotation first, so that a recycled holder does not finish an
         * animation toward an angle left over from another group.
         */
        void setExpandedImmediate(boolean expanded) {
            chevron.animate().cancel();
            chevron.setRotation(expanded ? 180f : 0f);
            icon.setVisibility(expanded ? View.GONE : View.VISIBLE);
            helpView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView title, wordsCount, progress;
        final CategoryIconView icon;
        final CheckBox checkBox;
        final View nestedIndicator;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(Ids.category_title);
            wordsCount = view.findViewById(Ids.category_words_count);
            icon = view.findViewById(Ids.category_icon);
            progress = view.findViewById(Ids.category_progress);
            checkBox = view.findViewById(Ids.category_checkbox);
            nestedIndicator = view.findViewById(Ids.nested_indicator);
        }
    }

    static class SpacerHolder extends RecyclerView.ViewHolder {
        SpacerHolder(View v) {
            super(v);
        }
    }

    /**
     * Each flag stops changing once it has been decided. Example: with 1 of 3 words selected, both
     * flags end up false and the box becomes indeterminate; a group with no words counts as all
     * checked.
     */
    private void updateCategoryCheckState(IndeterminateCheckBox checkBox, CategoryGroup group) {
        boolean noneChecked = true;
        boolean allChecked = true;
        for (Category word : group.words) {
            if (noneChecked && selectedKeys.contains(word.getName())) {
                noneChecked = false;
            }
            if (allChecked && !selectedKeys.contains(word.getName())) {
                allChecked = false;
            }
        }
        if (allChecked) {
            checkBox.setChecked(true);
        } else if (noneChecked) {
            checkBox.setChecked(false);
        } else {
            checkBox.setIndeterminate(true);
        }
    }

    /**
     * title is both the displayed text and the key in expandedKeys, and iconId is passed directly
     * to the header's icon view.
     */
    public static class CategoryGroup {
        public String title;
        public List<Category> words;
        public String key;
        public int iconId;
    }
}
