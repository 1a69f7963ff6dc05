/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class Fuel {

	static void register(PortalServer portal) {
		// The driver's declarations, newest first, a page at a time; allowFuelDeclare per driver from the data.
		portal.on("app/driver/listFueDeclare.do", (driver, params, param) -> {
			List<JsonNode> mine = new ArrayList<JsonNode>();
			for (JsonNode declare : portal.data.withArray("fuelDeclares")) {
				if (declare.path("driverId").asInt() == driver.path("id").asInt()) {
					mine.add(0, declare);
				}
			}
			PortalServer.TopLevel reply = new PortalServer.TopLevel();
			reply.put("allowFuelDeclare", portal.data.path("allowFuelDeclare").path(driver.path("id").asText()).asText());
			reply.put("fuelDeclareList", PortalServer.page(mine, params, 10));
			return reply;
		});
		// Stores a declaration; the app sends the bare month number, kept as "yyyy-M" of this year.
		portal.on("app/driver/submitFuelDeclare.do", (driver, params, param) -> {
			ArrayNode declares = portal.data.withArray("fuelDeclares");
			ObjectNode declare = ((ObjectNode) param).deepCopy();
			declare.put("fuel_declare_id", String.valueOf(PortalServer.nextId(declares, "fuel_declare_id")));
			declare.put("driverId", driver.path("id").asInt());
			declare.put("declare_month", LocalDate.now().getYear() + "-" + param.path("declare_month").asText());
			declares.add(declare);
			return null;
		});
	}
}
