// Stand-in for the China Mobile MM purchase SDK: one step of the billing flow; it fills the response
// and gives the path of the order's licence, or null to go on to the next step.
package mm.purchasesdk.payment;

import mm.purchasesdk.BillingException;
import mm.purchasesdk.billing.BillingRequest;
import mm.purchasesdk.billing.BillingResponse;

public interface PaymentStep {
    String execute(BillingRequest request, BillingResponse response) throws BillingException;
}
