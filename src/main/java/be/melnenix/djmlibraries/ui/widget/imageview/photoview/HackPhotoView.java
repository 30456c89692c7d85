/*
 * A PhotoView whose attacher is a HackPhotoViewAttacher; access to the supplementary matrix,
 * matrix setting and saving are all forwarded to it. setImageBitmap also records the bitmap in the
 * attacher, because save crops from that stored bitmap.
 */
package be.melnenix.djmlibraries.ui.widget.imageview.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import java.io.File;

public class HackPhotoView extends PhotoView
{
	public HackPhotoView(Context context)
	{
		super(context);
	}

	@Override
	protected PhotoViewAttacher createPhotoViewAttacher()
	{
		return new HackPhotoViewAttacher(this);
	}

	public HackPhotoViewAttacher getAttacher()
	{
		// The cast holds because createPhotoViewAttacher always supplies this subclass.
		return (HackPhotoViewAttacher) mAttacher;
	}
	public Matrix getSuppMatrix()
	{
		return getAttacher().getSuppMatrix();
	}

	public void save(File inputFile, File outputFile, int width, int height)
	{
		getAttacher().save(inputFile, outputFile, width, height);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		getAttacher().setImageBitmap(bm);
	}

	public void setImageMatrixHack(Matrix matrix)
	{
		getAttacher().setImageMatrixHack(matrix);
	}

	public HackPhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HackPhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
