package lu.belviria.smartpostcard.features.image.visitors;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import be.melnenix.djmlibraries.utils.IOutils;
import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import lu.belviria.smartpostcard.SmartPostcardApplication;

/**
 * Gives a duplicated card its own picture files: every picture its transforms use is copied to a
 * new file in the source folder and the image source is pointed at the copy. The transforms are
 * changed in place, so the caller marshalls them afterwards. The recipient links are copied by the
 * caller.
 */
public class DuplicateCardVisitor implements IPhotoEditorVisitor {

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
            if (path == null)
                return;
            File file = new File(path);
            if (file.exists()) {
                File newFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().createSourcePictureFile();
                try {
                    IOutils.copyFile(file, newFile);
                    ((UriImageSource) imageSource).setUri(Uri.fromFile(newFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
