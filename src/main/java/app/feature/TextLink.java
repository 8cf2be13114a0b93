/*
 * A clickable span whose style depends on whether its link matches the static activeLink, which
 * every TextLink shares. Attaching it queues a request that carries the link text. activate and
 * clearActive set and reset that shared link, and isMatched and canApply read it, comparing
 * without regard to case.
 */
package app.feature;

import app.config.AppConstants;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.monitor.GameEngine;
import app.serial.Request;
import app.value.StringValue;

public class TextLink extends DelegatingFeature {

	public String link = null;

	/**
	 * The hash of every TextLink includes this, so hashes change whenever it changes.
	 */
	public static String activeLink;

	public static void clearActive() {
		activeLink = null;
	}

	protected TextLink() {
	}

	public TextLink(Feature delegate, String link) {
		this.delegate = delegate;
		this.link = link;
	}

	@Override
	public FontStyle resolve(Frame frame) {
		// The delegate is not consulted: the result comes only from the shared link styles.
		final FontStyle result = StyleFeature.linkStyle.resolve(frame);
		if (activeLink != null && link != null && link.equalsIgnoreCase(activeLink)) {
			return StyleFeature.activeLinkStyle.resolve(frame);
		}
		return result;
	}

	@Override
	public void attachTo(final Request request) {
		GameEngine.instance.beforeRequest();
		// Adds the new request beside the given one, under its parent, carrying the link as a
		// StringValue.
		request.parent.add(new Request(request, AppConstants.linkType,
				AppConstants.linkAction, new StringValue(link)));
	}

	@Override
	public boolean isMatched() {
		return link != null && activeLink != null
				&& link.equalsIgnoreCase(activeLink);
	}

	@Override
	public boolean canApply(boolean forceCurrentFormat) {
		// Example: link "Home" with active "home" is matched, so this is false unless
		// forceCurrentFormat is true; with a null link it is false either way.
		return link != null && (forceCurrentFormat || !isMatched());
	}

	@Override
	public Feature copy() {
		return new TextLink(delegate.copy(), link);
	}

	@Override
	public TextLink bindTarget(Frame frame) {
		return this;
	}

	@Override
	public void readFrom(final StreamReader streamR) {
		super.readFrom(streamR);
		link = streamR.readString();
	}

	@Override
	public void writeTo(final StreamWriter streamW) {
		super.writeTo(streamW);
		streamW.writeString(link);
	}

	public void activate() {
		activeLink = link;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj != null && getClass() == obj.getClass()) {
			final TextLink other = (TextLink) obj;
			// The link is compared case-sensitively here, unlike in isMatched.
			result = (link == null ? other.link == null : link
					.equals(other.link))
					&& (activeLink == null ? activeLink == null : activeLink
							.equals(activeLink));
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 0;
		if (link != null) {
			result ^= link.hashCode();
		}
		if (activeLink != null) {
			result ^= activeLink.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		return "F_LinkText[sLink=" + this.link + " super=" + super.toString()
				+ "]";
	}
}
