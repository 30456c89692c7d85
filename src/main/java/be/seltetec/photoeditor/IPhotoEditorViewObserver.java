package be.seltetec.photoeditor;

import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.transform.ITransform;

/**
 * Interface to be implemented when you want to make changes to the UI
 * when a PhotoEditorView state changes
 */
public interface IPhotoEditorViewObserver {

    /**
     * Called when the image of the editor view has changed
     * @param photoEditorView view which has changed
     * @param imageSource new image
     */
    void photoEditorViewImageChanged(PhotoEditorView photoEditorView, ImageSource imageSource);

    /**
     * Called when a certain transform has changed
     * @param photoEditorView view which has changed
     * @param transform transform that has changed
     */
    void photoEditorViewTransformDidChanged(PhotoEditorView photoEditorView, ITransform transform);

    /**
     * Called when a a new transform has been added to the photo editor view
     * @param photoEditorView view to which the new transform is added
     * @param transform new transform that has been added
     */
    void photoEditorViewTransformDidPush(PhotoEditorView photoEditorView, ITransform transform);

    /**
     * Called when the last transform has been popped from the list of transforms
     * @param photoEditorView view from which the transform was popped
     * @param transform transform which has been discarded
     */
    void photoEditorViewTransformDidPop(PhotoEditorView photoEditorView, ITransform transform);

    /**
     * Called when an transform receives focus and wants its edit activity to be started
     * @param photoEditorView view for which the transform receives focus
     * @param transform transform that wants to start its editing activity
     */
    void photoEditorViewTransformStartEditing(PhotoEditorView photoEditorView, ITransform transform);
}
