// Stand-in for the China Mobile MM purchase SDK's dialog manager: it shows the SDK's dialogs and knows
// the one on screen.
package mm.purchasesdk.ui;

import android.app.Dialog;

public class DialogManager {
    private static final DialogManager instance = new DialogManager();

    private Dialog current;

    public static DialogManager getInstance() {
        return instance;
    }

    public void show(Dialog dialog) {
        current = dialog;
        dialog.show();
    }

    public void onDialogDismiss() {
        current = null;
    }
}
