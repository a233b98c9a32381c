/*
 * Records and clears a user's mute preference for a single item in the Firebase Realtime Database.
 * Both methods build the same path: the client org reference, then the organization, then
 * "mutePref", then the user uid, the category and the item. Muting writes a server timestamp at
 * that path, and unmuting deletes it. Neither method writes anything if no organization is stored.
 * The nested constants name two category values that callers can pass as categoryId.
 */
package com.renrirel.knownuggetssdk.utils.NotificationMuteUtils;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.DataUtils;

public class NotificationMutePrefHelper {

    /**
     * Marks the item as muted. The stored value is the server-side time of the mute, not a flag.
     */
    public static void muteNotification(Context context, String categoryId, String itemId) {
        String organization = DataUtils.getOrganization(context);
        // With no organization the path cannot be built, so the user sees a short error toast and
        // nothing is written.
        if (organization == null || organization.isEmpty()) {
            Toast.makeText(context, AppResources.string.something_went_wrong, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Helper.clientOrgRef(context)
                .child(organization)
                .child("mutePref")
                .child(Helper.getUserUid(context))
                .child(categoryId)
                .child(itemId)
                .setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Reverses muteNotification by removing the node at the same path. It applies the same
     * organization guard first.
     */
    public static void unMuteNotification(Context context, String categoryId, String itemId) {
        String organization = DataUtils.getOrganization(context);
        if (organization == null || organization.isEmpty()) {
            Toast.makeText(context, AppResources.string.something_went_wrong, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Helper.clientOrgRef(context)
                .child(organization)
                .child("mutePref")
                .child(Helper.getUserUid(context))
                .child(categoryId)
                .child(itemId)
                .removeValue();
    }

    /**
     * Category identifiers meant for the categoryId argument of the mute methods.
     */
    public interface NotificationConstants {

        String ISSUE = "issue";
        String CHAT = "chat";

    }


}
