/*
 * Callback contract through which a transform reports changes and the start or end of editing on a
 * photo editor view.
 */
package be.seltetec.photoeditor;

import be.seltetec.photoeditor.transform.ITransform;

public interface ITransformDelegate {
    void transformChanged(ITransform transform);
    void transformStartEditingOnPhotoEditorView(ITransform transform, PhotoEditorView photoEditorView);
    void transformDidEditPhotoEditorView(ITransform transform, PhotoEditorView photoEditorView);
}
