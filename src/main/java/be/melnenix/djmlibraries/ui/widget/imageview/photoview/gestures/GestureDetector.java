/*
 * Contract for a touch gesture detector that consumes MotionEvents and reports gestures to a
 * listener.
 */
package be.melnenix.djmlibraries.ui.widget.imageview.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
