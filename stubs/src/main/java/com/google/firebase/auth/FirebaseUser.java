// Stand-in for Firebase Auth's FirebaseUser: a signed-in uid. Its ID token is an unsigned
// JWT-like "header.payload." whose payload carries the uid (readable by local stand-in servers).
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> tcs = new TaskCompletionSource<>();
        try {
            String payload = new JSONObject().put("uid", uid).put("sub", uid)
                    .put("iat", System.currentTimeMillis() / 1000).toString();
            tcs.setResult(new GetTokenResult(encode("{\"alg\":\"none\"}") + "." + encode(payload) + "."));
        } catch (Exception e) {
            tcs.setException(e);
        }
        return tcs.getTask();
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
