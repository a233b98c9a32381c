package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * Tasks the user sent: the SDK SentTaskView (id sentTaskView).
 */
public class SentTodoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_sent_todo);
    }
}
