/*
 * Hosts a zoomable photo view under two full-size overlay layers. It keeps a stack of transforms
 * and a list of plugins applied to that view. Each pushed transform is cloned; viewable ones are
 * applied at once and the data they return is kept to undo them on pop. Observers hear of pushes,
 * pops, changes, image changes and edit starts. At most one viewable transform is edited at a
 * time. Instance state saves the transforms, image source and viewport; restoring re-pushes the
 * transforms, sets the image again and resumes editing on the bottom transform.
 */
package be.seltetec.photoeditor;

import android.support.percent.PercentRelativeLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.IViewableTransform;
import be.seltetec.photoeditor.utils.ParcelableUtils;
import be.seltetec.photoeditor.visitor.IPhotoEditorElement;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

/**
 * Children are added in the order photo view, overlays, editor overlay. Every addView override
 * then brings the editor overlay to the front, so views added later by transforms or plugins still
 * sit under it.
 */
@SuppressWarnings("unused")
public class PhotoEditorView extends PercentRelativeLayout implements ITransformDelegate, IPhotoEditorElement
{
	/**
	 * Pairs a plugin with the object its applyOnPhotoEditorView returned; removePlugin hands that
	 * object back to disapplyPhotoEditorView.
	 */
	private static class PluginEntry
	{
		protected IPlugin plugin;
		
		/**
		 * May be null, both when built with the one-argument constructor and when the plugin
		 * returned null.
		 */
		protected Object savedData;
		
		public PluginEntry(IPlugin plugin)
		{
			this(plugin, null);
		}
		
		/**
		 * Copies both references only, so the copy shares the same plugin and saved data.
		 */
		public PluginEntry(PluginEntry pluginEntry)
		{
			this(pluginEntry.plugin, pluginEntry.savedData);
		}
		
		public PluginEntry(IPlugin plugin, Object savedData)
		{
			this.plugin = plugin;
			this.savedData = savedData;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(this == o)
			{
				return true;
			}
			if(!(o instanceof PluginEntry))
			{
				return false;
			}
			
			PluginEntry that = (PluginEntry) o;
			
			// Null-safe comparison: two entries with null plugins count as equal here.
			if(plugin != null ? !plugin.equals(that.plugin) : that.plugin != null)
			{
				return false;
			}
			
			return savedData != null ? savedData.equals(that.savedData) : that.savedData == null;
			
		}
		
		public IPlugin getPlugin()
		{
			return plugin;
		}
		
		public Object getSavedData()
		{
			return savedData;
		}
		
		@Override
		public int hashCode()
		{
			// Combines both fields with the usual 31 multiplier, null counting as 0, so equal
			// entries get equal hashes.
			int result = plugin != null ? plugin.hashCode() : 0;
			result = 31 * result + (savedData != null ? savedData.hashCode() : 0);
			return result;
		}
		
		public void setPlugin(IPlugin plugin)
		{
			this.plugin = plugin;
		}
		
		public void setSavedData(Object savedData)
		{
			this.savedData = savedData;
		}
		
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("PluginEntry{");
			sb.append("plugin=").append(plugin);
			sb.append(", savedData=").append(savedData);
			sb.append('}');
			return sb.toString();
		}
		
	}
	
	/**
	 * Pairs a transform with data it produced. Only the transform goes into a parcel, so an entry
	 * rebuilt from a parcel always has null savedData.
	 */
	private static class TransformEntry<T extends ITransform> implements Parcelable, Cloneable
	{
		/**
		 * Rebuilds entries through the Parcel constructor; the raw type lets one creator serve any
		 * transform type.
		 */
		public static final Creator<TransformEntry> CREATOR = new Creator<TransformEntry>()
		{
			@SuppressWarnings("unchecked")
			public TransformEntry createFromParcel(Parcel source)
			{
				return new TransformEntry(source);
			}
			
			@SuppressWarnings("unchecked")
			public TransformEntry[] newArray(int size)
			{
				return new TransformEntry[size];
			}
		};
		
		protected Object savedData;
		
		protected T transform;
		
		public TransformEntry(T transform)
		{
			this.transform = transform;
		}
		
		public TransformEntry(T transform, Object savedData)
		{
			this.transform = transform;
			this.savedData = savedData;
		}
		
		/**
		 * The transform's concrete type comes from ParcelableUtils; the cast to T is unchecked.
		 */
		@SuppressWarnings("unchecked")
		protected TransformEntry(Parcel in)
		{
			transform = (T) ParcelableUtils.genericReadFromParcel(in);
		}
		
		/**
		 * Object.clone is shallow, so a clone shares its transform and saved data with the
		 * original.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(this == o)
			{
				return true;
			}
			if(!(o instanceof TransformEntry))
			{
				return false;
			}
			
			TransformEntry that = (TransformEntry) o;
			
			if(transform != null ? !transform.equals(that.transform) : that.transform != null)
			{
				return false;
			}
			// Same null-safe pattern as the transform comparison above.
			return savedData != null ? savedData.equals(that.savedData) : that.savedData == null;
			
		}
		
		public Object getSavedData()
		{
			return savedData;
		}
		
		public T getTransform()
		{
			return transform;
		}
		
		@Override
		public int hashCode()
		{
			int result = transform != null ? transform.hashCode() : 0;
			result = 31 * result + (savedData != null ? savedData.hashCode() : 0);
			return result;
		}
		
		public void setSavedData(Object savedData)
		{
			this.savedData = savedData;
		}
		
		public void setTransform(T transform)
		{
			this.transform = transform;
		}
		
		@Override
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("TransformEntry{");
			sb.append("transform=").append(transform);
			sb.append(", savedData=").append(savedData);
			sb.append('}');
			return sb.toString();
		}
		
		public void writeToParcel(Parcel dest, int flags)
		{
			ParcelableUtils.writeToParcel(dest, flags, transform);
		}
	}
	
	/**
	 * Binds an entry to the IViewableTransform lifecycle: apply stores the returned data, and
	 * disapply, startEditing and stopEditing hand that data back to the transform.
	 */
	private static class ViewableTransformEntry extends TransformEntry<IViewableTransform>
	{
		public ViewableTransformEntry(IViewableTransform transform)
		{
			super(transform);
		}
		
		public ViewableTransformEntry(IViewableTransform transform, Object savedData)
		{
			super(transform, savedData);
		}
		
		protected ViewableTransformEntry(Parcel in)
		{
			super(in);
		}
		
		/**
		 * The result must not be null, because its toString is logged before it is stored.
		 */
		public Object apply(PhotoEditorView photoEditorView)
		{
			Object cache = transform.applyOnPhotoEditorView(photoEditorView);
			Log.d("ViewableTransformEntry", cache.toString());
			savedData = cache;
			return savedData;
		}
		
		public void disapply(PhotoEditorView photoEditorView)
		{
			transform.disapplyPhotoEditorView(photoEditorView, savedData);
		}
		
		/**
		 * The returned editing cache is kept by the caller and passed to stopEditing later.
		 */
		public Object startEditing(PhotoEditorView photoEditorView)
		{
			return transform.startEditingPhotoEditorView(photoEditorView, savedData);
		}
		
		/**
		 * The transform gets both its applied data and the cache startEditing returned.
		 */
		public void stopEditing(PhotoEditorView photoEditorView, Object cache)
		{
			transform.stopEditingPhotoEditorView(photoEditorView, savedData, cache);
		}
		
		public static final Creator<ViewableTransformEntry> CREATOR = new Creator<ViewableTransformEntry>()
		{
			public ViewableTransformEntry createFromParcel(Parcel source)
			{
				return new ViewableTransformEntry(source);
			}
			
			public ViewableTransformEntry[] newArray(int size)
			{
				return new ViewableTransformEntry[size];
			}
		};
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		/**
		 * Writes exactly what the superclass writes, so a viewable entry and a plain entry share
		 * one parcel layout.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
		}
	}
	
	/**
	 * Parcel layout, in order: super state, transforms, image view state, an int flag (1 when an
	 * image source follows, else 0), then the source's class and the source itself. The reading
	 * constructor must keep this order.
	 */
	static class SavedState extends BaseSavedState
	{
		ImageSource imageSource;
		
		ImageViewState imageViewState;
		
		Iterable<? extends ITransform> transforms;
		
		SavedState(Parcelable superState)
		{
			super(superState);
		}
		
		private SavedState(Parcel in)
		{
			super(in);
			transforms = ParcelableUtils.readFromParcel(in);
			imageViewState = in.readParcelable(ImageViewState.class.getClassLoader());
			// The source's class is read before the source, so that class's loader can rebuild it.
			if(in.readInt() > 0)
			{
				imageSource = in.readParcelable(((Class) in.readSerializable()).getClassLoader());
			}
		}
		
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}
			
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
		
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			ParcelableUtils.writeToParcel(out, flags, transforms);
			out.writeParcelable(imageViewState, 0);
			// Mirrors the reading constructor: writing the class first gives the reader a class
			// loader for the source.
			if(imageSource != null)
			{
				out.writeInt(1);
				out.writeSerializable(imageSource.getClass());
				out.writeParcelable(imageSource, flags);
			}
			else
			{
				out.writeInt(0);
			}
		}
	}
	
	/**
	 * Entry currently being edited, or null when nothing is edited.
	 */
	protected ViewableTransformEntry editingTransformEntry;
	
	/**
	 * Cache returned by startEditing; it is handed to stopEditing when editing moves elsewhere,
	 * and is null when nothing is edited.
	 */
	protected Object editingTransformSavedData;
	
	/**
	 * Topmost layer; the addView overrides keep it above every other child.
	 */
	protected PercentRelativeLayout editorOverlayView;
	
	protected ImageSource imageSource;
	
	/**
	 * Middle layer, between the photo view and the editor overlay.
	 */
	protected PercentRelativeLayout overlaysView;
	
	protected SubsamplingScaleImageView photoView;
	
	/**
	 * A LinkedHashSet, so observers are notified in the order they were added and one added twice
	 * is notified once.
	 */
	protected Set<IPhotoEditorViewObserver> observers;
	
	/**
	 * The bottom entry is the first pushed. Raw type, so plain and viewable entries share the
	 * stack.
	 */
	protected Stack<TransformEntry> transformEntries;
	
	/**
	 * Plugin entries in the order they were added.
	 */
	protected Stack<PluginEntry> pluginEntries;
	
	public PhotoEditorView(Context context)
	{
		this(context, (AttributeSet) null);
	}
	
	/**
	 * Each transform is cloned and pushed without starting editing. A null iterable pushes
	 * nothing.
	 */
	public PhotoEditorView(Context context, Iterable<? extends ITransform> transforms)
	{
		this(context, (AttributeSet) null);
		if(transforms != null)
		{
			for(ITransform transform : transforms)
			{
				pushTransform(transform, false);
			}
		}
	}
	
	public PhotoEditorView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * initView builds the stacks and child views; observers must exist before any push, since
	 * pushTransform notifies them.
	 */
	public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
		observers = new LinkedHashSet<>();
	}
	
	/**
	 * The null check covers calls that come before the constructor has created the set.
	 */
	private void adviseObserversImageChanged(ImageSource imageSource)
	{
		if(observers != null)
		{
			for(IPhotoEditorViewObserver observer : observers)
			{
				observer.photoEditorViewImageChanged(this, imageSource);
			}
		}
	}
	
	/**
	 * Visits transforms bottom to top, then plugins in the order added, and this view last.
	 */
	@Override
	public void accept(IPhotoEditorVisitor visitor)
	{
		for(ITransform transform : getTransforms())
		{
			transform.accept(visitor);
		}
		
		for(IPlugin plugin : getPlugins())
		{
			plugin.accept(visitor);
		}
		
		visitor.visit(this);
	}
	
	public void addObserver(IPhotoEditorViewObserver observer)
	{
		observers.add(observer);
	}
	
	/**
	 * The plugin is applied at once, and whatever it returns is kept for its later disapply.
	 */
	public void addPlugin(IPlugin plugin)
	{
		if(plugin == null)
		{
			return;
		}
		
		pluginEntries.add(new PluginEntry(plugin, plugin.applyOnPhotoEditorView(this)));
	}
	
	public void addPlugins(Collection<IPlugin> plugins)
	{
		for(IPlugin plugin : plugins)
		{
			addPlugin(plugin);
		}
	}
	
	@Override
	public void addView(View child)
	{
		super.addView(child);
		bringChildToFront(editorOverlayView);
	}
	
	@Override
	public void addView(View child, int index)
	{
		super.addView(child, index);
		bringChildToFront(editorOverlayView);
	}
	
	@Override
	public void addView(View child, int width, int height)
	{
		super.addView(child, width, height);
		bringChildToFront(editorOverlayView);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		super.addView(child, params);
		bringChildToFront(editorOverlayView);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);
		bringChildToFront(editorOverlayView);
	}
	
	public void cleanView()
	{
		cleanView(false);
	}
	
	/**
	 * Pops from the top so transforms are undone in reverse push order, then removes plugins
	 * unless asked to keep them, then detaches all three layers. Nothing is shown again until
	 * initView rebuilds the layers, as resetView does.
	 */
	public void cleanView(boolean keepPlugins)
	{
		while(!transformEntries.isEmpty())
		{
			popTransform();
		}
		
		if(!keepPlugins)
		{
			// iterate over a copy since removePlugin modifies pluginEntries
			for(PluginEntry pluginEntry : new ArrayList<>(pluginEntries))
			{
				removePlugin(pluginEntry.plugin);
			}
		}
		
		removeView(photoView);
		removeView(overlaysView);
		removeView(editorOverlayView);
	}
	
	/**
	 * Drops entries without calling disapplyPhotoEditorView, unlike removePlugin.
	 */
	public void clearPlugins()
	{
		pluginEntries.clear();
	}
	
	/**
	 * Valid only while a transform is being edited; with none, editingTransformEntry is null and
	 * this throws NullPointerException.
	 */
	public IViewableTransform getEditingTransform()
	{
		return editingTransformEntry.getTransform();
	}
	
	public PercentRelativeLayout getEditorOverlayView()
	{
		return editorOverlayView;
	}
	
	public ImageSource getImageSource()
	{
		return imageSource;
	}
	
	public Iterable<IPhotoEditorViewObserver> getObservers()
	{
		return observers;
	}
	
	public PercentRelativeLayout getOverlaysView()
	{
		return overlaysView;
	}
	
	public SubsamplingScaleImageView getPhotoView()
	{
		return photoView;
	}
	
	/**
	 * Matches by equals and returns the first match in the order added. removePlugin matches by
	 * identity instead.
	 */
	protected PluginEntry getPluginEntry(IPlugin plugin)
	{
		for(PluginEntry founded : pluginEntries)
		{
			if(founded.getPlugin().equals(plugin))
			{
				return founded;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null both for an unknown plugin and for a plugin whose apply returned null.
	 */
	public Object getPluginSavedData(IPlugin plugin)
	{
		PluginEntry pluginEntry = getPluginEntry(plugin);
		
		if(pluginEntry == null)
		{
			return null;
		}
		
		return pluginEntry.getSavedData();
	}
	
	/**
	 * Returns a fresh copy in the order added, so changing it leaves the stored entries alone.
	 */
	public Iterable<? extends IPlugin> getPlugins()
	{
		Stack<IPlugin> plugins = new Stack<>();
		
		for(PluginEntry pluginEntry : pluginEntries)
		{
			plugins.push(pluginEntry.plugin);
		}
		
		return plugins;
	}
	
	/**
	 * Searches from the bottom with equals, so the first-pushed equal transform wins. A match on a
	 * non-viewable entry fails the cast with ClassCastException.
	 */
	protected ViewableTransformEntry getTransformEntry(IViewableTransform transform)
	{
		for(TransformEntry founded : transformEntries)
		{
			if(founded.getTransform().equals(transform))
			{
				return (ViewableTransformEntry) founded;
			}
		}
		
		return null;
	}
	
	public Object getTransformSavedData(IViewableTransform transform)
	{
		TransformEntry transformEntry = getTransformEntry(transform);
		
		if(transformEntry == null)
		{
			return null;
		}
		
		return transformEntry.getSavedData();
	}
	
	/**
	 * A fresh copy in bottom-to-top order, since Stack iterates from index 0. onSaveInstanceState
	 * keeps this copy.
	 */
	public Iterable<ITransform> getTransforms()
	{
		Stack<ITransform> transforms = new Stack<>();
		
		for(TransformEntry transformEntry : transformEntries)
		{
			transforms.push(transformEntry.transform);
		}
		
		return transforms;
	}
	
	protected void initView()
	{
		initView(false);
	}
	
	/**
	 * The transform stack is always replaced. The plugin stack is kept only when keepPlugins is
	 * true and one already exists, so the first call always creates it.
	 */
	protected void initView(boolean keepPlugins)
	{
		transformEntries = new Stack<>();
		if(!(pluginEntries != null && keepPlugins))
		{
			pluginEntries = new Stack<>();
		}
		
		// photoView must be assigned before setEnabled, because the override forwards to it.
		photoView = new DebugSubsamplingScaleImageView(getContext());
		photoView.setBackgroundColor(Color.TRANSPARENT);
		photoView.setQuickScaleEnabled(false);
		setEnabled(true);
		// SCALE_TYPE_CENTER_CROP keeps the image filling the view at minimum zoom; quick-scale
		// zoom is off.
		photoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
		addView(photoView);
		
		overlaysView = new DebugPercentRelativeLayout(getContext());
		overlaysView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlaysView);
		
		editorOverlayView = new DebugPercentRelativeLayout(getContext());
		editorOverlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(editorOverlayView);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Log.d("PhotoEditorView", "onInterceptTouchEvent :: " + this.toString());
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Any other state type goes straight to the superclass.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if(!(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}
		
		SavedState savedState = (SavedState) state;
		
		super.onRestoreInstanceState(savedState.getSuperState());
		
		// Each saved transform is cloned and applied again, and observers are notified of every
		// push.
		for(ITransform transform : savedState.transforms)
		{
			pushTransform(transform);
		}
		
		// The saved image is set again before its view state is put back: a Uri source by its URI,
		// any other by its bitmap when it has one.
		if(savedState.imageSource instanceof UriImageSource)
		{
			setImageUri(((UriImageSource) savedState.imageSource).getUri());
		}
		else if(savedState.imageSource != null && savedState.imageSource.getBitmap() != null)
		{
			setImageBitmap(savedState.imageSource.getBitmap());
		}
		
		// The viewport is restored after the image is set, so it applies to the new image.
		photoView.restoreState(savedState.imageViewState);
		
		try
		{
			// The stack iterates bottom-first, so editing resumes on the first transform that was
			// pushed when it is viewable. With no transforms, next() throws, and that is ignored.
			ITransform bottomTransform = getTransforms().iterator().next();
			if(bottomTransform instanceof IViewableTransform)
			{
				setEditingTransform((IViewableTransform) bottomTransform);
			}
		}
		catch(NoSuchElementException ignored)
		{
		}
	}
	
	/**
	 * Saved data kept by entries is not part of the state; on restore, each viewable transform is
	 * applied again to rebuild it.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.transforms = getTransforms();
		savedState.imageSource = imageSource;
		savedState.imageViewState = photoView.getState();
		return savedState;
	}
	
	/**
	 * Returns null on an empty stack. Otherwise the order is: stop editing if this entry was
	 * edited, undo a viewable transform, report the change, then report the pop.
	 */
	public ITransform popTransform()
	{
		if(transformEntries.isEmpty())
		{
			return null;
		}
		
		TransformEntry transformEntry = transformEntries.pop();
		
		// A popped entry that is being edited stops being edited before it is disapplied.
		if(transformEntry == editingTransformEntry)
		{
			setEditingTransform(null);
		}
		
		if(transformEntry instanceof ViewableTransformEntry)
		{
			((ViewableTransformEntry) transformEntry).disapply(this);
		}
		
		transformChanged(transformEntry.transform);
		
		for(IPhotoEditorViewObserver observer : observers)
		{
			observer.photoEditorViewTransformDidPop(this, transformEntry.transform);
		}
		
		return transformEntry.transform;
	}
	
	public void pushTransform(ITransform transform)
	{
		pushTransform(transform, false);
	}
	
	/**
	 * The clone, not the caller's instance, is stored, so later equals lookups compare against the
	 * clone. If cloning is unsupported, null is pushed as a plain entry.
	 */
	public void pushTransform(ITransform transform, boolean startEditing)
	{
		ITransform clonedTransform;
		try
		{
			clonedTransform = (ITransform) transform.clone();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
			clonedTransform = null;
		}
		
		if(clonedTransform instanceof IViewableTransform)
		{
			IViewableTransform viewableTransform = ((IViewableTransform) clonedTransform);
			ViewableTransformEntry viewableTransformEntry = new ViewableTransformEntry(viewableTransform);
			// Applied before the push, so the transform sees the stack without itself; the applied
			// data is stored in the entry.
			viewableTransformEntry.apply(this);
			transformEntries.push(viewableTransformEntry);
			
			for(IPhotoEditorViewObserver observer : observers)
			{
				observer.photoEditorViewTransformDidPush(this, clonedTransform);
			}
			
			// The delegate is set after observers hear of the push, so delegate callbacks start
			// only then.
			viewableTransform.setDelegate(this);
			
			// Editing starts last, because setEditingTransform looks the transform up in the
			// stack.
			if(startEditing)
			{
				setEditingTransform(viewableTransform);
			}
		}
		else
		{
			TransformEntry<ITransform> transformEntry = new TransformEntry<>(clonedTransform);
			transformEntries.push(transformEntry);
			
			for(IPhotoEditorViewObserver observer : observers)
			{
				// This branch hands observers the caller's instance; the viewable branch hands
				// them the clone.
				observer.photoEditorViewTransformDidPush(this, transform);
			}
		}
		
		transformChanged(clonedTransform);
	}
	
	public void removeObserver(IPhotoEditorViewObserver observer)
	{
		observers.remove(observer);
		
	}
	
	/**
	 * Matches by identity only; an unknown plugin is ignored. It is undone with its saved data
	 * before its entry is dropped.
	 */
	public void removePlugin(IPlugin plugin)
	{
		if(plugin == null)
		{
			return;
		}
		
		PluginEntry pluginEntryToRemove = null;
		
		for(PluginEntry pluginEntry : pluginEntries)
		{
			if(pluginEntry.plugin == plugin)
			{
				pluginEntryToRemove = pluginEntry;
				break;
			}
		}
		
		if(pluginEntryToRemove == null)
		{
			return;
		}
		
		plugin.disapplyPhotoEditorView(this, pluginEntryToRemove.savedData);
		pluginEntries.remove(pluginEntryToRemove);
	}
	
	public void removePlugins(Collection<IPlugin> plugins)
	{
		if(plugins == null)
		{
			return;
		}
		
		for(IPlugin plugin : plugins)
		{
			removePlugin(plugin);
		}
	}
	
	public void resetView()
	{
		resetView(false);
	}
	
	/**
	 * Observers survive a reset. Plugins are kept only with keepPlugins, and even then they are
	 * not applied to the new layers.
	 */
	public void resetView(boolean keepPlugins)
	{
		cleanView(keepPlugins);
		initView(keepPlugins);
	}
	
	/**
	 * Passing the transform already being edited does nothing, and passing null ends editing. For
	 * a transform that is not on the stack, the current one is still stopped and cleared before
	 * IllegalArgumentException is thrown. Example: editing A, then calling with an unpushed B
	 * stops A, leaves nothing edited and throws.
	 */
	public void setEditingTransform(IViewableTransform transform)
	{
		if(editingTransformEntry != null && editingTransformEntry.getTransform().equals(transform))
		{
			return;
		}
		
		if(editingTransformEntry != null)
		{
			editingTransformEntry.stopEditing(this, editingTransformSavedData);
		}
		
		editingTransformEntry = getTransformEntry(transform);
		editingTransformSavedData = null;
		
		if(editingTransformEntry == null && transform != null)
		{
			throw new IllegalArgumentException("transform not exists");
		}
		
		if(editingTransformEntry != null)
		{
			editingTransformSavedData = editingTransformEntry.startEditing(this);
		}
	}
	
	public void setEditionEnabled(boolean editionEnabled)
	{
		// Forwarded unchanged to the photo view.
		photoView.setEditionEnabled(editionEnabled);
	}
	
	/**
	 * Keeps the photo view's enabled state in step with this layout.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		photoView.setEnabled(enabled);
	}
	
	/**
	 * Each image setter shows the image, records a matching ImageSource for saved state, then
	 * notifies observers. The two ImageSource types are told apart by their full names.
	 */
	public void setImageAsset(String imageAsset)
	{
		photoView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.asset(imageAsset));
		imageSource = be.seltetec.photoeditor.imagesource.ImageSource.newInstance(imageAsset);
		adviseObserversImageChanged(imageSource);
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		photoView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
		imageSource = be.seltetec.photoeditor.imagesource.ImageSource.newInstance(bitmap);
		adviseObserversImageChanged(imageSource);
	}
	
	public void setImageUri(Uri uri)
	{
		photoView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(uri));
		imageSource = be.seltetec.photoeditor.imagesource.ImageSource.newInstance(uri);
		adviseObserversImageChanged(imageSource);
	}
	
	/**
	 * Replaces the set with a copy in the given order; duplicates collapse into one.
	 */
	public void setObservers(Collection<IPhotoEditorViewObserver> observers)
	{
		this.observers = new LinkedHashSet<>(observers);
	}
	
	/**
	 * Old entries are dropped without being undone; each new plugin is then applied and recorded.
	 */
	public void setPluginEntries(Collection<IPlugin> plugins)
	{
		pluginEntries.clear();
		addPlugins(plugins);
	}
	
	/**
	 * Called by this view after every push and pop, and by transforms through the delegate.
	 */
	@Override
	public void transformChanged(ITransform transform)
	{
		for(IPhotoEditorViewObserver observer : observers)
		{
			observer.photoEditorViewTransformDidChanged(this, transform);
		}
	}
	
	@Override
	public void transformDidEditPhotoEditorView(ITransform transform, PhotoEditorView photoEditorView)
	{
	}
	
	/**
	 * Relays a transform's edit start to every observer.
	 */
	@Override
	public void transformStartEditingOnPhotoEditorView(ITransform transform, PhotoEditorView photoEditorView)
	{
		for(IPhotoEditorViewObserver observer : observers)
		{
			observer.photoEditorViewTransformStartEditing(this, transform);
		}
	}
	
	/**
	 * Logs each intercepted touch event, then defers to the usual handling.
	 */
	public class DebugPercentRelativeLayout extends PercentRelativeLayout
	{
		
		public DebugPercentRelativeLayout(Context context)
		{
			super(context);
		}
		
		public DebugPercentRelativeLayout(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		public DebugPercentRelativeLayout(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			Log.d("PercentRelativeLayout", "onInterceptTouchEvent :: " + this.toString());
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	/**
	 * Logs each touch event, then lets the image view handle it as usual.
	 */
	public class DebugSubsamplingScaleImageView extends SubsamplingScaleImageView
	{
		
		public DebugSubsamplingScaleImageView(Context context, AttributeSet attr)
		{
			super(context, attr);
		}
		
		public DebugSubsamplingScaleImageView(Context context)
		{
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(@NonNull MotionEvent event)
		{
			Log.d("SubsamplingScaleIV", "onTouchEvent :: " + this.toString());
			return super.onTouchEvent(event);
		}
	}
}
