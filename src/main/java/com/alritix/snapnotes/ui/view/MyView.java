package com.alritix.snapnotes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view that lets a listener learn the view's size when it is first drawn. Subclasses call
 * mOnViewFirstDrawnListener from onDraw.
 */
public abstract class MyView extends View {

    protected OnViewFirstDrawnListener mOnViewFirstDrawnListener;

    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewFirstDrawnListener(OnViewFirstDrawnListener onViewFirstDrawnListener) {
        mOnViewFirstDrawnListener = onViewFirstDrawnListener;
    }

    public interface OnViewFirstDrawnListener {
        void onViewFirstDrawn(int w, int h);
    }
}
