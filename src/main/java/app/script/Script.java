package app.script;

import app.serial.Request;

/** What a link runs: it adds its requests to the handled request's source */
public interface Script {
	/**
	 * Implementations add new requests to request.parent rather than running them here.
	 */
	void attachTo(Request request);
}
