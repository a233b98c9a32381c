/*
 * Base RecyclerView adapter for paged lists, where the loading footer is stored as an ordinary
 * item at the end of the subclass's list. showFooter sets a flag and appends an item from
 * createFooterItem. getItemViewType then reports type 1 for the last position while the flag is
 * set, and type 0 otherwise, which routes creation and binding to the item or footer hooks. Items
 * added while the footer is shown go after it, and the last of them is then treated as the footer,
 * so removeFooter has to come first.
 */
package recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter {
    private boolean footerShown = false;

    protected abstract List<T> getItems();

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract T createFooterItem();

    /**
     *
     * @param item will be added to the end of the list and a notifyItemInserted will be triggered
     */
    public void addItem(T item) {
        getItems().add(item);
        this.notifyItemInserted(getItems().size() - 1);
    }

    /**
     * removes the last item of the list, where the footer is placed
     */
    public void removeFooter() {
        // Clears the flag, then drops whatever sits at the last index if it is not null; it does
        // not check that a footer was actually shown.
        footerShown = false;
        int position = getItems().size() - 1;
        T item = getItem(position);
        if (item != null) {
            getItems().remove(position);
            this.notifyItemRemoved(position);
        }
    }

    public T getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public int getItemCount() {
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with ten entries and the footer shown, position 9 gives type 1 and
        // positions 0 to 8 give type 0.
        return (position == getItems().size() - 1 && footerShown) ? 1 : 0;
    }

    protected boolean isFooterShown() {
        return footerShown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return createItemViewHolder(parent, viewType);
            case 1:
                return createFooterViewHolder(parent, viewType);
            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                bindItemViewHolder(holder, position);
                break;
            case 1:
                bindFooterViewHolder(holder, position);
                break;
        }
    }

    /**
     *
     * @param items to be added to this list, at the end of the list
     */
    public void addAll(List<T> items) {
        // Each element goes through addItem, so one insert notification is sent per element rather
        // than a single range notification.
        for (T event : items) {
            addItem(event);
        }
    }

    public void showFooter() {
        footerShown = true;
        addItem(createFooterItem());
    }
}
