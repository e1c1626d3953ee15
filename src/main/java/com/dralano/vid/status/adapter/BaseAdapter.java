package com.dralano.vid.status.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter with an optional footer row. The footer is stored inside items as an extra
 * entry, so getItemCount includes it.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum FooterType {LOAD_MORE, ERROR}

    protected static final int ITEM = 0;
    protected static final int FOOTER = 1;
    protected boolean isFooterAdded = false;

    protected List<T> items = new ArrayList<>();

    protected OnItemClickListener onItemClickListener;
    protected OnReloadClickListener onReloadClickListener;
    protected OnItemLongClickListener onItemLongClickListener;

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder);

    protected abstract void displayLoadMoreFooter();

    protected abstract void displayErrorFooter();

    public abstract void addFooter();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type gives back null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = createItemViewHolder(parent);
                break;
            case FOOTER:
                viewHolder = createFooterViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Whether a row is an item or a footer is decided by the subclass's getItemViewType; the
        // default returns 0, so every row counts as an item.
        switch (getItemViewType(position)) {
            case ITEM:
                bindItemViewHolder(holder, position);
                break;
            case FOOTER:
                bindFooterViewHolder(holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Adds an item to the end of the items.
     */
    public void add(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the item at the given position.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Adds every item to the end of the items.
     */
    public void addAll(List<T> items) {
        // Each item is inserted and announced one at a time. This gives one notifyItemInserted per
        // item instead of a single range notification.
        for (T item : items) {
            add(item);
        }
    }

    private void remove(T item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the items.
     */
    public void clear() {
        // The footer flag is reset because the footer entry is removed along with the rest.
        isFooterAdded = false;
        int size = getItemCount();
        // Always removes the head row, once for each row counted at the start. Removing by indexOf
        // takes out the first equal element, so duplicates still shrink the list by one each pass.
        while (size > 0) {
            remove(getItem(0));
            size--;
        }
    }

    /**
     * Checks if the items is empty.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Returns true if the position is the last position of the items.

     * @param position index to be compared.
     * @return true if is the last position, false otherwise.
     */
    public boolean isLastPosition(int position) {
        // On an empty list size - 1 is -1, so only position -1 matches.
        return position == items.size() - 1;
    }

    /**
     * Removes the last item if it is not null.
     */
    public void removeFooter() {
        // The flag is cleared even when nothing is removed.
        isFooterAdded = false;
        int position = items.size() - 1;
        // Throws on an empty list. A null last entry is left in place, so only a non-null footer
        // placeholder is removed.
        T item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Updates the footer view holder with the given type.
     * @param footerType type of the footer.
     */
    public void updateFooter(FooterType footerType) {
        // Only changes the visibility of the last bound footer holder. If no footer has been bound
        // yet, this does nothing.
        switch (footerType) {
            case LOAD_MORE:
                displayLoadMoreFooter();
                break;
            case ERROR:
                displayErrorFooter();
                break;
            default:
                break;
        }
    }

    /**
     * Sets a OnItemClickListener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * Sets a OnReloadClickListener.
     */
    public void setOnReloadClickListener(OnReloadClickListener listener) {
        this.onReloadClickListener = listener;
    }

    /**
     * Sets a OnItemLongClickListener.
     */
    public void setOnLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * We need to implement this interface in order to handle item clicks
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * We need to implement this interface in order to handle reload button clicks
     */
    public interface OnReloadClickListener {
        void onReloadClick();
    }

    /**
     * We need to implement this interface in order to handle item long click
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View view);
    }
}
