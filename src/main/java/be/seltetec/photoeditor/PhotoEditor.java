/*
 * Keeps an ordered list of transforms and applies them in sequence to a bitmap, each step
 * receiving the previous step's output. Visitors reach every transform first and then the editor
 * itself. The list is shared by reference through getTransforms, so outside changes affect later
 * application. Index-based edits follow ArrayList rules.
 */
package be.seltetec.photoeditor;

import android.graphics.Bitmap;
import android.util.Log;

import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorElement;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoEditor implements IPhotoEditorElement {

    protected List<ITransform> transforms = new ArrayList<>();

    /**
     * Copies the elements into its own list, so later changes to the passed iterable do not reach
     * this editor.
     */
    public PhotoEditor(Iterable<? extends ITransform> transforms) {
        for (ITransform t : transforms) {
            this.transforms.add(t);
        }
    }

    public PhotoEditor() {
        this(new ArrayList<ITransform>());
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        for (ITransform transform : transforms) {
            transform.accept(visitor);
        }
        visitor.visit(this);
    }

    public void addTransform(ITransform transform) {
        transforms.add(transform);
    }

    public void addTransforms(List<ITransform> transforms) {
        this.transforms.addAll(transforms);
    }

    public Bitmap applyTransformsOnImage(Bitmap image) {
        if (image == null) {
            return null;
        }

        Bitmap result = image;

        for (ITransform transform : transforms) {
            result = transform.performTransformOnImage(result);
            Log.d("PhotoEditor", String.format(Locale.getDefault(), "w: %d | h: %d", result.getWidth(), result.getHeight()));
        }
        return result;
    }

    public List<ITransform> getTransforms() {
        return transforms;
    }

    public void insertTransform(ITransform transform, int location) {
        // On an empty list the location is ignored; inserting at 3 into an empty list places the
        // transform at index 0.
        if (transforms.size() == 0) {
            transforms.add(transform);
        }
        else {
            transforms.add(location, transform);
        }
    }

    public void moveTransform(int src, int dest) {
        // Removal shifts later items left first, so dest is the final index: moving 0 to 2 in
        // [A,B,C] gives [B,C,A].
        transforms.add(dest, transforms.remove(src));
    }

    public void removeAllTransforms() {
        transforms.clear();
    }

    public void removeLastTransform() {
        // On an empty list this asks for index -1 and throws.
        transforms.remove(transforms.size() - 1);
    }

    public void removeTransform(int index) {
        transforms.remove(index);
    }

    /**
     * Removes only the first equal element and does nothing if absent.
     */
    public void removeTransform(ITransform transform) {
        transforms.remove(transform);
    }
}
