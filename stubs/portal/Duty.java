/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The duty schedule (data key "duty_schedule"), the approvers and attendance flag of each driver
 * ("driver_relate_info") and the leave and time-off requests ("attendances").
 */
class Duty {

	static void register(PortalServer portal) {
		// The driver's duty days of one month (work_month "yyyy-MM"), at top level as the app reads them.
		portal.on("app/driver/listPublicSchduleByMonth.do", (driver, params, param) -> {
			List<JsonNode> days = new ArrayList<JsonNode>();
			for (JsonNode day : portal.data.withArray("duty_schedule")) {
				if (day.path("driverId").asInt() == driver.path("id").asInt()
						&& day.path("work_date").asText().startsWith(param.path("work_month").asText() + "-")) {
					days.add(day);
				}
			}
			PortalServer.TopLevel reply = new PortalServer.TopLevel();
			reply.put("list", days);
			return reply;
		});
		portal.on("app/driver/getDriverRelateInfo.do", (driver, params, param) -> {
			for (JsonNode info : portal.data.withArray("driver_relate_info")) {
				if (info.path("driverId").asInt() == driver.path("id").asInt()) {
					PortalServer.TopLevel reply = new PortalServer.TopLevel();
					reply.put("if_attendance_exception_acl", info.path("if_attendance_exception_acl"));
					reply.put("declare_fuel_month", info.path("declare_fuel_month"));
					reply.put("driver_leaderlist", info.path("driver_leaderlist"));
					return reply;
				}
			}
			throw new PortalServer.Refused("No approvers for this driver");
		});
		// The driver's requests, newest first, a page at a time.
		portal.on("app/driver/listAttendance.do", (driver, params, param) -> {
			List<JsonNode> mine = new ArrayList<JsonNode>();
			for (JsonNode request : portal.data.withArray("attendances")) {
				if (request.path("driverId").asInt() == driver.path("id").asInt()) {
					mine.add(request);
				}
			}
			mine.sort(Comparator.comparing((JsonNode request) -> request.path("created_date").asText())
					.thenComparingInt(request -> request.path("attendance_id").asInt()).reversed());
			return PortalServer.page(mine, params, 10);
		});
		// Stores a request as sent; it waits for the chosen approver. A leave type id becomes its name, as the list shows it.
		portal.on("app/driver/submitAttendance.do", (driver, params, param) -> {
			ArrayNode requests = portal.data.withArray("attendances");
			ObjectNode request = ((ObjectNode) param).deepCopy();
			request.put("attendance_id", String.valueOf(PortalServer.nextId(requests, "attendance_id")));
			request.put("driverId", driver.path("id").asInt());
			request.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			request.put("current_handler", param.path("leader_name").asText());
			request.put("current_status", "Pending approval");
			if ("0".equals(param.path("attendance_type").asText())) {
				for (JsonNode type : portal.data.withArray("duty_type_listinfo")) {
					if (type.path("duty_type_id").asText().equals(param.path("attendance_subtype").asText())) {
						request.put("attendance_subtype", type.path("duty_type_name").asText());
					}
				}
			}
			requests.add(request);
			return new PortalServer.TopLevel();
		});
	}
}
