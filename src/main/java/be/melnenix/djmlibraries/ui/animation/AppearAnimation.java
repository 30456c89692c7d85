/*
 * Animates a view from zero size up to the width and height it had been measured at when the
 * animation was built, by rewriting its layout params on each frame.
 */
package be.melnenix.djmlibraries.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AppearAnimation extends Animation  {
    private View mView;

    private int mToHeight;
    private int mToWidth;

    public AppearAnimation(View view, int duration) {
        mView = view;
        // Sizes are read once here, so the view must already be measured, or the target stays
        // zero.
        mToHeight = mView.getMeasuredHeight();
        mToWidth = mView.getMeasuredWidth();
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Grow linearly from zero to the measured size
        float height =
                (mToHeight - 0) * interpolatedTime + 0;
        float width =
                (mToWidth - 0) * interpolatedTime + 0;
        // For example, a measured height of 200 at interpolatedTime 0.5 gives a height of 100.
        // requestLayout then applies it.
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        mView.requestLayout();
    }
}
