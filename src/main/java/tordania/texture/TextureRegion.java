package tordania.texture;

/**
 * A region of a GroupTexture atlas: its pixel place (x, y), the height of its atlas row, and
 * its texture-space origin (u, v) and size.
 */
public class TextureRegion {

	/**
	 * These are plain unchecked fields; nothing here keeps the pixel and texture-space values in
	 * step.
	 */
	public float u, v, uSize, vSize;
	public int x, y, rowHeight;
}
