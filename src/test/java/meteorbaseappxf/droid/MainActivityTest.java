/*
 * Runs MainActivity under Robolectric through its whole lifecycle, plus a key, configuration,
 * touch and back event. It then checks the logs kept by Runtime and TypeManager through
 * PeerAssert: one registration, one activation, and each callback forwarded in order to its n_
 * method. Runtime's call log is shared by every test, so only the entries appended after `before`
 * are compared.
 */
package meteorbaseappxf.droid;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import md54b02e6927c7e4ff7d0cb4db19d16b285.MainActivity;
import mono.android.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The name the peer must register and activate under; the registration and activation checks
	 * both match on it exactly.
	 */
	private static final String TYPE = "MeteorBaseAppXF.Class.Droid.MainActivity, MeteorBaseAppXF.Class.Droid";

	/** A peer of a managed subclass: it activates itself, so MainActivity's constructor must not. */
	static class SubclassPeer extends MainActivity {
	}

	@Test
	public void launchRegistersActivatesOnceAndForwardsEachLifecycleCall() throws Exception {
		int before = Runtime.getCalls().size();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		MainActivity main = controller.get();
		main.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.onBackPressed();
		controller.pause().stop().destroy();

		PeerAssert.registeredOnceWithItsMethods(TYPE, MainActivity.class, MainActivity.__md_methods);
		assertEquals(1, PeerAssert.activations(TYPE, main));
		// Constructing a SubclassPeer directly must record no activation under MainActivity's type
		// name.
		assertEquals(0, PeerAssert.activations(TYPE, new SubclassPeer()));
		// The expected order has no entry for onStop and ends with n_onDetachedFromWindow after
		// n_onDestroy. Each logged call carries a "MainActivity." prefix, which is stripped before
		// comparing.
		assertEquals(List.of("n_onCreate", "n_onStart", "n_onResume", "n_onKeyUp", "n_onConfigurationChanged",
				"n_dispatchTouchEvent", "n_onBackPressed", "n_onPause", "n_onDestroy", "n_onDetachedFromWindow"),
				Runtime.getCalls().subList(before, Runtime.getCalls().size()).stream().map(c -> c.substring("MainActivity.".length())).toList());
		PeerAssert.keepsAndClearsReferences(main);
	}
}
