package com.renrirel.knownuggetssdk.activities.form;

import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;

/**
 * Lists the forms of one folder. FormFolderDetailListView takes the folder from
 * NewFormListView.FormFolderDataHolder and opens each form in FormViewActivity.
 */
public class FormFolderDetailListActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_form_folder_detail_list);
        String pageTitle = getIntent().getStringExtra("pageTitle");
        if (pageTitle != null) {
            setToolbarTitle(pageTitle);
        }
    }
}
