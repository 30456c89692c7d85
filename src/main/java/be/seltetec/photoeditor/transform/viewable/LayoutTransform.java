/*
 * Wraps a LayoutModel as a compound transform with one image overlay sub transform per item of the
 * model. The constructor stores the model and then calls synchroTransform.
 * ViewableCompoundTransform extends synchroTransform so that this instance becomes the delegate of
 * each sub transform. Equality and hash combine the superclass result with the model. Parceling
 * writes the superclass state before the model and reads it back in the same order.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.model.LayoutModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable version of a LayoutModel
 */
public class LayoutTransform extends ViewableCompoundTransform<ImageOverlayTransform> implements Parcelable {

    protected LayoutModel layoutModel;

    public LayoutTransform(LayoutModel layoutModel) {
        // false is passed through to the CompoundTransform constructor as initTransforms.
        super(false);
        // initTransforms reads layoutModel, so the model is stored before synchroTransform runs;
        // with a null model, initTransforms throws a NullPointerException.
        setLayoutModel(layoutModel);
        synchroTransform();
    }

    /*
     * **************************** GETTERS/SETTERS ****************************
     */

    private void setLayoutModel(LayoutModel layoutModel) {
        this.layoutModel = layoutModel;
    }

    /*
     * **************************** INTERFACE IMPLEMENTATION ****************************
     */

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayoutTransform)) return false;
        if (!super.equals(o)) return false;

        LayoutTransform that = (LayoutTransform) o;

        // Null-safe comparison: two transforms whose models are both null count as equal here,
        // provided the superclass check passed.
        return layoutModel != null ? layoutModel.equals(that.layoutModel) : that.layoutModel == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null model contributes 0, which matches the null handling in equals.
        result = 31 * result + (layoutModel != null ? layoutModel.hashCode() : 0);
        return result;
    }

    @Override
    protected Iterable<ImageOverlayTransform> initTransforms() {
        // Builds one EnabledImageOverlayTransform per item, in the model's item order; an empty
        // item list gives an empty list of sub transforms.
        List<ImageOverlayTransform> imageOverlayTransformList = new ArrayList<>();
        for (LayoutModel.ItemLayoutModel itemLayoutModel : layoutModel.getItemLayoutModels()) {
            imageOverlayTransformList.add(new EnabledImageOverlayTransform(itemLayoutModel, true));
        }
        return imageOverlayTransformList;
    }

    @Override
    public String toString() {
        // Calls toString on layoutModel directly, so this needs a non-null model, while equals and
        // hashCode accept null.
        return "LayoutTransform{" +
                "layoutModel=" + layoutModel.toString() +
                '}';
    }

    /*
     * **************************** INTERNAL ****************************
     */

    @Override
    public String getTitle() {
        return "LayoutTransform";
    }

    /*
     * **************************** PARCELABLE ****************************
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state goes first and the model last; the Parcel constructor reads in this
        // same order, so changing one requires changing the other.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.layoutModel, flags);
    }

    protected LayoutTransform(Parcel in) {
        super(in);
        // The LayoutModel class loader is used to resolve the parceled class; this constructor
        // does not call synchroTransform, and the superclass Parcel constructor sets the delegates
        // of the restored sub transforms.
        this.layoutModel = in.readParcelable(LayoutModel.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<LayoutTransform> CREATOR = new Parcelable.Creator<LayoutTransform>() {
        @Override
        public LayoutTransform createFromParcel(Parcel source) {
            return new LayoutTransform(source);
        }

        @Override
        public LayoutTransform[] newArray(int size) {
            return new LayoutTransform[size];
        }
    };
}
