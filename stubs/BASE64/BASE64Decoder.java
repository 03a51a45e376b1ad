// Stand-in for the BASE64 decoder jar this app was built with (not served by a registry): Base64
// over java.util.Base64, tolerating line breaks, written from this app's calls.
package BASE64;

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
