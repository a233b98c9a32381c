/*
 * Shows one badge in a BadgeDialogView. The badge is chosen by a "badgeId" intent extra or,
 * without one, as the first badge on the signed-in user's record in Firebase Realtime Database.
 * Badge details are fetched asynchronously through Helper.getBadge, and the dialog is filled in
 * the Bolts continuation. A cancelled database read or a null snapshot closes the screen.
 * Dismissing the dialog replaces this screen with MyBadgesActivity.
 */
package com.renrirel.knownuggets.service.activities.badge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.badge.BadgeDialogView;

public class BadgeActivity extends AppCompatActivity implements BadgeDialogView.OnInteractionListener {

    BadgeDialogView badgeDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Analytics failures are caught and only logged, so they cannot stop the screen from
        // opening.
        try {
            GoogleAnalytics.setScreenView(BadgeActivity.this, "BadgeActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system-bar background flag is needed for setStatusBarColor to take effect; both are
        // applied before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(AppResources.color.knowColorPrimary));

        setContentView(AppResources.layout.activity_badge);

        // Pad the content by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Toolbar toolbar = findViewById(AppResources.id.toolbar);
        // The toolbar is installed as the action bar to enable up navigation and set a title, then
        // hidden, so the up arrow does not show, though onOptionsItemSelected still handles
        // android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Badge");
        getSupportActionBar().hide();

        badgeDialogView = findViewById(AppResources.id.badgeDialogView);
        // A present badgeId skips the user lookup entirely and loads that badge directly.
        if (getIntent().getStringExtra("badgeId") != null) {
            Helper.getBadge(this, getIntent().getStringExtra("badgeId")).continueWith(new Continuation<Badge, Object>() {
                @Override
                public Object then(Task<Badge> task) throws Exception {
                    Badge badge = task.getResult();
                    badgeDialogView.initBadgeView(badge.getAvatar(), badge.getMessage(), badge.getName());
                    return null;
                }
            });
        } else {
            // A single-value read fetches the current user's node under users once and then stops
            // listening, so later changes to the user's badges do not refresh this screen.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference().child("users").child(Helper.getUserUid(this)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    onBackPressed();
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null snapshot closes the screen. A null user, or one with no badges, leaves
                    // the dialog unfilled instead.
                    if (dataSnapshot != null) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null && user.getBadges() != null && !user.getBadges().isEmpty()) {
                            // Only the first entry of the badge list is shown; for example, a user
                            // holding three badges sees the one at index 0.
                            Helper.getBadge(getApplicationContext(), user.getBadges().get(0).getId()).continueWith(new Continuation<Badge, Object>() {
                                @Override
                                public Object then(Task<Badge> task) throws Exception {
                                    Badge badge = task.getResult();
                                    badgeDialogView.initBadgeView(badge.getAvatar(), badge.getMessage(), badge.getName());
                                    return null;
                                }
                            });
                        }
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void badgeDismiss() {
        // Calling finish after starting MyBadgesActivity removes this screen from the back stack,
        // so pressing back from the badge list does not return here.
        startActivity(new Intent(this, MyBadgesActivity.class));
        finish();
    }
}
