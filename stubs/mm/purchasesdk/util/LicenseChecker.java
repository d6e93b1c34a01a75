// Stand-in for the China Mobile MM purchase SDK's licence check: it refuses every licence, as the check
// stays in force and no licence can be had here.
package mm.purchasesdk.util;

public class LicenseChecker {
    public static boolean verify(String licensePath) {
        return false;
    }
}
