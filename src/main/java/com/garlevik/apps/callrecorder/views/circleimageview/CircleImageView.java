/*
 * Supplies BaseImageView's mask: a transparent bitmap the view's size with a filled, antialiased
 * oval in it, so the image shows as a circle in a square view and as an ellipse otherwise.
 */
package com.garlevik.apps.callrecorder.views.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/** An image view that shows its image in a circle. */
public class CircleImageView extends BaseImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap circle = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Only alpha matters to the mask, so the paint's default colour is enough.
        new Canvas(circle).drawOval(new RectF(0, 0, getWidth(), getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));
        return circle;
    }
}
