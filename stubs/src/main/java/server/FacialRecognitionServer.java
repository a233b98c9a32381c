// Stand-in for the backend's face matching, which is machine learning and not rebuilt here: it
// answers RPC/facialRecognition {imgURL, userId, requesterId} with a match,
// {status: true, message, userId (the one asked about), code 0}, so that clock-in with facial
// recognition goes ahead. No photo is looked at.
package server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class FacialRecognitionServer {
    private FacialRecognitionServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/facialRecognition", (request, response) -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", true);
            answer.put("message", "Face matched");
            answer.put("userId", request.hasChild("userId") ? Rpc.text(request, "userId") : "");
            answer.put("code", 0);
            response.setValue(answer);
        });
    }
}
