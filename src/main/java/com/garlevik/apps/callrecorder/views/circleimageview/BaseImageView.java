/*
 * Clips an ImageView's normal drawing to a mask. The image is drawn into an offscreen layer, and
 * the subclass's bitmap is drawn over it with DST_IN so only pixels under its opaque parts
 * survive. The layer is then laid onto the canvas. The mask is built on the first draw and rebuilt
 * after a size change.
 */
package com.garlevik.apps.callrecorder.views.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only inside the shape getBitmap() gives: the opaque pixels
 * of that bitmap, stretched over the view.
 */
public abstract class BaseImageView extends ImageView {

    // The shape is made once per size, not on every draw.
    private Bitmap mask;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropped here, so the next draw builds a mask of the new size.
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            // Skips drawing with no size, since a bitmap of zero width or height cannot be
            // created.
            return;
        }
        if (mask == null) {
            mask = getBitmap();
        }
        // The separate layer makes DST_IN cut only the image, not what lies under the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        canvas.restoreToCount(layer);
    }

    /** The shape to draw in, opaque where the image shows. */
    public abstract Bitmap getBitmap();
}
