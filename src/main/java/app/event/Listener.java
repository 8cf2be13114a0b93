package app.event;

import app.serial.Request;

/**
 * Receives requests and events. Every method does nothing unless the implementer handles it.
 */
public interface Listener {
	/**
	 * Each default does nothing, so an implementer overrides only the calls it handles and ignores
	 * the rest.
	 */
	default void handleMessage(Request request) {
	}

	default void reset(Request request) {
	}

	/** Adds a request produced while another was handled, e.g. a link request */
	default void add(Request request) {
	}

	default void post(Event event) {
	}

	default void send(Request request) {
	}

	default void enqueue(Request request) {
	}

	/** Routes an Event or a Request */
	default void dispatch(Object message) {
	}
}
