/*
 * Base for features that wrap one inner feature: attaching, matching, applicability and target
 * binding all pass straight to the delegate. Serialization stores the delegate as a nested tagged
 * record, which subclasses follow with their own fields.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.serial.Request;

public abstract class DelegatingFeature extends Feature {

	public Feature delegate;

	@Override
	public void attachTo(final Request request) {
		delegate.attachTo(request);
	}

	@Override
	public boolean isMatched() {
		return delegate.isMatched();
	}

	@Override
	public boolean canApply(boolean forceCurrent) {
		return delegate.canApply(forceCurrent);
	}

	@Override
	public TextLink bindTarget(Frame frame) {
		return delegate.bindTarget(frame);
	}

	@Override
	public void readFrom(final StreamReader streamR) {
		// Reads the nested record through readFeature, so the delegate is null for tag 15 or an
		// unknown tag, and may be an instance shared through the read cache.
		delegate = Feature.readFeature(streamR);
	}

	@Override
	public void writeTo(final StreamWriter streamW) {
		delegate.writeFeature(streamW);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj != null && getClass() == obj.getClass()) {
			final DelegatingFeature other = (DelegatingFeature) obj;
			result = delegate == other.delegate
					|| delegate != null && delegate.equals(other.delegate);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return delegate != null ? delegate.hashCode() : 0xFFFFFF;
	}

	@Override
	public String toString() {
		return "FA_MainChange[fc=" + delegate.toString() + "]";
	}

}
