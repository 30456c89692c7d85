/*
 * Base transform with identity behavior: the image passes through unchanged, the title is the
 * class's simple name and the description its fully qualified name. accept visits the instance
 * itself, and nothing is parceled, so subclasses override only what they add.
 */
package be.seltetec.photoeditor.transform;

import android.graphics.Bitmap;
import android.os.Parcel;

import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

public abstract class Transform implements ITransform {
    protected Transform() {
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDescription() {
        return this.getClass().getName();
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap inputImage) {
        return inputImage;
    }

    protected Transform(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
