/*
 * Makes any value attached to a request become that request's name.
 */
package app.value;

import app.model.Value;
import app.serial.Request;

public abstract class ValueBase implements Value {

	@Override
	public void attachTo(final Request request) {
		request.name = this;
	}

}
