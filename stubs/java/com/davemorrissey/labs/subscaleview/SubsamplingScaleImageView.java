/*
 * Stand-in for com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView, the fork the photo
 * editor was built on (not served): a list of image event listeners, OnImageChangedListener,
 * setEditionEnabled, public restoreState. Written from its callers in be.seltetec.photoeditor
 * (PhotoEditorView, CropTransform, RotateTransform, the plugins) and ImageEditorFragment: only the
 * members they call. It decodes the whole image once (subsampled to a bounded size), draws it with
 * its orientation at a scale and centre, and pans and zooms with gestures when edition is enabled.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scale is in view pixels per image pixel; the centre is the image point shown at the middle of
 * the view, in the coordinates of the image as displayed, i.e. after its orientation (width and
 * height swap at 90 and 270 degrees). getSWidth and getSHeight give the image size before it.
 */
public class SubsamplingScaleImageView extends View {

    /** The image always covers the whole view at its minimum scale. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    private static final int SCALE_TYPE_CENTER_INSIDE = 1;

    /** Longest side of the decoded bitmap; bigger images are subsampled. */
    private static final int MAX_BITMAP_SIZE = 2048;

    /**
     * Events of the image loading. onReady: size known and the image can be shown;
     * onImageLoaded: the image is shown (fires after onReady).
     */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);
    }

    /** Called after every change of scale or centre (pan, zoom, orientation, setScaleAndCenter). */
    public interface OnImageChangedListener {
        void onImageChanged();
    }

    private final List<OnImageEventListener> onImageEventListeners = new ArrayList<>();
    private OnImageChangedListener onImageChangedListener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float maxScale = 2f;
    private boolean editionEnabled;
    private int orientation;

    private Bitmap bitmap;
    private int sWidth;
    private int sHeight;
    /** Counts setImage calls, so a decode finishing after a newer setImage is dropped. */
    private int loadCount;
    private boolean ready;
    private boolean imageLoaded;

    private float scale;
    private PointF center;
    private ImageViewState pendingState;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!editionEnabled || !ready || scaleGestureDetector.isInProgress()) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setScaleAndCenterInternal(scale, new PointF(center.x + distanceX / scale, center.y + distanceY / scale));
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!editionEnabled || !ready) {
                    return false;
                }
                // The image point under the fingers stays under them.
                float newScale = limitedScale(scale * detector.getScaleFactor());
                float focusX = detector.getFocusX() - getWidth() / 2f;
                float focusY = detector.getFocusY() - getHeight() / 2f;
                float pointX = center.x + focusX / scale;
                float pointY = center.y + focusY / scale;
                setScaleAndCenterInternal(newScale, new PointF(pointX - focusX / newScale, pointY - focusY / newScale));
                return true;
            }
        });
    }

    /*
     * **************************** IMAGE ****************************
     */

    public final void setImage(ImageSource imageSource) {
        final int load = ++loadCount;
        bitmap = null;
        sWidth = 0;
        sHeight = 0;
        ready = false;
        imageLoaded = false;
        center = null;
        pendingState = null;
        invalidate();

        if (imageSource.getBitmap() != null) {
            onImageDecoded(imageSource.getBitmap(), imageSource.getBitmap().getWidth(), imageSource.getBitmap().getHeight());
            return;
        }

        final Context context = getContext();
        final ImageSource source = imageSource;
        new AsyncTask<Void, Void, Object>() {
            private final int[] size = new int[2];

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return source.decode(context, MAX_BITMAP_SIZE, size);
                } catch (Exception | OutOfMemoryError e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (load != loadCount) {
                    return;
                }
                if (result instanceof Bitmap) {
                    onImageDecoded((Bitmap) result, size[0], size[1]);
                } else {
                    Exception e = result instanceof Exception ? (Exception) result : new Exception((Throwable) result);
                    for (OnImageEventListener listener : new ArrayList<>(onImageEventListeners)) {
                        listener.onImageLoadError(e);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onImageDecoded(Bitmap decoded, int width, int height) {
        bitmap = decoded;
        sWidth = width;
        sHeight = height;
        checkReady();
    }

    /** Once the image and the view size are known: first scale and centre, then the events. */
    private void checkReady() {
        if (ready || bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        ready = true;
        // The first placement is told only after onReady, where a listener may put back a saved one.
        OnImageChangedListener changedListener = onImageChangedListener;
        onImageChangedListener = null;
        if (pendingState != null) {
            setScaleAndCenterInternal(pendingState.scale, pendingState.center);
            pendingState = null;
        } else {
            resetScaleAndCenter();
        }
        onImageChangedListener = changedListener;
        for (OnImageEventListener listener : new ArrayList<>(onImageEventListeners)) {
            listener.onReady();
        }
        if (onImageChangedListener != null) {
            onImageChangedListener.onImageChanged();
        }
        imageLoaded = true;
        for (OnImageEventListener listener : new ArrayList<>(onImageEventListeners)) {
            listener.onImageLoaded();
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean isImageLoaded() {
        return imageLoaded;
    }

    public final int getSWidth() {
        return sWidth;
    }

    public final int getSHeight() {
        return sHeight;
    }

    /*
     * **************************** ORIENTATION ****************************
     */

    /**
     * Turns the displayed image clockwise by 0, 90, 180 or 270 degrees; a new orientation shows the
     * whole image again at its minimum scale.
     */
    public final void setOrientation(int orientation) {
        orientation = ((orientation % 360) + 360) % 360;
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        if (ready) {
            resetScaleAndCenter();
        }
    }

    public final int getOrientation() {
        return orientation;
    }

    public final int getAppliedOrientation() {
        return orientation;
    }

    /*
     * **************************** SCALE AND CENTRE ****************************
     */

    public final void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        if (ready) {
            setScaleAndCenterInternal(scale, center);
        }
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        if (ready) {
            setScaleAndCenterInternal(scale, center);
        }
    }

    public final float getScale() {
        return scale;
    }

    /** Null until the view is ready. */
    public final PointF getCenter() {
        return center == null ? null : new PointF(center.x, center.y);
    }

    /** Before the view is ready, the values wait and are used once it is. */
    public final void setScaleAndCenter(float scale, PointF center) {
        if (ready) {
            setScaleAndCenterInternal(scale, center);
        } else {
            pendingState = new ImageViewState(scale, new PointF(center.x, center.y), orientation);
        }
    }

    /** Null until the view is ready. */
    public final ImageViewState getState() {
        if (!ready) {
            return null;
        }
        return new ImageViewState(scale, new PointF(center.x, center.y), orientation);
    }

    /** Puts back a state given by {@link #getState()}; null does nothing. */
    public final void restoreState(ImageViewState state) {
        if (state == null) {
            return;
        }
        orientation = state.orientation;
        if (ready) {
            setScaleAndCenterInternal(state.scale, state.center);
        } else {
            pendingState = state;
        }
    }

    private int displayedWidth() {
        return orientation % 180 == 90 ? sHeight : sWidth;
    }

    private int displayedHeight() {
        return orientation % 180 == 90 ? sWidth : sHeight;
    }

    private float minScale() {
        float scaleX = getWidth() / (float) displayedWidth();
        float scaleY = getHeight() / (float) displayedHeight();
        return minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    private float limitedScale(float scale) {
        float min = minScale();
        return Math.max(min, Math.min(scale, Math.max(min, maxScale)));
    }

    private float limitedCenter(float center, int imageSize, int viewSize, float scale) {
        // A side smaller than the view is centred; a bigger one never shows past its edges.
        float half = viewSize / 2f / scale;
        if (imageSize * scale <= viewSize) {
            return imageSize / 2f;
        }
        return Math.max(half, Math.min(center, imageSize - half));
    }

    private void resetScaleAndCenter() {
        setScaleAndCenterInternal(minScale(), new PointF(displayedWidth() / 2f, displayedHeight() / 2f));
    }

    private void setScaleAndCenterInternal(float scale, PointF center) {
        float newScale = limitedScale(scale);
        PointF newCenter = new PointF(
                limitedCenter(center.x, displayedWidth(), getWidth(), newScale),
                limitedCenter(center.y, displayedHeight(), getHeight(), newScale));
        boolean changed = this.center == null || this.scale != newScale || !this.center.equals(newCenter.x, newCenter.y);
        this.scale = newScale;
        this.center = newCenter;
        invalidate();
        if (changed && onImageChangedListener != null) {
            onImageChangedListener.onImageChanged();
        }
    }

    /*
     * **************************** LISTENERS ****************************
     */

    public void addOnImageEventListeners(OnImageEventListener listener) {
        if (listener != null) {
            onImageEventListeners.add(listener);
        }
    }

    /** Removes the given listener; null removes nothing. */
    public void removeOnImageEventListeners(OnImageEventListener listener) {
        onImageEventListeners.remove(listener);
    }

    /** Null removes the listener. */
    public void setOnImageChangedListener(OnImageChangedListener listener) {
        onImageChangedListener = listener;
    }

    /*
     * **************************** GESTURES ****************************
     */

    /** Enables panning and zooming with gestures; a tap clicks either way. */
    public final void setEditionEnabled(boolean editionEnabled) {
        this.editionEnabled = editionEnabled;
    }

    /** Quick scale: double tap then drag to zoom. */
    public final void setQuickScaleEnabled(boolean quickScaleEnabled) {
        scaleGestureDetector.setQuickScaleEnabled(quickScaleEnabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view lets the touches through to the views below.
        if (!isEnabled()) {
            return false;
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /*
     * **************************** DRAWING ****************************
     */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            setScaleAndCenterInternal(scale, center);
        } else {
            // The events wait for the end of the layout pass, as the real view sends them from
            // onDraw: their listeners add and remove views of the parent being laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    checkReady();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // bitmap -> image size -> turned by the orientation, moved to (0,0) -> centre at the middle
        // of the view, at the scale.
        matrix.setScale(sWidth / (float) bitmap.getWidth(), sHeight / (float) bitmap.getHeight());
        matrix.postRotate(orientation);
        RectF bounds = new RectF(0, 0, sWidth, sHeight);
        Matrix rotation = new Matrix();
        rotation.setRotate(orientation);
        rotation.mapRect(bounds);
        matrix.postTranslate(-bounds.left - center.x, -bounds.top - center.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }
}
