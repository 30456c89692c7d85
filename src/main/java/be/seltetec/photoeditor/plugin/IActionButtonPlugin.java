/*
 * Marker interface: an observer plugin type that adds no members.
 */
package be.seltetec.photoeditor.plugin;

public interface IActionButtonPlugin extends IPhotoEditorViewObserverPlugin
{
}
