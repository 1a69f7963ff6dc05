/* Stand-in portal server: the endpoints of one area (see PortalServer). */
package portal;

class Settings {

	static void register(PortalServer portal) {
	}
}
