/*
 * Overrides the text color of the style its wrapped feature resolves to. It streams as the
 * delegate's tagged record followed by an int color, and readFeature creates it for type tag 6
 * before filling it through readFrom.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;

public class ColorChange extends DelegatingFeature {

	public int color;

	protected ColorChange() {
	}

	public ColorChange(int color, Feature delegate) {
		this.delegate = delegate;
		this.color = color;
	}

	@Override
	public FontStyle resolve(Frame frame) {
		// The delegate is resolved first, so a color set further down the chain is replaced by
		// this one.
		FontStyle result = new FontStyle(delegate.resolve(frame));
		result.color = color;
		return result;
	}

	@Override
	public Feature copy() {
		return new ColorChange(color, delegate.copy());
	}

	@Override
	public void readFrom(final StreamReader streamR) {
		// Delegate first, then color, matching the order writeTo emits; changing the order on one
		// side only misaligns the stream.
		super.readFrom(streamR);
		color = streamR.readInt();
	}

	@Override
	public void writeTo(final StreamWriter streamW) {
		super.writeTo(streamW);
		streamW.writeInt(color);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final ColorChange other = (ColorChange) obj;
			if (color != other.color) {
				result = false;
			} else {
				result = super.equals(obj);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Mixes the color into the delegate's hash, which DelegatingFeature also gives for a null delegate.
		return color ^ super.hashCode();
	}

	@Override
	public String toString() {
		return "F_ChangeColorText[iColor=" + color + " super="
				+ super.toString() + "]";
	}
}
