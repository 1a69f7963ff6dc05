/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** The driver's answers about where they are on a running order (pushed come-back requests, notification buttons). */
class Push {

	static void register(PortalServer portal) {
		// param is the whole order as the app holds it; only its driverStatus (L, I or B) is kept.
		portal.on("app/driver/update_driver_status.do", (driver, params, param) -> {
			ObjectNode order = Orders.order(portal, driver, param.path("id").asText());
			order.put("driverStatus", param.path("driverStatus").asText());
			return order;
		});
	}
}
