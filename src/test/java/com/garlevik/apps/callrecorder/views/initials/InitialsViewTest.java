/*
 * Draws an InitialsView into a 100 by 100 bitmap and samples pixels to check a transparent corner,
 * a blue circle and white initials inside it.
 */
package com.garlevik.apps.callrecorder.views.initials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitialsViewTest {

    @Test
    public void drawsWhiteInitialsOnABlueCircle() {
        InitialsView view = new InitialsView(RuntimeEnvironment.getApplication());
        // A bounds of 0 to 100 gives the view its drawing size, as no layout pass runs here.
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        // The corner at (2, 2) lies outside the circle, so it must stay fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
        assertEquals(Color.parseColor("#03A9FA"), bitmap.getPixel(50, 5));
        int white = 0;
        // Counts white pixels in the middle band where the initials are drawn. The low threshold
        // of 20 allows for different font shapes and anti-aliasing.
        for (int x = 20; x < 80; x++) {
            for (int y = 40; y < 70; y++) {
                white += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(white > 20);
    }
}
