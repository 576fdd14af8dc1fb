// Stand-in for the Mono/Xamarin runtime: binds each of MainActivity's native methods to a managed
// handler that calls through to the base Activity method.
package stubs.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import md54b02e6927c7e4ff7d0cb4db19d16b285.MainActivity;
import mono.android.Runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
	@RealObject
	private MainActivity peer;

	/**
	 * Runs none of the app's managed code: Runtime.invoke only records the native name, or throws
	 * UnsatisfiedLinkError when no registration lists it. Each caller then runs Activity's own
	 * method, as a handler doing only base.OnX would.
	 */
	private ActivityReflector base(String nativeName) {
		Runtime.invoke(peer, nativeName);
		return reflector(ActivityReflector.class, peer);
	}

	@Implementation
	protected void n_onDetachedFromWindow() {
		base("n_onDetachedFromWindow").onDetachedFromWindow();
	}

	@Implementation
	protected void n_onCreate(Bundle p0) {
		base("n_onCreate").onCreate(p0);
	}

	@Implementation
	protected void n_onDestroy() {
		base("n_onDestroy").onDestroy();
	}

	@Implementation
	protected void n_onResume() {
		base("n_onResume").onResume();
	}

	@Implementation
	protected void n_onPause() {
		base("n_onPause").onPause();
	}

	@Implementation
	protected void n_onStart() {
		base("n_onStart").onStart();
	}

	@Implementation
	protected boolean n_onKeyUp(int p0, KeyEvent p1) {
		return base("n_onKeyUp").onKeyUp(p0, p1);
	}

	@Implementation
	protected void n_onBackPressed() {
		base("n_onBackPressed").onBackPressed();
	}

	@Implementation
	protected void n_onConfigurationChanged(Configuration p0) {
		base("n_onConfigurationChanged").onConfigurationChanged(p0);
	}

	@Implementation
	protected boolean n_dispatchTouchEvent(MotionEvent p0) {
		return base("n_dispatchTouchEvent").dispatchTouchEvent(p0);
	}
}
