// Stand-in for the Facebook SDK 3.x WebDialog and its RequestsDialogBuilder (Facebook's app-request
// dialog). It shows the message and lets the user enter the recipients: their ids and their names,
// each comma-separated. Send answers "request" and "to[i]" from what was entered (nothing entered
// answers no request); closing the dialog answers a cancel.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Unlike the Facebook SDK's WebDialog, which loads Facebook's dialog page in a web view, this stub
 * builds a local form of plain fields, so nothing reaches Facebook.
 */
public class WebDialog extends Dialog {
    private OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, final Session session, Bundle params) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(params.getString("message"));
        layout.addView(message);
        final EditText ids = new EditText(context);
        ids.setHint("Recipient ids");
        layout.addView(ids);
        final EditText names = new EditText(context);
        names.setHint("Recipient names");
        layout.addView(names);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                String[] idList = ids.getText().toString().split(",");
                String[] nameList = names.getText().toString().split(",");
                int count = 0;
                for (int i = 0; i < idList.length; i++) {
                    String id = idList[i].trim();
                    if (id.length() > 0) {
                        String name = i < nameList.length ? nameList[i].trim() : null;
                        session.addRecipient(id, name);
                        values.putString("to[" + count++ + "]", id);
                    }
                }
                if (count > 0) {
                    // The "request" value here is the current time in milliseconds, not a request
                    // id issued by Facebook as in the SDK.
                    values.putString("request", String.valueOf(System.currentTimeMillis()));
                }
                dismiss();
                listener.onComplete(values, null);
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    @Override
    public void cancel() {
        super.cancel();
        listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
    }

    public static class RequestsDialogBuilder {
        private final WebDialog dialog;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            dialog = new WebDialog(context, session, parameters);
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build() {
            return dialog;
        }
    }
}
