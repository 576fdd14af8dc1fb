// Stand-in for the Mono/Xamarin runtime, which can't be had here: it records each managed peer it
// is asked to activate instead of creating a managed object.
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TypeManager {

	/** One activation: the managed type name and the Java peer it was activated for. */
	public static final class Activation {
		public final String typeName;
		public final Object peer;

		Activation(String typeName, Object peer) {
			this.typeName = typeName;
			this.peer = peer;
		}
	}

	private static final List<Activation> activations = new CopyOnWriteArrayList<>();

	public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
		activations.add(new Activation(typeName, instance));
	}

	public static List<Activation> getActivations() {
		return activations;
	}
}
