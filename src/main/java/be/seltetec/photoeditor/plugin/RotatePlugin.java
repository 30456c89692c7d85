/*
 * Adds a rotate button to a PhotoEditorView. Each click turns the image a further 90 degrees and
 * stores the new angle in every RotateTransform on the view. The button is added once the photo
 * view has loaded an image, and it is removed when the image is cleared or the plugin is
 * disapplied. The plugin also spreads to editor views nested in enabled image overlay transforms.
 */
package be.seltetec.photoeditor.plugin;

import android.support.percent.PercentRelativeLayout;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.R;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.EnabledImageOverlayTransform;
import be.seltetec.photoeditor.transform.viewable.RotateTransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class RotatePlugin extends PhotoEditorViewObserverPlugin implements IPlaceHolderPlugin
{
	/**
	 * Supplies the button view and decides whether it is shown. shouldApplyPlugin is asked again
	 * on apply, disapply and image change.
	 */
	public interface IRotatePluginListener<T extends View>
	{
		T getInstanceOfRotationEditView();

		boolean shouldApplyPlugin(PhotoEditorView view);
	}

	/**
	 * Default listener: an image button pinned to the bottom end corner. It uses ALIGN_PARENT_END
	 * on API 17 and later and ALIGN_PARENT_RIGHT before that, and it always applies.
	 */
	public static class SimpleButtonRotatePluginListener implements IRotatePluginListener<View>
	{
		Context context;
		public SimpleButtonRotatePluginListener(Context context)
		{
			this.context = context;
		}

		@Override
		public View getInstanceOfRotationEditView()
		{
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.photo_rotate);
			// PercentRelativeLayout.LayoutParams extends RelativeLayout.LayoutParams, so addRule
			// is available on it.
			RelativeLayout.LayoutParams p =  new PercentRelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				p.addRule(RelativeLayout.ALIGN_PARENT_END);
			}
			else
			{
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			imageView.setLayoutParams(p);
			return imageView;
		}

		@Override
		public boolean shouldApplyPlugin(PhotoEditorView view)
		{
			return true;
		}
	}

	IRotatePluginListener rotatePluginListener;

	public RotatePlugin(@NonNull IRotatePluginListener rotatePluginListener)
	{
		this.rotatePluginListener = rotatePluginListener;
	}

	@Override
	public Object applyOnPhotoEditorView(final PhotoEditorView view)
	{
		view.addObserver(this);
		// Each apply creates a new button. It is returned as saved data, which onImageLoaded,
		// disapply and image change use to find it.
		final View rotateEditView = rotatePluginListener.getInstanceOfRotationEditView();
		rotateEditView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The visitor is sent over the view's elements, and only RotateTransform instances
				// react.
				view.accept(new IPhotoEditorVisitor()
				{
					@Override
					public void visit(PhotoEditorView photoEditorView)
					{

					}

					@Override
					public void visit(ITransform transform)
					{
						if(transform instanceof RotateTransform)
						{
							RotateTransform rt = (RotateTransform) transform;
							// The new angle is always based on the photo view's current
							// orientation. For example, 270 gives (270 + 90) % 360 = 0, and 90
							// gives 180.
							rt.setDegrees((view.getPhotoView().getAppliedOrientation() + 90) % 360);
							view.getPhotoView().setOrientation(rt.getDegrees());
						}
					}

					@Override
					public void visit(PhotoEditor photoEditor)
					{

					}

					@Override
					public void visit(ImageSource imageSource)
					{

					}

					@Override
					public void visit(IPlugin plugin)
					{

					}
				});
			}
		});

		// Transforms already present are walked now. Later ones arrive through
		// photoEditorViewTransformDidPush.
		for(ITransform transform : view.getTransforms())
		{
			updateObservers(transform, view);
		}

		if(rotatePluginListener.shouldApplyPlugin(view))
		{
			final SubsamplingScaleImageView ssiv = view.getPhotoView();

			// Removing before adding avoids adding the button twice, since addView throws if the
			// view already has a parent. It also puts the button last, so it is drawn on top after
			// every load, as long as this apply's button is still the plugin's saved data: a
			// disapplied plugin adds nothing back.
			ssiv.addOnImageEventListeners(new SubsamplingScaleImageView.OnImageEventListener()
			{
				@Override
				public void onReady()
				{
				}

				@Override
				public void onImageLoaded()
				{
					if(view.getPluginSavedData(RotatePlugin.this) == rotateEditView)
					{
						view.removeView(rotateEditView);
						view.addView(rotateEditView);
					}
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

			// If the image is already loaded, the button is added now. Otherwise the listener adds
			// it when loading finishes.
			if(view.getPhotoView().isImageLoaded())
			{
				view.addView(rotateEditView);
			}
		}

		return rotateEditView;
	}

	@Override
	public void disapplyPhotoEditorView(PhotoEditorView view, Object savedData)
	{
		view.removeObserver(this);
		if(rotatePluginListener.shouldApplyPlugin(view))
		{
			// Removal is guarded by the same handler check as apply, evaluated again now.
			view.removeView((View) savedData);
		}
	}

	@Override
	public void photoEditorViewImageChanged(PhotoEditorView view, ImageSource imageSource)
	{
		if(rotatePluginListener.shouldApplyPlugin(view))
		{
			View rotateView = (View) view.getPluginSavedData(this);
			// A cleared image removes the button. The onImageLoaded listener puts it back when a
			// new image finishes loading.
			if(imageSource == null)
			{
				view.removeView(rotateView);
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
		if(transform instanceof EnabledImageOverlayTransform)
		{
			EnabledImageOverlayTransform eiot = (EnabledImageOverlayTransform) transform;
			PhotoEditorView peView = eiot.getPhotoEditorViewFromSavedData(savedData);
			// The nested editor view receives this same instance, so an enabled overlay gets its
			// own rotate button.
			peView.addPlugin(this);
		}
		else
		{
			super.updateObservers(transform, savedData);
		}
	}

	@Override
	public String getTitle()
	{
		return "PlaceHolderPlugin";
	}

	@Override
	public String getDescription()
	{
		return "PlaceHolderPlugin";
	}
}
