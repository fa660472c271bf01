/*
 * Gallery that enlarges children as they near its horizontal center. Once per size, dispatchDraw
 * builds a table of cosine-shaped pixel shifts whose length, the selection zone, is 1.2 times the
 * first child's width. drawChild looks up each child's distance from the center in that table and
 * draws the child grown by that many pixels on each side. While a centered child is drawn, a
 * delayed invalidate is posted so the enlargement keeps being redrawn, and onSizeChanged resets
 * the zone so the table is rebuilt.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class ChannelGallery extends Gallery {
	private static final double LOGO_JUMP_DP = 12.0;
	private static final int GALLERY_SPACING_DP = 14;

	private double logoJumpPx;
	private float[] itemShift;
	private int selectionZone;
	private Runnable runnableInvalidate;

	private final String LOG_TAG = ChannelGallery.class.getSimpleName();
	
	/**
	 * Constructor
	 * 
	 * @param context context
	 */
	public ChannelGallery(Context context) {		
		super(context);
		
		initialize();
	}

	/**
	 * Constructor
	 * 
	 * @param context context
	 * @param attrs XML attributes
	 */
	public ChannelGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	/**
	 * Shared initializer
	 */
	private void initialize() {
		// convertDpToPx divides the screen's horizontal dpi by 160: with an xdpi of 320, 12 dp
		// becomes 24 px.
		logoJumpPx = convertDpToPx((int)LOGO_JUMP_DP);
		setSpacing(convertDpToPx(GALLERY_SPACING_DP));
		setLongClickable(false);
		setCallbackDuringFling(false);
		setStaticTransformationsEnabled(false);
		
		runnableInvalidate = new Runnable() {
		     @Override
		     public void run() {
		         invalidate();
		     }
		};
	}

	/**
	 * Overridden from {@link android.widget.Gallery}
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// Calculate proper size of selection zone and cache scale factors
		if (selectionZone <= 0 && getChildCount() > 0) {
			// Example: a 100 px child gives a zone of 120 and a step of pi/240. The shifts run
			// from the full logoJumpPx at distance 0 down toward zero near distance 119.
			selectionZone = getChildAt(0).getWidth() * 6 / 5;
			itemShift = new float[selectionZone];
			
			double arg = 0.0, step = Math.PI / (2 * selectionZone);
			for (int i = 0; i < selectionZone; i++, arg += step) {
				itemShift[i] = (float)(Math.cos(arg) * logoJumpPx);
			}
		}
		
		super.dispatchDraw(canvas);
	}

	/**
	 * Overridden from {@link android.widget.Gallery}
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {		
		// Width minus left minus right, halved and made positive, is the distance between the
		// child's center and the gallery's center.
		int centerOfView = getWidth();
	    centerOfView = centerOfView - child.getLeft() - child.getRight();
	    int disFromCenter = (centerOfView >> 1);
	    disFromCenter = (disFromCenter < 0) ? -disFromCenter : disFromCenter;

	    boolean result = true;
	    // To improve performance child is drawn as default only for non-center children
	    if (disFromCenter >= selectionZone) {
	    	result = super.drawChild(canvas, child, drawingTime);
	    } else {
		    // Only for center children, calculate scale factor, store canvas and draw child
		    int extraWidth = ((int) itemShift[disFromCenter]) << 1;
		    // Example: a 100 by 80 child with a shift of 24 gets an extraWidth of 48. It is moved
		    // 24 px up and left, clipped to 148 by 128, and scaled by 1.48 and 1.6.
		    int restoreCount = canvas.save();
		    canvas.translate(child.getLeft() - (extraWidth >> 1), child.getTop() - (extraWidth >> 1));
		    int clipWidth = child.getWidth() + extraWidth, clipHeight = child.getHeight() + extraWidth; 
		    canvas.clipRect(0, 0, clipWidth, clipHeight);
	    	float scaleX = (float)clipWidth / (float)child.getWidth();
	    	float scaleY = (float)clipHeight / (float)child.getHeight();
		    canvas.scale(scaleX, scaleY);
		    child.draw(canvas);
		    canvas.restoreToCount(restoreCount);
		    
	        // Any pending invalidate is removed before posting, so at most one is queued, and it
	        // fires 100 ms later.
	        if (!isDirty(this)) {
	            removeCallbacks(runnableInvalidate);
	            postDelayed(runnableInvalidate, 100);
	        }
	    }
	    
	    return result;
	}
    
    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued invalidate so it does not run after the view leaves the window.
        removeCallbacks(runnableInvalidate);
        super.onDetachedFromWindow();
    }

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		Log.d(LOG_TAG, "items: " + (adapter == null ? "null" : adapter.getCount()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Until dispatchDraw rebuilds the table, a zero zone sends every child down the default
		// drawing path.
		super.onSizeChanged(w, h, oldw, oldh);
		// Reset selection zone
		selectionZone = 0; 
	}
    
    /**
     * Returns false for a null view or below API level 11, where View.isDirty is not called.
     */
    public static boolean isDirty(View view) {
        return view != null && Build.VERSION.SDK_INT >= 11 ? view.isDirty() : false;
    }

    /**
	 * Converts dp to px
	 * 
	 * @param dp dp value to convert
	 * 
	 * @return px value for given dp value
	 */
	private int convertDpToPx(int dp) {
		return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
}
