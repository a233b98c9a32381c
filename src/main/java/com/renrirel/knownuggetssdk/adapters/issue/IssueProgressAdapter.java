/*
 * Renders an issue's activity timeline in a RecyclerView, choosing a layout and holder for each
 * entry from the entry's type string. Entries live in one list kept sorted newest first.
 * setUserIssueList must run before any add, remove or footer call, since those use the list
 * directly. A placeholder entry can be added as a load-more footer, and while the footer flag is
 * set getItemViewType treats the last position as that footer. Holders get the click listener and,
 * where needed, the tasks flag or view pool when created; form-type holders also get the nugget at
 * bind time.
 */
package com.renrirel.knownuggetssdk.adapters.issue;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.AuditFormVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.FormLinkVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueAudioVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueDetailVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueFormVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueImageVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssuePDFVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueRemarkVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueSeverityProgressVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueShareVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueStatusVH;
import com.renrirel.knownuggetssdk.adapters.issue.viewHolders.IssueVideoVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.LoadMoreFooterVH;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class IssueProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. The value -1 from getItemViewType marks an unknown entry type and falls
     * through to the default remark layout.
     */
    private static final int TYPE_STATUS = 0;
    private static final int TYPE_REMARK = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_SHARE_DETAILS = 5;
    private static final int TYPE_ISSUE_DETAILS = 6;
    private static final int TYPE_ISSUE_SEVERITY = 7;
    private static final int TYPE_ISSUE_PDF = 8;
    private static final int TYPE_FORM = 9;
    private static final int TYPE_FOOTER = 10;
    private static final int TYPE_AUDIT_FORM = 11;
    private static final int TYPE_NO_LEADERS = 12;
    private static final int TYPE_FORM_LINK = 13;

    private IssueProgressItemClickListener listener;
    /**
     * This is the caller's own list object, set by setUserIssueList. While it is null getItemCount
     * reports 0, but the other methods need it set.
     */
    private ArrayList<UserIssue> userIssueList;
    private Nugget mNugget;

    private RecyclerView.RecycledViewPool viewPool;

    /**
     * Passed to status, share and detail holders when they are created.
     */
    private boolean isTasks = false;
    /**
     * When true, the last position is drawn as the load-more footer, whatever entry is stored
     * there.
     */
    private boolean isFooterRequired = false;
    /**
     * Read when the footer is bound, and toggled by showLoadMoreProgress and hideLoadMoreProgress.
     */
    private boolean showLoadMoreProgress = false;

    public IssueProgressAdapter(RecyclerView.RecycledViewPool viewPool, boolean isTasks) {

        this.viewPool = viewPool;
        this.isTasks = isTasks;
    }

    /**
     * The empty UserIssue stands in for the footer row. It goes through add, so it is sorted by
     * its timestamp like any other entry.
     */
    public void addFooter() {

        isFooterRequired = true;
        add(new UserIssue());
    }

    /**
     * Appends the entry, re-sorts the whole list newest first, then reports one insertion at the
     * index where the entry ended up.
     */
    private void add(UserIssue userIssue) {

        userIssueList.add(userIssue);

        // Newest first
        Collections.sort(userIssueList, new Comparator<UserIssue>() {
            @Override
            public int compare(UserIssue obj1, UserIssue obj2) {
                return new Date(obj2.getTimestamp()).compareTo(new Date(obj1.getTimestamp()));
            }
        });

        // indexOf matches by equals and returns the first match, giving the sorted position. For
        // example, an entry newer than the three already present lands at 0.
        notifyItemInserted(userIssueList.indexOf(userIssue));
    }

    /**
     * Clears the flag, then removes whatever entry is currently last in the list.
     */
    public void removeFooter() {

        isFooterRequired = false;
        removeUserIssue();
    }

    /**
     * On an empty list getItem returns null, so nothing is removed or notified. With five entries
     * it removes index 4 and notifies that position.
     */
    private void removeUserIssue() {

        int position = userIssueList.size() - 1;

        UserIssue userIssue = getItem(position);

        if (userIssue != null) {

            userIssueList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Entries the list already contains, by equals, are skipped so they are not duplicated. Each
     * new entry is inserted, sorted and notified one at a time through add.
     */
    public void addAll(List<UserIssue> userIssues) {

        for (UserIssue userIssue : userIssues) {

            if (!userIssueList.contains(userIssue)) add(userIssue);
        }
    }

    /**
     * Returns null only when the list is empty. Otherwise a position outside the list throws from
     * get.
     */
    public UserIssue getItem(int position) {

        if (!userIssueList.isEmpty()) {
            return userIssueList.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        Log.d("IssueSize", userIssueList == null ? 0 + "" : userIssueList.size() + "");

        return userIssueList != null ? userIssueList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes whenever inserts or removals shift it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        int size = userIssueList.size() - 1;

        // Example: with six entries and the footer flag set, position 5 is the footer and
        // positions 0 to 4 are typed from their own entries.
        if (position == size && isFooterRequired) {

            return TYPE_FOOTER;
        } else {

            // A null type string makes the switch throw a NullPointerException.
            String type = userIssueList.get(position).getType();

            switch (type) {

                case "status":

                    return TYPE_STATUS;

                case "remark":

                    return TYPE_REMARK;

                case "image":

                    return TYPE_IMAGE;

                case "audio":

                    return TYPE_AUDIO;

                case "video":

                    return TYPE_VIDEO;

                case "create_form":
                case "close_form":

                    return TYPE_FORM;

                case "issue_detail":

                    return TYPE_ISSUE_DETAILS;

                case "audit_link":

                    return TYPE_AUDIT_FORM;

                case "share":

                    return TYPE_SHARE_DETAILS;

                case "severity":

                    return TYPE_ISSUE_SEVERITY;

                case "pdf":

                    return TYPE_ISSUE_PDF;

                case "no_leaders":

                    return TYPE_NO_LEADERS;

                // Both "issue_detail" and "details" map to the detail layout.
                case "details":

                    return TYPE_ISSUE_DETAILS;

                case "form_link":

                    return TYPE_FORM_LINK;
            }
        }

        // Reached for any unlisted type string. onCreateViewHolder builds a remark holder for -1,
        // and onBindViewHolder shows its new-content message.
        return -1;
    }

    /**
     * The footer is the last row, so rebinding that position makes it re-read the cleared flag.
     */
    public void hideLoadMoreProgress() {

        showLoadMoreProgress = false;
        notifyItemChanged(userIssueList.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's own view type, which onCreateViewHolder chose from
        // getItemViewType, so each cast matches the holder built for that type.
        switch (holder.getItemViewType()) {

            case TYPE_STATUS:

                IssueStatusVH issueStatusVH = (IssueStatusVH) holder;
                issueStatusVH.setIssueStatus(userIssueList.get(position));

                break;

            case TYPE_REMARK:

                IssueRemarkVH issueRemarkVH = (IssueRemarkVH) holder;
                issueRemarkVH.setIssueRemark(userIssueList.get(position));

                break;

            case TYPE_IMAGE:

                IssueImageVH issueImageVH = (IssueImageVH) holder;
                issueImageVH.setIssueImage(userIssueList.get(position));

                break;

            case TYPE_AUDIO:

                IssueAudioVH issueAudioVH = (IssueAudioVH) holder;
                issueAudioVH.setIssueAudio(userIssueList.get(position));

                break;

            case TYPE_VIDEO:

                IssueVideoVH issueVideoVH = (IssueVideoVH) holder;
                issueVideoVH.setIssueVideo(userIssueList.get(position));

                break;

            case TYPE_SHARE_DETAILS:

                IssueShareVH issueShareVH = (IssueShareVH) holder;
                issueShareVH.setIssueShareDetail(userIssueList.get(position));

                break;

            case TYPE_ISSUE_DETAILS:

                IssueDetailVH issueDetailVH = (IssueDetailVH) holder;
                issueDetailVH.setIssueDetail(userIssueList.get(position));

                break;

            case TYPE_ISSUE_SEVERITY:

                IssueSeverityProgressVH issueSeverityProgressVH = (IssueSeverityProgressVH) holder;
                issueSeverityProgressVH.setIssueSeverityDetail(userIssueList.get(position));

                break;

            case TYPE_ISSUE_PDF:

                IssuePDFVH issuePDFVH = (IssuePDFVH) holder;
                issuePDFVH.setIssuePDF(userIssueList.get(position));

                break;

            // No-leaders entries have no case in onCreateViewHolder, so they get the default
            // remark holder. This case fills it with location leaders instead of a remark.
            case TYPE_NO_LEADERS:

                IssueRemarkVH issueRemarkNoLeaderVH = (IssueRemarkVH) holder;
                issueRemarkNoLeaderVH.setLocationLeaders(userIssueList.get(position));

                break;

            case TYPE_FORM:

                IssueFormVH issueFormVH = (IssueFormVH) holder;
                // The form, audit-form and form-link holders also receive the nugget stored by
                // setUserIssueList.
                issueFormVH.setIssueForm(userIssueList.get(position), mNugget);

                break;

            case TYPE_AUDIT_FORM:

                AuditFormVH auditFormVH = (AuditFormVH) holder;
                auditFormVH.setIssueAuditForm(userIssueList.get(position), mNugget);

                break;

            case TYPE_FORM_LINK:

                FormLinkVH formLinkVH = (FormLinkVH) holder;
                formLinkVH.setFormLink(userIssueList.get(position), mNugget);

                break;

            case TYPE_FOOTER:

                // Each rebind of the footer re-attaches its click handler, replacing the earlier
                // one, before applying the spinner flag.
                onLoadMore(holder);
                LoadMoreFooterVH loadMoreFooterVH = (LoadMoreFooterVH) holder;
                loadMoreFooterVH.showLoadMoreProgress(showLoadMoreProgress);

                break;

            // Only -1 from getItemViewType reaches here, and onCreateViewHolder built a remark
            // holder for it.
            default:

                IssueRemarkVH remarkVH = (IssueRemarkVH) holder;
                remarkVH.setNewContentMessage();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each holder gets the listener as it is at creation, so setListener must be called before
        // the list is first laid out for holders to report taps.
        View v;

        switch (viewType) {

            case TYPE_STATUS:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_status_item, parent, false);
                return new IssueStatusVH(v, listener, isTasks);

            case TYPE_REMARK:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_remark_item, parent, false);
                return new IssueRemarkVH(v, listener);

            case TYPE_IMAGE:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_image_item, parent, false);
                // Only image holders receive the view pool passed to the constructor.
                return new IssueImageVH(v, listener, viewPool);

            case TYPE_AUDIO:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_audio_item, parent, false);
                return new IssueAudioVH(v, listener);

            case TYPE_VIDEO:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_video_item, parent, false);
                return new IssueVideoVH(v, listener);

            case TYPE_SHARE_DETAILS:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_share_item, parent, false);
                return new IssueShareVH(v, listener, isTasks);

            case TYPE_ISSUE_DETAILS:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_detail_item, parent, false);
                return new IssueDetailVH(v, listener, isTasks);

            case TYPE_ISSUE_SEVERITY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_severity_progress_item, parent, false);
                return new IssueSeverityProgressVH(v, listener);

            case TYPE_ISSUE_PDF:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_pdf_item, parent, false);
                return new IssuePDFVH(v, listener);

            case TYPE_FORM:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_issue_form, parent, false);
                return new IssueFormVH(v, listener);

            case TYPE_AUDIT_FORM:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_issue_audit_form_response, parent, false);
                return new AuditFormVH(v, listener);

            case TYPE_FORM_LINK:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_issue_form_link, parent, false);
                return new FormLinkVH(v, listener);

            case TYPE_FOOTER:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_footer_view, parent, false);
                return new LoadMoreFooterVH(v);

            // Covers both -1 and the no-leaders type, which share the remark layout.
            default:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_remark_item, parent, false);
                return new IssueRemarkVH(v, listener);
        }
    }

    /**
     * The listener field is read at tap time, so a listener set after binding still receives
     * load-more taps. Nothing is attached if the footer holder has no load-more layout.
     */
    private void onLoadMore(final RecyclerView.ViewHolder holder) {

        LoadMoreFooterVH loadMoreFooterVH = (LoadMoreFooterVH) holder;

        if (loadMoreFooterVH.getLoadMoreLayout() != null) {

            loadMoreFooterVH.getLoadMoreLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {

                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Sets the flag and rebinds the last row, where the footer sits, so it shows the spinner.
     */
    public void showLoadMoreProgress() {

        showLoadMoreProgress = true;
        notifyItemChanged(userIssueList.size() - 1);
    }

    public void setListener(IssueProgressItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the caller's list in place and keeps that same object, so later changes the caller
     * makes to it are seen here. It does not notify, so a refresh has to follow.
     */
    public void setUserIssueList(ArrayList<UserIssue> userIssueList, Nugget nugget) {

        // Newest first
        Collections.sort(userIssueList, new Comparator<UserIssue>() {
            // Comparing obj2 against obj1 reverses the natural order, so the entry with the later
            // timestamp comes first.
            @Override
            public int compare(UserIssue obj1, UserIssue obj2) {
                return new Date(obj2.getTimestamp()).compareTo(new Date(obj1.getTimestamp()));
            }
        });

        this.userIssueList = userIssueList;

        this.mNugget = nugget;
    }

    /**
     * onLoadMore is fired by the footer tap here; the listener is also passed to every row holder.
     */
    public interface IssueProgressItemClickListener {

        void onRemarkClicked(String remark);

        void onPlayAudioClicked(UserIssue userIssue);

        void onImageClicked(List<String> urlList, int position);

        void onFormClicked(UserIssue userIssue);

        void onDraftFormLongClicked(UserIssue userIssue);

        void onLoadMore();
    }
}
