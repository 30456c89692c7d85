/*
 * Chains an ordered list of child transforms into one transform. performTransformOnImage feeds
 * each child's output bitmap into the next, and accept visits every child before the compound
 * itself. Equality, hashing and parceling depend only on the child list. Subclasses supply the
 * children through initTransforms, which the constructors call once via synchroTransform unless
 * told not to. The Parcel constructor instead restores the list from the parcel and never calls
 * initTransforms.
 */
package be.seltetec.photoeditor.transform;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;

import be.seltetec.photoeditor.utils.ParcelableUtils;
import be.seltetec.photoeditor.utils.TransformIterableUtils;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CompoundTransform<TTransform extends ITransform> extends Transform {
    protected List<TTransform> transforms;

    public CompoundTransform() {
        this(true);
    }

    public CompoundTransform(boolean initTransforms) {
        transforms = new ArrayList<>();
        // Passing false leaves the list empty, so a subclass can fill it later, for instance by
        // calling synchroTransform itself.
        if (initTransforms) {
            synchroTransform();
        }
    }

    protected abstract Iterable<? extends TTransform> initTransforms();

    protected void synchroTransform() {
        // Appends without clearing, so calling this a second time duplicates every child.
        for(TTransform transform : initTransforms()) {
            transforms.add(transform);
        }
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        for (ITransform transform : transforms) {
            transform.accept(visitor);
        }
        super.accept(visitor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CompoundTransform cloned = (CompoundTransform)super.clone();
        // Assigns the clone a list produced by TransformIterableUtils from this instance's
        // children, instead of the list reference that super.clone copied field by field.
        cloned.transforms = TransformIterableUtils.makeTransformArrayList(getTransforms());
        return cloned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any CompoundTransform subclass with an equal child list compares equal, whatever its
        // concrete class.
        if (!(o instanceof CompoundTransform)) return false;
        CompoundTransform<?> that = (CompoundTransform<?>) o;
        return transforms.equals(that.transforms);
    }

    @Override
    public String getDescription() {
        List<String> strings = new ArrayList<>();
        // Builds a bracketed list of child titles: children titled A and B give "[A, B]", and no
        // children give "[]".
        for(ITransform transform : transforms) {
            strings.add(transform.getTitle());
        }
        return Arrays.toString(strings.toArray());
    }

    @Override
    public String getTitle() {
        List<String> strings = new ArrayList<>();
        for(ITransform transform : transforms) {
            strings.add(transform.getDescription());
        }
        return TextUtils.join("",strings);
    }

    public Iterable<TTransform> getTransforms() {
        return transforms;
    }

    @Override
    public int hashCode() {
        return transforms.hashCode();
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap inputImage) {
        Bitmap nextImage = inputImage;
        // With no children the input bitmap comes back as is; otherwise each child's result
        // becomes the next child's input.
        for (ITransform transform : transforms) {
            nextImage = transform.performTransformOnImage(nextImage);
        }
        return nextImage;
    }

    @Override
    public String toString() {
        return "CompoundTransform{" +
                "transforms=" + transforms +
                '}';
    }

    protected CompoundTransform(Parcel in) {
        transforms = ParcelableUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeToParcel(dest, flags, transforms);
    }
}
