/*
 * Turns form-response lists stored under an organization's Firebase lookup nodes into short
 * preview lists of DraftForm items for a listener. setResponseListener and
 * setResponseListenerForLocations build a query for the newest four responses. Each then detaches
 * any listener stored under the same key in activeListeners and attaches a new one. Each attached
 * listener keeps its own list of ResponsesForm objects, updates it on every database event and
 * hands it to onResponseReceived, which converts, sorts and trims it to three items plus an
 * optional "viewAll" entry. While converting, resolveLocationName and resolveRolesName look up
 * display names in static config caches held by FormView and ConfigsSyncHelper.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SentReceivedFormResponseHelper {
    /**
     * Receives preview lists. Calls made with receivedForm true, and the call for an emptied list
     * after a removal, go to the six-argument method. That method is a default no-op, so an
     * implementation must override it to see them.
     */
    public interface SentReceivedResponseListener {
        void onResponseReceived(ArrayList<DraftForm> draftForms);

        /**
         * formId is the lookup id. responsesForm is the removed response on removal events and
         * null otherwise. For calls that come from a child listener, exactly one of the three
         * event flags is true.
         */
        default void onResponseReceived(ArrayList<DraftForm> draftForms, String formId, ResponsesForm responsesForm, boolean isAddedEvent, boolean isChildChangedEvent, boolean isChildRemovedEvent) {
        }
    }

    // Listeners currently attached by this helper, keyed by query path and sentForm, so that a new
    // registration for the same key replaces the previous one.
    private static final HashMap<String, Object> activeListeners = new HashMap<>();

    /**
     * Removes the listener stored under listenerKey from the map and detaches it from query. The
     * map holds Object, so instanceof picks the matching removeEventListener overload. A missing
     * key yields null, which matches neither branch, so nothing is detached. Callers pass a
     * freshly built query with the same path, ordering and limit as the one the old listener was
     * added to.
     */
    private static void detachPrevious(String listenerKey, Query query) {
        Object previous = activeListeners.remove(listenerKey);
        if (previous instanceof ChildEventListener) {
            query.removeEventListener((ChildEventListener) previous);
        } else if (previous instanceof ValueEventListener) {
            query.removeEventListener((ValueEventListener) previous);
        }
    }

    /**
     * Copies each ResponsesForm into a DraftForm tagged with formId, sorts the copies and keeps at
     * most three for preview. It adds a "viewAll" marker when more exist and reports the preview
     * to responseListener. receivedForm selects both the sort order and which callback runs; the
     * event flags and responsesForm are only passed through. The caller's list is read but not
     * modified.
     */
    public static void onResponseReceived(ArrayList<ResponsesForm> formsForms, ResponsesForm responsesForm, String formId, boolean receivedForm, boolean isAddedEvent, boolean isChildChangedEvent, boolean isChildRemovedEvent, SentReceivedResponseListener responseListener) {
        // A null list produces no callback at all, not even for a removal event.
        if (formsForms != null) {
            ArrayList<DraftForm> allResposneDraftForms = new ArrayList<>();
            ArrayList<DraftForm> previewResponseDraftForms = new ArrayList<>();
            for (ResponsesForm responsesFormData :
                    formsForms) {
                DraftForm draftForm = new DraftForm();
                draftForm.setFormId(formId);
                // createdAt is stored as a decimal string, and both comparators parse it back with
                // Long.parseLong. So 1000 counts as newer than 900, even though "1000" sorts
                // before "900" as text.
                draftForm.setTimeStamp(Long.toString(responsesFormData.getCreatedAt()));
                draftForm.setName(responsesFormData.getName());
                draftForm.setDraftFormMap(responsesFormData.getResponsesFormMap());
                draftForm.setUserId(responsesFormData.getUserId());
                draftForm.setSenderId(responsesFormData.getSenderId());
                draftForm.setEditStatus(responsesFormData.getEditStatus());
                draftForm.setIsEdited(responsesFormData.isIsEdited());
                draftForm.setResponseKey(responsesFormData.getResponseId());
                draftForm.setSno(responsesFormData.getSno());
                draftForm.setSenderName(responsesFormData.getSenderName());
                draftForm.setStatus(responsesFormData.getStatus());
                draftForm.setReceiverName(responsesFormData.getReceiverName());
                // Location and role ids are turned into display names at this point, so the names
                // reflect the config caches as they stand when each event arrives.
                draftForm.setLocName(resolveLocationName(responsesFormData.getLocationId()));
                draftForm.setReceiverRoles(resolveRolesName(responsesFormData.getReceiverRoles()));
                allResposneDraftForms.add(draftForm);
            }

            if (allResposneDraftForms.isEmpty() == false) {

                // With receivedForm true, responses are ranked by status first (see
                // sortReceivedForm); otherwise they are ordered by timestamp alone.
                if (receivedForm) {
                    sortReceivedForm(allResposneDraftForms);
                } else {
                    Collections.sort(allResposneDraftForms, new Comparator<DraftForm>() {
                        @Override
                        public int compare(DraftForm draftForm1, DraftForm draftForm2) {
                            // Descending by timestamp: timestamps 100, 300, 200 come out as 300,
                            // 200, 100, newest first.
                            if (Long.parseLong(draftForm1.getTimeStamp()) < Long.parseLong(draftForm2.getTimeStamp())) {
                                return 1;
                            } else if (Long.parseLong(draftForm1.getTimeStamp()) > Long.parseLong(draftForm2.getTimeStamp())) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                // Keep the first three responses and add a "view all" entry when there are more
                int flag = 0;
                for (DraftForm previewDraftForm :
                        allResposneDraftForms) {
                    previewResponseDraftForms.add(previewDraftForm);
                    flag++;
                    // flag counts the items already added, so this test first passes right after
                    // the third one. With four responses the preview is three items plus viewAll,
                    // and with exactly three it is those three. With one or two, the loop ends on
                    // its own before the test passes.
                    if (flag > 2) {
                        if (allResposneDraftForms.size() > 3) {

                            DraftForm draftForm = new DraftForm();
                            // The marker carries only the form id "viewAll" and no other fields,
                            // so consumers have to recognise it by that id.
                            draftForm.setFormId("viewAll");
                            previewResponseDraftForms.add(draftForm);

                        }
                        break;
                    }
                }
                if (responseListener != null) {
                    // On the received path the callback also gets formId, the removed response and
                    // the event flags; otherwise only the preview list is passed.
                    if (receivedForm) {
                        responseListener.onResponseReceived(previewResponseDraftForms, formId, responsesForm, isAddedEvent, isChildChangedEvent, isChildRemovedEvent);

                    } else {
                        responseListener.onResponseReceived(previewResponseDraftForms);
                    }
                }
            } else {

                // When no responses are left, a callback happens only for a removal event, and it
                // always uses the six-argument method, whatever receivedForm is. The listener then
                // gets an empty list and can clear a preview whose last item was removed.
                if (responseListener != null && isChildRemovedEvent) {
                    responseListener.onResponseReceived(previewResponseDraftForms, formId, responsesForm, isAddedEvent, isChildChangedEvent, isChildRemovedEvent);
                }
            }
        }
    }

    /**
     * Sorts in place into three bands: status "pending" first, then "returned", then every other
     * status, each band newest first by timestamp. Status matching ignores case. For example,
     * (done,300), (pending,100), (returned,200), (Pending,250) becomes (Pending,250),
     * (pending,100), (returned,200), (done,300).
     */
    public static void sortReceivedForm(ArrayList<DraftForm> allResposneDraftForms) {
        Collections.sort(allResposneDraftForms, new Comparator<DraftForm>() {
            @Override
            public int compare(DraftForm draftForm1, DraftForm draftForm2) {
                if (draftForm1.getStatus().equalsIgnoreCase("pending") && draftForm2.getStatus().equalsIgnoreCase("pending")) {
                    if (Long.parseLong(draftForm1.getTimeStamp()) < Long.parseLong(draftForm2.getTimeStamp())) {
                        return 1;
                    } else if (Long.parseLong(draftForm1.getTimeStamp()) > Long.parseLong(draftForm2.getTimeStamp())) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else if (draftForm1.getStatus().equalsIgnoreCase("pending")) {
                    // When exactly one side is pending, that side goes first whatever the
                    // timestamps are.
                    return -1;
                } else if (draftForm2.getStatus().equalsIgnoreCase("pending")) {
                    return 1;
                } else {

                    // When neither side is pending, the same rule is applied to "returned", and
                    // only then does plain timestamp order decide.
                    if (draftForm1.getStatus().equalsIgnoreCase("returned") && draftForm2.getStatus().equalsIgnoreCase("returned")) {
                        if (Long.parseLong(draftForm1.getTimeStamp()) < Long.parseLong(draftForm2.getTimeStamp())) {
                            return 1;
                        } else if (Long.parseLong(draftForm1.getTimeStamp()) > Long.parseLong(draftForm2.getTimeStamp())) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (draftForm1.getStatus().equalsIgnoreCase("returned")) {
                        return -1;
                    } else if (draftForm2.getStatus().equalsIgnoreCase("returned")) {
                        return 1;
                    } else {
                        if (Long.parseLong(draftForm1.getTimeStamp()) < Long.parseLong(draftForm2.getTimeStamp())) {
                            return 1;
                        } else if (Long.parseLong(draftForm1.getTimeStamp()) > Long.parseLong(draftForm2.getTimeStamp())) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the "name" entry of the cached location map for locId. Returns "" when locId is null
     * or empty, not in FormView.configLocations, or when the lookup or cast throws.
     */
    public static String resolveLocationName(String locId) {
        String locName = "";
        try {
            if (locId != null && !locId.isEmpty() && FormView.configLocations.containsKey(locId)) {
                HashMap locData = (HashMap) FormView.configLocations.get(locId);
                locName = (String) locData.get("name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locName;
    }

    /**
     * Builds a list of role names from rolesMap, whose values are maps holding a "roleId" and
     * possibly a "roleName". It adds one name per entry, so duplicates stay, then sorts the list
     * ignoring case. A null or empty map gives an empty list. If any step throws, the names
     * gathered so far are returned, possibly unsorted.
     */
    public static ArrayList<String> resolveRolesName(HashMap rolesMap) {
        ArrayList<String> roleNames = new ArrayList<>();
        try {
            if (rolesMap != null && !rolesMap.isEmpty()) {
                Iterator it = rolesMap.keySet().iterator();
                while (it.hasNext()) {
                    Object uId = it.next();
                    HashMap roleData = (HashMap) rolesMap.get(uId);
                    // The config cache in ConfigsSyncHelper.mRolesMap is checked first, and its
                    // entry's "name" is used. The "roleName" stored with the response serves only
                    // for role ids that are missing from the cache.
                    if (ConfigsSyncHelper.mRolesMap.containsKey(roleData.get("roleId"))) {
                        String roleName = (String) ((HashMap) ConfigsSyncHelper.mRolesMap.get(roleData.get("roleId"))).get("name");
                        roleNames.add(roleName);
                    } else {
                        String rolename = (String) roleData.get("roleName");
                        roleNames.add(rolename);
                    }
                }
                Collections.sort(roleNames, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return roleNames;
    }

    /**
     * Starts live updates for one lookup id of the current user and organization. With sentForm
     * false it watches submittedResponses through a value listener. With sentForm true it watches
     * receivedResponses through a child listener, and since sentForm is passed on as receivedForm,
     * that path also gets the status sort and the six-argument callback. Nothing is attached when
     * the organization, the user id or id is null or empty.
     */
    public static void setResponseListener(Context context, String id, boolean sentForm, SentReceivedResponseListener responseListener) {
        String organization = DataUtils.getOrganization(context);
        String userID = Helper.getUserUid(context);
        // One list per registration. It is captured by the listener below and changed by its
        // callbacks, carrying the current window of responses from one event to the next, and no
        // other registration can reach it.
        ArrayList<ResponsesForm> formsForms = new ArrayList<>();
        if (organization != null && !organization.isEmpty() &&
                userID != null && !userID.isEmpty() && id != null && !id.isEmpty()) {
            Query lastNQuery;
            if (sentForm == false) {
                lastNQuery =
                        Helper.clientOrgRef(context).child(organization).child("forms").child("Lookups").child(userID).child("submittedResponses").child(id).orderByChild("createdAt").limitToLast(4);
            } else {
                lastNQuery = Helper.clientOrgRef(context).child(organization).child("forms").child("Lookups").child(userID).child("receivedResponses").child(id).orderByChild("createdAt").limitToLast(4);
            }
            // Asks Firebase to keep this query's data synced in the local cache even when no
            // listener is attached.
            lastNQuery.keepSynced(true);
            // The key combines the reference path with sentForm. Registering again for the same
            // path and flag therefore replaces the earlier listener instead of stacking a second
            // one.
            String listenerKey = lastNQuery.getRef().toString() + "|" + sentForm;
            // Detaching has to come before the new listener is stored. The put below overwrites
            // the map entry, and the old listener object would then be lost while still attached.
            detachPrevious(listenerKey, lastNQuery);

            if (sentForm) {
                // addChildEventListener returns the listener it was given, and that listener is
                // stored so a later detachPrevious call can remove it.
                activeListeners.put(listenerKey, lastNQuery.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        ResponsesForm responsesForm = new ResponsesForm();
                        responsesForm.setKey(dataSnapshot.getKey());
                        responsesForm.setResponseId(dataSnapshot.getKey());
                        // Key and response id are set before this block. So a snapshot whose value
                        // is missing or is not a map still yields an entry holding just those ids,
                        // and fields set before a failing cast are kept.
                        try {
                            HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                            responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                            responsesForm.setName((String) responsesFormMap.get("userName"));
                            responsesForm.setResponsesFormMap(responsesFormMap);
                            responsesForm.setUserId((String) responsesFormMap.get("userId"));
                            responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                            // editStatus and isEdited are copied only when present with the
                            // expected type. The other optional fields are cast directly, so a
                            // wrong type ends the block at that field.
                            if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                                responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                            if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                                responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                            if (responsesFormMap.containsKey("sno"))
                                responsesForm.setSno((String) responsesFormMap.get("sno"));
                            if (responsesFormMap.containsKey("locationId"))
                                responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                            if (responsesFormMap.containsKey("senderName"))
                                responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                            if (responsesFormMap.containsKey("status"))
                                responsesForm.setStatus((String) responsesFormMap.get("status"));
                            // receiverRoles is not read in this listener, so it stays unset on
                            // these objects and resolveRolesName gets no role map from it.
                            if (responsesFormMap.containsKey("receiverName"))
                                responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        formsForms.add(responsesForm);
                        // These flags mark an added event. responsesForm is null because only
                        // removals report the affected item.
                        onResponseReceived(formsForms, null, id, sentForm, true, false, false, responseListener);
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        ResponsesForm responsesForm = new ResponsesForm();
                        responsesForm.setKey(dataSnapshot.getKey());
                        responsesForm.setResponseId(dataSnapshot.getKey());
                        try {
                            HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                            responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                            responsesForm.setName((String) responsesFormMap.get("userName"));
                            responsesForm.setResponsesFormMap(responsesFormMap);
                            responsesForm.setUserId((String) responsesFormMap.get("userId"));
                            responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                            if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                                responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                            if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                                responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                            if (responsesFormMap.containsKey("sno"))
                                responsesForm.setSno((String) responsesFormMap.get("sno"));
                            if (responsesFormMap.containsKey("locationId"))
                                responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                            if (responsesFormMap.containsKey("senderName"))
                                responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                            if (responsesFormMap.containsKey("status"))
                                responsesForm.setStatus((String) responsesFormMap.get("status"));
                            if (responsesFormMap.containsKey("receiverName"))
                                responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Response ids are matched ignoring case. The break right after remove is
                        // needed, because continuing a for-each loop after removing from an
                        // ArrayList throws ConcurrentModificationException.
                        for (ResponsesForm responsesForm1 : formsForms) {
                            if (responsesForm1.getResponseId().equalsIgnoreCase(responsesForm.getResponseId())) {
                                formsForms.remove(responsesForm1);
                                break;
                            }
                        }
                        // The updated entry goes to the end of the list. Position does not matter,
                        // because onResponseReceived re-sorts its copy on every call. If no entry
                        // matched, this simply adds the response.
                        formsForms.add(responsesForm);
                        onResponseReceived(formsForms, null, id, sentForm, false, true, false, responseListener);
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                        ResponsesForm responsesForm = new ResponsesForm();
                        responsesForm.setKey(dataSnapshot.getKey());
                        responsesForm.setResponseId(dataSnapshot.getKey());
                        // The snapshot still holds the removed child's last value, so the form
                        // passed on describes what was removed.
                        try {
                            HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                            responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                            responsesForm.setName((String) responsesFormMap.get("userName"));
                            responsesForm.setResponsesFormMap(responsesFormMap);
                            responsesForm.setUserId((String) responsesFormMap.get("userId"));
                            responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                            if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                                responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                            if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                                responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                            if (responsesFormMap.containsKey("locationId"))
                                responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                            if (responsesFormMap.containsKey("sno"))
                                responsesForm.setSno((String) responsesFormMap.get("sno"));
                            if (responsesFormMap.containsKey("senderName"))
                                responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                            if (responsesFormMap.containsKey("status"))
                                responsesForm.setStatus((String) responsesFormMap.get("status"));
                            if (responsesFormMap.containsKey("receiverName"))
                                responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        for (ResponsesForm responsesForm1 : formsForms) {
                            if (responsesForm1.getResponseId().equalsIgnoreCase(responsesForm.getResponseId())) {
                                formsForms.remove(responsesForm1);
                                break;
                            }
                        }
                        // Unlike the other events, this one passes the removed form, so the
                        // listener can tell which item went. If that leaves the list empty,
                        // onResponseReceived still sends a callback through the six-argument
                        // method.
                        onResponseReceived(formsForms, responsesForm, id, sentForm, false, false, true, responseListener);
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
            } else {
                // Value listener for the sentForm false path. Each change delivers the whole query
                // result of at most four children, and the list is rebuilt from scratch.
                activeListeners.put(listenerKey, lastNQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (formsForms != null) {
                            // Clearing first makes each delivery replace the previous contents
                            // instead of adding duplicates of unchanged responses.
                            formsForms.clear();
                        }
                        HashMap<String, Object> responsesFormMap;
                        // With no children the list stays empty. onResponseReceived then makes no
                        // callback, since this is not a removal event.
                        if (dataSnapshot.getValue() != null) {
                            responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                            // Children are read in the map's key order, which need not follow
                            // createdAt; onResponseReceived sorts them by timestamp afterwards.
                            for (String key : responsesFormMap.keySet()) {
                                ResponsesForm responsesForm = new ResponsesForm();
                                responsesForm.setKey(key);
                                responsesForm.setResponseId(key);
                                try {
                                    HashMap<String, Object> subResponseFormsMap = (HashMap<String, Object>) responsesFormMap.get(key);
                                    responsesForm.setCreatedAt((Long) subResponseFormsMap.get("createdAt"));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    HashMap<String, Object> subResponseFormMap = (HashMap<String, Object>) responsesFormMap.get(key);
                                    responsesForm.setCreatedAt((Long) subResponseFormMap.get("createdAt"));
                                    responsesForm.setName((String) subResponseFormMap.get("userName"));
                                    responsesForm.setResponsesFormMap(subResponseFormMap);
                                    responsesForm.setUserId((String) subResponseFormMap.get("userId"));
                                    responsesForm.setSenderId((String) subResponseFormMap.get("senderId"));
                                    if (subResponseFormMap.containsKey("locationId"))
                                        responsesForm.setLocationId((String) subResponseFormMap.get("locationId"));
                                    // receiverRoles is copied only in this listener, so only this
                                    // path gives resolveRolesName a role map to turn into names.
                                    if (subResponseFormMap.containsKey("receiverRoles"))
                                        responsesForm.setReceiverRoles((HashMap) subResponseFormMap.get("receiverRoles"));
                                    if ((subResponseFormMap.containsKey("editStatus")) && subResponseFormMap.get("editStatus") instanceof String)
                                        responsesForm.setEditStatus((String) subResponseFormMap.get("editStatus"));
                                    if ((subResponseFormMap.containsKey("isEdited")) && subResponseFormMap.get("isEdited") instanceof Boolean)
                                        responsesForm.setIsEdited((Boolean) subResponseFormMap.get("isEdited"));
                                    if (subResponseFormMap.containsKey("sno"))
                                        responsesForm.setSno((String) subResponseFormMap.get("sno"));
                                    if (subResponseFormMap.containsKey("senderName"))
                                        responsesForm.setSenderName((String) subResponseFormMap.get("senderName"));
                                    if (subResponseFormMap.containsKey("status"))
                                        responsesForm.setStatus((String) subResponseFormMap.get("status"));
                                    if (subResponseFormMap.containsKey("receiverName"))
                                        responsesForm.setReceiverName((String) subResponseFormMap.get("receiverName"));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                formsForms.add(responsesForm);
                            }
                        }
                        if (sentForm) {
                            Log.d("receivedFormSize", formsForms.size() + "");
                        }

                        // sentForm is false on this path and is passed on as receivedForm false,
                        // which means plain timestamp order and the one-argument callback.
                        onResponseReceived(formsForms, null, id, sentForm, false, false, false, responseListener);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
            }
        }
    }

    /**
     * Follows the same pattern as setResponseListener for responses received at a location: one
     * list per registration, a newest-four query under the location's receivedResponses node, and
     * always a child listener. The user id is not read. sentForm only picks the sort and callback
     * used by onResponseReceived and forms part of the listener key. Nothing is attached when the
     * organization, locationId or id is null or empty.
     */
    public static void setResponseListenerForLocations(Context context, String locationId, String id,
                                                       boolean sentForm, SentReceivedResponseListener responseListener) {
        String organization = DataUtils.getOrganization(context);
        ArrayList<ResponsesForm> formsForms = new ArrayList<>();
        if (organization != null && !organization.isEmpty() &&
                locationId != null && !locationId.isEmpty() && id != null && !id.isEmpty()) {

            Query lastNQuery = Helper.clientOrgRef(context).child(organization).child(
                    "forms").child("locationForms").child("Lookups").child(locationId).child(
                    "receivedResponses").child(id).orderByChild("createdAt").limitToLast(4);

            lastNQuery.keepSynced(true);
            // sentForm is part of the key but not of the path. So calls with true and with false
            // for the same location and id leave two listeners attached to the same query at once.
            String listenerKey = lastNQuery.getRef().toString() + "|" + sentForm;
            detachPrevious(listenerKey, lastNQuery);

            activeListeners.put(listenerKey, lastNQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    ResponsesForm responsesForm = new ResponsesForm();
                    responsesForm.setKey(dataSnapshot.getKey());
                    responsesForm.setResponseId(dataSnapshot.getKey());
                    try {
                        HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                        responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                        responsesForm.setName((String) responsesFormMap.get("userName"));
                        responsesForm.setResponsesFormMap(responsesFormMap);
                        responsesForm.setUserId((String) responsesFormMap.get("userId"));
                        responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                        if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                            responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                        if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                            responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                        if (responsesFormMap.containsKey("sno"))
                            responsesForm.setSno((String) responsesFormMap.get("sno"));
                        if (responsesFormMap.containsKey("locationId"))
                            responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                        if (responsesFormMap.containsKey("senderName"))
                            responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                        if (responsesFormMap.containsKey("status"))
                            responsesForm.setStatus((String) responsesFormMap.get("status"));
                        if (responsesFormMap.containsKey("receiverName"))
                            responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    formsForms.add(responsesForm);
                    onResponseReceived(formsForms, null, id, sentForm, true, false, false, responseListener);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    ResponsesForm responsesForm = new ResponsesForm();
                    responsesForm.setKey(dataSnapshot.getKey());
                    responsesForm.setResponseId(dataSnapshot.getKey());
                    // The caller's locationId is only a fallback: the snapshot's own locationId,
                    // when present, overwrites it below.
                    responsesForm.setLocationId(locationId);
                    try {
                        HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                        responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                        responsesForm.setName((String) responsesFormMap.get("userName"));
                        responsesForm.setResponsesFormMap(responsesFormMap);
                        responsesForm.setUserId((String) responsesFormMap.get("userId"));
                        responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                        if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                            responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                        if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                            responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                        if (responsesFormMap.containsKey("sno"))
                            responsesForm.setSno((String) responsesFormMap.get("sno"));
                        if (responsesFormMap.containsKey("senderName"))
                            responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                        if (responsesFormMap.containsKey("locationId"))
                            responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                        if (responsesFormMap.containsKey("status"))
                            responsesForm.setStatus((String) responsesFormMap.get("status"));
                        if (responsesFormMap.containsKey("receiverName"))
                            responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The same replace-by-id step as in setResponseListener; the break again
                    // avoids ConcurrentModificationException.
                    for (ResponsesForm responsesForm1 : formsForms) {
                        if (responsesForm1.getResponseId().equalsIgnoreCase(responsesForm.getResponseId())) {
                            formsForms.remove(responsesForm1);
                            break;
                        }
                    }
                    formsForms.add(responsesForm);
                    onResponseReceived(formsForms, null, id, sentForm, false, true, false, responseListener);
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    ResponsesForm responsesForm = new ResponsesForm();
                    responsesForm.setKey(dataSnapshot.getKey());
                    responsesForm.setResponseId(dataSnapshot.getKey());
                    // Preset as in onChildChanged, so the removed form passed to the listener has
                    // a location even when the snapshot lacks one.
                    responsesForm.setLocationId(locationId);
                    try {
                        HashMap<String, Object> responsesFormMap = ((HashMap<String, Object>) dataSnapshot.getValue());
                        responsesForm.setCreatedAt((Long) responsesFormMap.get("createdAt"));
                        responsesForm.setName((String) responsesFormMap.get("userName"));
                        responsesForm.setResponsesFormMap(responsesFormMap);
                        responsesForm.setUserId((String) responsesFormMap.get("userId"));
                        responsesForm.setSenderId((String) responsesFormMap.get("senderId"));
                        if ((responsesFormMap.containsKey("editStatus")) && responsesFormMap.get("editStatus") instanceof String)
                            responsesForm.setEditStatus((String) responsesFormMap.get("editStatus"));
                        if ((responsesFormMap.containsKey("isEdited")) && responsesFormMap.get("isEdited") instanceof Boolean)
                            responsesForm.setIsEdited((Boolean) responsesFormMap.get("isEdited"));
                        if (responsesFormMap.containsKey("sno"))
                            responsesForm.setSno((String) responsesFormMap.get("sno"));
                        if (responsesFormMap.containsKey("locationId"))
                            responsesForm.setLocationId((String) responsesFormMap.get("locationId"));
                        if (responsesFormMap.containsKey("senderName"))
                            responsesForm.setSenderName((String) responsesFormMap.get("senderName"));
                        if (responsesFormMap.containsKey("status"))
                            responsesForm.setStatus((String) responsesFormMap.get("status"));
                        if (responsesFormMap.containsKey("receiverName"))
                            responsesForm.setReceiverName((String) responsesFormMap.get("receiverName"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    for (ResponsesForm responsesForm1 : formsForms) {
                        if (responsesForm1.getResponseId().equalsIgnoreCase(responsesForm.getResponseId())) {
                            formsForms.remove(responsesForm1);
                            break;
                        }
                    }
                    // Passes the removed form along. A list emptied by this removal still triggers
                    // the six-argument callback, whatever sentForm is.
                    onResponseReceived(formsForms, responsesForm, id, sentForm, false, false, true, responseListener);
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            }));

        }
    }
}
