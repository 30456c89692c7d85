package be.seltetec.photoeditor.plugin;

import android.support.annotation.NonNull;
import android.view.View;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * This plugin shows a placeholder view instance while the image is not loaded yet.
 *
 */
public class PlaceHolderPlugin extends PhotoEditorViewObserverPlugin implements IPlaceHolderPlugin
{
	/**
	 * Supplies the placeholder view and decides, per editor view, whether it is shown.
	 */
	public interface IPlaceHolderPluginHandler<T extends View>
	{
		/**
		 * Should return a {@link T} instance that will be shown as placeholder.
		 *
		 * @return  Placeholder view.
		 */
		T getInstanceOfPlaceHolderView();

		/**
		 * When this returns true, a placeholder will be shown.
		 *
		 * @param view      The {@link be.seltetec.photoeditor.PhotoEditorView} that might applies this {@link IPlaceHolderPlugin}
		 * @return          Whether to apply the plugin.
		 */
		boolean shouldApplyPlugin(PhotoEditorView view);
	}

	IPlaceHolderPluginHandler placeHolderPluginHandler;

	public PlaceHolderPlugin(@NonNull IPlaceHolderPluginHandler handler)
	{
		placeHolderPluginHandler = handler;
	}

	@Override
	public Object applyOnPhotoEditorView(final PhotoEditorView view)
	{
		view.addObserver(this);
		// One placeholder per apply. It is returned as saved data so disapply and image changes
		// act on this same view.
		final View placeHolderInstance = placeHolderPluginHandler.getInstanceOfPlaceHolderView();
		placeHolderInstance.setEnabled(false);

		// Transforms pushed before registration are walked here. Later pushes arrive through
		// photoEditorViewTransformDidPush.
		for(ITransform transform : view.getTransforms())
		{
			updateObservers(transform, view);
		}

		if(placeHolderPluginHandler.shouldApplyPlugin(view))
		{
			final SubsamplingScaleImageView ssiv = view.getPhotoView();

			// The listener stays attached and removes the placeholder on every load. Removing a
			// view that is not a child does nothing.
			ssiv.addOnImageEventListeners(new SubsamplingScaleImageView.OnImageEventListener()
			{
				@Override
				public void onReady()
				{
				}

				@Override
				public void onImageLoaded()
				{
					view.removeView(placeHolderInstance);
				}

				@Override
				public void onPreviewLoadError(Exception e)
				{

				}

				@Override
				public void onImageLoadError(Exception e)
				{

				}

				@Override
				public void onTileLoadError(Exception e)
				{

				}
			});

			// An image that is already loaded gets no placeholder.
			if(!ssiv.isImageLoaded())
			{
				view.addView(placeHolderInstance);
			}
		}

		// Returned even when shouldApplyPlugin is false, so the saved data is the handler's view
		// either way.
		return placeHolderInstance;
	}

	@Override
	public void disapplyPhotoEditorView(PhotoEditorView view, Object savedData)
	{
		view.removeObserver(this);
		// If the handler answers false here, the placeholder stays attached.
		if(placeHolderPluginHandler.shouldApplyPlugin(view))
		{
			view.removeView((View) savedData);
		}
	}

	@Override
	public void photoEditorViewImageChanged(PhotoEditorView view, ImageSource imageSource)
	{
		if(placeHolderPluginHandler.shouldApplyPlugin(view))
		{
			View placeHolder = (View) view.getPluginSavedData(this);
			// A null image source means the image was cleared, so the placeholder is shown again,
			// removed first in case it is still shown. Any other source removes it.
			if(imageSource == null)
			{
				view.removeView(placeHolder);
				view.addView(placeHolder);
			}
			else
			{
				view.removeView(placeHolder);
			}
		}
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
		super.photoEditorViewTransformDidPush(view, transform);
	}

	@Override
	public void photoEditorViewTransformDidPop(PhotoEditorView view, ITransform transform)
	{

	}

	@Override
	protected void updateObservers(ITransform transform, Object savedData)
	{
		// Overlays carry their own editor view. The plugin is added there only while that view's
		// image is not loaded. Other transforms fall back to the compound walk.
		if(transform instanceof ImageOverlayTransform)
		{
			ImageOverlayTransform ioot = (ImageOverlayTransform) transform;
			PhotoEditorView peView = ioot.getPhotoEditorViewFromSavedData(savedData);
			if(!peView.getPhotoView().isImageLoaded())
			{
				peView.addPlugin(this);
			}
		}
		else
		{
			super.updateObservers(transform, savedData);
		}
	}

	@Override
	public String getTitle()
	{
		// Fixed title instead of the class-name default from Plugin.
		return "PlaceHolderPlugin";
	}

	@Override
	public String getDescription()
	{
		return "PlaceHolderPlugin";
	}
}
