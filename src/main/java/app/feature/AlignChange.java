/*
 * Overrides the text alignment of the style its wrapped feature resolves to, leaving every other
 * style field as the delegate set it. It streams as the delegate's tagged record followed by one
 * alignment byte, and compares and copies by alignment plus delegate.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;

public class AlignChange extends DelegatingFeature {

	public byte align;

	/**
	 * Left empty for Feature.readFeature, which creates it for type tag 5 and then fills delegate
	 * and align through readFrom.
	 */
	protected AlignChange() {
	}

	public AlignChange(byte align) {
		delegate = StyleFeature.defaultStyle;
		this.align = align;
	}

	public AlignChange(byte align, Feature delegate) {
		this.delegate = delegate;
		this.align = align;
	}

	@Override
	public FontStyle resolve(Frame frame) {
		// Builds a new FontStyle from the delegate's result, so the alignment is set on that new
		// object.
		FontStyle result = new FontStyle(delegate.resolve(frame));
		result.align = align;
		return result;
	}

	@Override
	public Feature copy() {
		return new AlignChange(align, delegate.copy());
	}

	@Override
	public void readFrom(final StreamReader streamR) {
		super.readFrom(streamR);
		align = streamR.readByte();
	}

	@Override
	public void writeTo(final StreamWriter streamW) {
		super.writeTo(streamW);
		streamW.writeByte(align);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final AlignChange other = (AlignChange) obj;
			if (align != other.align) {
				result = false;
			} else {
				result = super.equals(obj);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Example: align 3 and a delegate hash of 6 give 3 & 6 = 2.
		return align & super.hashCode();
	}

	@Override
	public String toString() {
		return "F_ChangeAlign[iAlign=" + align + " super="
				+ super.toString() + "]";
	}
}
