/*
 * Shows an issue's timeline: UserIssue entries kept newest-first by timestamp, each mapped from
 * its type string to an integer view type, then to a holder class and a layout. setIssues sorts
 * and stores the list and the nugget; it must come first, because the footer and add methods use
 * the list directly. addIssues inserts unseen entries one by one, re-sorting and notifying each
 * time. A load-more footer is a blank UserIssue added by showFooter: while footerShown is set, the
 * last position is drawn as the footer, and hideFooter removes it. Video holders report selection
 * through ItemSelectListener, so only one stays selected.
 */
package issue.timeline;

import app.playback.AudioViewHolder;
import app.playback.AuditViewHolder;
import app.playback.DateHeaderViewHolder;
import app.playback.FormIssueHolder;
import app.playback.FormViewHolder;
import app.playback.ImagesIssueHolder;
import playback.IssueDetailHolder;
import app.playback.LabelsIssueHolder;
import app.playback.PdfIssueHolder;
import app.playback.RemarkIssueHolder;
import app.playback.SeverityIssueHolder;
import app.playback.StatusIssueHolder;
import app.playback.UpdateIssueHolder;
import app.playback.VideoIssueViewHolder;
import app.language.LoadMoreViewHolder;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class IssueTimelineAdapter extends RecyclerView.Adapter {
    /**
     * Holds UserIssue entries, plus the blank footer entry while the footer is shown.
     */
    private ArrayList issues;
    private Nugget nugget;

    private IssueActionListener listener;
    /**
     * While true, the last position is rendered as the load-more footer, whatever entry sits
     * there.
     */
    private boolean footerShown = false;
    private boolean footerLoading = false;
    private boolean expanded;
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * The most recently created video holder; selectVideo forwards only to this one.
     */
    VideoIssueViewHolder videoHolder;
    /**
     * -1 until a video reports selection; after that, the adapter position of the selected video.
     */
    private int selectedPosition = -1;

    VideoIssueViewHolder selectedVideoHolder;



    public IssueTimelineAdapter(RecyclerView.RecycledViewPool viewPool, boolean isExpanded) {
        this.viewPool = viewPool;
        this.expanded = isExpanded;
    }

    private void removeFooter() {
        // Removes whatever entry is at the last position, where the footer is expected after the
        // newest-first sort. For example, with three issues plus the footer, size is 4 and index 3
        // is removed. On an empty list, getIssue returns null and nothing is removed.
        int size = issues.size() - 1;
        UserIssue issue = getIssue(size);
        if (issue != null) {
            issues.remove(size);
            notifyItemRemoved(size);
        }
    }

    public interface IssueActionListener {
        void onImageClicked(List images, int position);

        void onFormClicked(UserIssue issue);

        void onDraftFormLongClicked(UserIssue issue);

        void onRemarkClicked(String remark);

        void onLoadMore();

        void onPlayAudioClicked(UserIssue issue);
    }

    public interface ItemSelectListener {
        void onItemSelected(VideoIssueViewHolder videoIssueViewHolder, int position);
    }


    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    public void stopFooterLoading() {
        footerLoading = false;
        // Rebinds the last position so its LoadMoreViewHolder picks up footerLoading as false.
        notifyItemChanged(issues.size() - 1);

    }

    public void hideFooter() {
        // The flag is cleared before the removal, so the entry that becomes last is no longer
        // treated as the footer.
        footerShown = false;
        removeFooter();
    }

    public void startFooterLoading() {
        // Rebinds the footer row so it shows its loading state.
        footerLoading = true;
        notifyItemChanged(issues.size() - 1);
    }

    @Override
    public int getItemCount() {
        // Logs the count on every call.
        Log.d("IssueSize", "" + (issues == null ? 0 : issues.size()));
        if (issues == null) {
            return 0;
        } else {
            return issues.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        String type;
        // Code 10 is reserved for the footer. For example, with five entries and footerShown set,
        // position 4 returns 10 without reading its type; with the flag cleared, the same entry's
        // type string is switched on.
        if (position == issues.size() - 1 && footerShown) {
            return 10;
        } else {
            type = ((UserIssue) issues.get(position)).getType();
            // Several types share a code: desc_update, location_update and title_update give 15;
            // create_form and close_form give 9; issue_detail and details give 6. Unknown types
            // give -1, which falls to the default remark holder and its unsupported view.
            switch (type) {
                case "desc_update":
                    return 15;
                case "remark":
                    return 1;
                case "location_update":
                    return 15;
                case "audio":
                    return 3;
                case "create_form":
                    return 9;
                case "close_form":
                    return 9;
                case "status":
                    return 0;
                case "date":
                    return 14;
                case "image":
                    return 2;
                case "no_leaders":
                    return 12;
                case "share":
                    return 5;
                case "video":
                    return 4;
                case "audit_link":
                    return 11;
                case "form_link":
                    return 13;
                case "form_response_link":
                    return 16;
                case "severity":
                    return 7;
                case "pdf":
                    return 8;
                case "title_update":
                    return 15;
                case "issue_detail":
                    return 6;
                case "details":
                    return 6;
                default:
                    return -1;
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the type the holder was created with, so each cast matches the class chosen
        // in onCreateViewHolder. Code 12 (no_leaders) has no case of its own there and gets a
        // RemarkIssueHolder, which is why it is cast to that class here.
        switch (holder.getItemViewType()) {
            case 1:
                RemarkIssueHolder remarkIssueHolder = (RemarkIssueHolder) holder;
                remarkIssueHolder.bindRemark((UserIssue) issues.get(position));
                break;
            case 9:
                FormIssueHolder formIssueHolder = (FormIssueHolder) holder;
                formIssueHolder.bind((UserIssue) issues.get(position), nugget);
                break;
            case 15:
                UpdateIssueHolder updateIssueHolder = (UpdateIssueHolder) holder;
                updateIssueHolder.bind((UserIssue) issues.get(position), nugget);
                break;
            case 5:
                LabelsIssueHolder noLeadersIssueHolder = (LabelsIssueHolder) holder;
                noLeadersIssueHolder.bind((UserIssue) issues.get(position));
                break;
            case 6:
                IssueDetailHolder issueDetailHolder = (IssueDetailHolder) holder;
                issueDetailHolder.bind((UserIssue) issues.get(position));
                break;
            case 7:
                SeverityIssueHolder severityIssueHolder = (SeverityIssueHolder) holder;
                severityIssueHolder.bind((UserIssue) issues.get(position));
                break;
            case 10:
                // A fresh click listener is attached on every bind of the footer, and it calls
                // onLoadMore when the listener is set.
                setupLoadMore(holder);
                LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
                loadMoreViewHolder.setLoading(footerLoading);
                break;
            case 4:
                VideoIssueViewHolder videoIssueViewHolder = (VideoIssueViewHolder) holder;
                // A new selection callback is made per bind. When a different position is
                // selected, the previously selected holder is deselected first. For example, with
                // the video at 2 selected, selecting 5 deselects holder 2 and sets
                // selectedPosition to 5; selecting 2 again leaves it as it is.
                videoIssueViewHolder.bind((UserIssue) issues.get(position), position, new ItemSelectListener() {
                    @Override
                    public void onItemSelected(VideoIssueViewHolder videoIssueViewHolder, int position) {
                        if (selectedVideoHolder != null && position != selectedPosition) {
                            selectedVideoHolder.deselect();
                        }
                        selectedVideoHolder = videoIssueViewHolder;
                        selectedPosition = position;
                    }
                });
                break;
            case 0:
                StatusIssueHolder statusIssueHolder = (StatusIssueHolder) holder;
                statusIssueHolder.bind((UserIssue) issues.get(position));
                break;
            case 3:
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                audioViewHolder.bind((UserIssue) issues.get(position));
                break;
            case 2:
                ImagesIssueHolder imagesIssueHolder = (ImagesIssueHolder) holder;
                imagesIssueHolder.bind((UserIssue) issues.get(position));
                break;
            case 12:
                RemarkIssueHolder shareIssueHolder = (RemarkIssueHolder) holder;
                shareIssueHolder.bindShareLocation((UserIssue) issues.get(position));
                break;
            case 14:
                DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
                // The date header receives the whole list and its position rather than a single
                // entry.
                dateHeaderViewHolder.bind(issues, position);
                break;
            case 13:
                FormViewHolder formViewHolder = (FormViewHolder) holder;
                formViewHolder.bind((UserIssue) issues.get(position), nugget);
                break;
            case 11:
                AuditViewHolder auditFormViewHolder = (AuditViewHolder) holder;
                // Codes 11 (audit_link) and 16 (form_response_link) share AuditViewHolder and
                // differ only in this last flag: false here, true below.
                auditFormViewHolder.bind((UserIssue) issues.get(position), nugget, false);
                break;
            case 16:
                AuditViewHolder auditFormViewHolder1 = (AuditViewHolder) holder;
                auditFormViewHolder1.bind((UserIssue) issues.get(position), nugget, true);
                break;
            case 8:
                PdfIssueHolder pdfIssueHolder = (PdfIssueHolder) holder;
                pdfIssueHolder.bind((UserIssue) issues.get(position));
                break;
            default:
                // Reached for code -1, where the remark holder shows its unsupported-type view.
                RemarkIssueHolder remarkIssueHolder1 = (RemarkIssueHolder) holder;
                remarkIssueHolder1.showUnsupported();

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_remark_item, parent, false);
                holder = new RemarkIssueHolder(view, listener);
                break;
            case 15:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.item_issue_update, parent, false);
                holder = new UpdateIssueHolder(view, listener);
                break;
            case 9:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.layout_issue_form, parent, false);
                holder = new FormIssueHolder(view, listener);
                break;
            case 5:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_share_item, parent, false);
                // The expanded flag given to the constructor is passed on to the share, detail and
                // status holders.
                holder = new LabelsIssueHolder(view, listener, expanded);
                break;
            case 6:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_detail_item, parent, false);
                holder = new IssueDetailHolder(view, listener, expanded);
                break;
            case 10:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.load_more_footer_view, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
            case 4:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_video_item, parent, false);
                videoHolder = new VideoIssueViewHolder(view, listener);
                return videoHolder;
            case 0:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_status_item, parent, false);
                holder = new StatusIssueHolder(view, listener, expanded);

                break;
            case 14:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_date_header, parent, false);
                holder = new DateHeaderViewHolder(view, listener);

                break;
            case 3:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_audio_item, parent, false);
                holder = new AudioViewHolder(view, listener);
                break;

            case 2:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_image_item, parent, false);
                // Image holders get the RecycledViewPool handed to the constructor.
                holder = new ImagesIssueHolder(view, listener, viewPool);
                break;
            case 13:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.layout_issue_form_link, parent, false);
                holder = new FormViewHolder(view, listener);
                break;
            case 11:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.layout_issue_audit_form_response, parent, false);
                holder = new AuditViewHolder(view, listener);
                break;
            case 16:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.layout_issue_audit_form_response, parent, false);
                holder = new AuditViewHolder(view, listener);
                break;
            case 8:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_pdf_item, parent, false);
                holder = new PdfIssueHolder(view, listener);
                break;
            case 7:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_severity_progress_item, parent, false);
                holder = new SeverityIssueHolder(view, listener);
                break;
            default:
                // Covers -1 and 12, neither of which has a case above.
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(AppResources.layout.issue_remark_item, parent, false);
                holder = new RemarkIssueHolder(view, listener);
                break;
        }
        return holder;
    }


    public void setIssues(ArrayList issues, Nugget nugget) {
        // Sorts the caller's list in place and keeps a reference to it, so the caller and the
        // adapter share one list. Comparing t1 to userIssue puts later timestamps first:
        // timestamps 100, 300, 200 become 300, 200, 100. The adapter is not notified here.
        Collections.sort(issues, new Comparator<UserIssue>() {
            @Override
            public int compare(UserIssue userIssue, UserIssue t1) {
                return new Date(t1.getTimestamp()).compareTo(new Date(userIssue.getTimestamp()));
            }
        });
        this.issues = issues;
        this.nugget = nugget;
    }

    private void setupLoadMore(RecyclerView.ViewHolder holder) {
        LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
        // A null load-more layout leaves the footer without a click action.
        if (loadMoreViewHolder.getLoadMoreLayout() != null) {
            loadMoreViewHolder.getLoadMoreLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    public void showFooter() {
        footerShown = true;
        // The blank entry goes through addIssue, so it is sorted and announced as an insertion at
        // whatever index it lands on.
        addIssue(new UserIssue());

    }

    private void addIssue(UserIssue issue) {
        // Appends, re-sorts the whole list, then notifies an insertion at the entry's new index.
        // For example, with timestamps 300 and 100, adding 200 sorts to 300, 200, 100 and notifies
        // position 1. indexOf uses equals, so an equal entry earlier in the list gives that
        // entry's index.
        issues.add(issue);

        Collections.sort(issues, new Comparator<UserIssue>() {
            @Override
            public int compare(UserIssue userIssue, UserIssue t1) {
                return new Date(t1.getTimestamp()).compareTo(new Date(userIssue.getTimestamp()));
            }
        });

        notifyItemInserted(issues.indexOf(issue));
    }


    public void addIssues(List<UserIssue> issues) {
        for (UserIssue issue : issues) {
            // Entries already present by equals are skipped; each new entry costs its own sort and
            // insertion notice.
            if (!this.issues.contains(issue)) {
                addIssue(issue);
            }
        }
    }


    public UserIssue getIssue(int position) {
        // Returns null only for an empty list; otherwise the position must be in range.
        if (!issues.isEmpty()) {
            return (UserIssue) issues.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a slot rather than an issue.
        return position;
    }

    public void selectVideo(int position) {
        // Only the most recently created video holder receives this.
        if (videoHolder != null)
            videoHolder.selectPosition(position);
    }

}
