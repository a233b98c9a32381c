// Stand-in for the app's sign-in backend, which is not rebuilt here. It answers the requests that
// the sign-in screens write under RPC/<name>/request/<key> with a response at
// RPC/<name>/response/<key>, as the backend does:
// - secureSendOTPMC {code, phone}: the phone must be listed under userOrgs/phones/<code+phone>;
//   a new six-digit code is "sent" (logged, and kept for verification) by SMS.
// - secureSendOTP {code, phone}: the same, for the legacy sign-in screen.
// - secureVerifyOTP {code, phone, otp}: the code sent last to that phone signs the user in with a
//   token whose claims list the orgs and envs stored under userOrgs/phones/<code+phone>
//   (orgs: [{orgId, env, orgName}], envs: {<env>: {databaseUrl, apiKey, appId, projectId, ...}}).
// - token {idToken, organization}: a custom token for the user that idToken names.
// A calling code may come with its "+" (the legacy screen sends "+1"); the key is made without it.
// Tokens are unsigned "header.payload." strings, which the Auth stand-in reads.
package server;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SignInServer {
    private static final String TAG = "SignInServer";
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SignInServer() {
    }

    /** Starts answering the sign-in requests written to this database. */
    public static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/secureSendOTPMC", (request, response) -> sendCode(root, request, response));
        Rpc.answer(root, "RPC/secureSendOTP", (request, response) -> sendCode(root, request, response));
        Rpc.answer(root, "RPC/secureVerifyOTP", (request, response) -> verifyCode(root, request, response));
        Rpc.answer(root, "RPC/token", (request, response) -> customToken(request, response));
    }

    /** The code sent last to a phone (calling code and digits), as an SMS would show it. */
    public static synchronized String lastCode(String phoneKey) {
        return sentCodes.get(phoneKey);
    }

    private static String phoneKey(DataSnapshot request) {
        return String.valueOf(request.child("code").getValue()).replaceFirst("^\\+", "")
                + request.child("phone").getValue();
    }

    private static void withUser(DatabaseReference root, String phoneKey, ValueEventListener then) {
        root.child("userOrgs").child("phones").child(phoneKey).addListenerForSingleValueEvent(then);
    }

    private static void sendCode(DatabaseReference root, DataSnapshot request,
                                 DatabaseReference response) {
        String phoneKey = phoneKey(request);
        withUser(root, phoneKey, new Lookup() {
            @Override
            public void onDataChange(DataSnapshot user) {
                Map<String, Object> answer = new HashMap<>();
                if (!user.exists()) {
                    answer.put("result", false);
                    answer.put("message", "Invalid phone number");
                } else {
                    String code = String.format("%06d", random.nextInt(1_000_000));
                    synchronized (SignInServer.class) {
                        sentCodes.put(phoneKey, code);
                    }
                    Log.i(TAG, "OTP for +" + phoneKey + ": " + code);
                    answer.put("result", true);
                    answer.put("via", "sms");
                    Object email = user.child("email").getValue();
                    if (email instanceof String) answer.put("email", email);
                }
                response.setValue(answer);
            }
        });
    }

    private static void verifyCode(DatabaseReference root, DataSnapshot request,
                                   DatabaseReference response) {
        String phoneKey = phoneKey(request);
        String expected;
        synchronized (SignInServer.class) {
            expected = sentCodes.get(phoneKey);
        }
        if (expected == null || !expected.equals(request.child("otp").getValue())) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", false);
            response.setValue(answer);
            return;
        }
        withUser(root, phoneKey, new Lookup() {
            @Override
            public void onDataChange(DataSnapshot user) {
                synchronized (SignInServer.class) {
                    sentCodes.remove(phoneKey);
                }
                JSONObject claims = new JSONObject();
                JSONObject payload = new JSONObject();
                try {
                    claims.put("orgs", JSONObject.wrap(user.child("orgs").getValue()));
                    claims.put("envs", JSONObject.wrap(user.child("envs").getValue()));
                    payload.put("uid", "phone:" + phoneKey);
                    payload.put("claims", claims);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("result", true);
                answer.put("token", token(payload));
                response.setValue(answer);
            }
        });
    }

    private static void customToken(DataSnapshot request, DatabaseReference response) {
        Map<String, Object> answer = new HashMap<>();
        String uid = uidOf(String.valueOf(request.child("idToken").getValue()));
        answer.put("result", uid != null);
        if (uid != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("uid", uid);
                payload.put("organization", request.child("organization").getValue());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.put("token", token(payload));
        }
        response.setValue(answer);
    }

    private static String token(JSONObject payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String header = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags);
        String body = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), flags);
        return header + "." + body + ".";
    }

    private static String uidOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE);
            return new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("uid", null);
        } catch (IllegalArgumentException | org.json.JSONException e) {
            return null;
        }
    }

    private abstract static class Lookup implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError error) {
        }
    }
}
