/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

class Upgrade {

	static void register(PortalServer portal) {
	}
}
