/*
 * Places another image as an overlay layer on a PhotoEditorView. Applying it creates a nested
 * PhotoEditorView, loads the overlay image into it, pushes this transform's own transforms into
 * it, and positions it with percent layout params taken from a normalized rect. The transform
 * observes the nested view, so pushes, changes and pops there replace its transform list, and
 * image changes there replace its image source, each followed by changed(). The nested view is the
 * token that applyOnPhotoEditorView returns, and it has to be passed back to
 * startEditingPhotoEditorView, stopEditingPhotoEditorView and disapplyPhotoEditorView. For export,
 * performTransformOnImage renders the overlay through a PhotoEditor and draws it into the rect on
 * a copy of the base bitmap.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.support.percent.PercentRelativeLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import be.seltetec.photoeditor.IPhotoEditorViewObserver;
import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.model.LayoutModel;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.utils.ParcelableUtils;
import be.seltetec.photoeditor.utils.TransformIterableUtils;
import be.seltetec.photoeditor.utils.ViewUtils;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * ImageOverlayTransform allows to add other layer of for ImageSource to the original image, with possibly
 * rotation and zoom etc. Any transform can then be applied, and move etc on this new overlayed image.
 *
 * Like other transform classes, this one can be serialized or put inside an array, etc.
 */
public class ImageOverlayTransform extends ViewableTransform
		implements IPhotoEditorViewObserver {

	public static final Parcelable.Creator<ImageOverlayTransform> CREATOR =
			new Parcelable.Creator<ImageOverlayTransform>() {
				@Override
				public ImageOverlayTransform createFromParcel(Parcel source) {
					return new ImageOverlayTransform(source);
				}

				@Override
				public ImageOverlayTransform[] newArray(int size) {
					return new ImageOverlayTransform[size];
				}
			};

	/**
	 * May be null, in which case the overlay view gets no image and export draws no overlay
	 * bitmap.
	 */
	protected ImageSource imageSource;

	/**
	 * Transforms applied inside the nested view; updateTransforms replaces this list whenever the
	 * nested view reports a change.
	 */
	List<? extends ITransform> transforms;
	/**
	 * Position and size as fractions of the parent view and of the base bitmap.
	 */
	protected RectF normalizedRect;

	/**
	 * Null until the first apply; the generated id is then kept and parceled, so a re-applied
	 * overlay gets the same view id.
	 */
	@IdRes
	protected Integer photoEditorViewId;

	public ImageOverlayTransform(LayoutModel.ItemLayoutModel itemLayoutModel) {
		this(null, itemLayoutModel.getNormalizedPosition());
	}

	public ImageOverlayTransform(
			ImageSource imageSource,
			RectF normalizedRect) {
		this(imageSource, normalizedRect, null);
	}

	public ImageOverlayTransform(
			ImageSource imageSource,
			RectF normalizedRect,
			Iterable<? extends ITransform> transforms) {
		super();

		this.imageSource = imageSource;
		this.normalizedRect = normalizedRect;
		setTransforms(transforms);
	}

	protected ImageOverlayTransform(Parcel in) {
		super();

		// Read order matches writeToParcel: transforms, rect, image source, view id.
		transforms = ParcelableUtils.readFromParcel(in);
		normalizedRect = in.readParcelable(RectF.class.getClassLoader());
		imageSource = in.readParcelable(ImageSource.class.getClassLoader());
		photoEditorViewId = (Integer)in.readSerializable();

		// Hands each viewable child this transform's current delegate.
		for (int ii = 0; ii < transforms.size(); ++ii) {
			if (transforms.get(ii) instanceof IViewableTransform) {
				((IViewableTransform) transforms.get(ii)).setDelegate(getDelegate());
			}
		}
	}

	protected void updateTransforms(PhotoEditorView photoEditorView) {
		// Takes the nested view's current transform list as the new state, then notifies through
		// changed().
		transforms = TransformIterableUtils.makeTransformArrayList(photoEditorView.getTransforms());
		changed();
	}

	@Override
	public void photoEditorViewTransformStartEditing(PhotoEditorView photoEditorView,
													 ITransform transform) {
	}

	@Override
	public void photoEditorViewTransformDidPush(PhotoEditorView photoEditorView,
												ITransform transform) {
		updateTransforms(photoEditorView);
	}

	@Override
	public void photoEditorViewTransformDidChanged(PhotoEditorView photoEditorView,
												   ITransform transform) {
		updateTransforms(photoEditorView);
	}

	@Override
	public void photoEditorViewTransformDidPop(PhotoEditorView photoEditorView,
											   ITransform transform) {
		updateTransforms(photoEditorView);
	}

	@Override
	public void photoEditorViewImageChanged(PhotoEditorView photoEditorView, ImageSource imageSource) {
		try {
			// Stores a clone rather than the nested view's own instance; a clone failure is
			// rethrown unchecked.
			this.imageSource = (ImageSource) imageSource.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		changed();
	}

	@Override
	public void accept(IPhotoEditorVisitor visitor) {
		// Visits children first, then the image source, then this transform through the
		// superclass.
		for (ITransform transform : transforms) {
			transform.accept(visitor);
		}

		if (imageSource != null) {
			imageSource.accept(visitor);
		}

		super.accept(visitor);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ImageOverlayTransform cloned = (ImageOverlayTransform) super.clone();

		// Builds a separate list so that the clone and the original do not share one list object.
		cloned.transforms = getTransforms() == null ?
				null : TransformIterableUtils.makeTransformArrayList(getTransforms());

		// A viewable child whose delegate equals this transform is given this transform's delegate
		// instead.
		for (int i = 0; i < cloned.transforms.size(); ++i) {
			if (cloned.transforms.get(i) instanceof  IViewableTransform) {
				IViewableTransform viewable = ((IViewableTransform)cloned.transforms.get(i));
				if (viewable.getDelegate() != null
						&& viewable.getDelegate().equals(this)) {
					((IViewableTransform)cloned.transforms.get(i)).setDelegate(getDelegate());
				}
			}
		}

		return cloned;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ImageOverlayTransform)) return false;

		ImageOverlayTransform that = (ImageOverlayTransform) o;

		// Compares transforms, rect and image source; photoEditorViewId takes no part in equals or
		// hashCode.
		if (transforms != null ? !transforms.equals(that.transforms) : that.transforms != null)
			return false;
		if (normalizedRect != null ? !normalizedRect.equals(
				that.normalizedRect) : that.normalizedRect != null) return false;
		return imageSource != null ? imageSource.equals(that.imageSource) : that.imageSource == null;
	}

	@Override
	public String getDescription() {
		return toString();
	}

	public PhotoEditorView getPhotoEditorViewFromSavedData(Object savedData) {
		// The token is the nested PhotoEditorView returned by applyOnPhotoEditorView.
		return (PhotoEditorView)savedData;
	}

	@Override
	public String getTitle() {
		return "OverlayImageTransform";
	}

	public Iterable<? extends ITransform> getTransforms() {
		return transforms;
	}

	@Override
	public int hashCode() {
		int result = transforms != null ? transforms.hashCode() : 0;
		result = 31 * result + (normalizedRect != null ? normalizedRect.hashCode() : 0);
		result = 31 * result + (imageSource != null ? imageSource.hashCode() : 0);
		return result;
	}

	@Override
	protected void transformChanged(ITransform transform) {
		super.transformChanged(transform);
	}

	@Override
	public Object applyOnPhotoEditorView(PhotoEditorView photoEditorView) {
		PhotoEditorView photoEditorViewOverlay = new PhotoEditorView(photoEditorView.getContext());
		// Android's view state saving is turned off for the nested view; its content comes from
		// this transform's fields.
		photoEditorViewOverlay.setSaveEnabled(false);

		if (photoEditorViewId == null) {
			// View.generateViewId exists from API 17 on; older versions use the app's own
			// generator.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				photoEditorViewId = View.generateViewId();
			} else {
				photoEditorViewId = ViewUtils.generateViewId();
			}
		}

		photoEditorViewOverlay.setId(photoEditorViewId);
		photoEditorViewOverlay.setBackgroundColor(Color.TRANSPARENT);

		// Turns off quick scale (double-tap-and-drag zoom) on the parent's photo view.
		photoEditorView.getPhotoView().setQuickScaleEnabled(false);

		photoEditorView.setEnabled(true);
		if (imageSource != null) {
			// An image is loaded only when the source reports a bitmap; a UriImageSource is loaded
			// by URI, any other source by its bitmap.
			if (imageSource.getBitmap() != null) {
				if (imageSource instanceof UriImageSource) {
					photoEditorViewOverlay.setImageUri(((UriImageSource) imageSource).getUri());
				} else {
					photoEditorViewOverlay.setImageBitmap(imageSource.getBitmap());
				}
			}
		}

		// Registering as observer is what makes later pushes, changes and pops in the nested view
		// feed back through updateTransforms.
		photoEditorViewOverlay.addObserver(this);
		photoEditorViewOverlay.setEnabled(embeddedPhotoEditorViewEnabled());
		photoEditorViewOverlay.setEditionEnabled(false);

		for (ITransform transform : transforms) {
			photoEditorViewOverlay.pushTransform(transform);
		}

		// Percent based layout params placing the overlay at the normalized rect
		PercentRelativeLayout.LayoutParams layoutParams =
				new PercentRelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

		// Percent values are fractions: rect (0.1,0.2,0.6,0.7) gives left and top margins of 10%
		// and 20% and a width and height of 50% each.
		layoutParams.getPercentLayoutInfo().topMarginPercent = normalizedRect.top;
		layoutParams.getPercentLayoutInfo().leftMarginPercent = normalizedRect.left;
		layoutParams.getPercentLayoutInfo().widthPercent = normalizedRect.width();
		layoutParams.getPercentLayoutInfo().heightPercent = normalizedRect.height();

		photoEditorViewOverlay.setLayoutParams(layoutParams);

		photoEditorView.getOverlaysView().addView(photoEditorViewOverlay);

		Log.d(getTitle(), photoEditorViewOverlay.toString());

		// The nested view is returned as the token for the later editing and disapply calls.
		return photoEditorViewOverlay;
	}

	@Override
	public void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object savedData) {
		PhotoEditorView imageOverlayPhotoEditorView = getPhotoEditorViewFromSavedData(savedData);

		// Removes only the nested view held by the token from the overlays container.
		photoEditorView.getOverlaysView().removeView(imageOverlayPhotoEditorView);
	}

	/**
	 * Subclasses override this to enable the nested view; here it stays disabled.
	 */
	protected boolean embeddedPhotoEditorViewEnabled() {
		return false;
	}

	@Override
	public Object startEditingPhotoEditorView(
			PhotoEditorView photoEditorView,
			Object oldPhotoEditorViewLocalToken) {

		PhotoEditorView photoEditorViewOverlay =
				getPhotoEditorViewFromSavedData(oldPhotoEditorViewLocalToken);

		photoEditorViewOverlay.setEditionEnabled(false);
		photoEditorViewOverlay.setEnabled(embeddedPhotoEditorViewEnabled());

		// Makes the nested view's first transform the editing one, so that first transform has to
		// be an IViewableTransform.
		try {
			photoEditorViewOverlay.setEditingTransform(
					(IViewableTransform) photoEditorViewOverlay
							.getTransforms()
							.iterator()
							.next());
		} catch (NoSuchElementException e) {
			// There's no transform.
		}

		return null;
	}

	@Override
	public void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object token, Object extra) {
		// Expects the nested view returned from applyOnPhotoEditorView; restores its enabled state
		// and clears its editing transform.
		PhotoEditorView imageOverlayPhotoEditorView = (PhotoEditorView) token;

		imageOverlayPhotoEditorView.setEnabled(embeddedPhotoEditorViewEnabled());
		imageOverlayPhotoEditorView.setEditionEnabled(false);

		imageOverlayPhotoEditorView.setEditingTransform(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setTransforms(Iterable<? extends ITransform> transforms) {
		// A null argument becomes an empty list, so the loops in applyOnPhotoEditorView, accept
		// and clone can iterate it.
		if (transforms == null) {
			this.transforms = new ArrayList<>();
		} else {
			this.transforms = TransformIterableUtils.makeTransformArrayList(transforms);
		}
	}

	@Override
	public String toString() {
		return "ImageOverlayTransform{" +
				"normalizedRect=" + (normalizedRect != null ? normalizedRect.toString() : "<null>") +
				", imageSource=" + (imageSource != null ? imageSource.toString() : "<null>") +
				", transforms=" +
					(transforms != null ? transforms.toString() : "<null>") +
					"}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's data is written first, then the four fields in the order the Parcel
		// constructor reads them.
		super.writeToParcel(dest, flags);

		ParcelableUtils.writeToParcel(dest, flags, transforms);
		dest.writeParcelable(normalizedRect, flags);
		dest.writeParcelable(imageSource, flags);
		dest.writeSerializable(photoEditorViewId);
	}

	@Override
	public Bitmap performTransformOnImage(Bitmap bitmap) {
		PhotoEditor photoEditor = new PhotoEditor(transforms);

		// Renders the overlay image through its own transforms; null is passed when there is no
		// source bitmap.
		Bitmap imageOverlayBitmap = photoEditor.applyTransformsOnImage(imageSource != null && imageSource.getBitmap() != null ? imageSource.getBitmap() : null);

		// Draws on a mutable ARGB_8888 copy so the input bitmap is left unchanged; if the copy
		// fails, the canvas is unattached and null is returned.
		Bitmap resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = resultBitmap == null ? new Canvas() : new Canvas(resultBitmap);
		Rect src = null;
		RectF dst = new RectF();
		Matrix transform = new Matrix();
		// Scales the unit rect to bitmap pixels: on a 1000x800 bitmap, rect (0.1,0.2,0.6,0.7) maps
		// to (100,160,600,560).
		transform.setScale((float)bitmap.getWidth(), (float)bitmap.getHeight());
		transform.mapRect(dst, normalizedRect);

		if (imageOverlayBitmap != null) {
		  	// A null src draws the whole overlay bitmap, stretched to fill dst.
		  	canvas.drawBitmap(imageOverlayBitmap, src, dst, null);
		}

		return resultBitmap;
	}
}
