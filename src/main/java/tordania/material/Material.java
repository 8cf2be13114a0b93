/*
 * Contract for a texture resource that MaterialManager registers, uploads and binds.
 */
package tordania.material;

public interface Material {
	
	public void activate();
	public void deactivate();
	public void setRepeat(boolean repeat);

    public TextureType getType();
    public int upload();
    public String getName();
	
}
