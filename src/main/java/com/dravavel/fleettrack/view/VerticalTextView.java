/*
 * Lets TextView lay the text out with the width and height specs exchanged, then swaps the
 * measured size back. It draws the layout rotated by -90 degrees, so the text runs up along a
 * narrow column.
 */
package com.dravavel.fleettrack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn turned 90 degrees, reading from bottom to top.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measured as a horizontal text, then width and height swapped
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // For example, text measured 200 wide and 40 high becomes a view 40 wide and 200 high.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // onDraw never calls super, so the text colour and drawable state are copied onto the
        // paint by hand.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();

        canvas.save();
        // Moving to the bottom-left corner before rotating -90 keeps the rotated text inside the
        // view, starting at the bottom.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        layout.draw(canvas);
        canvas.restore();
    }
}
