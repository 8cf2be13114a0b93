/*
 * A link whose attachment runs a script instead of sending the link request. It streams like
 * TextLink and then appends a ScriptBlock body, and readFeature creates it for type tag 2.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.script.Script;
import app.script.ScriptBlock;
import app.serial.Request;

public class LinkScript extends TextLink {

	public Script script;

	LinkScript() {
	}

	public LinkScript(Feature delegate, String link, Script fscript) {
		super(delegate, link);
		this.script = fscript;
	}

	@Override
	public void attachTo(final Request request) {
		script.attachTo(request);
	}

	@Override
	public Feature copy() {
		// The delegate is copied, but the original and the copy share the same script object.
		return new LinkScript(delegate.copy(), link, script);
	}

	@Override
	public void readFrom(final StreamReader streamR) {
		super.readFrom(streamR);
		script = new ScriptBlock();
		((ScriptBlock) script).read(streamR);
	}

	@Override
	public void writeTo(final StreamWriter streamW) {
		// Casts to ScriptBlock, so a script of any other class makes writing fail with
		// ClassCastException; readFrom always creates a ScriptBlock.
		super.writeTo(streamW);
		((ScriptBlock) script).write(streamW);
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj != null && getClass() == obj.getClass()) {
			final LinkScript other = (LinkScript) obj;
			// The delegate takes no part in this comparison, unlike in DelegatingFeature.equals.
			result = (link == null ? other.link == null : link
					.equals(other.link))
					&& (activeLink == null ? this.activeLink == null
							: this.activeLink.equals(this.activeLink))
					&& (script == null ? other.script == null : script
							.equals(other.script));
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		if (script != null) {
			result ^= script.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		return "F_LinkScript[sLink=" + link + " super=" + super.toString()
				+ "]";
	}

}
