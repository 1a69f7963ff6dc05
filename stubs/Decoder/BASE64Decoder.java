/* Stand-in for the Base64 helper classes (package Decoder): hands on to java.util.Base64; the MIME
 * decoder skips line breaks. */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
