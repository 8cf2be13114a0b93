/*
 * Builds one width by height quad centred on the origin from four vertices and two triangles. When
 * vertical it lies in the xz plane facing +y; otherwise it lies in the xy plane facing +z. Uvs
 * scaled by the repeat factors, normals and a per-vertex copy of uvRect are each optional.
 */
package tordania.graphics.shape;

import tordania.scene2.RenderNode;
import tordania.math.UvRect;

public class Plane extends RenderNode {

    public Plane(float width, float height, float repeatX, float repeatY, UvRect uvRect, boolean normals, boolean vertical) {
        super();
        renderData.hasNormals = normals;
        renderData.hasUvRects = true;
        build(width, height, repeatX, repeatY, uvRect, vertical, normals);
    }

    public Plane(float width, float height, float repeatX, float repeatY, boolean normals, boolean vertical) {
        // hasNormals is left to build, which sets it along with hasUvRects.
        renderData.hasUvRects = false;
        build(width, height, repeatX, repeatY, null, vertical, normals);
    }

    private void build(float width, float height, float repeatX, float repeatY, UvRect uvRect, boolean vertical, boolean normals) {
        renderData.hasNormals = normals;
        if (uvRect == null) {
            renderData.hasUvRects = false;
        } else {
            renderData.hasUvRects = true;
        }
        // A zero repeat on either axis turns uvs off; otherwise hasUvs keeps whatever renderData
        // already holds.
        if (repeatX == 0 || repeatY == 0) {
            renderData.hasUvs = false;
        }
        renderData.allocate();
        // Four vertices need 12 position floats, 8 uv floats, 16 uv-rect floats and 12 normal
        // floats, plus six indices.
        renderData.positions.count = 12;
        if (renderData.hasUvs) {
            renderData.uvs.count = 8;
        }
        if (renderData.hasUvRects) {
            renderData.uvRects.count = 16;
        }
        if (renderData.hasNormals) {
            renderData.normals.count = 12;
        }
        renderData.indices.count = 6;
        bounds.setOffset(6);
        renderData.setBounds(bounds);
        // The corners come in the order top-left, bottom-right, bottom-left, top-right; e.g. width
        // 4 and height 2 put vertex 1 at (2, -1, 0) in the horizontal case.
        float wD2 = 0.5f * width, hD2 = 0.5f * height;
        if (vertical) {
            renderData.positions.data = new float[]{
                    -wD2, 0, hD2,
                    wD2, 0, -hD2,
                    -wD2, 0, -hD2,
                    wD2, 0, hD2
            };
        } else {
            renderData.positions.data = new float[]{
                    -wD2, hD2, 0,
                    wD2, -hD2, 0,
                    -wD2, -hD2, 0,
                    wD2, hD2, 0
            };
        }
        if (renderData.hasUvs) {
            // Vertex 0 gets (0, 0) and vertex 1 gets (repeatX, repeatY), so a repeat of 2 doubles
            // the uv range across the quad.
            renderData.uvs.data = new float[]{
                    0 * repeatX, 0 * repeatY,
                    1 * repeatX, 1 * repeatY,
                    0 * repeatX, 1 * repeatY,
                    1 * repeatX, 0 * repeatY
            };
        }
        if (renderData.hasUvRects) {
            renderData.uvRects.data = new float[]{
                    uvRect.u1, uvRect.v1, uvRect.u2, uvRect.v2,
                    uvRect.u1, uvRect.v1, uvRect.u2, uvRect.v2,
                    uvRect.u1, uvRect.v1, uvRect.u2, uvRect.v2,
                    uvRect.u1, uvRect.v1, uvRect.u2, uvRect.v2,
            };
        }
        if (renderData.hasNormals) {
            if (vertical) {
                renderData.normals.data = new float[]{
                        0, 1, 0,
                        0, 1, 0,
                        0, 1, 0,
                        0, 1, 0
                };
            } else {
                renderData.normals.data = new float[]{
                        0, 0, 1,
                        0, 0, 1,
                        0, 0, 1,
                        0, 0, 1
                };
            }
        }
        // Each order makes both triangles counter-clockwise when seen from the side the normal
        // points to; e.g. horizontal 0, 2, 1 runs top-left, bottom-left, bottom-right.
        renderData.indices.data = vertical ? new char[]{0, 1, 2, 0, 3, 1}
                : new char[]{0, 2, 1, 0, 1, 3};
        renderData.finish(true);
    }
}
