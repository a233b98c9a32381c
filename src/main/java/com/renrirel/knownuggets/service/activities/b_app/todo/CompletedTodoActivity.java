/*
 * Hosts the completed-tasks layout and acts as the listener for its CompletedIssuesView, turning a
 * click on a completed task into a launch of NuggetActivity for that task's nugget.
 */
package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.task.CompletedIssuesView;

public class CompletedTodoActivity extends BaseActivity implements CompletedIssuesView.CompletedTaskViewListener {

    @Override
    public void onCompleteTaskClicked(Nugget nugget, User authorObject) {
        Intent intent = new Intent(this, NuggetActivity.class);
        // The nugget and its author are passed as Serializable extras under the keys "nugget" and
        // "author", with isTaskViewOnly set to true, so NuggetActivity must read these same keys.
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", authorObject);
        bundle.putBoolean("isTaskViewOnly", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_completed_todo);
    }
}
