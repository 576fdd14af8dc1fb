// Stand-in for the Mono/Xamarin runtime: binds SplashActivity's native method to a managed handler
// that calls through to the base Activity method.
package stubs.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import md54b02e6927c7e4ff7d0cb4db19d16b285.SplashActivity;
import mono.android.Runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(SplashActivity.class)
public class ShadowSplashActivity extends ShadowActivity {
	@RealObject
	private SplashActivity peer;

	@Implementation
	protected void n_onCreate(Bundle p0) {
		Runtime.invoke(peer, "n_onCreate");
		reflector(ActivityReflector.class, peer).onCreate(p0);
	}
}
