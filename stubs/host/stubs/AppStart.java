// Stand-in for the Android host starting the app: under Robolectric it resolves the launcher from the
// manifest, creates it, then takes MainActivity through its lifecycle, printing what ran. It is run by
// the README's start command (mvn -q test -Dtest=AppStart) and fails if any step throws.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;


import md54b02e6927c7e4ff7d0cb4db19d16b285.MainActivity;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		System.out.println("launcher: " + info.activityInfo.name);
		Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).create();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		main.get().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Configuration landscape = new Configuration(main.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.configurationChange(landscape);
		main.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.get().onBackPressed();
		main.pause().stop().destroy();

		for (Runtime.Registration r : Runtime.getRegistrations()) {
			System.out.println("registered: " + r.typeName + " -> " + r.type.getName() + " " + r.methods);
		}
		for (TypeManager.Activation a : TypeManager.getActivations()) {
			System.out.println("activated: " + a.typeName + " for " + a.peer.getClass().getName());
		}
		for (String call : Runtime.getCalls()) {
			System.out.println("ran: " + call);
		}
	}
}
