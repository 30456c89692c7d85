package be.seltetec.photoeditor.transform.viewable;

import be.seltetec.photoeditor.ITransformDelegate;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.transform.ITransform;

/**
 * ITransform that deals with SubsamplingScaleImageView and PhotoEditorView.
 */
public interface IViewableTransform extends ITransform {

	/**
	 * Gives the chance to the transform to apply something on the PhotoEditorView
	 * @param photoEditorView The PhotoEditorView
	 * @return token to disapplyPhotoEditorView
	 */
	Object applyOnPhotoEditorView(PhotoEditorView photoEditorView);

	/**
	 * Gives the chance to the transform to remove what it applied on the PhotoEditorView
	 * @param photoEditorView The PhotoEditorView
	 */
	void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object token);

	/**
	 * ImageOverlayTransform passes its own delegate to nested viewable transforms when
	 * unparcelling and cloning.
	 */
	void setDelegate(ITransformDelegate delegate);

	ITransformDelegate getDelegate();

	/**
	 * Implementations read oldToken as the value applyOnPhotoEditorView returned for this view.
	 */
	Object startEditingPhotoEditorView(PhotoEditorView photoEditorView, Object oldToken);

	/**
	 * ImageOverlayTransform casts token to the embedded PhotoEditorView it created.
	 */
	void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object token, Object extra);
}
