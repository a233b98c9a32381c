package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.HashMap;

/**
 * This combines the common views of issue progress card to one place
 */
public abstract class BaseIssueVH extends BaseVH implements View.OnClickListener {

    private TextView tvDateTime;
    private TextView tvRemarks;
    private ImageView ivTypeIcon;

    /**
     * Holds the raw remarks as last set, without quote marks. A remark click passes on this value,
     * not the view text.
     */
    private String remarks;

    /**
     * abstract method to get listener
     *
     * @return issue progress item listener implemented by ui controller
     */
    protected abstract IssueProgressAdapter.IssueProgressItemClickListener getListener();

    /**
     * constructor of base issue view holder
     *
     * @param itemView itemView of view holder
     */
    public BaseIssueVH(View itemView) {
        super(itemView);
        // Lookups happen here, before any subclass constructor body runs, so subclasses can call
        // hideRemarks or showDateTime from their own constructors.
        initViews(itemView);
    }

    /**
     * this function use to binding views with their cross parts of id's
     * @param itemView itemView of view holder
     */
    private void initViews(View itemView) {
        tvDateTime = itemView.findViewById(R.id.tvDateTime);
        tvRemarks = itemView.findViewById(R.id.tvRemarks);
        ivTypeIcon = itemView.findViewById(R.id.ivTypeIcon);
        // Layouts without a remarks view are allowed, and every use of the base views in this
        // class is guarded for null.
        if (tvRemarks != null) {
            tvRemarks.setOnClickListener(this);
        }
    }

    /**
     * passes the stored remarks to the listener when they are not empty
     */
    private void onRemarkClicked() {
        // getListener is abstract and only consulted at click time. A subclass returning null
        // suppresses the callback.
        if (getListener() != null) {
            // Null or empty remarks are never sent to the listener.
            if (remarks != null && !remarks.isEmpty()) {
                getListener().onRemarkClicked(remarks);
            }

        }
    }

    /**
     * use this function to hide typeIcon from view
     */

    protected void hideTypeIcon() {
        if (ivTypeIcon != null) {
            ivTypeIcon.setVisibility(View.GONE);

        }
    }

    /**
     * use this function to hide remarks view
     */
    protected void hideRemarks() {
        if (tvRemarks != null) {
            tvRemarks.setVisibility(View.GONE);
        }
    }

    /**
     *
     * this function set date in date format on tvDateTime which is located on card
     * @param dateInMillis long which contains time in millis
     */
    protected void showDateTime(long dateInMillis) {
        // The pattern yields day, short month name and 12-hour time with an AM/PM marker. No year
        // is shown.
        String date = TimeUtils.getDateString(dateInMillis, "dd MMM, hh:mm a");
        if (tvDateTime != null) {
            tvDateTime.setText(date);
        }
    }

    /**
     * set string remarks and showthem on view
     * @param remarks string to show
     */
    protected void setRemarks(String remarks) {
        this.remarks = remarks;
        if (tvRemarks != null) {
            tvRemarks.setText(remarks);
        }
    }

    /**
     * set remarks and display them on view
     * @param remarks what need be show
     * @param color set colors of remarks
     */
    protected void setRemarksColored(String remarks, int color) {
        // color is a color int, not a resource id.
        this.remarks = remarks;
        if (tvRemarks != null) {
            tvRemarks.setText(remarks);
            tvRemarks.setTextColor(color);
            // A bare float size is in scaled pixels, so this is 16sp. setRemarks does not reset
            // it, so the size stays on this view.
            tvRemarks.setTextSize(16);
        }
    }

    /**
     * set remarks in quote format
     * @param remarks remarks to show inside quotes
     * @param isQuote not used
     */
    protected void setQuotedRemarks(String remarks, boolean isQuote) {
        // The stored value stays unquoted and only the view gets the quotes. For example, remarks
        // ok is shown as "ok".
        this.remarks = remarks;
        if (tvRemarks != null) {
            tvRemarks.setText("\"" + remarks + "\"");
        }
    }

    /**
     * this function use to show remarks
     */
    protected void showRemarks() {
        if (tvRemarks != null) {
            tvRemarks.setVisibility(View.VISIBLE);
        }
    }

    /**
     * this function use to return value of long by key from HashMap
     * @param key key to search in HashMap
     * @param hashMap HashMap which contains value of that key
     * @return return value of key which type of is long
     */
    public Long getLongFromPayload(String key, HashMap<String, Object> hashMap) {

        // Returns 0 when "value" is absent, is not a HashMap, lacks the key, or the entry is not a
        // Long. The input map itself must be non-null.
        Long value = (long) 0;
        if (hashMap.containsKey("value")) {

            if ((hashMap.get("value") instanceof HashMap)) {

                HashMap valueMap = (HashMap) hashMap.get("value");

                if (valueMap != null) {
                    if (valueMap.containsKey(key)) {

                        if (valueMap.get(key) instanceof Long) {
                            value = (Long) valueMap.get(key);

                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * this function use to return value of string by key from HashMap
     * @param key key to search in HashMap
     * @param hashMap HashMap which contains value of that key
     * @return return value of key which type of is String
     */
    public String getStringFromPayload(String key, HashMap<String, Object> hashMap) {

        // Never returns null: "" covers every miss, including a key that is present with a null or
        // non-String value.
        String value = "";
        if (hashMap.containsKey("value")) {

            if ((hashMap.get("value") instanceof HashMap)) {

                HashMap valueMap = (HashMap) hashMap.get("value");

                if (valueMap != null) {
                    if (valueMap.containsKey(key)) {

                        if (valueMap.get(key) instanceof String) {
                            value = (String) valueMap.get(key);

                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * this function use to handle click on views
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

}
