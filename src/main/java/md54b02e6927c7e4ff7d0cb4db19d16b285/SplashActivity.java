/*
 * Java peer of a managed splash activity that forwards only onCreate to native code. It registers
 * its one-entry method table when the class loads and activates the managed object from the
 * constructor, and refList behaves as in MainActivity.
 */
package md54b02e6927c7e4ff7d0cb4db19d16b285;

public class SplashActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("MeteorBaseAppXF.Class.Droid.SplashActivity, MeteorBaseAppXF.Class.Droid", SplashActivity.class, __md_methods);
	}


	public SplashActivity ()
	{
		super ();
		// Activation runs only when the exact class is SplashActivity, not for subclasses.
		if (getClass () == SplashActivity.class)
			mono.android.TypeManager.Activate ("MeteorBaseAppXF.Class.Droid.SplashActivity, MeteorBaseAppXF.Class.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

	private java.util.ArrayList refList;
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
