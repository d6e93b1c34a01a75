// Stand-in for the China Mobile MM purchase SDK's status codes: the codes its stand-ins give, the last
// status set, and a reason text for each code.
package mm.purchasesdk;

public class PurchaseCode {
    public static final int INIT_OK = 100;
    public static final int INIT_NO_APP_INFO = 101;
    public static final int PAYMENT_FAILED = 110;
    public static final int LICENSE_REFUSED = 121;

    private static int statusCode;

    public static void setStatusCode(int code) {
        statusCode = code;
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "Initialized";
            case INIT_NO_APP_INFO:
                return "No app id or app key";
            case PAYMENT_FAILED:
                return "The payment was not made";
            case LICENSE_REFUSED:
                return "The licence was refused";
            default:
                return "Status code " + code;
        }
    }
}
