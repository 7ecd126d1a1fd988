/*
 * A vertical slider view that draws a background bitmap and a knob bitmap, and reports the knob's
 * position as a value from 0 to 1 to an optional listener. The size callback sets the centre line
 * and travel range. Touch events and the two moveY overloads move the knob, clamp it to that range
 * and request a redraw. getScale and setScale convert between a knob position and that value.
 */
package com.lanlavia.zxufo.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanlavia.zxufo.R;

public class PowerControl2View extends View {
    private static final String TAG = PowerControl2View.class.getSimpleName();
    /**
     * Y of the knob's centre in view pixels; onDraw places the knob bitmap's top at yPosition -
     * radis.
     */
    private float yPosition;
    /**
     * Half the knob bitmap's height. Three times this is kept as a margin at each end of the
     * travel.
     */
    private float radis;
    private Bitmap centerCircleBitmap;
    private Paint mainCircle, circlePaint;
    private float centerY;

    private OnMoveChangeListener onMoveChangeListener;
    private boolean isBackCenter;
    /**
     * Half the view height. The knob can move at most joystickRadius - 3 * radis from centerY.
     */
    private float joystickRadius;
    private Bitmap bgBitmap;

    public PowerControl2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerControl2View(Context context) {
        super(context);
        init();
    }

    public PowerControl2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        mainCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainCircle.setColor(Color.WHITE);
        mainCircle.setStyle(Paint.Style.FILL);


        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);


        centerCircleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_circle);
        // Integer division happens before the float assignment, so a 41-pixel bitmap gives 20.
        radis = centerCircleBitmap.getHeight() / 2;

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_power_ctl);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background keeps its own width, is centred horizontally and is stretched to the full
        // view height.
        canvas.drawBitmap(bgBitmap,
                new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()),
                new Rect((getWidth() - bgBitmap.getWidth()) / 2, 0, (getWidth() - bgBitmap.getWidth()) / 2 + bgBitmap.getWidth(), getHeight()), circlePaint);
        canvas.drawBitmap(centerCircleBitmap, (getWidth() - centerCircleBitmap.getWidth()) / 2, yPosition - radis, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measure(widthMeasureSpec);
        int measureHeight = measure(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        // Each size change resets the knob to the centre line without notifying the listener.
        joystickRadius = getHeight() / 2;
        centerY = yPosition = getHeight() * 1.0f / 2;
        // Bitmaps are decoded again, so radis is recomputed for the new size.
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, including the first touch, moves the knob to the touch point.
        moveY(event, true);
        return true;
    }

    private int measure(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            // Exact and at-most specs both use the given size as is; only an unspecified spec
            // falls back to 200 pixels.
            size = 200;
        }
        return size;
    }

    public void moveY(MotionEvent event, boolean isCallBack) {

        yPosition = event.getY();
        // Clamps to centerY plus or minus the travel limit. With height 400 and radis 20, the
        // limit is 200 - 60 = 140, so y stays within 60 to 340.
        if (yPosition - centerY > joystickRadius - radis * 3) {
            yPosition = centerY + joystickRadius - radis * 3;
        }
        if (centerY - yPosition > joystickRadius - radis * 3) {
            yPosition = centerY - joystickRadius + radis * 3;
        }

        if (onMoveChangeListener != null && isCallBack) {
            onMoveChangeListener.onMoveChange(getScale(yPosition));
        }
        invalidate();

        // On release with isBackCenter set, the knob returns to the centre and the listener gets
        // 0.5 even when isCallBack is false; without it the release is reported only by the call
        // above. No redraw is requested here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isBackCenter) {
                yPosition = (int) centerY;
                if (onMoveChangeListener != null) {
                    onMoveChangeListener.onMoveChange(getScale(yPosition));
                }
            }
        }

    }

    public void moveY(float yPosition, boolean isCallBack) {
        this.yPosition = yPosition;
        if (this.yPosition - centerY > joystickRadius - radis * 3) {
            this.yPosition = centerY + joystickRadius - radis * 3;
        }
        if (centerY - this.yPosition > joystickRadius - radis * 3) {
            this.yPosition = centerY - joystickRadius + radis * 3;
        }

        if (onMoveChangeListener != null && isCallBack) {
            onMoveChangeListener.onMoveChange(getScale(this.yPosition));
        }
        invalidate();
    }


    /**
     * Maps the top limit to 1, the centre to 0.5 and the bottom limit to 0. With centerY 200 and a
     * limit of 140, y 130 gives ((70 / 140) + 1) / 2 = 0.75.
     */
    private float getScale(float yPosition) {
        return ((centerY - yPosition) / (joystickRadius - radis * 3) + 1) / 2;
    }

    public void setBackCenter(boolean isBack) {
        this.isBackCenter = isBack;
        if (isBack) {
            // Moves the knob to the centre, but the listener is not called.
            setScale(0.5f);
        }
    }

    public void setScale(final float scale) {
        // Deferred to the view's message queue. moveY is called with isCallBack false, so the
        // listener hears nothing.
        post(new Runnable() {
            @Override
            public void run() {

                // Inverse of getScale: scale 0.75 with a limit of 140 gives length 70, so y =
                // centerY - 70.
                float length = (scale * 2 - 1) * (joystickRadius - radis * 3);
                Log.d(TAG, " --> centerY " + centerY + " length "+ length);
                moveY(centerY - length, false);
            }
        });
    }

    public void setOnMoveChangeListener(OnMoveChangeListener onMoveChangeListener) {
        this.onMoveChangeListener = onMoveChangeListener;
    }

    public interface OnMoveChangeListener {
        //scale 0~1 上下范围 0 -1， 中间 0.5
        void onMoveChange(float scale);
    }
}
