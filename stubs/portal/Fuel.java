/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

class Fuel {

	static void register(PortalServer portal) {
	}
}
