/*
 * Shows a fixed list of severities and reports the tapped one's name, adapter position and color
 * through the listener, then dismisses. Unlike the search dialogs, it has no text input. filter
 * and items are both handed to the adapter once, when the view is created, so they must be set
 * before the dialog is shown.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import issue.timeline.IssueSeverityAdapter;

import java.util.ArrayList;

public class SeverityDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private IssueSeverityAdapter adapter;
    private ArrayList items = new ArrayList();
    private OnIncidentTypeListener listener;
    /**
     * Passed to the adapter as its selected name; the default is an empty string.
     */
    private String filter = "";

    public SeverityDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, AppResources.style.dialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_severity_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setCancelable(true);
        bindViews(view);
        setupRecyclerView();
    }

    /**
     * Read only in setupRecyclerView, so changes after the view exists do not reach the list.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setListener(OnIncidentTypeListener listener) {
        this.listener = listener;
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(AppResources.id.rvItems);
        emptyText = root.findViewById(AppResources.id.tvNoList);
    }

    private void setupRecyclerView() {
        // The list is configured only while the fragment has an activity to supply a context.
        if (getActivity() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);

            adapter = new IssueSeverityAdapter();
            adapter.setSelectedName(filter);
            adapter.setSeverities(items);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }
                    if (adapter != null && listener != null && adapter.getSeverity(position) != null) {
                        // All three values come from the same adapter row; index is the tapped
                        // adapter position rather than a field of the severity.
                        listener.onSeveritySelected(adapter.getSeverity(position).getName(), position, adapter.getSeverity(position).getColor());
                    }
                    dismiss();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
    }

    public interface OnIncidentTypeListener {
        /**
         * color is passed on as the String the adapter's severity holds, without any parsing here.
         */
        void onSeveritySelected(String item, int index, String color);
    }

    /**
     * Takes effect only if called before onViewCreated, the one place where filter is read.
     */
    public void setFilter(String filter){
        this.filter = filter;
    }
}
