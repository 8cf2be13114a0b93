/*
 * Holds a list of request steps that can be replayed and streamed. read fills the list, attachTo
 * copies each step into a new request under the handled request's parent, and write emits the same
 * list, so reading and then writing keeps the steps in their order.
 */
package app.script;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.serial.Streamable;
import java.util.Objects;

/** A script of requests (kind, code, value), streamed as a count and the requests */
public class ScriptBlock implements Script, Streamable {
	/**
	 * Starts empty so that attachTo, write and hashCode work before any read.
	 */
	private Request[] steps = new Request[0];

	@Override
	public void attachTo(Request request) {
		for (Request step : steps) {
			request.parent.add(new Request(request, step.kind, step.code, step.value));
		}
	}

	@Override
	public void read(StreamReader reader) {
		steps = new Request[reader.readCount()];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new Request(reader);
		}
	}

	@Override
	public void write(StreamWriter writer) {
		writer.writeCount(steps.length);
		for (Request step : steps) {
			step.write(writer);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass() || ((ScriptBlock) obj).steps.length != steps.length) {
			return false;
		}
		final Request[] other = ((ScriptBlock) obj).steps;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].kind != other[i].kind || steps[i].code != other[i].code || !Objects.equals(steps[i].value, other[i].value)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = steps.length;
		for (Request step : steps) {
			// Only kind and code feed the hash, which keeps it consistent with equals; a single
			// step of kind 2 and code 5 hashes to 1*31 + 2*7 + 5 = 50.
			result = result * 31 + step.kind * 7 + step.code;
		}
		return result;
	}
}
