/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

class Duty {

	static void register(PortalServer portal) {
	}
}
