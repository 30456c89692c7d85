package be.seltetec.photoeditor.plugin;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.visitor.IPhotoEditorElement;

/**
 * Basic interface for plugin usage. So only some basic functions that each plugin should/could be able to do.
 *
 */
public interface IPlugin extends IPhotoEditorElement
{
	/**
	 * Function that will be executed when a {@link be.seltetec.photoeditor.PhotoEditorView} will apply this plugin.
	 * This should be added as observer to the {@link be.seltetec.photoeditor.PhotoEditorView} to get more (action)
	 * event from that {@link be.seltetec.photoeditor.PhotoEditorView}.
	 * <b>WARNING:</b> This should be also be executed on all the
	 * {@link be.seltetec.photoeditor.transform.viewable.IViewableTransform} on the
	 * {@link be.seltetec.photoeditor.PhotoEditorView}'s transform-stack if that transform can be observed.
	 *
	 * @param view      The {@link be.seltetec.photoeditor.PhotoEditorView} that is going to apply the plugin.
	 * @return  Data that is needed to do an unapply on the {@link be.seltetec.photoeditor.PhotoEditorView}.
	 */
	Object applyOnPhotoEditorView(PhotoEditorView view);

	/**
	 * Function that will be executed when the {@link be.seltetec.photoeditor.PhotoEditorView} should stop using this plugin.
	 * This should be remove this object as observer on the {@link be.seltetec.photoeditor.PhotoEditorView} to not get more (action) event from
	 * that {@link be.seltetec.photoeditor.PhotoEditorView}.
	 * But this should also be removed on all the {@link be.seltetec.photoeditor.transform.viewable.IViewableTransform}
	 * on the {@link be.seltetec.photoeditor.PhotoEditorView}'s transform-stack if that transform could be removed of the observers list.
	 *
	 * @param view          The {@link be.seltetec.photoeditor.PhotoEditorView} that stops using the plugin.
	 * @param savedData     Data that is needed to do a remove as observer on the {@link be.seltetec.photoeditor.PhotoEditorView}.
	 */
	void disapplyPhotoEditorView(PhotoEditorView view, Object savedData);

	/**
	 * Normally should be a name of the {@link IPlugin}.
	 *
	 * @return Name of the {@link IPlugin} striped of the packages(.)
	 */
	String getTitle();

	/**
	 * Short description, normally the class name with packages(.).
	 *
	 * @return The class name of this {@link IPlugin}.
	 */
	String getDescription();
}
