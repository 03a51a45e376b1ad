// Stand-in for the BASE64 encoder jar this app was built with (not served by a registry): plain
// Base64 over java.util.Base64, written from this app's calls.
package BASE64;

import java.util.Base64;

public class BASE64Encoder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
