/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

class Push {

	static void register(PortalServer portal) {
	}
}
