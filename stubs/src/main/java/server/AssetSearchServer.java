// Part of the backend stand-in (see Backend): the asset search, on Firestore. Each request
// document the app writes to RPC/asset/assetSearchRequest with status PENDING {orgId, query,
// filters: {categoryId, subCategoryId, locationId, insuranceStatus, maintenanceStatus}, page,
// pageSize} is answered in the same document: status COMPLETED and results, the page of the
// org's active assets (clientOrganizations/{org}/assets, searched directly, so assets made in the
// app are found at once), newest first, whose name, serial number, asset id or location holds the
// query (ignoring case) and that pass the filters: the category, subcategory and location ids;
// insurance UP TO DATE or EXPIRED (insuranceStatus true or false); maintenance OVERDUE, DUE SOON
// (within 30 days), DUE LATER or UNKNOWN by nextMaintenanceDate.
package server;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class AssetSearchServer {
    private static final Set<FirebaseFirestore> attached = Collections.newSetFromMap(new WeakHashMap<>());

    private AssetSearchServer() {
    }

    /** Starts answering on this Firestore; a second call for the same one does nothing. */
    static synchronized void attach(FirebaseFirestore firestore) {
        if (!attached.add(firestore)) return;
        CollectionReference requests = firestore.collection("RPC").document("asset").collection("assetSearchRequest");
        requests.whereEqualTo("status", "PENDING").addSnapshotListener((snapshot, error) -> {
            if (snapshot == null) return;
            for (DocumentSnapshot request : snapshot.getDocuments()) {
                Map<String, Object> answer = new HashMap<>(request.getData());
                answer.put("status", "COMPLETED");
                answer.put("results", search(firestore, request));
                requests.document(request.getId()).set(answer);
            }
        });
    }

    private static List<Map<String, Object>> search(FirebaseFirestore firestore, DocumentSnapshot request) {
        Query assets = firestore.collection("clientOrganizations").document(request.getString("orgId"))
                .collection("assets").whereEqualTo("isActive", true);
        for (String[] filter : new String[][]{{"categoryId", "categoryId"}, {"subCategoryId", "subCategoryId"}, {"locationId", "currentLocationId"}}) {
            Object value = request.get("filters." + filter[0]);
            if (value != null) assets = assets.whereEqualTo(filter[1], value);
        }
        Object insurance = request.get("filters.insuranceStatus");
        if ("UP TO DATE".equals(insurance) || "EXPIRED".equals(insurance)) {
            assets = assets.whereEqualTo("insuranceStatus", "UP TO DATE".equals(insurance));
        }
        Timestamp now = Timestamp.now(), in30Days = new Timestamp(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Object maintenance = request.get("filters.maintenanceStatus");
        if ("OVERDUE".equals(maintenance)) assets = assets.whereLessThan("nextMaintenanceDate", now);
        if ("DUE SOON".equals(maintenance)) {
            assets = assets.whereGreaterThanOrEqualTo("nextMaintenanceDate", now).whereLessThanOrEqualTo("nextMaintenanceDate", in30Days);
        }
        if ("DUE LATER".equals(maintenance)) assets = assets.whereGreaterThan("nextMaintenanceDate", in30Days);
        if ("UNKNOWN".equals(maintenance)) assets = assets.whereEqualTo("nextMaintenanceDate", null);
        String query = SearchServer.lower(request.get("query"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (DocumentSnapshot asset : assets.orderBy("createdAt", Query.Direction.DESCENDING).get().getResult().getDocuments()) {
            if (!SearchServer.holds(query, asset.get("name"), asset.get("serialNumber"), asset.get("clientAssetId"), asset.get("currentLocation"))) continue;
            Map<String, Object> result = new HashMap<>(asset.getData());
            result.put("id", asset.getId());
            found.add(result);
        }
        int size = (int) Math.max(1, SearchServer.number(request.get("pageSize")));
        int from = (int) Math.min(found.size(), Math.max(0, SearchServer.number(request.get("page")) - 1) * size);
        return new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
    }
}
