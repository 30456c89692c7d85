package be.seltetec.photoeditor.plugin;

import be.seltetec.photoeditor.IPhotoEditorViewObserver;

/**
 * Interface for a {@link IPlugin} that is going to observe a {@link be.seltetec.photoeditor.PhotoEditorView}.
 * Normally it should only listen to changes of transforms.
 *
 * @see IPlugin
 * @see be.seltetec.photoeditor.IPhotoEditorViewObserver
 */
public interface IPhotoEditorViewObserverPlugin extends IPlugin, IPhotoEditorViewObserver
{
}
