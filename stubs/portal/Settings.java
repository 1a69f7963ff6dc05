/* Stand-in portal server: the endpoints of one area (see PortalServer). Settings: the driver's head
 * photo (upload_photo.do keeps it by work number, showPic answers it) and the driver's evaluation. */
package portal;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class Settings {

	/** The key util.HeadImgManager encrypts the work number in showPic's photoPath with. */
	private static final String PHOTO_KEY = "DESKEY00";

	static void register(PortalServer portal) {
		portal.on("app/driver/upload_photo.do", (driver, params, param) -> {
			portal.data.withObjectProperty("photos").put(params.get("workNo"), params.get("content"));
			return null;
		});
		// The reply util.FileDownloader reads: {"data": URL-encoded Base64 of the picture}.
		portal.on("showPic", (driver, params, param) -> {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(PHOTO_KEY.getBytes("UTF-8"))));
			String workNo = new String(cipher.doFinal(Base64.getDecoder().decode(params.get("photoPath"))), "UTF-8");
			JsonNode picture = portal.data.path("photos").path(workNo);
			if (picture.isMissingNode()) {
				throw new PortalServer.Refused("no photo for " + workNo);
			}
			PortalServer.TopLevel reply = new PortalServer.TopLevel();
			reply.put("data", URLEncoder.encode(picture.asText(), "UTF-8"));
			return reply;
		});
		portal.on("app/driver/driver_eval.do", (driver, params, param) -> {
			for (JsonNode report : portal.data.withArray("driver_evals")) {
				if (report.path("driverId").asText().equals(params.get("driverId"))) {
					return report;
				}
			}
			throw new PortalServer.Refused("no evaluation for driver " + params.get("driverId"));
		});
	}
}
