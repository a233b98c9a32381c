/*
 * Shows a paged leaderboard of users in a RecyclerView inside this layout. The attribute-set
 * constructor inflates the layout, finds the list and progress bar, attaches the adapter and a
 * scroll listener, then reads the host activity's intent to choose between the badge board and the
 * master board. The master board loads a first page of users, and later pages come from
 * loadMoreItems, which the scroll listener triggers. The loading and lastPageReached flags are
 * shared between the listener and the page callbacks to hold back overlapping or surplus requests.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import leaderboard.PagingLeaderboardAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.recyclerView.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardViewV2 extends RelativeLayout {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Created in initRecyclerView. The page callbacks write to it, so it has to exist before any
     * leaderboard request starts.
     */
    private PagingLeaderboardAdapter adapter;
    /**
     * Filled from the Helper.getBadges callback. A failed request leaves it empty.
     */
    private List badges = new ArrayList();
    private List items = new ArrayList();
    private List badgeItems = new ArrayList();
    /**
     * Size of each later page. A page shorter than this marks the end of the list.
     */
    private int pageSize = 10;
    /**
     * Set true by the scroll listener before a request and reset by each page callback, whether
     * the request succeeded or failed.
     */
    private boolean loading;
    private boolean lastPageReached;
    private String badgeFilter = "";


    /**
     * Only the attribute-set constructor inflates the layout and wires up the list; this one does
     * neither.
     */
    public LeaderBoardViewV2(Context context) {
        super(context);
    }

    public LeaderBoardViewV2(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to come first, because initViews looks up the children it adds.
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_leaderboard_v2, this, true);
        initViews();
        initRecyclerView();
        Helper.getBadges(context).continueWith(new Continuation<List<Badge>, Object>() {
            @Override
            public Object then(Task<List<Badge>> task) throws Exception {
                if (!task.isFaulted()) {
                    badges.addAll(task.getResult());
                }
                return null;
            }
        });
        // The context must be an Activity, since its launching intent decides which board to show.
        Intent intent = ((Activity) context).getIntent();
        Bundle b = intent.getBundleExtra("BADGE");
        // When the BADGE bundle exists but holds no ID, neither board is started.
        if (b != null) {
            String badgeId = b.getString("ID");
            if (badgeId != null) {
                initBadgeLeaderBoard(badgeId);
            }
        } else {
            initMasterLeaderBoard();
        }

    }

    public void initMasterLeaderBoard() {
        progressBar.setVisibility(VISIBLE);
        // The first page asks for ten users starting from offset zero.
        Helper.getLeaderboard(getContext(), 0, 10).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                if (!task.isFaulted()) {
                    progressBar.setVisibility(GONE);
                    List<User> users = new ArrayList<>(task.getResult());
                    for (int i = 0; i < users.size(); i++) {
                        LeaderboardItem item = new LeaderboardItem();
                        item.setUser(users.get(i));
                        items.add(item);
                    }
                    adapter.setItems(items);
                    // The loading row follows the first page whatever its size. Only loadMoreItems
                    // sets lastPageReached.
                    adapter.showLoadingItem();
                    adapter.notifyDataSetChanged();
                } else {
                    progressBar.setVisibility(GONE);
                }
                return null;
            }
        });

    }

    public void initBadgeLeaderBoard(String badgeId) {

    }

    public void loadMoreItems() {
        // With a badge filter set, nothing is requested and the loading flag raised by onLoadMore
        // stays true.
        if (badgeFilter.equals("")) {
            // The offset is the number of users already held; the last item is the loading row. For
            // example, after 10 users the next call asks for offset 10, size 10.
            Helper.getLeaderboard(getContext(), items.size() - 1, pageSize).continueWith(new Continuation<List<User>, Object>() {
                @Override
                public Object then(Task<List<User>> task) throws Exception {
                    if (!task.isFaulted()) {
                        List<User> users = new ArrayList<>(task.getResult());
                        List<LeaderboardItem> page = new ArrayList<>();
                        for (int i = 0; i < users.size(); i++) {
                            LeaderboardItem item = new LeaderboardItem();
                            item.setUser(users.get(i));
                            page.add(item);
                        }
                        // items is the adapter's own list: the loading row goes first, then the page
                        // is appended after the users already shown.
                        adapter.removeLoadingItem();
                        adapter.addItems(page);
                        // A short page ends paging. With pageSize 10, a page of 7 users sets
                        // lastPageReached and the loading row does not come back. A full page of
                        // 10 restores the loading row, so the next request may come back empty and
                        // end paging then.
                        if (users.size() < pageSize) {
                            loading = false;
                            lastPageReached = true;
                        } else {
                            loading = false;
                            adapter.showLoadingItem();
                        }

                    } else {
                        // On failure only the flag is cleared. lastPageReached stays false and the
                        // loading row is left as it is, so a later scroll can ask for the same
                        // offset again.
                        loading = false;
                    }
                    return null;
                }
            });
        }
    }

    private void initViews() {
        recyclerView = findViewById(AppResources.id.rvLeaderBoard);
        progressBar = findViewById(AppResources.id.progressBar);
    }

    private void initRecyclerView() {
        adapter = new PagingLeaderboardAdapter();
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The listener reads the two flags to decide whether to ask for more. onLoadMore raises
        // loading before the request, so isLoading reports true until the callback clears it.
        recyclerView.addOnScrollListener(new PaginationScrollListener(manager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public void onLoadMore() {
                loading = true;
                loadMoreItems();
            }
        });
    }
}
