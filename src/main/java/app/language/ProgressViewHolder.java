package app.language;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

/**
 * Use wherever loading items at the end of list
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
        // The progress container is made visible on creation, whatever its default visibility in
        // the layout.
        itemView.findViewById(AppResources.id.llProgress).setVisibility(View.VISIBLE);
    }
}
