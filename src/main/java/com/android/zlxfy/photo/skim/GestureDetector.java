/*
 * Touch handler that reports whether a scale is in progress and sends gestures to an
 * OnGestureListener.
 */
package com.android.zlxfy.photo.skim;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
