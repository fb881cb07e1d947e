/*
 * Checks the finger-up event before the normal EditText handling and works out from the touch
 * coordinates which compound drawable, if any, lies under it. It then notifies the listener and
 * turns the event into a cancel, so the field does not also treat the tap as its own click. With
 * no listener set, every touch goes straight to the standard handling.
 */
package com.dravavel.fleettrack.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports taps on its compound drawables (e.g. a clear icon on the right) to a
 * DrawableClickListener.
 */
public class CustomEditText extends AppCompatEditText {

    private DrawableClickListener mClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is examined, so a drawable tap fires once, when the finger lifts over the
        // drawable.
        if (event.getAction() == MotionEvent.ACTION_UP && mClickListener != null) {
            DrawableClickListener.DrawablePosition position = getTouchedDrawable(event.getX(), event.getY());
            if (position != null) {
                mClickListener.onClick(position);
                // the tap belongs to the drawable: the field only clears its pressed state
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sides are tested in the order right, left, top, bottom, so in an overlapping corner the
     * earlier side wins. Each hit zone is the drawable's bounds width or height measured in from
     * the padding edge. For example, with width 300, paddingRight 10 and a right icon 40 wide, any
     * x of at least 250 counts as RIGHT.
     */
    private DrawableClickListener.DrawablePosition getTouchedDrawable(float x, float y) {
        // left, top, right, bottom
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
