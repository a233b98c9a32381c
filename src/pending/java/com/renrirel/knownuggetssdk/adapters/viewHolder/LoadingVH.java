/*
 * Shows a loading row with either a spinner or an error panel with a retry button, for a
 * NotificationListAdapter list. setLoading must run at bind time to store the adapter and
 * listener. Tapping the retry button or the panel then asks the adapter to hide the error and the
 * listener to reload the page.
 */
package com.renrirel.knownuggetssdk.adapters.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.notifications.NotificationListAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;

public class LoadingVH extends BaseVH implements View.OnClickListener{

    private ProgressBar progressBar;
    private TextView tvLoadMoreError;
    private LinearLayout llLoadMoreError;
    private NotificationListAdapter adapter;
    private NotificationListAdapter.NotificationItemClickListener listener;
    public LoadingVH(final View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);

        CardButton bRetry = itemView.findViewById(R.id.bRetry);
        tvLoadMoreError = itemView.findViewById(R.id.tvLoadMoreError);
        llLoadMoreError = itemView.findViewById(R.id.llLoadMoreError);
        bRetry.setOnClickListener(this);
        llLoadMoreError.setOnClickListener(this);
    }

    public void setLoading(boolean showErrorView, String errorText, NotificationListAdapter adapter, NotificationListAdapter.NotificationItemClickListener listener) {
        this.adapter = adapter       ;
        this.listener = listener;
        if (showErrorView) {
            llLoadMoreError.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A null errorText falls back to the generic unknown-error string.
            tvLoadMoreError.setText(errorText == null ? getContext().getString(R.string.error_msg_unknown) : errorText);
        } else {
            llLoadMoreError.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The error is hidden with showRetry(false, null) before retryPageLoad is called. Either
        // reference is null until setLoading has run, and a null one is skipped.
        if (id == R.id.bRetry || id == R.id.llLoadMoreError) {
            if(adapter!=null){
                adapter.showRetry(false, null);
            }
            if (listener != null) {
                listener.retryPageLoad();
            }
        }
    }
}
