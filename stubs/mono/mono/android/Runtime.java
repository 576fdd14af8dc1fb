// Stand-in for the Mono/Xamarin runtime, which can't be had here. It keeps each registered managed
// type with its Java class and method table, refusing a table entry whose native method the class
// doesn't declare with that JNI signature, and records each native call a peer makes through it.
package mono.android;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Runtime {

	/** One registered managed type: its name, its Java peer class and the native names it binds. */
	public static final class Registration {
		public final String typeName;
		public final Class<?> type;
		public final List<String> methods;

		Registration(String typeName, Class<?> type, List<String> methods) {
			this.typeName = typeName;
			this.type = type;
			this.methods = methods;
		}
	}

	private static final List<Registration> registrations = new CopyOnWriteArrayList<>();
	private static final List<String> calls = new CopyOnWriteArrayList<>();

	/**
	 * Registers a managed type. Each line of methods is "native name:JNI signature:handler getter".
	 */
	public static void register(String typeName, Class<?> type, String methods) {
		List<String> names = new ArrayList<>();
		for (String line : methods.split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] entry = line.split(":");
			if (entry.length != 3 || findNative(type, entry[0], entry[1]) == null) {
				throw new IllegalArgumentException("no native " + line + " in " + type.getName());
			}
			names.add(entry[0]);
		}
		registrations.add(new Registration(typeName, type, names));
	}

	public static List<Registration> getRegistrations() {
		return registrations;
	}

	/**
	 * Called by a peer's native method: records "Class.n_name" as the managed handler would run, or
	 * throws as an unbound native does when no registration of the peer's class lists it.
	 */
	public static void invoke(Object peer, String nativeName) {
		for (Class<?> c = peer.getClass(); c != null; c = c.getSuperclass()) {
			for (Registration r : registrations) {
				if (r.type == c && r.methods.contains(nativeName)) {
					calls.add(c.getSimpleName() + "." + nativeName);
					return;
				}
			}
		}
		throw new UnsatisfiedLinkError(peer.getClass().getName() + "." + nativeName);
	}

	public static List<String> getCalls() {
		return calls;
	}

	private static Method findNative(Class<?> type, String name, String signature) {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && jniSignature(m).equals(signature)) {
				return m;
			}
		}
		return null;
	}

	private static String jniSignature(Method m) {
		StringBuilder sb = new StringBuilder("(");
		for (Class<?> p : m.getParameterTypes()) {
			sb.append(descriptor(p));
		}
		return sb.append(')').append(descriptor(m.getReturnType())).toString();
	}

	private static String descriptor(Class<?> c) {
		if (c.isArray()) {
			return "[" + descriptor(c.getComponentType());
		}
		if (!c.isPrimitive()) {
			return "L" + c.getName().replace('.', '/') + ";";
		}
		return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class,
				int.class, long.class, float.class, double.class, void.class).indexOf(c)));
	}
}
