// Stand-in for the Mono/Xamarin runtime, which can't be had here: the interface every Java peer
// of a managed object implements.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
