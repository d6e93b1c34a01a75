// Stand-in for the China Mobile MM purchase SDK's licence reader: it reads a licence file, and refuses
// every licence, as the licence check stays in force and no licence can be had here.
package mm.purchasesdk.license;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mm.purchasesdk.PurchaseCode;

public class LicenseReader {
    /** The licence file's content, or null when there is none. */
    public static String loadLicense(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static int verifyLicense(String license, String publicKey, String orderId) {
        return PurchaseCode.LICENSE_REFUSED;
    }
}
