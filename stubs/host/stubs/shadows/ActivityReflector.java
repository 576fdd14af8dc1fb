// Part of the stand-in for the Mono/Xamarin runtime: calls Activity's own lifecycle methods, as a
// managed handler's base.OnX(...) does.
package stubs.shadows;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@ForType(Activity.class)
interface ActivityReflector {
	@Direct
	void onCreate(Bundle savedInstanceState);

	@Direct
	void onStart();

	@Direct
	void onResume();

	@Direct
	void onPause();

	@Direct
	void onDestroy();

	@Direct
	void onDetachedFromWindow();

	@Direct
	boolean onKeyUp(int keyCode, KeyEvent event);

	@Direct
	void onBackPressed();

	@Direct
	void onConfigurationChanged(Configuration newConfig);

	@Direct
	boolean dispatchTouchEvent(MotionEvent ev);
}
