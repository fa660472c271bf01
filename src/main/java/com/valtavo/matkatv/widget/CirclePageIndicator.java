/*
 * Draws one dot per pager page and fills the current one. setViewPager hooks the adapter's data
 * changes, which re-measure and redraw, and page selection, which stores the page and redraws.
 * Measuring and drawing both read the page count from the pager's adapter, so no dots appear
 * before a pager is set.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled.
 */
public class CirclePageIndicator extends View {

    /**
     * Dot radius in dp; the constructor converts it to pixels using the display density.
     */
    private static final int RADIUS_DP = 4;
    private static final int COLOR_PAGE = 0xFF9E9E9E;
    private static final int COLOR_CURRENT = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2, for example, the radius becomes 8 pixels.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Follows the pager's page changes and the changes of its adapter, which must already be set.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The adapter is used here without a null check, so it must be set before this call.
        pager.getAdapter().registerDataSetObserver(pagesObserver);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // Starts from the pager's current page, since the listener only hears later changes.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell three radii wide: one diameter plus one radius of gap. With 4
        // pages and an 8 px radius that is 96 px, plus padding.
        int width = (int) (getPageCount() * radius * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // With a single page or none, no dots are drawn.
        if (count < 2) {
            return;
        }
        float step = radius * 3;
        // Centres the row, with the first dot half a cell in from the row's left edge. For a width
        // of 200, 4 pages and a step of 24: left = (200 - 96) / 2 + 12 = 64.
        float left = (getWidth() - count * step) / 2 + step / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_PAGE);
            canvas.drawCircle(left + i * step, centerY, radius, paint);
        }
    }
}
