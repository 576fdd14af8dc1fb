package com.bixolon.mpos.event;

/**
 * Hands each kind of event to the listeners of the controller it belongs to.
 */
public interface EventCallbacks {
	Object getEventSource();

	void fireDataEvent(DataEvent e);

	void fireDirectIOEvent(DirectIOEvent e);

	void fireErrorEvent(ErrorEvent e);

	void fireOutputCompleteEvent(OutputCompleteEvent e);

	void fireStatusUpdateEvent(StatusUpdateEvent e);
}
