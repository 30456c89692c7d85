/*
 * Behaves like ImageOverlayTransform, except that embeddedPhotoEditorViewEnabled returns true; the
 * parent passes that value to setEnabled on the nested view when applying, starting and stopping
 * editing. Extra constructors can seed the overlay with a CropRotateTransform.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.model.LayoutModel;
import be.seltetec.photoeditor.transform.ITransform;

import java.util.ArrayList;

/**
 * Same as {@link ImageOverlayTransform}, but with the created embedded
 * {@link be.seltetec.photoeditor.PhotoEditorView} enabled.
 */
public class EnabledImageOverlayTransform extends ImageOverlayTransform
		implements Parcelable {

	public static final Parcelable.Creator<EnabledImageOverlayTransform> CREATOR = new Parcelable.Creator<EnabledImageOverlayTransform>() {
		@Override
		public EnabledImageOverlayTransform createFromParcel(Parcel source) {
			return new EnabledImageOverlayTransform(source);
		}

		@Override
		public EnabledImageOverlayTransform[] newArray(int size) {
			return new EnabledImageOverlayTransform[size];
		}
	};

	public EnabledImageOverlayTransform(LayoutModel.ItemLayoutModel itemLayoutModel) {
		super(itemLayoutModel);
	}

	public EnabledImageOverlayTransform(LayoutModel.ItemLayoutModel itemLayoutModel, boolean rotateCrop) {
		// Takes the overlay position from the layout model and leaves the image source null.
		this(null, itemLayoutModel.getNormalizedPosition(), rotateCrop);
	}

	public EnabledImageOverlayTransform(
			@Nullable ImageSource imageSource,
			RectF normalizedRect,
			Iterable<? extends ITransform> transforms) {
		super(imageSource, normalizedRect, transforms);
	}

	public EnabledImageOverlayTransform(@Nullable ImageSource imageSource, RectF normalizedRect) {
		super(imageSource, normalizedRect);
	}

	public EnabledImageOverlayTransform(@Nullable ImageSource imageSource, RectF normalizedRect, boolean rotateCrop) {
		this(imageSource, normalizedRect);

		// With rotateCrop set, the transform list is replaced by a list that holds a single
		// CropRotateTransform.
		if (rotateCrop) {
			setTransforms(new ArrayList<ITransform>() {
				{
					this.add(new CropRotateTransform());
				}
			});
		}
	}

	public EnabledImageOverlayTransform(Parcel in) {
		super(in);
	}

	@Override
	protected boolean embeddedPhotoEditorViewEnabled() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// No fields are added, so the parent's Parcel layout is kept and the Parcel constructor
		// can delegate to super(in).
		super.writeToParcel(dest, flags);
	}

}
