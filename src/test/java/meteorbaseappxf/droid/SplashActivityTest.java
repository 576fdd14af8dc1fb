/*
 * Creates SplashActivity through onCreate only, then checks through PeerAssert that it registered
 * once, activated once and kept and cleared references. The only call it may forward is
 * n_onCreate. Calls logged before the launch are skipped through `before`, since the call log is
 * shared across tests.
 */
package meteorbaseappxf.droid;

import static org.junit.Assert.assertEquals;

import java.util.List;

import md54b02e6927c7e4ff7d0cb4db19d16b285.SplashActivity;
import mono.android.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static final String TYPE = "MeteorBaseAppXF.Class.Droid.SplashActivity, MeteorBaseAppXF.Class.Droid";

	@Test
	public void launchRegistersActivatesAndForwardsOnCreate() throws Exception {
		int before = Runtime.getCalls().size();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

		PeerAssert.registeredOnceWithItsMethods(TYPE, SplashActivity.class, SplashActivity.__md_methods);
		assertEquals(1, PeerAssert.activations(TYPE, splash));
		// Unlike MainActivityTest, the entries are compared with their "SplashActivity." prefix
		// still in place.
		assertEquals(List.of("SplashActivity.n_onCreate"), Runtime.getCalls().subList(before, Runtime.getCalls().size()));
		PeerAssert.keepsAndClearsReferences(splash);
	}
}
