package be.seltetec.photoeditor.visitor;

/**
 * Lets a photo-editor part receive an IPhotoEditorVisitor through accept.
 */
public interface IPhotoEditorElement {
    public void accept(IPhotoEditorVisitor visitor);
}
