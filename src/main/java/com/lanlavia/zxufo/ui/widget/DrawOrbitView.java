/*
 * Lets the user draw a path by touch, shows it as a yellow polyline, and moves a marker bitmap
 * along positions fed in from outside. onTouchEvent records points into list, clears it on each
 * new press, and hands it to OnUpListener when the finger lifts; onDraw joins consecutive points
 * with line segments. After a lift sets runFlag, onDraw also draws the marker centred on xPosition
 * and yPosition, which callers set through setPositionX and setPositionY.
 */
package com.lanlavia.zxufo.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanlavia.zxufo.R;

import java.util.ArrayList;
import java.util.List;

public class DrawOrbitView extends View {
    private static final String TAG = DrawOrbitView.class.getSimpleName();
    private List<Point> list = new ArrayList<Point>();
    private Paint paint;
    private float xPosition, yPosition;
    private float radius;
    private Paint pointPaint;
    private Bitmap pointBmp;
    private boolean runFlag;
    private int index = 0;


    public DrawOrbitView(Context context) {
        super(context);
        runFlag = false;
        init();
    }

    public DrawOrbitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        runFlag = false;
        init();
    }

    public DrawOrbitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        runFlag = false;
        init();
    }


    private int interval = 1;

    private OnUpListener onUpListener;


    /**
     * Turns n points into n-1 segments of four floats each for drawLines; for example, three
     * points give eight floats. One point gives an empty array and no points give null, which
     * onDraw skips.
     */
    private float[] creatList(List<Point> list) {

        float[] lines = null;
        if (list.size() > 0) {
            lines = new float[(list.size() - 1) * 4];

        }
        for (int i = 0; i < list.size() - 1; i++) {
            lines[i * 4] = list.get(i).x;
            lines[i * 4 + 1] = list.get(i).y;
            lines[i * 4 + 2] = list.get(i + 1).x;
            lines[i * 4 + 3] = list.get(i + 1).y;
        }

        return lines;
    }


    public void init() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5f);

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.point);
        // This is half the bitmap's width, using integer division. onDraw scales the whole bitmap
        // into a square of twice this size, so a 41-pixel-wide image is drawn at 40 by 40.
        radius = pointBmp.getWidth() / 2;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the marker from being drawn if the view is attached again.
        runFlag = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] lines = creatList(list);
        if (lines != null) {
            canvas.drawLines(lines, paint);
        }

        // The marker stays hidden until a lift sets runFlag, and also while both coordinates are
        // still zero.
        if (runFlag && (xPosition != 0f || yPosition != 0f)) {
            canvas.drawBitmap(pointBmp, new Rect(0, 0, pointBmp.getWidth(), pointBmp.getHeight()), new Rect((int) (xPosition - radius), (int) (yPosition - radius), (int) (xPosition + radius), (int) (yPosition + radius)), pointPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards the old path and tells the listener. Because the list is
                // now empty, the code below records the press point as the first point.
                if (list != null) {
                    list.clear();
                    if (onUpListener != null)
                        onUpListener.onCancle();
                }
                Log.e(TAG, "ACTION_DOWN ");
                break;

            case MotionEvent.ACTION_MOVE:

                Log.e(TAG, "ACTION_MOVE ");
                break;
            case MotionEvent.ACTION_UP:
                // This returns before the point-adding code, so the lift position itself is not
                // recorded. The listener receives the live list, which the next press or clearList
                // empties.
                runFlag = true;
                if (onUpListener != null && !list.isEmpty()) {
                    onUpListener.onUp(list);
                }
                Log.e(TAG, "ACTION_UP ");
                return true;
            default:
                break;
        }

        if (list.size() > 0) {
            // The distance is truncated to an int before it is compared with interval. From
            // (10,10), a move to (11,11) gives 1 and is dropped, while a move to (13,14) gives 5
            // and is added.
            int distance = (int) Math.sqrt((list.get(list.size() - 1).x - event.getX())
                    * (list.get(list.size() - 1).x - event.getX())
                    + (list.get(list.size() - 1).y - event.getY())
                    * (list.get(list.size() - 1).y - event.getY()));
            Log.e(TAG, "l=" + distance);
            if (distance > interval) {
                Point point = new Point((int) event.getX(), (int) event.getY());
                Log.e(TAG, "interval Point " + point.toString());
                list.add(point);
                invalidate();
            }

        } else {
            Point point = new Point((int) event.getX(), (int) event.getY());
            Log.e(TAG, " Point " + point.toString());
            list.add(point);
            invalidate();
        }

        return true;
    }

    /**
     * This does not invalidate, so the old line stays on screen until the next redraw.
     */
    public void clearList() {
        if (list != null) {
            list.clear();
        }
    }

    public void setOnUpListener(OnUpListener onUpListener) {
        this.onUpListener = onUpListener;
    }

    public interface OnUpListener {
        public void onUp(List<Point> list);

        public void onCancle();
    }


    /**
     * 设置X坐标
     */

    public void setPositionX(float x) {

        xPosition = x;

        invalidate();
    }

    /**
     * 设置Y坐标
     */

    public void setPositionY(float y) {
        yPosition = y;
        invalidate();
    }

    /**
     * 用于循环跑，轨道上面圆形图标
     */
    public void setRunFlag(boolean runFlag) {
        // This takes effect on the next redraw, because it does not invalidate.
        this.runFlag = runFlag;
    }
}
