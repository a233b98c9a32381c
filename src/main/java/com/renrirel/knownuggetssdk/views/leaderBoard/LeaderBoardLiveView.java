/*
 * Shows a live monthly leaderboard. On construction it inflates the layout, binds its views, sets
 * up the list and asks LeaderBoardHelper for the current month's results, passing itself as the
 * listener. A ten-second Handler timeout is posted with each request, and each listener callback
 * cancels it before changing the screen, so whichever comes first decides between results and the
 * empty state. Results are split between a three-place header (avatar, name, points) and a
 * RecyclerView, depending on how many arrive. Pull-to-refresh repeats the request, and detaching
 * from the window drops pending timeouts and asks the helper to remove its listeners.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import leaderboard.LeaderboardAdapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.leaderBoard.LeaderBoardHelper;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaderBoardLiveView extends RelativeLayout implements LeaderBoardHelper.LeaderBoardLiveListener {
    private RecyclerView leaderBoardRecycler;
    private SimpleDraweeView firstAvatar;
    private SimpleDraweeView secondAvatar;
    private SimpleDraweeView thirdAvatar;
    private TextView firstPlacePoints;
    private TextView secondPlacePoints;
    private TextView thirdPlacePoints;
    private TextView firstPlaceUserName;
    private TextView secondPlaceUserName;
    private TextView thirdPlaceUserName;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private LinearLayout topperLayout;
    private TextView noDataText;
    private ImageView emptyStateImage;
    private LeaderboardAdapter adapter;
    /**
     * Created lazily by getLeaderBoardHelper; the same instance serves the requests and the
     * listener removal on detach.
     */
    private LeaderBoardHelper leaderBoardHelper;
    /**
     * Built with no Looper argument, so it runs its runnables on the thread that constructs the
     * view, normally the UI thread. It only ever carries the timeout runnables, which is why
     * cancelPendingCallbacks can clear it with a null token.
     */
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefresh;

    public LeaderBoardLiveView(Context context) {
        super(context);
        initView(context, null);
    }

    public LeaderBoardLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LeaderBoardLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Nothing is fetched on attach: the first request is made from the constructor, so after a
        // detach and a later attach only a pull to refresh asks for data again.
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timeout is dropped first so it cannot switch a detached view to the empty state.
        cancelPendingCallbacks();
        getLeaderBoardHelper().removeLeaderBoardListeners();
    }

    @Override
    public void onEmptyLeaderboard() {
        // Each callback stops the refresh spinner, hides progress and cancels the timeout before
        // touching content, so a timeout cannot later override what the callback shows.
        stopRefreshing();
        hideProgress();
        cancelPendingCallbacks();
        showEmptyState();
    }

    @Override
    public void onFailure(Exception e) {
        // Unlike the other callbacks, a failure leaves the current content as it is and shows no
        // empty state. It logs only when the exception and its message are both non-null.
        stopRefreshing();
        hideProgress();
        cancelPendingCallbacks();
        if (e != null && e.getMessage() != null) {
            LogUtils.LOGE("LeaderBoardLiveView", "onFailure : " + e.getMessage());
        }
    }

    @Override
    public void onLeaderBoardSuccess(List<LeaderBoardResult> leaderBoardResults) {
        stopRefreshing();
        hideProgress();
        cancelPendingCallbacks();
        setLeaderBoards(leaderBoardResults);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated with attachToRoot true, so the returned view is this layout itself and the
        // lookups in bindViews search this view's children.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.leaderboard_layout, this, true);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        bindViews(view);
        setupRecyclerView();
        // Must run after bindViews and setupRecyclerView, because the request shows the progress
        // layout and its callbacks use the bound views and the adapter.
        getUserLeaderBoards();
    }

    private void bindViews(View view) {
        firstAvatar = view.findViewById(AppResources.id.civFirst);
        secondAvatar = view.findViewById(AppResources.id.civSecond);
        thirdAvatar = view.findViewById(AppResources.id.civThird);
        firstPlacePoints = view.findViewById(AppResources.id.tvFirstPlacePoints);
        secondPlacePoints = view.findViewById(AppResources.id.tvSecondPlacePoints);
        thirdPlacePoints = view.findViewById(AppResources.id.tvThirdPlacePoints);
        firstPlaceUserName = view.findViewById(AppResources.id.tvFirstPlaceUserName);
        secondPlaceUserName = view.findViewById(AppResources.id.tvSecondPlaceUserName);
        thirdPlaceUserName = view.findViewById(AppResources.id.tvThirdPlaceUserName);
        leaderBoardRecycler = view.findViewById(AppResources.id.rvList);
        emptyStateImage = view.findViewById(AppResources.id.ivEmptyState);
        noDataText = view.findViewById(AppResources.id.tvNoData);
        progressLayout = view.findViewById(AppResources.id.llProgress);
        noDataLayout = view.findViewById(AppResources.id.llNoData);
        topperLayout = view.findViewById(AppResources.id.llLeaderBoardToppers);
        swipeRefresh = view.findViewById(AppResources.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh posts a new timeout but does not show the progress layout, since the
                // swipe spinner already marks loading.
                scheduleResetState();
                getLeaderBoards();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new LeaderboardAdapter();
        leaderBoardRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        leaderBoardRecycler.setAdapter(adapter);
    }

    private void getUserLeaderBoards() {
        showProgress();
        // Posting the timeout before the request means a callback delivered during getLeaderBoards
        // still finds the timeout queued and cancels it.
        scheduleResetState();
        getLeaderBoards();
    }

    private void getLeaderBoards() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added before getTwoDigitString: March gives 2
        // and is sent as month 3. Month and year come from the device's default time zone.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        String monthString = AppUtils.getTwoDigitString(month + 1);
        getLeaderBoardHelper().getLeaderBoards(getContext(), monthString, String.valueOf(year), this);
    }

    private LeaderBoardHelper getLeaderBoardHelper() {
        if (leaderBoardHelper == null) {
            leaderBoardHelper = new LeaderBoardHelper();
        }
        return leaderBoardHelper;
    }

    private void setLeaderBoards(List<LeaderBoardResult> leaderBoards) {
        // A null or empty list is handled like onEmptyLeaderboard and shows the empty state.
        if (leaderBoards != null && !leaderBoards.isEmpty()) {
            // showResults makes both sections visible; each branch below then hides whatever its
            // size does not use.
            showResults();
            if (adapter != null) {
                // With one or two results the header is hidden and every result goes to the list,
                // so first place appears as a list row.
                if (leaderBoards.size() == 1) {
                    topperLayout.setVisibility(GONE);
                    leaderBoardRecycler.setVisibility(VISIBLE);
                    noDataText.setVisibility(GONE);
                    appendItems(leaderBoards, true);
                } else if (leaderBoards.size() == 2) {
                    topperLayout.setVisibility(GONE);
                    leaderBoardRecycler.setVisibility(VISIBLE);
                    noDataText.setVisibility(GONE);
                    appendItems(leaderBoards, true);
                } else if (leaderBoards.size() == 3) {
                    topperLayout.setVisibility(VISIBLE);
                    leaderBoardRecycler.setVisibility(GONE);
                    noDataText.setVisibility(GONE);
                    setTopperLeaderBoard(new ArrayList<>(leaderBoards.subList(0, 3)));
                } else {
                    topperLayout.setVisibility(VISIBLE);
                    leaderBoardRecycler.setVisibility(VISIBLE);
                    noDataText.setVisibility(GONE);
                    appendItems(leaderBoards, false);
                }
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * With isLessThanFour true the whole list goes to the adapter. With false the list is split at
     * index 3: the first three go to the header and the rest go to the adapter.
     */
    private void appendItems(List<LeaderBoardResult> leaderBoards, boolean isLessThanFour) {
        if (leaderBoards == null || leaderBoards.isEmpty()) return;

        if (isLessThanFour) {
            if (adapter != null) {
                adapter.setItems(leaderBoards);
                adapter.notifyDataSetChanged();
            }
        } else {
            setTopperLeaderBoard(new ArrayList<>(leaderBoards.subList(0, 3)));
            if (adapter != null) {
                // subList is a view of the caller's list, so it is copied into a new ArrayList
                // before being handed to the adapter.
                List<LeaderBoardResult> remaining = new ArrayList<>(leaderBoards.subList(3, leaderBoards.size()));
                adapter.setItems(remaining);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setTopperLeaderBoard(ArrayList<LeaderBoardResult> topperLeaderBoard) {
        // Only a list of exactly three is bound; any other size is silently ignored.
        if (topperLeaderBoard != null && !topperLeaderBoard.isEmpty() && topperLeaderBoard.size() == 3) {
            setHeaderLeaderBoard(topperLeaderBoard);
        }
    }

    /**
     * Each place is filled on its own. A null entry, a missing name or missing points leaves that
     * slot's earlier text and border untouched.
     */
    private void setHeaderLeaderBoard(List<LeaderBoardResult> topperLeaderBoard) {
        if (topperLeaderBoard.get(0) != null) {
            if (topperLeaderBoard.get(0).getName() != null && !topperLeaderBoard.get(0).getName().isEmpty()) {
                bindUserName(firstPlaceUserName, topperLeaderBoard.get(0).getName(), topperLeaderBoard.get(0).getId(), firstAvatar);
            }

            if (topperLeaderBoard.get(0).getPoints() != null) {
                firstPlacePoints.setText(String.valueOf(topperLeaderBoard.get(0).getPoints().getOverall()));
            }

            // Called even when the name was absent, so the avatar can change while the name keeps
            // its old text.
            loadAvatar(firstAvatar, topperLeaderBoard.get(0).getAvatar());
        }

        if (topperLeaderBoard.get(1) != null) {
            if (topperLeaderBoard.get(1).getName() != null && !topperLeaderBoard.get(1).getName().isEmpty()) {
                bindUserName(secondPlaceUserName, topperLeaderBoard.get(1).getName(), topperLeaderBoard.get(1).getId(), secondAvatar);
            }

            if (topperLeaderBoard.get(1).getPoints() != null) {
                secondPlacePoints.setText(String.valueOf(topperLeaderBoard.get(1).getPoints().getOverall()));
            }

            loadAvatar(secondAvatar, topperLeaderBoard.get(1).getAvatar());
        }

        if (topperLeaderBoard.get(2) != null) {
            if (topperLeaderBoard.get(2).getName() != null && !topperLeaderBoard.get(2).getName().isEmpty()) {
                bindUserName(thirdPlaceUserName, topperLeaderBoard.get(2).getName(), topperLeaderBoard.get(2).getId(), thirdAvatar);
            }

            if (topperLeaderBoard.get(2).getPoints() != null) {
                thirdPlacePoints.setText(String.valueOf(topperLeaderBoard.get(2).getPoints().getOverall()));
            }

            loadAvatar(thirdAvatar, topperLeaderBoard.get(2).getAvatar());
        }
    }

    private void bindUserName(TextView userName, String name, String id, SimpleDraweeView view) {
        if (name == null || name.isEmpty()) return;

        // Without an id the entry cannot be matched to the current user, so it is shown by name
        // with the thin tag border.
        if (id == null || id.isEmpty()) {
            userName.setText(name);
            applyTagBorder(view);
            return;
        }

        // The comparison ignores case. When the current uid is the literal "foo", every entry is
        // shown by name, even one whose id is also "foo".
        if (Helper.getUserUid().equalsIgnoreCase("foo")) {
            userName.setText(name);
            applyTagBorder(view);
        } else if (!Helper.getUserUid().equalsIgnoreCase(id)) {
            userName.setText(name);
            applyTagBorder(view);
        } else {
            userName.setText(getContext().getString(AppResources.string.you));
            if (view != null) {
                applyAccentBorder(view);
            }
        }
    }

    private void applyTagBorder(SimpleDraweeView draweeView) {
        if (draweeView == null) return;

        // The border is 2dp, converted to pixels and truncated to int.
        int borderColor = getResources().getColor(AppResources.color.bg_tag);
        float roundedCorners = 2.0f;

        RoundingParams roundingParam = RoundingParams.fromCornersRadius(roundedCorners);
        // A failure while setting the border is only printed; the circle rounding below is still
        // applied.
        try {
            roundingParam.setBorder(borderColor, (int) UIUtils.dp2px(getContext().getResources(), 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the corner radius, so the avatar is drawn as a circle and the radius passed to
        // fromCornersRadius has no visible effect.
        roundingParam.setRoundAsCircle(true);
        draweeView.getHierarchy().setRoundingParams(roundingParam);
    }

    private void applyAccentBorder(SimpleDraweeView draweeView) {
        if (draweeView == null) return;

        // Same steps as applyTagBorder, but with the accent color and a 4dp border; it marks the
        // current user's avatar.
        int borderColor = getResources().getColor(AppResources.color.accentColor);
        float roundedCorners = 4.0f;

        RoundingParams roundingParam = RoundingParams.fromCornersRadius(roundedCorners);
        try {
            roundingParam.setBorder(borderColor, (int) UIUtils.dp2px(getContext().getResources(), 4.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        roundingParam.setRoundAsCircle(true);
        draweeView.getHierarchy().setRoundingParams(roundingParam);
    }

    private void loadAvatar(SimpleDraweeView avatarView, String avatarUrl) {
        // A null or empty URL skips loading and keeps the current image. Load errors are printed,
        // not rethrown.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveProImage(avatarView, avatarUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelPendingCallbacks() {
        if (handler != null) {
            // A null token removes every runnable and message on this handler, so it clears all
            // timeouts posted by scheduleResetState, not just the latest.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void showEmptyState() {
        leaderBoardRecycler.setVisibility(GONE);
        topperLayout.setVisibility(GONE);
        noDataLayout.setVisibility(VISIBLE);

        emptyStateImage.setVisibility(VISIBLE);
        noDataText.setVisibility(VISIBLE);
        // The text is set from resources each time the empty state is shown.
        noDataText.setText(getContext().getString(AppResources.string.leaderboard_empty_state));
    }

    private void showResults() {
        leaderBoardRecycler.setVisibility(VISIBLE);
        topperLayout.setVisibility(VISIBLE);
        noDataLayout.setVisibility(GONE);
        emptyStateImage.setVisibility(GONE);
        noDataText.setVisibility(GONE);
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    // Falls back to the empty state if no result arrives within ten seconds.
    private void scheduleResetState() {
        // Each call posts one more runnable, so a refresh while a request is pending leaves two
        // queued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshing();
                // Clearing here removes any other queued timeouts, so the empty state is applied
                // once rather than once per refresh.
                cancelPendingCallbacks();
                hideProgress();
                showEmptyState();
            }
        }, 10000);

    }
}
