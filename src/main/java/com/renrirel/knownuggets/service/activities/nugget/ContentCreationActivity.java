/*
 * Hosts a NewMessageView in portrait for creating content and forwards back, pause and destroy
 * events to it. Once the view reports a new nugget, the activity runs its own back handling and
 * then opens the share screen with the new nugget id and the current user's uid. onCreate also
 * reads shared-content extras: either a MULTI_URI list or a TYPE with a single URI string.
 */
package com.renrirel.knownuggets.service.activities.nugget;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.share.ShareActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.views.nugget.NewMessageView;

import java.util.ArrayList;

public class ContentCreationActivity extends BaseActivity implements NewMessageView.NewMessageListener {

    /**
     * Set in initViews; stays null if the layout has no view with that id, which is why every
     * forwarding method checks it.
     */
    private NewMessageView newMessageView;

    private void initViews() {
        newMessageView = findViewById(AppResources.id.newMessageView);
    }

    /**
     * super is not called, so back navigation is left entirely to the view; when the view is null,
     * pressing back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (newMessageView != null) {
            newMessageView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_content_creation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initViews runs after setContentView, since findViewById needs the inflated layout.
        initViews();
        // The unchecked cast assumes the extra is an ArrayList of Uri; when the extra is absent
        // this is null and the single-item TYPE path is taken instead.
        ArrayList<Uri> listOfUri = (ArrayList<Uri>) getIntent().getSerializableExtra("MULTI_URI");
        if (listOfUri != null) {
            if (!listOfUri.isEmpty()) {
            }
        } else {
            String TYPE = getIntent().getStringExtra("TYPE");
            if (TYPE != null) {
                // Matching ignores case, so a TYPE of IMAGE-TEXT takes this branch too.
                if (TYPE.equalsIgnoreCase("image-text")) {
                    //single image with text
                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    // Uri.parse needs a non-null string, so a TYPE of image-text or video-type
                    // must come with a URI extra.
                    Uri uri = Uri.parse(getIntent().getStringExtra("URI"));
                    uriArrayList.add(uri);
                } else if (TYPE.equalsIgnoreCase("video-type")) {
                    //video
                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    Uri uri = Uri.parse(getIntent().getStringExtra("URI"));
                    uriArrayList.add(uri);
                } else if (TYPE.equalsIgnoreCase("audio-type")) {
                    //audio
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newMessageView != null) {
            newMessageView.onDestroy();
        }
    }

    @Override
    public void onNewMessageCreated(String nuggetId) {
        // onBackPressed here goes to the view's back handling, not to the activity's default
        // finish.
        onBackPressed();
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("nuggetId", nuggetId);
        // The author is the signed-in user, taken from Helper rather than from the created nugget.
        shareIntent.putExtra("authorId", Helper.getUserUid());
        startActivity(shareIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newMessageView != null) {
            newMessageView.onPause();
        }
    }
}
