package com.renrirel.knownuggetssdk.customViews.tenor.search.activity;

import gif.search.GifSearchAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.tenor.search.widget.TenorStaggeredGridLayoutManager;
import com.renrirel.knownuggetssdk.modelClasses.klipy.KlipyGif;
import com.renrirel.knownuggetssdk.modelClasses.klipy.KlipyResponse;
import com.renrirel.knownuggetssdk.views.chat.tenor.KlipyGifHelper;

import grid.decoration.GridSpacingDecoration;

import retrofit2.Response;

/**
 * The activity to be used to display the Gif search UI
 * The activity has an edit text that can be used to enter the search query
 *  <p>
 * A list of Gifs based on the search query will be displayed in a staggered grid view.
 * The search Results are paginated.
 */
public class TenorSearchActivity extends AppCompatActivity {

    private ImageView backButton;
    private String query = "";
    private TextView queryText;
    private RecyclerView recyclerView;
    private TenorStaggeredGridLayoutManager layoutManager;
    private GifSearchAdapter adapter;
    /**
     * Guards the scroll listener so only one next-page request is in flight at a time. It is
     * cleared when a response for the current search arrives, and when a new search starts.
     */
    private boolean loading;
    private int searchGeneration;
    /**
     * The page number the next request asks for. It starts at 1 and is then set from each response
     * to currentPage + 1.
     */
    private int nextPage = 1;
    /**
     * Stays false until a response reports more pages, so scrolling fetches nothing before the
     * first result.
     */
    private boolean hasNextPage = false;
    public EditText searchInput;

    /**
     * Search for an input query and display the list of Gifs based on the search string
     *
     * @param q - The search query (string)
     */
    private void search(String q) {
        // The query is stored even when empty. A later scroll fetch with "" is then sent as a
        // featured request by fetchGifs.
        query = q;
        if (!TextUtils.isEmpty(q)) {
            queryText.setText(q);
            searchGeneration++;
            loading = false;
            nextPage = 1;
            adapter.clearItems();
            fetchGifs(q, false);
        }
    }

    private void setupRecyclerView() {
        adapter = new GifSearchAdapter(this);
        adapter.setListener(new GifSearchAdapter.GifSelectListener() {
            @Override
            public void onGifClicked(KlipyGif gif) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("previewURL", gif.getPreviewUrl());
                resultIntent.putExtra("gifUrl", gif.getGifUrl());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

        });

        layoutManager = new TenorStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Converts 4dp to whole pixels, truncating. For example, at density 2.0 this gives 8 px,
        // and at 1.5 it gives 6 px.
        int gridSpacingInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridSpacingInPixel));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Only downward scrolls can trigger loading more.
                if (dy > 0) {
                    // This is the total item count of the layout manager, not only the items on
                    // screen.
                    int visibleItemCount = rv.getLayoutManager().getItemCount();
                    // Returns one position per span, and the largest is the furthest item shown.
                    // Passing null lets the layout manager allocate the array.
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    int lastInBatch = 0;
                    for (int lastVisibleItemPosition : lastVisibleItemPositions) {
                        if (lastVisibleItemPosition > lastInBatch) {
                            lastInBatch = lastVisibleItemPosition;
                        }
                    }
                    // Loads more when within 6 items of the end, which is 3 rows of 2 columns. For
                    // example, with 40 items and 34 as the last shown item, 40 <= 34 + 6 triggers
                    // a load.
                    int threshold = 3 * 2; // threshold * column count
                    if (!loading && hasNextPage && visibleItemCount <= (lastInBatch + threshold)) {
                        // Set before the request so further scroll events do not start duplicate
                        // fetches.
                        loading = true;
                        fetchGifs(query, true);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_tenor_search);
        queryText = findViewById(AppResources.id.as_tv_query);
        recyclerView = findViewById(AppResources.id.as_rv_recyclerview);
        backButton = findViewById(AppResources.id.as_ib_back);
        searchInput = findViewById(AppResources.id.am_et_search);
        setupRecyclerView();
        setupListeners();
        // The first screen shows featured GIFs (empty query, page 1) and replaces the list rather
        // than appending.
        KlipyGifHelper.INSTANCE.getGif(this, true, "", 1, new KlipyGifHelper.KlipyGifResponse() {
            @Override
            public void onKlipyResponse(Response<KlipyResponse> response) {
                if (response != null && response.body() != null) {
                    appendResults(response.body(), false);
                }
            }
        });
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // validations
                String query = v.getText().toString().trim();
                // Any editor action with fewer than 2 non-space characters shows the error toast
                // and consumes the event, whatever the action id.
                if (query.length() < 2) {
                    Toast.makeText(TenorSearchActivity.this, TenorSearchActivity.this.getString(AppResources.string.error), Toast.LENGTH_LONG).show();
                    return true;
                }
                // Only the search action starts a search. Other actions with valid text return
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TenorSearchActivity.this.search(query);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Fetch the Gifs based on supplied values.
     * The results can be appended to the existing results or override the results
     *
     * @param query  - The search query (string)
     * @param append - The results should be appended to existing list or not
     */
    private void fetchGifs(String query, final boolean append) {
        // A new search restarts at page 1 and empties the list before the request goes out.
        if (!append) {
            nextPage = 1;
            adapter.clearItems();
        }
        boolean isFeatured = false;
        // An empty or null query turns into a featured request sent with "" as the query.
        if (android.text.TextUtils.isEmpty(query)) {
            isFeatured = true;
            query = "";
        }

        final int generation = searchGeneration;
        KlipyGifHelper.INSTANCE.getGif(this, isFeatured, query, nextPage, new KlipyGifHelper.KlipyGifResponse() {
            @Override
            public void onKlipyResponse(Response<KlipyResponse> response) {
                if (generation != searchGeneration) {
                    return;
                }
                loading = false;
                if (response != null && response.body() != null) {
                    appendResults(response.body(), append);
                }
            }
        });
    }

    /**
     * The Gif search results response will be parsed for the data and
     * populated into the RecyclerView
     *
     * @param response - The response containing the Gif search results
     * @param append   - Append the results to existing list or not
     */
    private void appendResults(KlipyResponse response, boolean append) {
        if (response.getData() != null && response.getData().getItems() != null) {
            hasNextPage = response.getData().getHasNext();
            // For example, a response for page 3 makes the next scroll fetch ask for page 4.
            nextPage = response.getData().getCurrentPage() + 1;
            adapter.addItems(response.getData().getItems(), append);
            loading = false;
        } else {
            // A response without items shows "no results" only for a first page. A failed append
            // leaves the current list in place.
            if (!append) {
                adapter.showNoResults();
            }
        }
    }
}
