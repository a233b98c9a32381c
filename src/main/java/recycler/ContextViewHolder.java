/*
 * Base RecyclerView holder that captures the item view's Context once at construction and exposes
 * it to subclasses.
 */
package recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ContextViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    public ContextViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    protected Context getContext() {
        return context;
    }
}
