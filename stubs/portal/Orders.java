/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The driver's orders (data key "orders"): current and history lists, detail, status changes and edits. */
class Orders {

	/** Statuses of the orders still to be driven; every other status is history. */
	private static final List<String> CURRENT = Arrays.asList("N", "A", "S");

	/** The steps a driver may take: new to accepted, accepted to started, started to finished. */
	private static final List<String> STEPS = Arrays.asList("NA", "AS", "SF");

	/** Page size when the app sends none. */
	private static final int SIZE = 5;

	static void register(PortalServer portal) {
		portal.on("app/driver/allot_list.do", (driver, params, param) -> page(portal, driver, params, param, true));
		portal.on("app/driver/allot_history_list.do", (driver, params, param) -> page(portal, driver, params, param, false));
		portal.on("app/driver/allot_detail.do", (driver, params, param) -> order(portal, driver, params.get("id")));
		// Moves the order one step on; a start or finish keeps its time (the request's, else now) and the figures sent.
		portal.on("app/driver/allot_status_edit.do", (driver, params, param) -> {
			ObjectNode order = order(portal, driver, param.path("orderAllotId").asText());
			String status = param.path("status").asText();
			if (!STEPS.contains(order.path("status").asText() + status)) {
				throw new PortalServer.Refused("The order cannot go from " + order.path("status").asText() + " to " + status);
			}
			order.put("status", status);
			if (!"A".equals(status)) {
				String field = "S".equals(status) ? "startDate" : "endDate";
				long time = param.hasNonNull(field) ? param.get(field).asLong() : System.currentTimeMillis();
				order.put("S".equals(status) ? "actualStartDate" : "actualEndDate", time);
			}
			for (String figure : new String[] { "odometer", "tolls", "packingFee", "otherFee" }) {
				if (params.containsKey(figure)) {
					order.put(figure, Double.parseDouble(params.get(figure)));
				}
			}
			return order;
		});
		portal.on("app/driver/allot_edit.do", (driver, params, param) -> {
			ObjectNode order = order(portal, driver, param.path("id").asText());
			if (!"1".equals(order.path("allowModified").asText())) {
				throw new PortalServer.Refused("This order cannot be changed");
			}
			order.put("route", param.path("route").asText());
			order.put("isLong", param.path("isLong").asText());
			order.put("longDescription", param.path("longDescription").asText());
			return order;
		});
	}

	/** The driver's order with this id. */
	static ObjectNode order(PortalServer portal, ObjectNode driver, String id) throws PortalServer.Refused {
		for (JsonNode order : portal.data.withArray("orders")) {
			if (order.path("id").asText().equals(id) && order.path("driverId").asInt() == driver.path("id").asInt()) {
				return (ObjectNode) order;
			}
		}
		throw new PortalServer.Refused("No such order: " + id);
	}

	/** One page of the driver's current (soonest first) or history (latest first) orders whose company holds the text. */
	private static Map<String, Object> page(PortalServer portal, ObjectNode driver, Map<String, String> params,
			JsonNode param, boolean current) {
		String company = param.path("custCompany").asText("").toLowerCase();
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode order : portal.data.withArray("orders")) {
			if (order.path("driverId").asInt() == driver.path("id").asInt()
					&& CURRENT.contains(order.path("status").asText()) == current
					&& order.path("apply").path("custCompany").asText().toLowerCase().contains(company)) {
				found.add(order);
			}
		}
		found.sort(Comparator.comparingLong(order -> current ? time(order.path("startDate")) : -time(order.path("startDate"))));
		return PortalServer.page(found, params, SIZE);
	}

	/** A date as the data holds it: epoch ms as the app sends them, or ISO-8601 text in the seed data. */
	private static long time(JsonNode date) {
		try {
			return date.isNumber() ? date.asLong() : new StdDateFormat().parse(date.asText()).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
