/*
 * A custom View that keeps its state in mChecked and toggles it from its own click listener.
 * onDraw redraws everything from that single flag. setChecked(boolean, boolean) is the only place
 * the state changes, and it requests a redraw and notifies the listener. The default size is 25dp,
 * and all drawing geometry comes from the padded content area, so the box scales to whatever size
 * the layout gives it.
 */
package com.dravavel.fleettrack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn as a grey outlined square when unchecked and a filled green square with a white
 * check mark when checked. A tap toggles it; every change of state is reported to the listener.
 */
public class SmoothCheckBox extends View {

    private static final int DEFAULT_SIZE_DP = 25;
    private static final long ANIMATION_DURATION = 150;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private final RectF mBox = new RectF();

    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setColor(Color.WHITE);
        setClickable(true);
        // View keeps one click listener, so a caller that sets its own with setOnClickListener
        // replaces this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user tap passes animate=true, while setChecked(boolean) from code changes the
                // state without the fade.
                setChecked(!mChecked, true);
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * @param animate fades the new state in instead of drawing it at once
     */
    public void setChecked(boolean checked, boolean animate) {
        // Setting the current state again returns at once, so the listener fires only on a real
        // change and no redraw or fade happens.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        if (animate) {
            // The view drops to 40% opacity and fades back to full over 150 ms. The redraw below
            // already shows the new state while it fades.
            setAlpha(0.4f);
            animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 25dp is converted to pixels, for example 25 × density 3.0 = 75 px. resolveSize keeps
        // that size unless the parent's spec is EXACTLY or a smaller AT_MOST.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // radius is half the shorter side, so the box is a square centred in the content area.
        // With 75×75 and no padding, the radius and both centre coordinates are 37.5, and the
        // stroke is max(2, 37.5/6) = 6.25.
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float stroke = Math.max(2f, radius / 6f);

        if (mChecked) {
            mBoxPaint.setStyle(Paint.Style.FILL);
            mBoxPaint.setColor(Color.parseColor("#4CAF50"));
            mBox.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawRoundRect(mBox, stroke, stroke, mBoxPaint);

            mTickPaint.setStrokeWidth(stroke);
            mTickPath.reset();
            // The tick's three points are fractions of radius from the centre, so the mark scales
            // with the box.
            mTickPath.moveTo(centerX - radius * 0.45f, centerY);
            mTickPath.lineTo(centerX - radius * 0.1f, centerY + radius * 0.35f);
            mTickPath.lineTo(centerX + radius * 0.5f, centerY - radius * 0.3f);
            canvas.drawPath(mTickPath, mTickPaint);
        } else {
            mBoxPaint.setStyle(Paint.Style.STROKE);
            mBoxPaint.setStrokeWidth(stroke);
            mBoxPaint.setColor(Color.parseColor("#DFDFDF"));
            // The outline is inset by half the stroke so that the stroked edge stays inside the
            // same square the filled box covers. With radius 37.5 and stroke 6.25, the inset is
            // 34.375.
            float inset = radius - stroke / 2f;
            mBox.set(centerX - inset, centerY - inset, centerX + inset, centerY + inset);
            canvas.drawRoundRect(mBox, stroke, stroke, mBoxPaint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
