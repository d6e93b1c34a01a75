// Stand-in for the China Mobile MM purchase SDK's payment step, which charges through the operator's
// billing server. Nothing is charged here: the payment fails unless a test's own call pays the next one,
// which then gets billing code 0, a new order id and the path its licence would be stored at.
package mm.purchasesdk.payment;

import java.io.File;
import java.util.UUID;

import mm.purchasesdk.BillingException;
import mm.purchasesdk.billing.BillingRequest;
import mm.purchasesdk.billing.BillingResponse;
import mm.purchasesdk.util.DeviceInfo;

public class PaymentHandler implements PaymentStep {
    private static boolean payNext;

    /** Marks the next payment paid; only tests call this. */
    public static void payNext() {
        payNext = true;
    }

    public String execute(BillingRequest request, BillingResponse response) throws BillingException {
        if (!payNext) {
            throw new BillingException("not paid");
        }
        payNext = false;
        String orderId = UUID.randomUUID().toString();
        response.setBillingCode("0");
        response.setOrderId(orderId);
        return new File(DeviceInfo.getContext().getFilesDir(), orderId + ".lic").getPath();
    }
}
