/*
 * Shows a blurred copy of whatever image the view is given. Each image setter stores the new
 * content, clears the cached source bitmap mBitmap and calls blurDrawable. blurDrawable turns the
 * drawable into a bitmap and passes it to blurBitmap, which starts a background BlurAsyncTask. The
 * task's result comes back through setBlurredImage, which either cross-fades from the current
 * drawable or sets the bitmap outright. The result goes through super setters, so it is never
 * blurred a second time.
 */
package be.melnenix.djmlibraries.ui.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import be.melnenix.djmlibraries.R;
import be.melnenix.djmlibraries.utils.bitmap.BitmapUtils;
import be.melnenix.djmlibraries.utils.bitmap.RenderScriptEffect;

public class BlurImageView extends ImageView
{
    /**
     * Unblurred source for the next blur. Image setters null it so a fresh capture is taken, while
     * setBlurRadius keeps it, so a new radius blurs the original rather than the already blurred
     * picture.
     */
    private Bitmap mBitmap;
    /**
     * Blur currently in flight; it is cancelled and replaced whenever a new blur starts.
     */
    private AsyncTask blurAsyncTask;
    /**
     * Blur radius, where 0 disables blurring; it comes from the radius attribute (default 12) or
     * from setBlurRadius.
     */
    private float mRadius;
    /**
     * Cross-fade length in milliseconds; 0 swaps the image with no transition.
     */
    private int mTransitionDuration;
    
    /**
     * Skips initAttrs, so mRadius stays 0 and nothing is blurred until setBlurRadius supplies a
     * nonzero radius.
     */
    public BlurImageView(Context context)
    {
        super(context);
    }
    
    public BlurImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes must be read before blurDrawable; otherwise mRadius would still be 0 and the
        // drawable inflated from XML would stay sharp.
        initAttrs(attrs);
        blurDrawable();
    }
    
    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        blurDrawable();
    }
    
    private void blurBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }
        // With radius 0 the image already shown is left in place, whether it is blurred or not.
        if (mRadius == 0)
        {
            return;
        }
        
        if (blurAsyncTask != null)
        {
            // Cancelling stops an older, slower blur from overwriting a newer one; onPostExecute
            // also drops results from cancelled tasks.
            blurAsyncTask.cancel(true);
        }
        // The radius is captured now, so changing mRadius while the task runs does not affect this
        // blur.
        blurAsyncTask = new BlurAsyncTask(mRadius);
        blurAsyncTask.execute(bitmap);
    }
    
    private void blurDrawable()
    {
        if(getDrawable() != null)
        {
            Bitmap drawableBitmap = BitmapUtils.drawableToBitmap(getDrawable());
            // Only the first capture after a setter cleared mBitmap is kept; later calls such as
            // setBlurRadius reuse that capture.
            if (mBitmap == null)
            {
                mBitmap = drawableBitmap;
            }
            blurBitmap(mBitmap);
        }
    }
    
    private void initAttrs(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BlurImageView);
        mTransitionDuration = a.getInteger(R.styleable.BlurImageView_BlurImageView_transitionDuration, 0);
        mRadius = a.getFloat(R.styleable.BlurImageView_BlurImageView_radius, 12);
        a.recycle();
    }
    
    public void setBlurRadius(float radius)
    {
        mRadius = radius;
        blurDrawable();
    }
    
    public void setBlurredImage(Bitmap newBitmap)
    {
        if(newBitmap != null && !newBitmap.isRecycled())
        {
            // A cross-fade needs a current drawable to fade from. With duration 0, no drawable, or
            // a failed conversion, the new bitmap is set directly.
            if(mTransitionDuration > 0 && getDrawable() != null)
            {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(getDrawable());
                if(bitmap != null)
                {
                    TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(getResources(), bitmap), new BitmapDrawable(getResources(), newBitmap)});
                    // The super setter skips this class's overrides, so the blurred result is not
                    // sent back into blurDrawable.
                    super.setImageDrawable(drawable);
                    drawable.startTransition(mTransitionDuration);
                    return;
                }
            }
            super.setImageBitmap(newBitmap);
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        mBitmap = null;
        blurDrawable();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Index 3 of the trace is taken as the direct caller of this method. The overriding
        // setters blur after their own super call, so skipping calls that come from ImageView
        // avoids a second blur.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stack[3];
        super.setImageDrawable(drawable);
        // Calls coming from ImageView itself are not blurred again here
        if(!caller.getClassName().equals(BlurImageView.class.getSuperclass().getName()))
        {
            mBitmap = null;
            blurDrawable();
        }
    }
    
    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        mBitmap = null;
        blurDrawable();
    }
    
    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        mBitmap = null;
        blurDrawable();
    }
    
    /**
     * Sets the bitmap to blur without first changing what is shown; the result replaces the
     * display, and later radius changes reblur this bitmap.
     */
    public void setNextImageToBlur(Bitmap bitmap) {
        mBitmap = bitmap;
        blurBitmap(mBitmap);
    }
    
    public class BlurAsyncTask extends AsyncTask<Bitmap, Void, Bitmap>
    {
        private final float mBlurRadius;
        
        public BlurAsyncTask(float blurRadius)
        {
            mBlurRadius = blurRadius;
        }
        
        @Override
        protected Bitmap doInBackground(Bitmap... params)
        {
            // A null result is ignored by setBlurredImage, so the display stays unchanged.
            if (params[0] == null || params[0].isRecycled())
            {
                return null;
            }
            
            // RenderScript is used on armeabi-v7a, x86 and mips; other ABIs use the plain blur
            boolean isNotArmOrIntelWhatever = !android.os.Build.CPU_ABI.equals("armeabi-v7a") &&
                    !android.os.Build.CPU_ABI.equals("x86") &&
                    !android.os.Build.CPU_ABI.equals("mips");
            
            // The fallback blur takes an int radius, which is truncated; for example, 12.7 becomes
            // 12.
            return isNotArmOrIntelWhatever ? BitmapUtils.Blur(params[0],( int) mBlurRadius) : RenderScriptEffect.blurBitmap(getContext(), params[0], mBlurRadius);
        }
        
        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (!isCancelled())
            {
                setBlurredImage(result);
            }
        }
    }
}
