package lu.belviria.smartpostcard.features.image.visitors;

import java.io.File;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

/**
 * Deletes the picture files a card's transforms use (cell images and overlays, all copies in the
 * source folder). The card row, its saved picture and its recipient links are removed by the
 * caller.
 */
public class DeleteCardVisitor implements IPhotoEditorVisitor {

    @Override
    public void visit(PhotoEditor photoEditor) {

    }

    @Override
    public void visit(PhotoEditorView photoEditorView) {

    }

    @Override
    public void visit(ImageSource imageSource) {
        if (imageSource instanceof UriImageSource && ((UriImageSource) imageSource).getUri() != null) {
            String path = ((UriImageSource) imageSource).getUri().getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
        }
    }

    @Override
    public void visit(IPlugin plugin) {

    }

    @Override
    public void visit(ITransform transform) {

    }
}
