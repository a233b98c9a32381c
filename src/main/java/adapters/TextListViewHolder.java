/*
 * Row holder that looks up its name text view once when built and lets adapters change the shown
 * text through setName.
 */
package adapters;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;

import recycler.ContextViewHolder;

public class TextListViewHolder extends ContextViewHolder {

    private TextView nameView;

    public TextListViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view){
        nameView = view.findViewById(AppResources.id.tvName);
    }

    /**
     * The layout must contain tvName, or nameView stays null and this call throws.
     */
    public void setName(String name){
        nameView.setText(name);
    }
}
