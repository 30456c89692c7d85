/*
 * Stand-in for com.davemorrissey.labs.subscaleview.ImageViewState of the SubsamplingScaleImageView
 * fork the photo editor was built on (not served); in that fork it is Parcelable. Written from its
 * callers in be.seltetec.photoeditor: only the members they call.
 */
package com.davemorrissey.labs.subscaleview;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scale, centre and orientation of a SubsamplingScaleImageView, saved with the view state.
 */
public class ImageViewState implements Parcelable {

    public static final Creator<ImageViewState> CREATOR = new Creator<ImageViewState>() {
        @Override
        public ImageViewState createFromParcel(Parcel in) {
            return new ImageViewState(in.readFloat(), new PointF(in.readFloat(), in.readFloat()), in.readInt());
        }

        @Override
        public ImageViewState[] newArray(int size) {
            return new ImageViewState[size];
        }
    };

    final float scale;
    final PointF center;
    final int orientation;

    ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(scale);
        dest.writeFloat(center.x);
        dest.writeFloat(center.y);
        dest.writeInt(orientation);
    }
}
