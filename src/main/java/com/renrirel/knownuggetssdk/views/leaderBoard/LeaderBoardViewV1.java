/*
 * Shows a paged leaderboard in a ListView, either for one badge or for all users, chosen from the
 * hosting Activity's intent. The two-argument constructor inflates the layout, creates one adapter
 * per mode over the badgeItems and masterItems lists, starts loading the badge catalogue used to
 * tag badge rows, and requests a first page of ten. A scroll listener calls loadMoreItems when the
 * end of the list is visible. canTriggerLoad keeps at most one such request pending, and
 * hasMoreItems stops paging after a short page. badgeId decides which mode loadMoreItems pages.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.User;

import adapters.FormattedLeaderboardAdapter;
import adapters.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardViewV1 extends RelativeLayout {

    private ListView listView;
    private ProgressBar progressBar;
    private LeaderboardAdapter badgeAdapter;
    private FormattedLeaderboardAdapter masterAdapter;
    /**
     * Shared with badgeAdapter: rows are appended here before the adapter is notified, and its
     * size is the offset of the next badge page.
     */
    private List badgeItems = new ArrayList();
    /**
     * Shared with masterAdapter in the same way; its size is the offset of the next master page.
     */
    private List masterItems = new ArrayList();
    /**
     * Badge catalogue, filled once by Helper.getBadges. findBadge searches it and finds nothing
     * until it is filled.
     */
    private List badges = new ArrayList();
    /**
     * Used only by loadMoreItems; the first pages ask for a literal 10.
     */
    private int pageSize = 10;
    private boolean hasMoreItems = true;
    private boolean canTriggerLoad = true;
    /**
     * Keeps its initial value in master mode. initBadgeLeaderBoard replaces it, which switches
     * loadMoreItems to the badge branch.
     */
    private String badgeId = "";


    /**
     * Inflates nothing and leaves the views null. Only the two-argument constructor, which XML
     * inflation uses, builds the view.
     */
    public LeaderBoardViewV1(Context context) {
        super(context);
    }

    public LeaderBoardViewV1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_leaderboard, this, true);
        listView = findViewById(AppResources.id.LeaderBoardList);
        progressBar = findViewById(AppResources.id.progressBar);
        badgeAdapter = new LeaderboardAdapter(getContext(), 0, badgeItems);
        masterAdapter = new FormattedLeaderboardAdapter(getContext(), 0, masterItems);
        // badgeAdapter is shown first; initMasterLeaderBoard swaps in masterAdapter once its first
        // page arrives.
        listView.setAdapter(badgeAdapter);
        Helper.getBadges(getContext()).continueWith(new Continuation<List<Badge>, Object>() {
            @Override
            public Object then(Task<List<Badge>> task) throws Exception {
                // A failed catalogue fetch is ignored and leaves badges empty, so findBadge then
                // returns null for every row.
                if (!task.isFaulted()) {
                    badges.addAll(task.getResult());
                }
                return null;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows, the first visible at position 5 and 5 visible, 5 + 5 = 10
                // and 10 ≥ 10, so the end has been reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    //We have reached the end of the list
                    if (totalItemCount == 0) {
                        //List is still loading
                        return;
                    }
                    if (hasMoreItems && canTriggerLoad) {
                        loadMoreItems();
                        // Cleared here and set back only in the request's continuation, so further
                        // scroll events cannot start overlapping page requests.
                        canTriggerLoad = false;
                    }
                }
            }
        });

        // The context must be an Activity. A BADGE bundle with an ID opens badge mode and no
        // bundle opens master mode; a bundle without an ID loads nothing.
        Activity activity = ((Activity) getContext());
        Intent intent = activity.getIntent();
        Bundle b = intent.getBundleExtra("BADGE");
        if (b != null) {
            String id = b.getString("ID");
            if (id != null) {
                initBadgeLeaderBoard(id);
            }
        } else {
            initMasterLeaderBoard();
        }
    }

    public void initBadgeLeaderBoard(final String badgeId) {
        this.badgeId = badgeId;
        progressBar.setVisibility(View.VISIBLE);
        // First page: offset 0, ten rows. A failure only hides the progress bar and leaves the
        // list empty.
        Helper.getLeaderboard(getContext(),
                badgeId,
                0, 10).continueWith(new Continuation<List<LeaderboardItem>, Object>() {
            @Override
            public Object then(Task<List<LeaderboardItem>> task) throws Exception {
                if (task.isFaulted()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    List<LeaderboardItem> badges = new ArrayList<>(task.getResult());
                    for (int i = 0; i < badges.size(); i++) {
                        // Each result is copied into a new item that keeps only its score and
                        // user, tagged with the catalogue badge whose key equals badgeId.
                        LeaderboardItem item = new LeaderboardItem();
                        item.setScore(badges.get(i).getScore());
                        item.setUser(badges.get(i).getUser());
                        item.set_badge(findBadge(badgeId));
                        badgeItems.add(item);
                    }
                    badgeAdapter.notifyDataSetChanged();
                }
                return null;
            }
        });
    }

    public void initMasterLeaderBoard() {
        progressBar.setVisibility(View.VISIBLE);
        Helper.getLeaderboard(getContext(),
                0, 10).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                if (task.isFaulted()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    List<User> users = new ArrayList<>(task.getResult());
                    for (int i = 0; i < users.size(); i++) {
                        LeaderboardItem item = new LeaderboardItem();
                        item.setUser(users.get(i));
                        masterItems.add(item);
                    }
                    // Setting the adapter here replaces badgeAdapter, so master rows appear only
                    // after this first page succeeds. After a failure the list stays on the empty
                    // badgeAdapter.
                    listView.setAdapter(masterAdapter);
                }
                return null;
            }
        });
    }

    public void loadMoreItems() {
        if (badgeId.equals("")) {
            // The next page starts at the number of rows already held: with 10 master rows the
            // request asks for offset 10, count 10.
            Helper.getLeaderboard(getContext(),
                    masterItems.size(), pageSize).continueWith(new Continuation<List<User>, Object>() {
                @Override
                public Object then(Task<List<User>> task) throws Exception {
                    // Reset before the failure check, so a failed page can be retried by scrolling
                    // to the end again.
                    canTriggerLoad = true;
                    if (!task.isFaulted()) {
                        List<User> users = new ArrayList<>(task.getResult());
                        for (int i = 0; i < users.size(); i++) {
                            LeaderboardItem item = new LeaderboardItem();
                            item.setUser(users.get(i));
                            masterItems.add(item);
                        }
                        masterAdapter.notifyDataSetChanged();
                        // A short page ends paging: 7 users against a pageSize of 10 sets
                        // hasMoreItems false, and nothing sets it back to true.
                        if (users.size() < pageSize) {
                            hasMoreItems = false;
                        }
                    }
                    return null;
                }
            });
        } else {
            Helper.getLeaderboard(getContext(),
                    badgeId,
                    badgeItems.size(), pageSize).continueWith(new Continuation<List<LeaderboardItem>, Object>() {
                @Override
                public Object then(Task<List<LeaderboardItem>> task) throws Exception {
                    canTriggerLoad = true;
                    if (!task.isFaulted()) {
                        List<LeaderboardItem> badges = new ArrayList<>(task.getResult());
                        for (int i = 0; i < badges.size(); i++) {
                            LeaderboardItem item = new LeaderboardItem();
                            item.setScore(badges.get(i).getScore());
                            item.setUser(badges.get(i).getUser());
                            item.set_badge(findBadge(badgeId));
                            badgeItems.add(item);
                        }
                        badgeAdapter.notifyDataSetChanged();
                        // Same end-of-data rule as the master branch, applied to badge rows.
                        if (badges.size() < pageSize) {
                            hasMoreItems = false;
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Linear search by key that returns the first match. It returns null when no badge has that
     * key or the catalogue has not loaded yet.
     */
    private Badge findBadge(String key) {
        for (int i = 0; i < badges.size(); i++) {
            if (((Badge) badges.get(i)).getKey().equals(key)) {
                return (Badge) badges.get(i);
            }
        }
        return null;
    }
}
