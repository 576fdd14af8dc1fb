/*
 * Shared assertions for the activity peer tests, reading the global logs kept by Runtime and
 * TypeManager. Those logs accumulate across tests, so every check filters by type name or by peer
 * identity rather than counting all entries.
 */
package meteorbaseappxf.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import mono.android.TypeManager;

/** What every activity peer's test checks: one registration, one activation, references kept and cleared. */
final class PeerAssert {

	/**
	 * Each line of the __md_methods text contributes the part before its first ':', and the single
	 * matching registration must list those names in the same order.
	 */
	static void registeredOnceWithItsMethods(String typeName, Class<?> peer, String mdMethods) {
		List<String> listed = new ArrayList<>();
		for (String line : mdMethods.split("\n")) {
			listed.add(line.split(":")[0]);
		}
		List<Runtime.Registration> found = new ArrayList<>();
		for (Runtime.Registration r : Runtime.getRegistrations()) {
			if (r.typeName.equals(typeName)) {
				found.add(r);
			}
		}
		assertEquals(1, found.size());
		assertSame(peer, found.get(0).type);
		assertEquals(listed, found.get(0).methods);
	}

	/**
	 * Matches by object identity, so only activations of this exact peer are counted, and each one
	 * must carry the expected type name.
	 */
	static int activations(String typeName, Object peer) {
		int count = 0;
		for (TypeManager.Activation a : TypeManager.getActivations()) {
			if (a.peer == peer) {
				assertEquals(typeName, a.typeName);
				count++;
			}
		}
		return count;
	}

	/**
	 * Reads the private refList field reflectively on the peer's own runtime class, so a class
	 * that does not declare refList fails with NoSuchFieldException.
	 */
	static void keepsAndClearsReferences(mono.android.IGCUserPeer peer) throws Exception {
		Object held = new Object();
		peer.monodroidAddReference(held);
		Field refList = peer.getClass().getDeclaredField("refList");
		refList.setAccessible(true);
		assertEquals(List.of(held), refList.get(peer));
		peer.monodroidClearReferences();
		assertEquals(List.of(), refList.get(peer));
	}

	private PeerAssert() {
	}
}
