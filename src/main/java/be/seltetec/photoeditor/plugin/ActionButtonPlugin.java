/*
 * Turns a click on a PhotoEditorView's photo view into a call to a delegate, and hands the same
 * plugin to editor views nested inside enabled image overlay transforms. Applying registers the
 * plugin as observer, installs the click listener and walks the transforms already present.
 * Transforms pushed later reach the same walk through the base class's push handling, so nested
 * editors added afterwards also get the plugin.
 */
package be.seltetec.photoeditor.plugin;

import android.util.Log;
import android.view.View;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.EnabledImageOverlayTransform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;

public class ActionButtonPlugin extends PhotoEditorViewObserverPlugin implements IActionButtonPlugin
{
	public interface IActionPluginDelegate
	{
		void clickOnActionPlugin(IActionButtonPlugin plugin, PhotoEditorView photoEditorView);
	}

	/**
	 * May be null, and then clicks do nothing. It is read at click time, so the setter takes
	 * effect on the next click.
	 */
	private IActionPluginDelegate actionButtonPluginDelegate;

	public ActionButtonPlugin(IActionPluginDelegate pluginDelegate)
	{
		actionButtonPluginDelegate = pluginDelegate;
	}

	@Override
	public Object applyOnPhotoEditorView(final PhotoEditorView view)
	{
		view.addObserver(this);

		// setOnClickListener replaces any listener the photo view already had.
		view.getPhotoView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(actionButtonPluginDelegate != null)
					{
						actionButtonPluginDelegate.clickOnActionPlugin(ActionButtonPlugin.this, view);
					}
				}
			}
		);

		// Passing the view selects the base PhotoEditorView overload, which looks up each viewable
		// transform's saved data before the Object overload below runs.
		for(ITransform transform : view.getTransforms())
		{
			updateObservers(transform, view);
		}

		// Disapply ignores saved data and only removes the observer.
		return null;
	}

	@Override
	public void disapplyPhotoEditorView(PhotoEditorView view, Object savedData)
	{
		view.removeObserver(this);
	}

	public IActionPluginDelegate getActionButtonPluginDelegate()
	{
		return actionButtonPluginDelegate;
	}

	@Override
	public void photoEditorViewImageChanged(PhotoEditorView view, ImageSource imageSource)
	{

	}

	@Override
	public void photoEditorViewTransformStartEditing(PhotoEditorView view, ITransform transform)
	{

	}

	@Override
	public void photoEditorViewTransformDidChanged(PhotoEditorView view, ITransform transform)
	{

	}

	@Override
	public void photoEditorViewTransformDidPush(PhotoEditorView view, ITransform transform)
	{
		// The base class forwards the pushed transform into updateObservers, so overlays pushed
		// later are handled too.
		super.photoEditorViewTransformDidPush(view, transform);
	}

	@Override
	public void photoEditorViewTransformDidPop(PhotoEditorView view, ITransform transform)
	{

	}

	public void setActionButtonPluginDelegate(IActionPluginDelegate actionButtonPluginDelegate)
	{
		this.actionButtonPluginDelegate = actionButtonPluginDelegate;
	}

	@Override
	protected void updateObservers(ITransform transform, Object savedData)
	{
		if(transform instanceof EnabledImageOverlayTransform)
		{
			ImageOverlayTransform eiot = (ImageOverlayTransform) transform;
			PhotoEditorView peView = eiot.getPhotoEditorViewFromSavedData(savedData);
			Log.d(getTitle(), (new StringBuilder()).append("PhotoEditorView = ").append((peView== null ? "null": peView.toString())).toString());
			// The nested editor gets this same instance, so one delegate receives clicks from both
			// views, each call passing the view that was clicked.
			peView.addPlugin(this);
		}
		else
		{
			super.updateObservers(transform, savedData);
		}
	}
}
