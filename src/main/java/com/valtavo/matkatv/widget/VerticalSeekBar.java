package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the top is the maximum. It starts at the maximum.
 */
public class VerticalSeekBar extends FrameLayout {
    private final SeekBar seekBar;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setProgress(100);
        addView(seekBar);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured lying down, with this view's height as its length.
        seekBar.measure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(resolveSize(seekBar.getMeasuredHeight(), widthMeasureSpec),
                resolveSize(seekBar.getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        seekBar.layout(0, 0, height, width);
        // Turned a quarter to the left around its top-left corner, then moved down by its length.
        seekBar.setPivotX(0);
        seekBar.setPivotY(0);
        seekBar.setRotation(-90);
        seekBar.setTranslationY(height);
    }
}
