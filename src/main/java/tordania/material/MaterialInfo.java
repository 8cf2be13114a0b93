package tordania.material;

/**
 * What MaterialManager needs to rebuild a material: its name, type, mip count and whether it
 * has a separate alpha texture.
 */
public class MaterialInfo {

	public final String name;
	public final TextureType type;
	public final int mipCount;
	public final boolean hasAlpha;

	public MaterialInfo(String name, TextureType type, int mipCount, boolean hasAlpha) {
		this.name = name;
		this.type = type;
		this.mipCount = mipCount;
		this.hasAlpha = hasAlpha;
	}

	/**
	 * No mips and no separate alpha texture.
	 */
	public MaterialInfo(String name, TextureType type) {
		this(name, type, 0, false);
	}
}
