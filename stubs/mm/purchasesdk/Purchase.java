// Stand-in for the China Mobile MM purchase SDK's entry point. An order runs through the SDK's own
// BillingProcessor (whose payment step is unpaid unless a test pays it, and whose licence check refuses)
// and its ResultDialog, whose button hands the result to the listener's onBillingFinish.
package mm.purchasesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import mm.purchasesdk.billing.BillingProcessor;
import mm.purchasesdk.util.DeviceInfo;
import mm.purchasesdk.ui.DialogManager;
import mm.purchasesdk.ui.ResultDialog;

public class Purchase {
    private static Purchase instance;

    private String appId;
    private String appKey;

    /** Message 0 from the result dialog orders again, any other hands the result to the listener. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PayListener payListener = (PayListener) msg.obj;
            if (msg.what == 0) {
                payListener.order.run();
            } else {
                payListener.finish();
            }
        }
    };

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int code) {
        return PurchaseCode.getReason(code);
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        DeviceInfo.setContext(context);
        final int code = (appId == null || appKey == null) ? PurchaseCode.INIT_NO_APP_INFO : PurchaseCode.INIT_OK;
        handler.post(new Runnable() {
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void order(final Context context, final String paycode, final int count, final String userData,
            OnPurchaseListener listener) {
        DeviceInfo.setContext(context);
        final PayListener[] payListener = new PayListener[1];
        Runnable order = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("OrderCount", count);
                int code = BillingProcessor.processPurchase(payListener[0], bundle);
                HashMap<String, String> returnObject = new HashMap<String, String>();
                returnObject.put("Paycode", paycode);
                returnObject.put("OrderId", bundle.getString("OrderId"));
                returnObject.put("LeftDay", bundle.getString("LeftDay"));
                returnObject.put("OrderType", bundle.getString("OrderType"));
                DialogManager.getInstance().show(
                        new ResultDialog(context, payListener[0], handler, handler, code, returnObject));
            }
        };
        payListener[0] = new PayListener(listener, order);
        handler.post(order);
    }
}
