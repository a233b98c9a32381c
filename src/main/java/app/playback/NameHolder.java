/*
 * Holds one name text view, looked up once at construction and filled through setNameText.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;

import recycler.ContextViewHolder;

public class NameHolder extends ContextViewHolder {

    private TextView nameText;

    public NameHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }
    private void bindViews(View view) {
        nameText = view.findViewById(R.id.tvName);
    }

    public void setNameText(String name) {
        nameText.setText(name);
    }
}
