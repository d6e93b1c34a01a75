// Stand-in for the China Mobile MM purchase SDK: the listener of its init, order,
// query and unsubscribe results, with the eight members GlucnIap_MM implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(int code, HashMap returnObject);

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap returnObject);

    void onUnsubscribeFinish(int code);
}
