/*
 * A LinearLayout that always measures its height as three quarters of its width. While a gesture
 * is inside it, it stops the linked ScrollView from intercepting touches, so content such as a map
 * can be dragged without scrolling the page.
 */
package com.selbelor.anhydrous.employee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** A 4:3 (width:height) container that keeps sc_scroll from taking its touches (e.g. while a map inside is panned). */
public class LinearLayout_43 extends LinearLayout {
    /**
     * Set by the owning screen; while it is null, touch handling is unchanged.
     */
    public ScrollView sc_scroll;

    public LinearLayout_43(Context context) {
        super(context);
    }

    public LinearLayout_43(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sc_scroll != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // From down through every move, the scroll view may not take over the gesture.
                    sc_scroll.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up or cancel ends the gesture and hands interception back, so the page
                    // scrolls again on the next touch outside.
                    sc_scroll.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // The layout itself never intercepts: it only changes what the ScrollView may do.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored. A width of 800 px gives an exact height of 600 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 3 / 4, MeasureSpec.EXACTLY));
    }
}
