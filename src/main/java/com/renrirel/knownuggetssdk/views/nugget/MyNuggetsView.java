/*
 * Shows the current user's nuggets in a searchable list inside a custom RelativeLayout.
 * Construction inflates the layout, wires the search box and a FeedAdapter, shows a loading
 * indicator and asks MyNuggetsViewHelper for the items. onNuggetLoaded cancels a 15-second timeout
 * and either fills the list in reversed order or shows an empty message. Row taps go to the
 * hosting context, which must implement OnFeedInteractionListener. Long clicks and the more button
 * open a bottom sheet with share and delete actions, and deleting removes the item from the
 * adapter's list before calling Helper.removeNugget. The one Handler holds the timeout and is
 * cleared when the view detaches.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import feed.FeedAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.nuggets.MyNuggetsViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MyNuggetsView extends RelativeLayout implements FeedAdapter.FeedItemListener {

    /**
     * Handler bound to the thread that builds the view; only the load-timeout runnable is posted
     * to it, so clearing all its callbacks cancels just that timeout.
     */
    private Handler handler = new Handler();

    private RecyclerView recyclerView;

    private FeedAdapter adapter;
    private LinearLayout progressLayout;
    private TextView loadingText;
    private TextView emptyFeedText;
    /**
     * Set from the context in init, which throws if the context does not implement the interface,
     * so a constructed view always has one.
     */
    private OnFeedInteractionListener listener;
    /**
     * Created in getMyNuggets and null until then, which is why onDetachedFromWindow checks it
     * before use.
     */
    private MyNuggetsViewHelper helper;
    private CardView searchCard;
    private ImageView clearButton;
    private EditText searchEdit;


    public MyNuggetsView(Context context) {
        super(context);
        init(context, null);
    }

    public MyNuggetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyNuggetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    // Accessors used by the listener classes nested at the end of this class
    static FeedAdapter getAdapter(MyNuggetsView view) {
        return view.adapter;
    }

    static OnFeedInteractionListener getListener(MyNuggetsView view) {
        return view.listener;
    }

    /**
     * Lets the static nested listeners reach the private setNoList, which hides the list and shows
     * the given string resource instead.
     */
    static void showNoList(MyNuggetsView view, int stringID) {
        view.setNoList(stringID);
    }

    /**
     * Callbacks the hosting context must implement. nuggetSelected gets the tapped row's nugget,
     * author and bookmark and like flags read from the adapter. onShareClicked gets the row and
     * position from the options sheet.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked);

        void onShareClicked(FeedListItem item, int position);

        void nuggetLoaded();
    }

    /**
     * Cancels the pending timeout and asks the helper to remove its sent-message listener, so
     * neither callback updates views after the layout has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeoutCallbacks();
        if (helper != null) {
            helper.removeSentMessageListener();
        }
    }


    /**
     * Throws RuntimeException when the context does not implement OnFeedInteractionListener. Order
     * matters: bindViews must run before setupAdapter and showLoading, which use the bound views,
     * and getMyNuggets comes last so its callbacks find the adapter ready.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof OnFeedInteractionListener) {

            listener = (OnFeedInteractionListener) getContext();

            // Inflated with attachToRoot true, so the returned view is this layout itself; the
            // direct findViewById calls in bindViews therefore search the same tree.
            View view = LayoutInflater.from(context).inflate(AppResources.layout.view_nuggets_list, this, true);
            bindViews(view);

            setBackgroundColor(Color.parseColor("#FFFFFF"));
            setupAdapter();
            showLoading();
            getMyNuggets();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }
    }


    /**
     * A new helper replaces any earlier one. The timeout is started before the listener is
     * registered, so a helper that never answers still clears the loading state after 15 seconds.
     */
    private void getMyNuggets() {
        helper = new MyNuggetsViewHelper();

        startLoadTimeout();

        helper.setListenerForSentMessages(getContext(), new MyNuggetsViewHelper.SentMessageListener() {
            @Override
            public void onNuggetLoaded(ArrayList<FeedListItem> feedListItems) {
                // Cancelling first keeps the timeout from later replacing the filled list with the
                // server-unreachable message.
                cancelTimeoutCallbacks();
                hideProgress();


                setNuggetsList(feedListItems);
            }

            @Override
            public void onNuggetFailed() {
                // Shows only a toast; the pending timeout keeps running, so after 15 seconds the
                // empty-state message replaces the loading views.
                showToast(getContext().getString(AppResources.string.error_retrieving_data));
            }
        });
    }

    /**
     * Posts a one-shot runnable 15000 ms (15 s) ahead. If no onNuggetLoaded cancels it first, it
     * hides the progress views and shows the could-not-reach-server text in place of the list.
     */
    private void startLoadTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears anything else still queued on the shared handler before changing the
                // views.
                cancelTimeoutCallbacks();
                hideProgress();
                showEmptyState();
                emptyFeedText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 15000);
    }


    /**
     * The search views are looked up on this layout rather than on the inflated view, which is the
     * same tree here. The search card is forced visible, and setupSearch needs searchEdit and
     * clearButton to be bound already.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.rvFeed);
        progressLayout = view.findViewById(AppResources.id.llProgress);
        loadingText = view.findViewById(AppResources.id.tvLoading);
        emptyFeedText = view.findViewById(AppResources.id.tvEmptyFeed);
        searchCard = findViewById(AppResources.id.cvSearch);
        clearButton = findViewById(AppResources.id.ivClear);
        searchEdit = findViewById(AppResources.id.etSearch);

        searchCard.setVisibility(VISIBLE);

        setupSearch();
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyFeedText.setVisibility(GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        emptyFeedText.setVisibility(VISIBLE);
    }

    /**
     * Registers this view as the adapter's FeedItemListener, so row clicks, long clicks and the
     * more button arrive in onItemClicked, onItemLongClicked and onMoreClicked.
     */
    private void setupAdapter() {
        adapter = new FeedAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void setupSearch() {

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The clear button shows only when the text has non-whitespace content; for
                // example, "  " hides it and " a" shows it.
                if (charSequence.toString().trim().isEmpty()) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Filters on the lower-cased text. Whitespace-only text such as "  " is skipped,
                // so the previous filter result stays on screen. An empty string is still passed
                // to the filter, which is what happens after the clear button empties the box.
                if (adapter != null) {
                    if (editable.toString().length() > 0) {
                        if (!editable.toString().trim().isEmpty())
                            adapter.getFilter().filter(editable.toString().toLowerCase());
                    } else {
                        adapter.getFilter().filter(editable.toString().toLowerCase());
                    }
                }

            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which hides this button and filters
                // with an empty string.
                searchEdit.setText("");

            }
        });
    }

    private void showLoading() {
        progressLayout.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }


    /**
     * Reverses the caller's list in place before handing it to the adapter, so rows appear in the
     * opposite order to how the helper delivered them; for example, [a, b, c] shows as c, b, a.
     */
    private void setAdapterItems(ArrayList<FeedListItem> items) {
        if (adapter != null) {
            Collections.reverse(items);
            adapter.setFeedListItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty result shows the no-content message instead of the list. Otherwise the list is made
     * visible before the items are set.
     */
    private void setNuggetsList(ArrayList<FeedListItem> feedItems) {
        if (feedItems.isEmpty()) {
            setNoList(AppResources.string.no_content_in_list);
        } else {
            showList();
            setAdapterItems(feedItems);
        }
    }

    /**
     * Passing null removes every pending runnable and message on the handler, which here means the
     * load timeout.
     */
    private void cancelTimeoutCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same visibility change as showEmptyState, plus the given string resource as the text.
     */
    private void setNoList(int stringID) {
        recyclerView.setVisibility(View.GONE);
        emptyFeedText.setVisibility(View.VISIBLE);
        emptyFeedText.setText(stringID);
    }

    /**
     * Reads the row again from the adapter by position instead of using the item argument. It
     * records an open event tagged "MyNugget" before passing the nugget, author and flags to the
     * host.
     */
    @Override
    public void onItemClicked(FeedListItem item, int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            if (listener != null) {
                Helper.recordNuggetOpenEvent(getContext(),adapter.getItem(position).getNugget().getKey(),"MyNugget");
                listener.nuggetSelected(adapter.getItem(position).getNugget(),
                        adapter.getItem(position).getAuthor(),
                        adapter.getItem(position).isBookmarked(),
                        adapter.getItem(position).isLiked());
            }
        }

    }

    /**
     * Long click and the more button open the same options sheet.
     */
    @Override
    public void onItemLongClicked(FeedListItem item, int position) {
        showItemOptions(item, position);
    }

    @Override
    public void onMoreClicked(FeedListItem item, int position) {
        showItemOptions(item, position);
    }

    /**
     * Course clicks are ignored in this list.
     */
    @Override
    public void onLmsCourseClicked(HashMap<String, Object> stringObjectHashMap) {
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Casts the view's context to Activity, which throws ClassCastException for any other context.
     * The sheet is shown first and then filled, and its actions capture the item and position of
     * the row that opened it.
     */
    private void showItemOptions(final FeedListItem item, final int position) {

        final Activity context = (Activity) getContext();

        final BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(context, AppResources.style.BottomSheetDialogTheme);
        View dialogView = context.getLayoutInflater().inflate(AppResources.layout.bottom_sheet_recycler_feed, null);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();

        LinearLayout llShareNugget = dialogView.findViewById(AppResources.id.share_nugget_layout);
        LinearLayout llDeleteNugget = dialogView.findViewById(AppResources.id.delete_nugget_layout);

        TextView tvNuggetName = dialogView.findViewById(AppResources.id.nugget_name);
        TextView tvNuggetAuthor = dialogView.findViewById(AppResources.id.nugget_author_name);
        tvNuggetName.setText(item.getNugget().getName());
        tvNuggetAuthor.setText(item.getNugget().getAuthorName());


        // A private nugget can be shared only when the signed-in user's "first last" name exactly
        // equals the nugget's author name. A public nugget can be shared unless its type is
        // "quiz".
        if (item.getNugget().isPrivate()) {
            // Loads the user from shared preferences when the static Helper.user has not been set
            // yet.
            if (Helper.user == null) {
                Helper.user = Helper.getUserFromSharedPrefs(getContext());
            }
            // For first name "A" and last name "B" this gives "A B", which must match
            // getAuthorName() character for character.
            final String userName = Helper.user.getFirstName() + " " + Helper.user.getLastName();

            if (userName.equals(item.getNugget().getAuthorName())) {
                llShareNugget.setVisibility(VISIBLE);
            } else {
                llShareNugget.setVisibility(GONE);
            }

        } else {


            if (item.getNugget().getType().equals("quiz")) {
                llShareNugget.setVisibility(View.GONE);
            } else {
                llShareNugget.setVisibility(VISIBLE);
            }
        }
        llShareNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the sheet before calling back, so it is already gone when the host
                // handles sharing.
                bottomSheetDialog.dismiss();
                if (listener != null) {
                    listener.onShareClicked(item, position);
                }
            }
        });

        llDeleteNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(AppResources.string.delete_nugget).setMessage(AppResources.string.my_nuggets_delete_msg);
                builder.setNegativeButton(AppResources.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(AppResources.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The item is looked up again by the position captured when the sheet
                        // opened, and that adapter entry is the one removed.
                        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                            //get the object
                            FeedListItem item = adapter.getItem(position);

                            if (item != null && item.getNugget() != null) {
                                // removing from list
                                adapter.getItems().remove(item);

                                // When the last item goes, the no-content message replaces the
                                // list instead of an adapter refresh; otherwise the whole list is
                                // refreshed.
                                if (adapter.getItems().isEmpty()) {
                                    setNoList(AppResources.string.no_content_in_list);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Helper.removeNugget runs after the on-screen list is updated,
                                // with the tag "general".
                                Helper.removeNugget(getContext(), item.getNugget(), "general");
                            }
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Static click handler that reads the adapter and listener through the package accessors and
     * repeats what onItemClicked does. myNuggetsView must be assigned before a click arrives, or
     * onClick throws NullPointerException.
     */
    static class ItemClickListener implements RecyclerViewItemTouchListener.ClickListener {
        MyNuggetsView myNuggetsView;

        @Override
        public void onClick(View view, int position) {
            if (MyNuggetsView.getAdapter(this.myNuggetsView) != null && MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position) != null && MyNuggetsView.getListener(this.myNuggetsView) != null) {
                Helper.recordNuggetOpenEvent(this.myNuggetsView.getContext(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getNugget().getKey(), "MyNugget");
                MyNuggetsView.getListener(this.myNuggetsView).nuggetSelected(MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getNugget(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).getAuthor(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).isBookmarked(), MyNuggetsView.getAdapter(this.myNuggetsView).getItem(position).isLiked());
            }

        }

        /**
         * Long presses are ignored.
         */
        @Override
        public void onLongClick(View view, int position) {
        }
    }

    /**
     * Static form of the delete action. It dismisses the sheet, asks for confirmation and hands
     * the positive button to DeleteConfirmListener, which reads back the view and position stored
     * here.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final MyNuggetsView myNuggetsView;
        final int position;
        final BottomSheetDialog bottomSheetDialog;

        DeleteClickListener(MyNuggetsView myNuggetsView, final BottomSheetDialog bottomSheetDialog, final int position) {
            this.myNuggetsView = myNuggetsView;
            this.bottomSheetDialog = bottomSheetDialog;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            this.bottomSheetDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.myNuggetsView.getContext());
            builder.setTitle(AppResources.string.delete_nugget).setMessage(AppResources.string.my_nuggets_delete_msg);
            builder.setNegativeButton(AppResources.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(AppResources.string.yes, new DeleteConfirmListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Does the same removal as the inline delete confirmation. It returns early when the
         * adapter or its items are missing or empty, or when the item at the stored position has
         * no nugget. Otherwise it removes the item, shows the empty message or refreshes, then
         * calls Helper.removeNugget with "general".
         */
        static class DeleteConfirmListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteClickListener;

            DeleteConfirmListener(DeleteClickListener deleteClickListener) {
                this.deleteClickListener = deleteClickListener;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView) == null || MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems() == null || MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().isEmpty()) {
                    return;
                }
                FeedListItem item = MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItem(this.deleteClickListener.position);
                if (item == null || item.getNugget() == null) {
                    return;
                }
                MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().remove(item);
                if (MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).getItems().isEmpty()) {
                    MyNuggetsView.showNoList(this.deleteClickListener.myNuggetsView, AppResources.string.no_content_in_list);
                } else {
                    MyNuggetsView.getAdapter(this.deleteClickListener.myNuggetsView).notifyDataSetChanged();
                }
                Helper.removeNugget(this.deleteClickListener.myNuggetsView.getContext(), item.getNugget(), "general");
            }
        }
    }
}
