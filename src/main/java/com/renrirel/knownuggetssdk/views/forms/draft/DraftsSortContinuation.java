/*
 * Bolts continuation that merges one form's drafts into a DraftFormsView. It copies each draft
 * from the task result with the form's key, name and createdAt, and sorts the copies newest
 * timestamp first. It then appends them to view.draftForms, re-sorts that list by createdAt with
 * the latest first, and shows either the list or the empty state. form and view must be set before
 * the task completes.
 */
package com.renrirel.knownuggetssdk.views.forms.draft;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class DraftsSortContinuation implements Continuation<ArrayList<DraftForm>,Object> {
    UserForm form;
    DraftFormsView view;

    @Override
    public Object then(@NonNull Task<ArrayList<DraftForm>> task) {

        // The task result must be non-null, because iterating a null list throws.
        ArrayList<DraftForm> dForms = task.getResult();
        ArrayList<DraftForm> sortedList = new ArrayList<>();

        for (DraftForm draftForm : dForms){

            DraftForm updatedDraftForm = new DraftForm();
            updatedDraftForm.setTimeStamp(draftForm.getTimeStamp());
            updatedDraftForm.setResponseKey(draftForm.getResponseKey());
            updatedDraftForm.setFormId(form.getKey());
            updatedDraftForm.setFormName(form.getName());
            updatedDraftForm.setCreatedAt(form.getCreatedAt());
            sortedList.add(updatedDraftForm);
        }


        Collections.sort(sortedList, new Comparator<DraftForm>() {
            @Override
            public int compare(DraftForm t0, DraftForm t1) {
                if (Long.parseLong(t0.getTimeStamp()) < Long.parseLong(t1.getTimeStamp())) {
                    return 1;
                } else if (Long.parseLong(t0.getTimeStamp()) > Long.parseLong(t1.getTimeStamp())) {
                    return -1;
                }
                return 0;
            }
        });

        // Appends without clearing, so drafts from earlier runs remain; the stable sort below
        // keeps each form's drafts in timestamp order.
        view.draftForms.addAll(sortedList);
        Collections.sort(view.draftForms, new Comparator<DraftForm>()
        {
            @Override
            public int compare(DraftForm t0, DraftForm t1)
            {
                if (t0.getCreatedAt() < t1.getCreatedAt())
                {
                    return 1;
                }
                else if (t0.getCreatedAt() > t1.getCreatedAt())
                {
                    return -1;
                }
                return 0;
            }
        });
        if (!view.draftForms.isEmpty()) {
            view.showDraftList();
            if (view.adapter!=null){
                view.adapter.setForms(view.draftForms);
                view.adapter.notifyDataSetChanged();
            }
        } else {
            view.showEmptyState();
        }


        return null;
    }
}
