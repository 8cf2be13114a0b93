/*
 * Holds the per-draw settings of a mesh: shader id, texture id, vertex size, offset, index base,
 * scale, an enabled flag and a name. Texture and shader ids can be set directly or looked up by
 * name through Engine's texture and shader managers. copy carries over name, shader, texture,
 * offset, vertex size, index base and the enabled flag; scale starts at 0f in the copy.
 */
package tordania.buffer;

import tordania.core.Engine;
import tordania.shader.manager.ShaderType;
import tordania.material.Material;

public class RenderState {

    private String name = "";
    /**
     * The default shader id comes from ShaderType.
     */
    public int shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
    private int vertexSize = 4;
    private int offset = 0;
    /**
     * -1 means no texture has been set or registered.
     */
    private int textureId = -1;
    private int indexBase = -1;
    private float scale = 0f;
    private boolean enabled = true;

    public RenderState() {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTexture(Material texture) {
        // Stores whatever id the texture manager returns for the material.
        this.textureId = Engine.getTextureManager().register(texture);
    }

    public void setTextureName(String name) {
        this.textureId = Engine.getTextureManager().register(name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public float getScale() {
        return this.scale;
    }

    public void setIndexBase(int base) {
        this.indexBase = base;
    }

    public void setShaderName(String name)  {
        // Replaces the shader id with the manager's id for this name.
        this.shader = Engine.getShaderManager().getShaderId(name);
    }

    public int getTextureId() {
        return this.textureId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getIndexBase() {
        return indexBase;
    }

    public void setVertexSize(int size) {
        this.vertexSize = size;
    }

    public int getOffset() {
        return offset;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public String getName() {
        return name;
    }

    public RenderState copy() {
        RenderState newState = new RenderState();

        // new String makes a separate String object with the same text.
        newState.setName(new String(name));
        newState.shader = this.shader;
        newState.setTextureId(textureId);
        newState.setOffset(offset);
        newState.setVertexSize(vertexSize);
        newState.setIndexBase(indexBase);
        newState.setEnabled(this.enabled);

        return newState;
    }

    @Override
    public Object clone() {
        // Delegates to copy rather than super.clone, so the class does not need Cloneable.
        return this.copy();
    }

}
