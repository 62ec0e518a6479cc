package com.garlevik.apps.callrecorder.views.initials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.views.circleimageview.BaseImageView;

public class InitialsView extends BaseImageView {

    public InitialsView(Context context) {
        super(context);
    }

    public InitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitialsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static String getInitials() {
        return "VM";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint.setColor(Color.WHITE);
        mBackgroundPaint.setColor(Color.parseColor("#03A9FA"));

        mTextPaint.setTextSize(32);

        RectF oval = new RectF(0 ,0, getWidth() , getHeight());
        canvas.drawOval(oval, mBackgroundPaint);
        canvas.drawText("VM", getWidth() / 5, getHeight() / 1.5f, mTextPaint);
    }

    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
    }
}
