/*
 * Walks transforms pushed on a PhotoEditorView down to their leaves so that subclasses can react
 * to each one. The PhotoEditorView overload keeps only viewable transforms and fetches their saved
 * data from the view. The Object overload then recurses into compound transforms, giving each sub
 * transform its own part of the saved data.
 */
package be.seltetec.photoeditor.plugin;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.IViewableTransform;
import be.seltetec.photoeditor.transform.viewable.ViewableCompoundTransform;

/**
 * Abstract class which forwards pushed viewable transforms, including the sub transforms
 * of compound transforms, so subclasses can observe them too.
 *
 * @see Plugin
 * @see IPhotoEditorViewObserverPlugin
 */
public abstract class PhotoEditorViewObserverPlugin extends Plugin implements IPhotoEditorViewObserverPlugin
{
	@Override
	public void photoEditorViewTransformDidPush(PhotoEditorView view, ITransform transform)
	{
		updateObservers(transform, view);
	}

	protected void updateObservers(ITransform transform, PhotoEditorView view)
	{
		if(transform instanceof IViewableTransform)
		{
			IViewableTransform ivt = (IViewableTransform) transform;
			// Non-viewable transforms stop here and never reach the Object overload.
			updateObservers(ivt, view.getTransformSavedData(ivt));
		}
	}

	/**
	 * Subclasses override this to catch their transform types and call super for the rest. Leaves
	 * that are not compound end here with no effect.
	 */
	protected void updateObservers(ITransform transform, Object savedData)
	{
		if(transform instanceof ViewableCompoundTransform)
		{
			ViewableCompoundTransform compoundTransform = (ViewableCompoundTransform) transform;
			for(ITransform sub : (Iterable<ITransform>) compoundTransform.getTransforms())
			{
				updateObservers(sub, compoundTransform.getSavedDataOfSubTransform(savedData, sub));
			}
		}
	}
}
