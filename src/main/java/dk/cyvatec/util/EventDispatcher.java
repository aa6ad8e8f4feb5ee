package dk.cyvatec.util;

/**
 * Receives the program's named events (player, library, slider, similar songs).
 */
public interface EventDispatcher {
	/**
	 * Implementations match on the event name; arg carries that event's data.
	 */
	void dispatch(Object arg, String event);
}
