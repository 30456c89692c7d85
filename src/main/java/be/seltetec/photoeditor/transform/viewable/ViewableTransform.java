/*
 * Base class for single transforms that show themselves on a PhotoEditorView. It leaves the four
 * view lifecycle methods abstract and holds one delegate. changed logs the description and then
 * calls transformChanged, which notifies the delegate when one is set. Equality and hash here
 * depend on the delegate alone; the subclasses in this package override both without calling
 * super. Nothing is parceled at this level.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.os.Parcel;
import android.util.Log;

import be.seltetec.photoeditor.ITransformDelegate;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.Transform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

public abstract class ViewableTransform extends Transform implements IViewableTransform {

    protected ITransformDelegate delegate;

    protected void changed() {
        // The log tag is the runtime subclass name, and getDescription is evaluated on each
        // change.
        Log.d(this.getClass().getSimpleName(), "changed: "+this.getDescription());
        transformChanged(this);
    }

    protected void transformChanged(ITransform transform) {
        // Reports this instance rather than the transform argument; with no delegate, the change
        // is dropped.
        if (delegate != null)
            delegate.transformChanged(this);
    }

    @Override
    public abstract Object applyOnPhotoEditorView(PhotoEditorView photoEditorView);

    @Override
    public abstract void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object context);

    @Override
    public abstract Object startEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context);

    @Override
    public abstract void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context, Object editingContext);

    /*
     * **************************** TRANSFORM DELEGATE METHODS ****************************
     */

    @Override
    public void setDelegate(ITransformDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ITransformDelegate getDelegate() {
        return delegate;
    }

    /*
     * **************************** SUPER ****************************
     */

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        super.accept(visitor);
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
        if (!(o instanceof ViewableTransform)) return false;

        ViewableTransform that = (ViewableTransform) o;

        // Two transforms that both lack a delegate are equal at this level.
        return delegate != null ? delegate.equals(that.delegate) : that.delegate == null;
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ViewableTransform{" +
                "delegate=" + delegate +
                '}';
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

    }

    protected ViewableTransform() {
    }

    /**
     * Reads nothing, which matches writeToParcel above.
     */
    protected ViewableTransform(Parcel in) {
    }
}
