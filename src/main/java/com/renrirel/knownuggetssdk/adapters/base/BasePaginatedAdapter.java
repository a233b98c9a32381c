package com.renrirel.knownuggetssdk.adapters.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Subclasses own the backing list through getItems(). The loading footer is a placeholder item
 * from createLoadingItem appended to that list, so it counts toward getItemCount.
 */
public abstract class BasePaginatedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int PROGRESS = 1;
    private boolean isLoadingAdded;


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM:
                return createItemViewHolder(parent, viewType);
            case PROGRESS:
                return createFooterViewHolder(parent, viewType);
            default:
                throw new RuntimeException("Invalid view type");
        }
    }

    /**
     * Handle views in this fashion:
     * <p>
     * TextView label;
     *
     * @param viewHolder base class
     * @param position   item position in dataset
     *                   <p>
     *                   label = viewHolder.itemView.findViewById(R.id.text_label);
     *                   label.setText(getItem(position));
     */
    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();

        switch (viewType) {
            case ITEM: {
                bindItemViewHolder(viewHolder, position);
            }
            break;
            case PROGRESS: {
                bindFooterViewHolder(viewHolder, position);
            }
            break;
            default: {
            }
        }
    }

    /**
     * Bind footer view in this fashion:
     * <p>
     * ProgressBar progressBar;
     *
     * @param viewHolder base class
     * @param position   item position in dataset
     *                   <p>
     *                   progressBar = viewHolder.itemView.findViewById(R.id.text_label);
     */
    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is true. With 5
        // items and loading on, position 4 is PROGRESS and 0–3 are ITEM.
        return (position == getItems().size() - 1 && isLoadingAdded) ? PROGRESS : ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getItems() != null ? getItems().size() : 0;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Inflate item view layout in this fashion:
     * <p>
     * return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_layout, parent, false));
     *
     * @param parent   parent ViewGroup
     * @param viewType
     * @return ItemViewHolder specific to your item view
     */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Inflate footer view layout in this fashion:
     * <p>
     * return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_layout, parent, false));
     *
     * @param parent   parent ViewGroup
     * @param viewType
     * @return FooterViewHolder specific to your footer view
     */
    protected abstract RecyclerView.ViewHolder createFooterViewHolder(@NonNull ViewGroup parent, int viewType);


    protected abstract List<T> getItems();

    protected abstract T createLoadingItem();

    public void add(T item) {
        getItems().add(item);
        notifyItemInserted(getItems().size() - 1);
    }

    public void addAll(List<T> moveResults) {
        for (T result : moveResults) {
            add(result);
        }
    }

    public void remove(T item) {
        int position = getItems().indexOf(item);
        // indexOf gives -1 when the item is absent, which makes removal a no-op. Only the first
        // equal item is removed.
        if (position > -1) {
            getItems().remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is reset first so that, while rows are removed one by one, the new last row is
        // not typed as a footer.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    protected boolean isLoading() {
        return isLoadingAdded;
    }

    public void addLoadingFooter() {
        // The flag is set before the add so the inserted row is already typed PROGRESS when the
        // insert is notified.
        isLoadingAdded = true;
        add(createLoadingItem());
    }

    public void removeLoadingFooter() {
        // Precondition: the footer was added, so the list is not empty. On an empty list
        // getItem(-1) throws.
        isLoadingAdded = false;

        int position = getItems().size() - 1;
        T item = getItem(position);

        if (item != null) {
            getItems().remove(position);
            notifyItemRemoved(position);
        }
    }

    public T getItem(int position) {
        return getItems().get(position);
    }
}
