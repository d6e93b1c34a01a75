// Stand-in for the China Mobile MM purchase SDK's shape factory: backgrounds drawn as shapes.
package mm.purchasesdk.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ShapeFactory {
    /** A rectangle of the colour with corners rounded by the two radii. */
    public static Drawable createRoundedBackground(int color, int radiusX, int radiusY) {
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i += 2) {
            radii[i] = radiusX;
            radii[i + 1] = radiusY;
        }
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shape.getPaint().setColor(color);
        return shape;
    }
}
