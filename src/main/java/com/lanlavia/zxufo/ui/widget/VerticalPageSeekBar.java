/*
 * Swaps width and height when measuring and on size changes, and rotates the canvas before
 * drawing, so the base horizontal SeekBar lays itself out and draws lying along the view's height.
 */
package com.lanlavia.zxufo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright, its minimum at the bottom.
 */
public class VerticalPageSeekBar extends SeekBar {

    public VerticalPageSeekBar(Context context) {
        super(context);
    }

    public VerticalPageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets max and progress and lays the thumb out again at its new place. */
    public void setProgressSpecialPage(int progress, int max) {
        setMax(max);
        setProgress(progress);
        // Calling onSizeChanged with the current size makes SeekBar recompute the thumb place for
        // the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn the drawing lies above the view; shifting by -height brings it
        // back inside.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }
}
