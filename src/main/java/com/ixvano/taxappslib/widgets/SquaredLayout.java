/*
 * FrameLayout that makes itself square by passing one dimension's measure spec to the superclass
 * as both width and height.
 */
package com.ixvano.taxappslib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 
 * Layout that measures itself as a square, using the smaller bounded dimension.
 *
 */
public class SquaredLayout extends FrameLayout{

	   public SquaredLayout(Context context) {
	        super(context);
	    }

	    /**
	     * The size argument is ignored.
	     */
	    public SquaredLayout(Context context, int size) {
	        super(context);
	    }

	    public SquaredLayout(Context context, AttributeSet attrSet) {
	        super(context, attrSet);
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	        int orgWidth = getDimension(MeasureSpec.getMode(widthMeasureSpec), 
	                                    MeasureSpec.getSize(widthMeasureSpec));
	        int orgHight = getDimension(MeasureSpec.getMode(heightMeasureSpec), 
	                                    MeasureSpec.getSize(heightMeasureSpec));
	        // The width spec wins when it is bounded and not larger than the height, or when the
	        // height is unspecified. For example, width AT_MOST 300 and height EXACTLY 500 gives
	        // 300 by 300, while an unspecified width with height 400 gives 400 by 400.
	        if ((orgHight >= orgWidth && orgWidth >= 0) || (orgHight <= 0)) {
	            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	        } else {
	            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	        }
	    }

	    /**
	     * Unspecified mode returns -1, so onMeasure treats that side as unbounded.
	     */
	    private int getDimension(int mode, int size) {
	        switch (mode) {
	            case MeasureSpec.EXACTLY:
	            case MeasureSpec.AT_MOST: {
	                return size;
	            }

	            case MeasureSpec.UNSPECIFIED:
	            default:
	                return -1;
	        }
	    }
}
