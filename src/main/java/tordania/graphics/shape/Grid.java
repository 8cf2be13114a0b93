/*
 * Builds an nI by nJ grid of quads centred on the origin, in the xz plane when vertical and in the
 * xy plane otherwise. Neighbouring cells share vertices, so (nI+1)*(nJ+1) vertices are written,
 * each with optional uvs, normals and a copy of uvRect. Every cell gets two triangles of char
 * indices.
 */
package tordania.graphics.shape;

import tordania.scene2.RenderNode;
import tordania.math.UvRect;

public class Grid extends RenderNode {

    public Grid(float width, float height, int nI, int nJ, int repeatX, int repeatY, UvRect uvRect, boolean vertical, boolean normals, boolean uvs) {
        super();
        renderData.hasNormals = normals;
        // build resets hasUvRects according to whether uvRect is null, so this value is replaced.
        renderData.hasUvRects = true;
        build(width, height, nI, nJ, repeatX, repeatY, uvRect, vertical, normals, uvs);
    }

    public Grid(float width, float height, int nI, int nJ, boolean normals) {
        renderData.hasNormals = normals;
        renderData.hasUvRects = false;
        build(width, height, nI, nJ, 1, 1, null, true, normals, true);
    }

    private void build(float width, float height, int nI, int nJ, int repeatX, int repeatY, UvRect uvRect, boolean vertical, boolean normals, boolean uvs) {
        renderData.hasNormals = normals;
        if (uvRect == null) {
            renderData.hasUvRects = false;
        } else {
            renderData.hasUvRects = true;
        }
        renderData.hasUvs = uvs;
        renderData.allocate();
        // The counts reserve four vertices per cell; e.g. nI = nJ = 2 reserves 48 position floats,
        // while the loop writes 27 for its nine vertices.
        renderData.positions.count = (nI * (3 * 4)) * nJ;
        if (renderData.hasUvs) {
            renderData.uvs.count = (nI * (2 * 4)) * nJ;
        }
        if (renderData.hasUvRects) {
            renderData.uvRects.count = (nI * (4 * 4)) * nJ;
        }
        if (renderData.hasNormals) {
            renderData.normals.count = (nI * (3 * 4)) * nJ;
        }
        renderData.indices.count = (nI * 6) * nJ;
        // The offset equals the index count, as in Plane and AnimatedMesh.
        bounds.setOffset((nI * 6) * nJ);
        renderData.setBounds(bounds);
        renderData.positions.data = new float[renderData.positions.count];
        if (renderData.hasUvs) {
            renderData.uvs.data = new float[renderData.uvs.count];
        }
        if (renderData.hasUvRects) {
            renderData.uvRects.data = new float[renderData.uvRects.count];
        }
        if (renderData.hasNormals) {
            renderData.normals.data = new float[renderData.normals.count];
        }
        renderData.indices.data = new char[renderData.indices.count];
        // k numbers vertices row by row, so vertex (i, j) is k = i + j*(nI+1), the id the index
        // loop relies on.
        int k = 0;
        float widgetWidth = width / nI;
        float widgetHeight = height / nJ;
        float totalWidth = width / 2;
        float totalHeight = height / 2;
        for (int j = 0; j <= nJ; j += 1) {
            for (int i = 0; i <= nI; i += 1) {
                // x runs from -width/2 to width/2; e.g. width 10, nI 4 and i 1 give 2.5 - 5 =
                // -2.5.
                renderData.positions.data[(k * 3)] = (i * widgetWidth) - totalWidth;
                if (vertical) {
                    renderData.positions.data[(k * 3) + 1] = 0;
                } else {
                    renderData.positions.data[(k * 3) + 1] = (j * widgetHeight) - totalHeight;
                }
                if (vertical) {
                    renderData.positions.data[(k * 3) + 2] = (j * widgetHeight) - totalHeight;
                } else {
                    renderData.positions.data[(k * 3) + 2] = 0;
                }
                if (renderData.hasUvs) {
                    renderData.uvs.data[(k * 2)] = ((float) i / nI) * repeatX;
                    // v is flipped so row 0 maps to 1; e.g. nJ 2, repeatY 1 and j 1 give 0.5.
                    // Repeat values above 1 produce uvs beyond 1.
                    renderData.uvs.data[(k * 2) + 1] = 1-((float) j / nJ) * repeatY;
                }
                if (renderData.hasNormals) {
                    // Vertical grids face +y and the others face +z.
                    renderData.normals.data[(k * 3)] = 0;
                    if (vertical) {
                        renderData.normals.data[(k * 3) + 1] = 1;
                    } else {
                        renderData.normals.data[(k * 3) + 1] = 0;
                    }
                    if (vertical) {
                        renderData.normals.data[(k * 3) + 2] = 0;
                    } else {
                        renderData.normals.data[(k * 3) + 2] = 1;
                    }
                }
                if (renderData.hasUvRects) {
                    // Every vertex gets the same rectangle, four floats each.
                    renderData.uvRects.data[(k * 4)] = uvRect.u1;
                    renderData.uvRects.data[(k * 4) + 1] = uvRect.v1;
                    renderData.uvRects.data[(k * 4) + 2] = uvRect.u2;
                    renderData.uvRects.data[(k * 4) + 3] = uvRect.v2;
                }
                k+=1;
            }
        }
        // Cells are numbered from 1 so that id - columns - 1 is never negative; e.g. nI 2 gives
        // columns 3, and cell (1, 1) has id 4 with triangles 0, 4, 1 and 0, 3, 4. For the char
        // indices to hold every vertex id, (nI+1)*(nJ+1) may not exceed 65536.
        int columns = nI + 1;
        int l = 0;
        for(int j = 1; j <= nJ; j+=1) {
            for(int i = 1; i <= nI; i+=1) {
                // the 4 vertices of a quad: id-w-1, id-w, id-1, id
                final int id = i + (j * columns);
                // you need two triangles to fill a quad
                // triangle 1: id-w-1, id, id-w
                renderData.indices.data[l] = (char)(id-columns-1);
                l += 1;
                renderData.indices.data[l] = (char)id;
                l += 1;
                renderData.indices.data[l] = (char)(id-columns);
                l += 1;

                // triangle 2: id-w-1, id-1, id
                renderData.indices.data[l] = (char)(id-columns-1);
                l += 1;
                renderData.indices.data[l] = (char)(id-1);
                l += 1;
                renderData.indices.data[l] = (char)id;
                l += 1;
            }
        }
        renderData.finish(true);
    }
}
