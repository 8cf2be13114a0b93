package app.graphics;

/**
 * An image made of square cells of cellSize pixels; the frame position and size tell the part
 * that is used. It is drawn stretched over its box.
 */
public class SpriteSheet extends NamedImage {
	public int frameX, frameY, frameWidth, frameHeight;
	public int cellSize;

	/**
	 * The values are kept as given, with no range check.
	 */
	public SpriteSheet(String path, int frameX, int frameY, int frameWidth, int frameHeight, int cellSize) {
		super(path);
		this.frameX = frameX;
		this.frameY = frameY;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.cellSize = cellSize;
	}
}
