/*
 * Runs three health checks when opened and shows each result as a label plus a colored indicator:
 * a write to the Firebase Realtime Database, a single read from it, and the Google Play services
 * status. The two database checks follow one pattern: the label is set to LOADING, a 10 second
 * timeout is posted, and the database callback races it. The label text itself is the state, so
 * the first handler that still finds LOADING sets the final text and every later handler does
 * nothing. Both database checks need the SDK's Firebase app instance and are skipped when it is
 * null.
 */
package com.renrirel.knownuggets.service.activities.diagnostics;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

public class DiagnosticsActivity extends BaseActivity {

    /**
     * Background panels that are recolored to the success or failure color as each check finishes.
     */
    private LinearLayout writeIndicator;
    private LinearLayout readIndicator;
    private LinearLayout playServicesIndicator;

    private TextView writeLabel;
    private TextView readLabel;
    private TextView playServicesLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_diagnostics);
        setToolbarTitle(getString(R.string.diagnostics));
        initViews();
        // Without the SDK app instance FirebaseDatabase cannot be bound to it, so neither database
        // check is started.
        if (KnowNuggetsSDK.getInstance().getAppInstance(this) != null) {
            checkWriteOperation();
            checkReadOperation();
        } else {
            // Relabels only if the layout's initial text already reads the loading string, because
            // checkWriteOperation, which normally sets it, did not run.
            if (writeLabel.getText().equals("WRITE: LOADING")) {
                writeLabel.setText("WRITE: FAILURE");
                writeIndicator.setBackgroundColor(Color.parseColor("#e82309"));
            }
            if (readLabel.getText().equals("READ: LOADING")) {
                readLabel.setText("READ: FAILURE");
                readIndicator.setBackgroundColor(Color.parseColor("#e82309"));
            }
        }
        // The Play services status does not depend on the database and is checked in both
        // branches.
        checkPlayServicesVersion();
    }

    private void initViews() {
        writeIndicator = findViewById(R.id.writeIndicator);
        readIndicator = findViewById(R.id.readIndicator);
        writeLabel = findViewById(R.id.writeLabel);
        readLabel = findViewById(R.id.readLabel);
        playServicesIndicator = findViewById(R.id.playServicesIndicator);
        playServicesLabel = findViewById(R.id.playServicesLabel);
    }

    public void checkWriteOperation() {
        writeLabel.setText("WRITE: LOADING");
        // A new lock per call, shared only by this call's timeout and its two callbacks, so each
        // check-then-set on the label happens as one step.
        final Object lock = new Object();
        // The Handler binds to the calling thread's looper, the main thread when called from
        // onCreate; after 10000 ms it marks TIMEOUT only if no callback has answered yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (writeLabel.getText().equals("WRITE: LOADING")) {
                        writeLabel.setText("WRITE: TIMEOUT");
                        writeIndicator.setBackgroundColor(Color.parseColor("#e82309"));
                    }
                }
            }
        }, 10000);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference();
        // Writes the value 0 to diagnostics/write/createdAt; only whether the write completes or
        // fails matters, not the stored value.
        databaseReference.child("diagnostics").child("write").child("createdAt").setValue(0).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                synchronized (lock) {
                    // A success that arrives after the timeout finds TIMEOUT and leaves it in
                    // place.
                    if (writeLabel.getText().equals("WRITE: LOADING")) {
                        writeLabel.setText("WRITE: SUCCESS");
                        writeIndicator.setBackgroundColor(Color.parseColor("#008000"));
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                synchronized (lock) {
                    if (writeLabel.getText().equals("WRITE: LOADING")) {
                        writeLabel.setText("WRITE: FAILURE");
                        writeIndicator.setBackgroundColor(Color.parseColor("#e82309"));
                    }
                }
            }
        });

    }

    /**
     * Uses the same race as checkWriteOperation, but a one-shot listener on diagnostics/read
     * settles it.
     */
    public void checkReadOperation() {
        readLabel.setText("READ: LOADING");
        final Object lock = new Object();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                synchronized (lock) {
                    if (readLabel.getText().equals("READ: LOADING")) {
                        readLabel.setText("READ: TIMEOUT");
                        readIndicator.setBackgroundColor(Color.parseColor("#e82309"));
                    }
                }
            }
        }, 10000);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference();
        databaseReference.child("diagnostics").child("read").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any delivered snapshot counts as success, even when the path holds no data,
                // since only reaching the database is tested.
                if (dataSnapshot != null) {
                    synchronized (lock) {
                        if (readLabel.getText().equals("READ: LOADING")) {
                            readLabel.setText("READ: SUCCESS");
                            readIndicator.setBackgroundColor(Color.parseColor("#008000"));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                synchronized (lock) {
                    if (readLabel.getText().equals("READ: LOADING")) {
                        readLabel.setText("READ: FAILURE");
                        readIndicator.setBackgroundColor(Color.parseColor("#e82309"));

                    }
                }
            }
        });

    }

    /**
     * ConnectionResult.SUCCESS means Play services is installed, enabled and up to date; any other
     * code, such as missing or needing an update, shows the update message.
     */
    public void checkPlayServicesVersion() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            playServicesIndicator.setBackgroundColor(Color.parseColor("#008000"));
            playServicesLabel.setText("PLAY SERVICES: LATEST");
        } else {
            playServicesLabel.setText("UPDATE PLAY SERVICES");
            playServicesIndicator.setBackgroundColor(Color.parseColor("#e82309"));
        }
    }
}
