// Stand-in for the China Mobile MM purchase SDK: the close button of its result dialog, which closes it
// and hands the order's result on, as the dialog's own button does.
package mm.purchasesdk.ui;

import android.view.View;
import android.view.View.OnClickListener;

class CancelClickListener implements OnClickListener {
    private final ResultDialog owner;

    CancelClickListener(ResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
        owner.payCallback.setResultCode(owner.resultCode);
        owner.payCallback.setReturnObject(owner.returnObject);
        owner.resultHandler.obtainMessage(5, owner.payCallback).sendToTarget();
    }
}
