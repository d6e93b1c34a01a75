// Stand-in for the China Mobile MM purchase SDK's configuration: the app's settings, of which the
// licence check reads the public key. The stand-in is given none.
package mm.purchasesdk.config;

public class PurchaseConfig {
    private static final PurchaseConfig instance = new PurchaseConfig();

    public final AppConfig appConfig = new AppConfig();

    public static PurchaseConfig getInstance() {
        return instance;
    }

    public static class AppConfig {
        public String publicKey;
    }
}
