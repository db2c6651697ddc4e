/*
 * Lays out its children in a square: onMeasure picks one side length from the incoming width and
 * height specs and passes it to RelativeLayout as the exact size for both dimensions.
 */
package com.tnkfactory.ad.cpp.scene.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareCustomView extends RelativeLayout {

	public SquareCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareCustomView(Context context) {
		super(context);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The side is chosen in this order: an exact positive width, then an exact positive
        // height, otherwise the smaller of the two sizes. For example, width AT_MOST 300 with
        // height EXACTLY 200 gives 200.
        int side = (widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize > 0)
                ? widthSpecSize
                : (heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize > 0)
                ? heightSpecSize
                : widthSpecSize < heightSpecSize
                ? widthSpecSize
                : heightSpecSize;
        int squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }


}
