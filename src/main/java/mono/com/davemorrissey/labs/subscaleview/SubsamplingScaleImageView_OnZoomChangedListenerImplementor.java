/*
 * Forwards the image view's zoom-level callback into managed code. Loading the class registers its
 * one-entry native method table with the Mono runtime, and construction activates the managed
 * peer. onZoomLevelChanged hands its float to n_onZoomLevelChanged unchanged. A lazily created
 * list holds object references until it is cleared.
 */
package mono.com.davemorrissey.labs.subscaleview;

public class SubsamplingScaleImageView_OnZoomChangedListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnZoomChangedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onZoomLevelChanged:(F)V:GetOnZoomLevelChanged_FHandler:Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView/IOnZoomChangedListenerInvoker, Djm.Xamarin.Android.SubsamplingScale.Bindings\n" +
			"";
		mono.android.Runtime.register ("Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView+IOnZoomChangedListenerImplementor, Djm.Xamarin.Android.SubsamplingScale.Bindings", SubsamplingScaleImageView_OnZoomChangedListenerImplementor.class, __md_methods);
	}


	public SubsamplingScaleImageView_OnZoomChangedListenerImplementor ()
	{
		super ();
		// The class check limits peer activation to direct instances, so a subclass constructor
		// does not trigger it here.
		if (this.getClass () == SubsamplingScaleImageView_OnZoomChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView+IOnZoomChangedListenerImplementor, Djm.Xamarin.Android.SubsamplingScale.Bindings", "", this, new java.lang.Object[] {  });
	}


	public void onZoomLevelChanged (float p0)
	{
		n_onZoomLevelChanged (p0);
	}

	private native void n_onZoomLevelChanged (float p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it; a null list, meaning no reference was ever added, is left
	 * alone.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
