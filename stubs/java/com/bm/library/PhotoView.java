/*
 * Stand-in for the PhotoView library, which no registry here serves: an ImageView whose enable()
 * turns on zooming by double tap (2x around the tap, and back).
 */
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float ZOOM = 2.0f;
    private GestureDetector detector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the PhotoView library, which also pinch-zooms and drags, this stub only toggles a 2x
     * view scale on double tap.
     */
    public void enable() {
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean zoomed = getScaleX() > 1.0f;
                setPivotX(e.getX());
                setPivotY(e.getY());
                setScaleX(zoomed ? 1.0f : ZOOM);
                setScaleY(zoomed ? 1.0f : ZOOM);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null) {
            return detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
