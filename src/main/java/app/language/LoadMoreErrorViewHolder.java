/*
 * Footer row for a paged list that shows either a loading spinner or an error message with a retry
 * control. bindState picks which of the two is visible and records the adapter and the retry
 * callback. A tap on the retry button, or anywhere on the error block, then calls
 * setLoadingState(false, null) on the adapter and asks the callback to load the page again.
 */
package app.language;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.CardButton;

import notification.NotificationAdapter;

import recycler.ContextViewHolder;

public class LoadMoreErrorViewHolder extends ContextViewHolder implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView errorText;
    private LinearLayout errorLayout;

    /**
     * Both listeners are replaced on every bindState call, so a recycled holder reports to the
     * callbacks of its latest bind; either one may be null and is then skipped on click.
     */
    private NotificationAdapter pagingListener;
    private NotificationAdapter.OnNotificationActionListener retryListener;

    public LoadMoreErrorViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(AppResources.id.progressBar);
        CardButton retry = itemView.findViewById(AppResources.id.bRetry);
        errorText = itemView.findViewById(AppResources.id.tvLoadMoreError);
        errorLayout = itemView.findViewById(AppResources.id.llLoadMoreError);
        retry.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    public void bindState(boolean error, String errorMessage,
                          NotificationAdapter pagingListener,
                          NotificationAdapter.OnNotificationActionListener retryListener) {
        this.pagingListener = pagingListener;
        this.retryListener = retryListener;
        if (error) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A null message falls back to the generic unknown-error string, while an empty string
            // is shown as it is.
            if (errorMessage == null) {
                errorMessage = getContext().getString(AppResources.string.error_msg_unknown);
            }
            errorText.setText(errorMessage);
        } else {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.id.bRetry || id == AppResources.id.llLoadMoreError) {
            if (pagingListener != null) {
                pagingListener.setLoadingState(false, null);
            }
            if (retryListener != null) {
                retryListener.retryPageLoad();
            }
        }
    }
}
