/*
 * Shows a static credits layout under the title "Credits".
 */
package com.renrirel.knownuggets.service.activities.credit;

import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

public class CreditActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        // Uses the framework setTitle rather than setToolbarTitle, which the other screens call.
        setTitle("Credits");
    }
}
