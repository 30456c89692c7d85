/*
 * Represents a crop as a rectangle in normalized image coordinates, where 0 to 1 spans the full
 * image width and height, and converts it to and from the scale and center of a
 * SubsamplingScaleImageView. While editing, an image-changed listener rebuilds the rectangle from
 * the view's current scale and center and stores it through setNormalizedCropRect, which calls
 * changed() only when the value differs. applyOnPhotoEditorView runs the inverse, right away if
 * the view is ready or else from an image event listener. performTransformOnImage maps the same
 * rectangle onto the bitmap's pixel size to cut out the region, and the rectangle alone is what
 * gets parceled.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import be.seltetec.photoeditor.PhotoEditorView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Locale;

public class CropTransform extends ViewableTransform {

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<CropTransform> CREATOR =
			new Parcelable.Creator<CropTransform>() {
				@Override
				public CropTransform createFromParcel(Parcel source) {
					return new CropTransform(source);
				}

				@Override
				public CropTransform[] newArray(int size) {
					return new CropTransform[size];
				}
			};

	/**
	 * Fractions of the displayed image size, not pixels; (0,0,1,1) covers the whole image.
	 */
	protected RectF normalizedCropRect;

	public CropTransform() {
		// The default crop is the whole image, so applying it leaves the image unchanged.
		this(new RectF(0, 0, 1, 1));
	}

	public CropTransform(RectF normalizedCropRect) {
		this.normalizedCropRect = normalizedCropRect;
	}

	protected CropTransform(Parcel in) {
		normalizedCropRect = in.readParcelable(RectF.class.getClassLoader());
	}

	/**
	 * Scales the rect's center by the image size: rect (0.25,0.25,0.75,0.5) on an 800x600 image
	 * gives center (0.5*800, 0.375*600) = (400, 225).
	 */
	public static PointF centerFromNormalizedCropRect(RectF normalizedCropRect, int imageWidth, int imageHeight) {
		PointF center = new PointF();
		center.x = normalizedCropRect.centerX() * imageWidth;
		center.y = normalizedCropRect.centerY() * imageHeight;
		return center;
	}

	public static PointF centerFromNormalizedCropRect(RectF normalizedCropRect, SubsamplingScaleImageView imageView) {
		int imageRotation = imageView.getOrientation();
		// An orientation of 90 or 270 gives 90 here, so source width and height are swapped and
		// the normalized rect refers to the image as it is displayed.
		boolean rotated = (imageRotation % 180) == 90;
		return centerFromNormalizedCropRect(normalizedCropRect,
				rotated ? imageView.getSHeight() : imageView.getSWidth(),
				rotated ? imageView.getSWidth() : imageView.getSHeight());
	}

	public static PointF centerFromNormalizedCropRect(RectF normalizedCropRect, PhotoEditorView view) {
		return centerFromNormalizedCropRect(normalizedCropRect, view.getPhotoView());

	}

	public static RectF normalizedCropRectFromScaleAndCenter(float scale,
												 @NonNull PointF center,
												 int imageWidth,
												 int imageHeight,
												 int viewWidth,
												 int viewHeight) {
		RectF normalizedCropRect = new RectF();

		// View pixels divided by scale give source pixels, then dividing by the image size
		// normalizes them: a 1080 wide view at scale 0.5 shows 2160 pixels, which is 0.5 of a 4320
		// wide image.
		double cropWidth = (double) viewWidth / scale / imageWidth;
		double cropHeight = (double) viewHeight / scale / imageHeight;
		double centerX = center.x / imageWidth;
		double centerY = center.y / imageHeight;

		// Centers the rect of that size on the normalized center point.
		normalizedCropRect.left = (float)(centerX - cropWidth / 2.);
		normalizedCropRect.top = (float)(centerY - cropHeight / 2.);
		normalizedCropRect.right = normalizedCropRect.left + (float)cropWidth;
		normalizedCropRect.bottom = normalizedCropRect.top + (float)cropHeight;

		// RectF.intersect clips the rect to the unit square, so a left edge of -0.1 becomes 0 and
		// the rect is then no longer centered on center; if there is no overlap at all, the rect
		// is left unchanged.
		normalizedCropRect.intersect(0f, 0f, 1f, 1f);

		return normalizedCropRect;
	}

	public static RectF normalizedCropRectFromScaleAndCenter(SubsamplingScaleImageView imageView) {
		int imageRotation = imageView.getOrientation();
		boolean rotated = (imageRotation % 180) == 90;

		// Uses the same rotation swap as centerFromNormalizedCropRect so the two conversions stay
		// inverse to each other.
		int imageWidth = rotated ? imageView.getSHeight() : imageView.getSWidth();
		int imageHeight = rotated ? imageView.getSWidth() : imageView.getSHeight();

		return normalizedCropRectFromScaleAndCenter(imageView.getScale(),
				imageView.getCenter(),
				imageWidth,
				imageHeight,
				imageView.getMeasuredWidth(),
				imageView.getMeasuredHeight());
	}

	public static RectF normalizedCropRectFromScaleAndCenter(PhotoEditorView view) {
		return normalizedCropRectFromScaleAndCenter(view.getPhotoView());
	}

	public static float scaleFromNormalizedCropRect(RectF normalizedCropRect,
													    int imageWidth,
													    int imageHeight,
													    int viewWidth,
													    int viewHeight) {
		// The scale is derived from the crop rect width only
		double cropRectWidth = normalizedCropRect.width();

		// Inverts the width formula of normalizedCropRectFromScaleAndCenter: a rect width of 0.5,
		// a 1080 wide view and a 4320 wide image give 1080/0.5/4320 = 0.5.
		return (float) ((double) viewWidth / cropRectWidth / imageWidth);
	}

	public static float scaleFromNormalizedCropRect(RectF normalizedCropRect, SubsamplingScaleImageView imageView) {
		int imageRotation = imageView.getOrientation();
		boolean rotated = (imageRotation % 180) == 90;

		int imageWidth = rotated ? imageView.getSHeight() : imageView.getSWidth();
		int imageHeight = rotated ? imageView.getSWidth() : imageView.getSHeight();

		return scaleFromNormalizedCropRect(normalizedCropRect,
				imageWidth,
				imageHeight,
				imageView.getMeasuredWidth(),
				imageView.getMeasuredHeight());
	}

	public static float scaleFromNormalizedCropRect(RectF normalizedCropRect, PhotoEditorView view) {
		return scaleFromNormalizedCropRect(normalizedCropRect, view.getPhotoView());
	}

	@Override
	public Object applyOnPhotoEditorView(final PhotoEditorView photoEditorView) {
		final SubsamplingScaleImageView photoView = photoEditorView.getPhotoView();

		// Scale and center can only be set once the view knows the image size, so an unready view
		// gets a listener instead.
		if (photoView.isReady()) {
			photoView.setScaleAndCenter(scaleFromNormalizedCropRect(normalizedCropRect, photoView),
					centerFromNormalizedCropRect(normalizedCropRect, photoView));

		} else {
			// Both onReady and onImageLoaded apply the same scale and center, so the crop is
			// applied by whichever of them fires.
			photoView.addOnImageEventListeners(new SubsamplingScaleImageView.OnImageEventListener() {
				@Override
				public void onReady() {
					float scale = scaleFromNormalizedCropRect(normalizedCropRect, photoView);
					PointF center = centerFromNormalizedCropRect(normalizedCropRect, photoView);

					photoView.setScaleAndCenter(scale, center);
					photoView.removeOnImageEventListeners(null);
				}

				@Override
				public void onImageLoaded() {
					float scale = scaleFromNormalizedCropRect(normalizedCropRect, photoView);
					PointF center = centerFromNormalizedCropRect(normalizedCropRect, photoView);

					photoView.setScaleAndCenter(scale, center);
					photoView.removeOnImageEventListeners(null);
				}

				// Load errors are ignored, and the crop stays unapplied.
				@Override
				public void onPreviewLoadError(Exception e) {

				}

				@Override
				public void onImageLoadError(Exception e) {

				}

				@Override
				public void onTileLoadError(Exception e) {

				}
			});
		}

		// No token is needed because disapplyPhotoEditorView does nothing for a crop.
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CropTransform)) return false;

		CropTransform that = (CropTransform) o;

		// Equality and hashCode both depend on the rect alone.
		return normalizedCropRect.equals(that.normalizedCropRect);

	}

	@Override
	public String getDescription() {
		return String.format(Locale.getDefault(), "Crop(%s)", rectFToShortString(normalizedCropRect));
	}

	@Override
	public String getTitle() {
		return "Crop";
	}

	public RectF getNormalizedCropRect() {
		return normalizedCropRect;
	}

	@Override
	public int hashCode() {
		return normalizedCropRect.hashCode();
	}

	public static String rectFToShortString(RectF rectF) {
		// Prints left, top, width and height rather than right and bottom, with three decimals;
		// the default locale may use a comma as the decimal separator.
		return String.format(Locale.getDefault(), "[(%.3f,%.3f),(%.3f,%.3f)]",
				rectF.left,
				rectF.top,
				rectF.width(),
				rectF.height());
	}

	@Override
	public Bitmap performTransformOnImage(Bitmap bitmap) {
		// Crops the bitmap to the normalized crop rect scaled to the bitmap size
		double bitmapWidth = bitmap.getWidth();
		double bitmapHeight = bitmap.getHeight();
		double cropLeft = normalizedCropRect.left * bitmapWidth;
		double cropTop = normalizedCropRect.top * bitmapHeight;
		double cropWidth = normalizedCropRect.width() * bitmapWidth;
		double cropHeight = normalizedCropRect.height() * bitmapHeight;

		// The int casts truncate: a 1000x800 bitmap with rect (0.1,0.2,0.6,0.7) gives x 100, y
		// 160, width 500, height 400.
		return Bitmap.createBitmap(bitmap, (int)cropLeft, (int)cropTop, (int)cropWidth, (int)cropHeight);
	}

	public void setNormalizedCropRect(@Nullable RectF normalizedCropRect) {
		// A null rect resets the crop to the whole image.
		if (normalizedCropRect == null) {
			normalizedCropRect = new RectF(0,0,1,1);
		}

		// An equal value returns early, so the image-changed listener does not call changed() when
		// the view has not actually moved; a different rect is stored by reference.
		if (normalizedCropRect.equals(this.normalizedCropRect)) {
			return;
		}

		this.normalizedCropRect = normalizedCropRect;
		changed();
	}

	@Override
	public Object startEditingPhotoEditorView(final PhotoEditorView photoEditorView,
											  Object savedData) {
		final SubsamplingScaleImageView photoView = photoEditorView.getPhotoView();

		// Turns on editing so that panning and zooming the view changes the crop.
		photoEditorView.setEditionEnabled(true);

		photoView.setOnImageChangedListener(new SubsamplingScaleImageView.OnImageChangedListener() {
			@Override
			public void onImageChanged() {
				// The center is null until the view has an image; in that case there is nothing to
				// convert.
				if (photoView.getCenter() == null) {
					return;
				}

				RectF rect = normalizedCropRectFromScaleAndCenter(photoView);
				setNormalizedCropRect(rect);
			}
		});

		return null;
	}

	@Override
	public void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object token, Object extra) {
		final SubsamplingScaleImageView photoView = photoEditorView.getPhotoView();

		// Clearing the listener stops later view movements from rewriting the crop rect.
		photoEditorView.setEditionEnabled(false);
		photoView.setOnImageChangedListener(null);
	}

	@Override
	public void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object token) {

	}

	@Override
	public String toString() {
		return "CropTransform{" +
				"normalizedCropRect=" + normalizedCropRect +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads this single value back.
		dest.writeParcelable(normalizedCropRect, flags);
	}
}
