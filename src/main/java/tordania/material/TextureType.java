/*
 * Kinds of texture a material can be; each constant carries a code from 0 to 6 in declaration
 * order.
 */
package tordania.material;

public enum TextureType {
	BitmapTexture(0),
	CompressedTexture(1),
	MaskedTexture(2),
	BumpmapTexture(3),
	CubemapTexture(4),
	GroupTexture(5),
	MultibitmapTexture(6);
	
	private int value = 0;

	private TextureType(int value) {
		this.value = value;
	}
}
