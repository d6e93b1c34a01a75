// Stand-in for the China Mobile MM purchase SDK's dialog base: a Dialog with the pieces its dialogs are
// built of (title, header with a close button, action button, footer).
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The application's name. */
    protected View buildTitleView(Context context) {
        TextView title = new TextView(context);
        title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        title.setTextSize(UiResources.titleTextSize);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    /** The header image, when there is one, and a button that closes the dialog through the listener. */
    protected View buildHeaderView(Context context, ImageView headerImage, View.OnClickListener cancelListener) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.RIGHT);
        if (headerImage != null) {
            header.addView(headerImage);
        }
        Button close = new Button(context);
        close.setText("X");
        close.setOnClickListener(cancelListener);
        header.addView(close);
        return header;
    }

    /** The given button, labelled with the given text. */
    protected View buildButtonView(Button button, View.OnClickListener listener, String text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return layout;
    }

    /** Room under the content. */
    protected View buildFooterView(Context context) {
        View footer = new View(context);
        footer.setMinimumHeight(UiResources.resultPanelTopMargin);
        return footer;
    }
}
