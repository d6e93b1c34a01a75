// Stand-in for the China Mobile MM purchase SDK: the failure a payment step throws.
package mm.purchasesdk;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
