/*
 * Draws a white filled band across the top of the screen, closed below by a quadratic curve. The
 * path and the desired size are computed once, at construction, as percentages of the display
 * size. onMeasure then reports that size unless the parent forces or caps it. getScreenOrientation
 * always returns portrait, so getScreenWidth always gives the display's x size and getScreenHeight
 * its y size, whatever the real rotation. The shape is drawn in those screen-pixel coordinates and
 * is not rescaled to the view's actual bounds.
 */
package lu.belviria.smartpostcard.utils.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class LuxLogoBackgroundView extends View {

    Paint mPaint;
    Canvas mCanvas;
    Path mPath;

    private int height;
    private int width;

    public LuxLogoBackgroundView(Context context) {
        super(context);
        initView();
    }

    public LuxLogoBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LuxLogoBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Turns a percentage of the screen width into pixels, e.g. 36.36 on a 1080-px-wide display
     * gives 392.688.
     */
    private float adjustPxX(float x) {
        return x / 100F * getScreenWidth();
    }

    private float adjustPxY(float y) {
        return y / 100F * getScreenHeight();
    }

    /**
     * From HONEYCOMB_MR2 onward this uses getSize, and on older levels getHeight and getWidth.
     * Because portrait is forced, the first branch of each orientation check is always the one
     * taken.
     */
    private int getScreenHeight() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                return point.y;
            } else {
                return point.x;
            }
        } else {
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                return display.getHeight();
            } else {
                return display.getWidth();
            }
        }

    }

    private int getScreenWidth() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                return point.x;
            } else {
                return point.y;
            }
        } else {
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                return display.getWidth();
            } else {
                return display.getHeight();
            }
        }
    }

    private void initView() {
        // Setup the tool to paint Drawing
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        // Setup the tool to make the tricks
        mCanvas = new Canvas();
        mPath = new Path();

        // updatePath needs the Paint and Path created above. Height and width are fixed here and
        // never refreshed, since onSizeChanged does nothing beyond calling super.
        updatePath();
        // The desired height is 80% of the curve's control-point depth. On a 1920-px-high display,
        // 35.29% is 677.568 px, and 80% of that truncates to 542.
        height = (int) (adjustPxY(35.29F) * 0.8f);
        width = getScreenWidth();

    }

    private void updatePath() {
        // A new Path starts at (0,0), so this first segment runs down the left edge. On 1080x1920
        // the path goes to (0, 439.5), curves through control point (392.7, 677.6) to (1080,
        // 366.3), then rises to (1080, 0). The FILL style closes it back to the origin.
        mPath.lineTo(0, adjustPxY(22.89F));
        mPath.quadTo(adjustPxX(36.36F), adjustPxY(35.29F), adjustPxX(100), adjustPxY(19.08F));
        mPath.lineTo(adjustPxX(100), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is drawn exactly as built, with no scaling to the measured width or height.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = width;
        int desiredHeight = height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED spec, neither branch below runs and the desired size from initView
        // is reported unchanged.
        int measuredWidth = desiredWidth;
        int measuredHeight = desiredHeight;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredWidth = Math.min(desiredWidth, widthSize);
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredHeight = Math.min(desiredHeight, heightSize);
        }
        //MUST CALL THIS

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height are the desired sizes, capped by an AT_MOST spec or replaced by an
        // EXACTLY one; the height is then resolved once more against the spec.
        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Always returns portrait regardless of the device configuration, and both dimension helpers
     * rely on this.
     */
    public int getScreenOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

}
