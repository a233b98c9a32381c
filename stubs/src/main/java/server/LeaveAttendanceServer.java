// Part of the backend stand-in (see Backend): leave balances and the admin attendance report.
// - RPC/leaveBalance {userId, startDate, endDate, tz}: per leave type (the org's config/leaveTypes
//   and the user's leaveRecords/balance/<year of startDate>/<user>), {name, total, used, remaining}
//   from the user's record (0 without one) and required, the days from startDate to endDate.
// - RPC/GetAdminAttendanceRequest {startDate, endDate}: {status "success", data} with every clock
//   event of the org's users (attendanceEvents/<user>/*) created in that span, oldest first:
//   {event, name, time, lat, long, inAccurate} from the event, its location and the user's name.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class LeaveAttendanceServer {
    private LeaveAttendanceServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/leaveBalance", (request, response) -> Rpc.withOrg(root, request, org -> response.setValue(balance(org, request))));
        Rpc.answer(root, "RPC/GetAdminAttendanceRequest", (request, response) -> Rpc.withOrg(root, request, org -> response.setValue(report(org, request))));
    }

    private static Map<String, Object> balance(DataSnapshot org, DataSnapshot request) {
        TimeZone zone = Rpc.zone(request);
        String first = Rpc.day(Rpc.number(request, "startDate"), zone), last = Rpc.day(Rpc.number(request, "endDate"), zone);
        long required = 1;
        for (String day = first; day.compareTo(last) < 0; day = Rpc.addDays(day, 1)) required++;
        DataSnapshot records = org.child("leaveRecords/balance").child(first.substring(0, 4)).child(Rpc.text(request, "userId"));
        DataSnapshot types = org.child("config/leaveTypes");
        Map<String, Object> balance = new HashMap<>();
        for (DataSnapshot source : new DataSnapshot[]{types, records}) {
            for (DataSnapshot type : source.getChildren()) {
                DataSnapshot record = records.child(type.getKey());
                Map<String, Object> entry = new HashMap<>();
                entry.put("name", record.hasChild("name") ? Rpc.text(record, "name") : types.hasChild(type.getKey() + "/name") ? Rpc.text(types, type.getKey() + "/name") : type.getKey());
                for (String field : new String[]{"total", "used", "remaining"}) {
                    entry.put(field, record.hasChild(field) ? record.child(field).getValue() : 0);
                }
                entry.put("required", required);
                balance.put(type.getKey(), entry);
            }
        }
        return balance;
    }

    private static Map<String, Object> report(DataSnapshot org, DataSnapshot request) {
        long from = Rpc.number(request, "startDate"), to = Rpc.number(request, "endDate");
        List<Map<String, Object>> data = new ArrayList<>();
        for (DataSnapshot user : org.child("attendanceEvents").getChildren()) {
            for (DataSnapshot event : user.getChildren()) {
                long time = Rpc.number(event, "createdAt");
                if (time < from || time > to) continue;
                Map<String, Object> row = new HashMap<>();
                row.put("event", Rpc.text(event, "event"));
                row.put("name", Rpc.name(org, user.getKey()));
                row.put("time", time);
                row.put("lat", event.child("location/latitude").getValue());
                row.put("long", event.child("location/longitude").getValue());
                row.put("inAccurate", Boolean.TRUE.equals(event.child("location/inaccurate").getValue()));
                data.add(row);
            }
        }
        data.sort(Comparator.comparingLong(row -> (Long) row.get("time")));
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "success");
        answer.put("data", data);
        return answer;
    }
}
