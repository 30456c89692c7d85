/*
 * Passes each view lifecycle call on to its sub transforms in list order. The per-sub results are
 * packed into a List, where entry i belongs to transforms.get(i). stopEditingPhotoEditorView,
 * disapplyPhotoEditorView and startEditingPhotoEditorView read that list back by the same index,
 * so they need a list built by this compound over the same sub list. The compound is also the
 * delegate of each sub transform, set in synchroTransform and in the Parcel constructor. It
 * forwards each event to its own delegate twice: first for the sub transform, then for itself.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.os.Parcel;

import be.seltetec.photoeditor.ITransformDelegate;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.transform.CompoundTransform;
import be.seltetec.photoeditor.transform.ITransform;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewableCompoundTransform<T extends IViewableTransform> extends CompoundTransform<T> implements IViewableTransform, ITransformDelegate {

    /**
     * The delegate of the compound itself, which receives the events forwarded from the sub
     * transforms.
     */
    protected ITransformDelegate delegate;

    public ViewableCompoundTransform() {
        // The default constructor asks CompoundTransform to run initTransforms.
        this(true);
    }

    public ViewableCompoundTransform(boolean initTransforms) {
        super(initTransforms);
    }

    @Override
    public Object applyOnPhotoEditorView(PhotoEditorView photoEditorView) {
        // Adds one entry per sub transform, even when a sub returns null, so the indices stay
        // aligned with transforms.
        List<Object> contextList = new ArrayList<>(transforms.size());
        for (T transform : transforms) {
            contextList.add(transform.applyOnPhotoEditorView(photoEditorView));
        }
        return contextList;
    }

    @Override
    public void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context, Object editingContext) {
        // These are unchecked casts: both contexts must be lists at least transforms.size() long,
        // otherwise this throws a ClassCastException, NullPointerException or
        // IndexOutOfBoundsException.
        List<Object> contextList = (List<Object>) context;
        List<Object> editingContextList = (List<Object>) editingContext;
        for (int i = 0; i < transforms.size(); i++) {
            transforms.get(i).stopEditingPhotoEditorView(photoEditorView, contextList.get(i), editingContextList.get(i));
        }
    }

    @Override
    public void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object context) {
        // Each sub transform receives the context it returned from apply, matched by list index.
        List<Object> contextList = (List<Object>) context;
        for (int i = 0; i < transforms.size(); i++) {
            transforms.get(i).disapplyPhotoEditorView(photoEditorView, contextList.get(i));
        }
    }

    /**
     * Matches by identity, so two equal sub transforms, for example two RotateTransforms of 90,
     * each map to their own context. Returns null when nothing matches.
     */
    public Object getSavedDataOfSubTransform(Object contextOfCompoundTransform, ITransform transform) {
        List<Object> contextList = (List<Object>) contextOfCompoundTransform;
        for (int i = 0; i < transforms.size(); i++) {
            if (transforms.get(i) == transform) {return contextList.get(i);}
        }

        return null;
    }

    @Override
    public Object startEditingPhotoEditorView(PhotoEditorView photoEditorView, Object previousContext) {
        // previousContext must be a list from this compound, indexed like transforms; the new list
        // keeps the same alignment.
        List<Object> contextList = (List<Object>) previousContext;
        List<Object> newContextList = new ArrayList<Object>(transforms.size());
        for (int i = 0; i < transforms.size(); ++i) {
            newContextList.add(transforms.get(i).startEditingPhotoEditorView(photoEditorView, contextList.get(i)));
        }
        return newContextList;
    }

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

    @Override
    public void transformDidEditPhotoEditorView(ITransform viewableTransform, PhotoEditorView photoEditorView) {
        // Nothing is forwarded without a delegate; otherwise a sub event arrives first as itself
        // and then a second time as this compound.
        if (getDelegate() != null) {
            getDelegate().transformDidEditPhotoEditorView(viewableTransform, photoEditorView);
            getDelegate().transformDidEditPhotoEditorView(this, photoEditorView);
        }
    }

    @Override
    public void transformChanged(ITransform viewableTransform) {
        // For example, a changed sub transform yields transformChanged(sub) followed by
        // transformChanged(this) on the delegate.
        if (getDelegate() != null) {
            getDelegate().transformChanged(viewableTransform);
            getDelegate().transformChanged(this);
        }
    }

    @Override
    public void transformStartEditingOnPhotoEditorView(ITransform viewableTransform, PhotoEditorView photoEditorView) {
        if (getDelegate() != null) {
            getDelegate().transformStartEditingOnPhotoEditorView(viewableTransform, photoEditorView);
            getDelegate().transformStartEditingOnPhotoEditorView(this, photoEditorView);
        }
    }

    /*
     * **************************** SUPER ****************************
     */

    @Override
    protected void synchroTransform() {
        // After the superclass rebuilds the sub list, each sub transform gets this instance as its
        // delegate, so its events pass through the methods above.
        super.synchroTransform();
        for (T transform : transforms) {
            transform.setDelegate(this);
        }
    }

    /*
     * **************************** INTERFACE IMPLEMENTATION ****************************
     */

    @Override
    public Object clone() throws CloneNotSupportedException {
        ViewableCompoundTransform cTransform = (ViewableCompoundTransform) super.clone();
        // Re-point sub transforms that delegated to this instance onto the clone
        for (int i = 0; i < cTransform.transforms.size(); i++) {
            // getDelegate() is dereferenced, so any viewable sub transform without a delegate
            // makes clone throw a NullPointerException.
            if (cTransform.transforms.get(i) instanceof IViewableTransform && ((IViewableTransform)cTransform.transforms.get(i)).getDelegate().equals(this)) {
                ((IViewableTransform)cTransform.transforms.get(i)).setDelegate(cTransform);
            }
            
        }
        return cTransform;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewableCompoundTransform)) return false;
        if (!super.equals(o)) return false;

        ViewableCompoundTransform that = (ViewableCompoundTransform) o;

        // The delegate is part of equality, so two compounds with equal sub transforms but
        // different delegates are not equal.
        return delegate != null ? delegate.equals(that.delegate) : that.delegate == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ViewableCompoundTransform{" +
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
        // Adds nothing to the CompoundTransform state, so the Parcel constructor reads only what
        // super(in) reads.
        super.writeToParcel(dest, flags);
    }

    protected ViewableCompoundTransform(Parcel in) {
        super(in);
        // Delegates are not parceled; after super(in) restores the sub transforms, each one is
        // pointed back at this instance.
        for (int i = 0; i < transforms.size(); i++) {
            transforms.get(i).setDelegate(this);
        }
    }
}
