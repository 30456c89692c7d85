/*
 * Runs a card-like flip between two children of a ViewAnimator. flipTransition builds two
 * FlipAnimation rotations about the vertical axis, one for the outgoing child and one for the
 * incoming child, sharing one duration split in two. It installs both on the animator, then calls
 * showNext so the animator plays them. Each FlipAnimation computes its pivot and creates its
 * Camera in initialize, which the framework calls before any applyTransformation.
 */
package be.melnenix.djmlibraries.ui.animation.transition;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card-like flip between the children of a {@link ViewAnimator}.
 */
public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT
    }

    /**
     * Flips to the next child: the current one turns edge-on during the first half of the duration,
     * the next one turns back from edge-on during the second half.
     */
    public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection direction, long duration) {
        // The sign picks the turning sense: LEFT_RIGHT ends the outgoing view at +90 and starts
        // the incoming one at -90, RIGHT_LEFT the reverse.
        final float degrees = (direction == FlipDirection.LEFT_RIGHT) ? 90f : -90f;
        // Integer division, so an odd duration loses a millisecond: 501 gives two halves of 250.
        final long half = duration / 2;

        final Animation outAnimation = new FlipAnimation(0f, degrees);
        outAnimation.setDuration(half);
        outAnimation.setInterpolator(new AccelerateInterpolator());

        // Starting at -degrees lets the incoming view continue the same turning sense, for example
        // from -90 to 0 after the outgoing view went from 0 to 90.
        final Animation inAnimation = new FlipAnimation(-degrees, 0f);
        inAnimation.setDuration(half);
        // The delay keeps the incoming view waiting until the outgoing view is edge-on, so the two
        // never show at once.
        inAnimation.setStartOffset(half);
        inAnimation.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(outAnimation);
        viewAnimator.setInAnimation(inAnimation);
        // The animations must be set before showNext, because showNext is the call that starts
        // them.
        viewAnimator.showNext();
    }

    /**
     * Rotation around the vertical axis through the centre of the animated view.
     */
    private static class FlipAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private float mCenterX;
        private float mCenterY;
        private Camera mCamera;

        FlipAnimation(float fromDegrees, float toDegrees) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCenterX = width / 2f;
            mCenterY = height / 2f;
            // applyTransformation relies on this Camera, so it only works after initialize has
            // run.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time, which already carries the accelerate or decelerate
            // curve: from 0 to 90 at 0.5 gives 45 degrees.
            final float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
            final Matrix matrix = t.getMatrix();
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            // The rotation is built about the origin; shifting by minus the centre before and plus
            // the centre after makes the view turn about its own middle.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
