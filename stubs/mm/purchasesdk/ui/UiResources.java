// Stand-in for the China Mobile MM purchase SDK's UI resources: its images, read from the assets (plain
// placeholders here), and the sizes of its dialogs.
package mm.purchasesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class UiResources {
    public static final float titleTextSize = 20;
    public static final float tipTextSize = 13;
    public static final int resultPanelHeight = 200;
    public static final int resultPanelTopMargin = 10;

    /** The image at the asset path, or null when it is missing. */
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
