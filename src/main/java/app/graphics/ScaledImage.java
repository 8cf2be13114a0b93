package app.graphics;

import app.monitor.GameEngine;

/**
 * An icon sized as a share of the screen: scaledBy(f) makes it f times the smaller screen side
 * (square), so it keeps its size on any screen.
 */
public class ScaledImage extends NamedImage {
	public float scale = 1;

	public ScaledImage(String path) {
		super(path);
	}

	public Drawable scaledBy(float scale) {
		// This changes this instance and returns it, so the call can be chained.
		this.scale = scale;
		return this;
	}

	public int getWidth() {
		// Example: on a 720 x 1280 screen a scale of 0.1 gives 72 pixels.
		return (int) (Math.min(GameEngine.screenWidth, GameEngine.screenHeight) * scale);
	}

	public int getHeight() {
		return getWidth();
	}
}
