// Stand-in for the app's backend (its servers are not part of this project): attached to a
// database, each family of requests the app writes there is answered from the data in that
// database, as the backend does. README ("The backend's replacement") lists what each answers.
package server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

public final class Backend {
    private Backend() {
    }

    /** Starts answering every request family on this database. */
    public static void attach(FirebaseDatabase database) {
        SignInServer.attach(database);
        ShiftServer.attach(database);
        AvailabilityServer.attach(database);
        LeaveAttendanceServer.attach(database);
        DayViewServer.attach(database);
        FacialRecognitionServer.attach(database);
        ShareFanoutServer.attach(database);
        StatusChangeServer.attach(database);
        ChatNotificationServer.attach(database);
        ComplimentServer.attach(database);
        SearchServer.attach(database);
        FeedFilterServer.attach(database);
        GamificationServer.attach(database);
        ContentServer.attach(database);
    }

    /** Starts answering the requests written to this Firestore (once for each instance). */
    public static void attach(FirebaseFirestore firestore) {
        AssetSearchServer.attach(firestore);
    }
}
