// Stand-in for China Mobile's game billing opening screen: it shows the application's name and closes.
package cn.cmgame.billing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameOpenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(name);
        finish();
    }
}
