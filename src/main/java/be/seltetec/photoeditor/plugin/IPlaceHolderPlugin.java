/*
 * Marker interface for placeholder-style observer plugins, adding no members.
 */
package be.seltetec.photoeditor.plugin;

public interface IPlaceHolderPlugin extends IPhotoEditorViewObserverPlugin
{
}
