// Stand-in for the China Mobile MM purchase SDK: carries one order's result from the result dialog back
// to the OnPurchaseListener that placed it, and the order itself for "buy again".
package mm.purchasesdk;

import java.util.HashMap;

import mm.purchasesdk.billing.PurchaseCallback;

public class PayListener implements PurchaseCallback {
    final OnPurchaseListener listener;
    final Runnable order;
    private int resultCode;
    private HashMap returnObject;

    PayListener(OnPurchaseListener listener, Runnable order) {
        this.listener = listener;
        this.order = order;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setReturnObject(HashMap returnObject) {
        this.returnObject = returnObject;
    }

    void finish() {
        listener.onBillingFinish(resultCode, returnObject);
    }
}
