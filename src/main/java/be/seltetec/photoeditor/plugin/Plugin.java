package be.seltetec.photoeditor.plugin;

import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

/**
 * Abstract class to make life a bit easier:
 * <ul>
 * <li>{@link #getTitle()} is the class name with the packages removed.</li>
 * <li>{@link #getDescription()} is the class name.</li>
 * <li>{@link #accept(IPhotoEditorVisitor)} lets the visitor visit this plugin.</li>
 * </ul>
 *
 * @see IPlugin
 * @see IPhotoEditorVisitor
 */
public abstract class Plugin implements IPlugin
{
	/**
	 * Protected: only subclasses create instances.
	 */
	protected Plugin()
	{
	}

	@Override
	public void accept(IPhotoEditorVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String getTitle()
	{
		// For example, be.seltetec.photoeditor.plugin.PlaceHolderPlugin gives
		// "PlaceHolderPlugin". getDescription returns the full name.
		return getClass().getSimpleName();
	}

	@Override
	public String getDescription()
	{
		return getClass().getName();
	}
}
