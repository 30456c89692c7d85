/*
 * Extends the photo attacher in three ways. Rotations keep the zoom range in step with the image's
 * rotated fit, a supplied supplementary matrix survives later matrix resets, and save writes the
 * visible region of the stored bitmap to a JPEG. The rotation setters change mSuppMatrix, then
 * call upScale to reset the zoom limits, then checkAndDisplayMatrix to apply the result.
 */
package be.melnenix.djmlibraries.ui.widget.imageview.photoview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

import be.melnenix.djmlibraries.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HackPhotoViewAttacher extends PhotoViewAttacher
{
	/**
	 * Once set by setImageMatrixHack, this flag is never cleared here, so every later reset keeps
	 * the supplied matrix.
	 */
	private boolean mDoNotResetSuppMatrix = false;
	private Bitmap mBitmap;

	@Override
	public void setRotationBy(float rotationDegree)
	{
		// The modulo keeps the angle inside (-360, 360), so 450 becomes 90; postRotate adds to the
		// current rotation, whereas setRotate replaces it.
		mSuppMatrix.postRotate(rotationDegree % 360);
		upScale();
		checkAndDisplayMatrix();
	}

	@Override
	public void setRotationTo(float rotationDegree)
	{
		mSuppMatrix.setRotate(rotationDegree % 360);
		upScale();
		checkAndDisplayMatrix();
	}

	public Bitmap getCurrentBitmap()
	{
		return mBitmap;
	}

	@Override
	public void setPhotoViewRotation(float rotationDegree)
	{
		// Unlike setRotationTo, this skips upScale, so the zoom limits keep their previous values.
		mSuppMatrix.setRotate(rotationDegree % 360);
		checkAndDisplayMatrix();
	}

	@Override
	protected void resetMatrix()
	{
		// Once a matrix was set through setImageMatrixHack, the supplementary matrix is kept
		if(mDoNotResetSuppMatrix)
		{
			// Reapplies the current draw matrix instead of resetting mSuppMatrix to identity.
			setImageViewMatrix(getDrawMatrix());
			upScale();
			checkAndDisplayMatrix();
		}
		else
		{
			super.resetMatrix();
		}
	}

	private void upScale()
	{
		// Any null along the way, such as a missing drawable, ends the adjustment silently through
		// the catch below.
		try
		{
			float angle = getAngleRotation();
			Log.d(HackPhotoViewAttacher.class.getSimpleName(), "Scale = " + getScale());

			float vw = getImageViewWidth(getImageView());
			Log.d(HackPhotoViewAttacher.class.getSimpleName(), "vw = " + vw);

			float vh = getImageViewHeight(getImageView());
			Log.d(HackPhotoViewAttacher.class.getSimpleName(), "vh = " + vh);

			if (angle == 90 || angle == 270)
			{
				float WvsH = vw / getImageView().getDrawable().getIntrinsicHeight();
				float HvsW = vh / getImageView().getDrawable().getIntrinsicWidth();

				// At 90 or 270 degrees the image's sides swap on screen. For a 1080x1920 view and
				// a 1000x500 drawable, WvsH is 2.16 and HvsW is 1.92, so the scale is 1080/1920 =
				// 0.5625 and the zoom levels become 0.5625, 1.125 and 1.6875.
				float scaleFactor = WvsH > HvsW ? vw / vh : vh / vw;

				setZoom(scaleFactor, 2 * scaleFactor, 3 * scaleFactor);
			}
			else
			{
				setZoom(1, 2, 3);
			}

			if (getScale() < getMinimumScale())
			{
				RectF displayRect = getDisplayRect();
				if (null != displayRect)
				{
					// If the current scale is now below the new minimum, it animates up to the
					// minimum around the display centre.
					getImageView().post(new PhotoViewAttacher.AnimatedZoomRunnable(getScale(), getMinimumScale(),
																				   displayRect.centerX(), displayRect.centerY()));
				}
			}
		}
		catch (NullPointerException e)
		{}
	}

	public float getAngleRotation()
	{
		float matrixValues[] = new float[9];
		mSuppMatrix.getValues(matrixValues);
		// MSKEW_X holds minus the sine of the rotation, so setRotate(90) gives atan2(-1, 0) = -90
		// degrees. That value is then remapped to 270 below.
		float angle = Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));

		if(angle == -90)
		{
			angle = 270;
		}
		else if(angle == -180)
		{
			angle = 180;
		}
		Log.d(HackPhotoViewAttacher.class.getSimpleName(), "angle = " + angle);
		return angle;
	}

	public Matrix getSuppMatrix(){
		return mSuppMatrix;
	}

	public void save(File inputFile, File outputFile, int width, int height)
	{
		float matrixValues[] = new float[9];
		getDisplayMatrix().getValues(matrixValues);
		float scale = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];
		// For rotation θ at zoom s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so this recovers s
		// whatever the rotation.
		scale = (float) Math.sqrt(scale * scale + skewY * skewY);
		float angle = Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
		float translateY = matrixValues[Matrix.MTRANS_Y] / scale;
		float translateX = matrixValues[Matrix.MTRANS_X] / scale;

		// The crop size is the view size in bitmap pixels; a 1080x1080 view at scale 2 crops
		// 540x540.
		float heightCropRegion = getImageView().getMeasuredHeight() / scale;
		float widthCropRegion = getImageView().getMeasuredWidth() / scale;
		Bitmap bitmap = mBitmap;
		if (angle != 0)
		{
			Matrix matrixRotation = new Matrix();
			if (Math.abs(angle) == 180)
			{
				matrixRotation.postRotate(angle);
				bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrixRotation, true);

				// After a 180-degree turn, offsets are measured from the far edges of the rotated
				// copy.
				translateY = bitmap.getHeight() - Math.abs(translateY);
				translateX = bitmap.getWidth() - Math.abs(translateX);
			}
			else
			{
				matrixRotation.postRotate(-angle);
				bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrixRotation, true);
			}
		}

		// This angle is not remapped as in getAngleRotation, so -90 can occur here.
		if (angle == -90)
		{
			translateX = bitmap.getWidth() - Math.abs(translateX);
		}
		else if (angle == 90)
		{
			translateY = bitmap.getHeight() - Math.abs(translateY);
		}

		try
		{
			// A region outside the bitmap makes createBitmap throw IllegalArgumentException, which
			// is caught below; nothing is written in that case.
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, Math.abs((int) translateX), Math.abs((int) translateY), (int) widthCropRegion, (int) heightCropRegion);
			if (angle != 0)
			{
				// Only the rotated copy is recycled; mBitmap stays displayed.
				bitmap.recycle();
			}
			Bitmap resizedBitmap = BitmapUtils.getResizedBitmap(croppedBitmap, width, height);
			// A crop of the whole immutable bitmap is mBitmap itself, which stays shown.
			if (croppedBitmap != mBitmap)
			{
				croppedBitmap.recycle();
			}
			try
			{
				FileOutputStream outputStream = new FileOutputStream(outputFile);
				try
				{
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
				}
				finally
				{
					outputStream.close();
				}
			}
			catch (IOException e)
			{
				Log.d(HackPhotoViewAttacher.class.getSimpleName(), "save failed");
				e.printStackTrace();
			}
			// Recycled even when writing failed, since the IOException is caught above.
			resizedBitmap.recycle();
		}
		catch (IllegalArgumentException e)
		{
			Log.d(HackPhotoViewAttacher.class.getSimpleName(), "save failed");
			e.printStackTrace();
		}
	}

	/**
	 * Only records the reference for save and getCurrentBitmap; the display is unchanged.
	 */
	public void setImageBitmap(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public void setImageMatrixHack(Matrix matrix)
	{
		// The flag is set before any reset can run, so resetMatrix keeps the matrix being
		// installed here.
		mDoNotResetSuppMatrix = true;
		mSuppMatrix.set(matrix);
		getImageView().setImageMatrix(matrix);
		upScale();
		checkAndDisplayMatrix();
	}

	public HackPhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
