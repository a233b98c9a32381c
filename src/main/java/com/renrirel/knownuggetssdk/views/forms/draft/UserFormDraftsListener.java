/*
 * Firebase value listener for one form's drafts: each change rebuilds its drafts list from the
 * snapshot and hands it, with form, to owner.addLocationDrafts. form and owner must be set before
 * the listener is attached.
 */
package com.renrirel.knownuggetssdk.views.forms.draft;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.HashMap;

class UserFormDraftsListener implements ValueEventListener {
    UserForm form;
    ArrayList drafts;
    DraftFormsView owner;

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {

        Log.d("draftFormLis",form.getKey()+" dataReceived");

        // The same list is reused across callbacks; addLocationDrafts copies each entry, so
        // clearing this list does not touch the owner's list.
        if (drafts != null) {
            drafts.clear();
        } else {
            drafts = new ArrayList();
        }

        if (snapshot.getValue() != null){
            HashMap draftsMap = (HashMap) snapshot.getValue();

            for (Object formKey : draftsMap.keySet()){
                HashMap formDocMap = (HashMap) draftsMap.get(formKey);
                for (Object responseKey : formDocMap.keySet()){
                    DraftForm draftForm = new DraftForm();
                    // Expects a form id mapped to response keys and timestamps. The form id is not
                    // stored here, because addLocationDrafts takes it from form.
                    draftForm.setTimeStamp(formDocMap.get(responseKey).toString());
                    draftForm.setResponseKey((String) responseKey);
                    drafts.add(draftForm);
                }
            }
            owner.addLocationDrafts(form,drafts);
        } else {
            owner.addLocationDrafts(form,drafts);
        }

    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
