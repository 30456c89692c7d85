/*
 * Bridges the image view's state-change callbacks from Java into managed code. The static block
 * registers the class and its native method table with the Mono runtime, and the constructor
 * activates the managed peer. Each listener method then forwards its arguments unchanged to its
 * native counterpart. The reference list keeps Java objects reachable for as long as the managed
 * side holds them.
 */
package mono.com.davemorrissey.labs.subscaleview;

public class SubsamplingScaleImageView_OnStateChangedListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnStateChangedListener
{
	/**
	 * Each entry ends with a newline and has colon-separated fields: native method name, JNI
	 * signature, handler getter and invoker type; the trailing empty string closes the table.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCenterChanged:(Landroid/graphics/PointF;I)V:GetOnCenterChanged_Landroid_graphics_PointF_IHandler:Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView/IOnStateChangedListenerInvoker, Djm.Xamarin.Android.SubsamplingScale.Bindings\n" +
			"n_onScaleChanged:(FI)V:GetOnScaleChanged_FIHandler:Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView/IOnStateChangedListenerInvoker, Djm.Xamarin.Android.SubsamplingScale.Bindings\n" +
			"";
		mono.android.Runtime.register ("Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView+IOnStateChangedListenerImplementor, Djm.Xamarin.Android.SubsamplingScale.Bindings", SubsamplingScaleImageView_OnStateChangedListenerImplementor.class, __md_methods);
	}


	public SubsamplingScaleImageView_OnStateChangedListenerImplementor ()
	{
		super ();
		// Only a direct instance of this exact class activates its managed peer here; a subclass
		// constructor skips this call.
		if (this.getClass () == SubsamplingScaleImageView_OnStateChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Davemorrissey.Labs.Subscaleview.SubsamplingScaleImageView+IOnStateChangedListenerImplementor, Djm.Xamarin.Android.SubsamplingScale.Bindings", "", this, new java.lang.Object[] {  });
	}


	public void onCenterChanged (android.graphics.PointF p0, int p1)
	{
		n_onCenterChanged (p0, p1);
	}

	private native void n_onCenterChanged (android.graphics.PointF p0, int p1);


	public void onScaleChanged (float p0, int p1)
	{
		n_onScaleChanged (p0, p1);
	}

	private native void n_onScaleChanged (float p0, int p1);

	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on the first add; entries stay until monodroidClearReferences
	 * empties it.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
