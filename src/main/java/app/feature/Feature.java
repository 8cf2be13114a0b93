/*
 * Root of the feature chain that turns layout frames into font styles and link actions, plus its
 * tagged serialization. writeFeature emits a one-byte type tag and then the subclass body.
 * readFeature reads the tag, creates the matching empty subclass, lets it read its body, then
 * swaps it for an equal instance held in a twenty-slot most-recently-used cache.
 */
package app.feature;

import app.ErrorReporter;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.serial.Request;
import app.serial.Streamable;

public abstract class Feature implements Streamable {

	private static final CacheEntry[] cache = new CacheEntry[20];

	public abstract Feature copy();

	public abstract FontStyle resolve(Frame frame);

	public abstract boolean isMatched();

	public abstract boolean canApply(boolean forceCurrent);

	public abstract TextLink bindTarget(Frame frame);

	public abstract void attachTo(final Request request);

	/**
	 * Features are not read through this Streamable entry point; it only reports an error, and
	 * reading goes through readFeature.
	 */
	@Override
	public void read(final StreamReader streamR) {
		ErrorReporter.report(this,
				"\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd.2");
	}

	@Override
	public void write(final StreamWriter streamW) {
		ErrorReporter.report(this,
				"\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd.2");
	}

	public abstract void readFrom(final StreamReader streamR);

	public abstract void writeTo(final StreamWriter streamW);

	public static Feature readFeature(final StreamReader streamR) {
		Feature result = null;
		final byte type = streamR.readByte();
		body: {
			switch (type) {
			case 1: {
				result = new StyleFeature();
				break;
			}
			case 2: {
				result = new LinkScript();
				break;
			}
			case 3: {
				result = new TextLink();
				break;
			}
			case 4: {
				result = new FontStyle();
				break;
			}
			case 5: {
				result = new AlignChange();
				break;
			}
			case 6: {
				result = new ColorChange();
				break;
			}
			// Tag 15 has no body and yields null; writeFeature emits it for any subclass it has no
			// tag for.
			case 15: {
				break body;
			}
			default: {
				ErrorReporter.report(
						"ST_Main", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(" + type + ")");
				break body;
			}
			}
			result.readFrom(streamR);
			// reuse an equal cached instance and move it to the front
			final int hash = result.hashCode();
			int i = 0;
			while (i < Feature.cache.length) {
				final CacheEntry entry = Feature.cache[i];
				if (entry == null || hash != entry.hash || !result.equals(entry.feature)) {
					++i;
				} else {
					// Example: a hit at slot 3 moves slots 0 to 2 down to 1 to 3 and puts the hit
					// in slot 0. The caller gets the cached object, so changing it changes it for
					// every earlier reader.
					while (i > 0) {
						Feature.cache[i] = Feature.cache[i - 1];
						--i;
					}
					Feature.cache[0] = entry;
					result = entry.feature;
					return result;
				}
			}
			// not cached yet: drop the oldest entry and insert at the front
			i = Feature.cache.length - 1;
			while (i > 0) {
				Feature.cache[i] = Feature.cache[i - 1];
				--i;
			}
			Feature.cache[0] = new CacheEntry(result);
		}
		return result;
	}

	public void writeFeature(final StreamWriter streamW) {
		if (this instanceof StyleFeature) {
			streamW.writeByte(1);
		} else if (this instanceof LinkScript) {
			streamW.writeByte(2);
		} else if (this instanceof TextLink) {
			streamW.writeByte(3);
		} else if (this instanceof FontStyle) {
			streamW.writeByte(4);
		} else if (this instanceof AlignChange) {
			streamW.writeByte(5);
		} else if (this instanceof ColorChange) {
			streamW.writeByte(6);
		} else {
			streamW.writeByte(15);
			return;
		}
		writeTo(streamW);
	}
}
