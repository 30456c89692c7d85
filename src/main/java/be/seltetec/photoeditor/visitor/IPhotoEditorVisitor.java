package be.seltetec.photoeditor.visitor;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;

/**
 * Visitor with one visit overload per photo-editor type (editor, view, image source, plugin and
 * transform), so one class can hold an operation across all these parts.
 */
public interface IPhotoEditorVisitor{
    public void visit(PhotoEditor photoEditor);
    public void visit(PhotoEditorView photoEditorView);
    public void visit(ImageSource imageSource);
    public void visit(IPlugin plugin);
    public void visit(ITransform transform);
}
