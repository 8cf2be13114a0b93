/*
 * Plays a stroke texture as a flip-book by swapping the texture coordinates of a single plane.
 * Eight coordinate sets each cover one third-by-third cell of the texture, read row by row, and
 * the bottom-right cell of the grid is unused. The constructor shows cell 7. After reset(), each
 * advanceFrame() call made more than frameDelay clock units after the last change uploads the next
 * cell, and the call that reaches cell 7 returns false.
 */
package tordania.effect;

import tordania.core.Clock;
import tordania.scene2.RenderNode;
import tordania.graphics.shape.Plane;
import tordania.texture.BitmapTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class StrokeAnimation extends RenderNode {
    private FloatBuffer[] texCoordBuffers = null;
    private int frame = 7;
    private long frameDelay = 25;
    private long lastTime;
    
    public StrokeAnimation(float width, float height, boolean inverted) {
        super(new Plane(width, height, 1f, 1f, null, inverted, true));
        
        if(texCoordBuffers == null) {
            texCoordBuffers = new FloatBuffer[8];
            
            // 32 bytes hold 8 floats, four (u, v) corners in native byte order. Every set lists
            // its corners in the same order (low-low, high-high, low-high, high-low), so only the
            // cell offset changes between sets.
            texCoordBuffers[0] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[0].put(new float[] {
                0f,            0f,
                1f/3f,         1f/3f,
                0f,            1f/3f,
                1f/3f,         0f,
            }); // 0
            
            texCoordBuffers[1] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[1].put(new float[] {
                1f/3f,         0f,
                2f/3f,         1f/3f,
                1f/3f,         1f/3f,
                2f/3f,         0f,
            }); // 1
            
            texCoordBuffers[2] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[2].put(new float[] {
                2f/3f,         0f,
                1f,            1f/3f,
                2f/3f,         1f/3f,
                1f,            0f
            }); // 2
            
            texCoordBuffers[3] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[3].put(new float[] {
                0f,            1f/3f,
                1f/3f,         2f/3f,
                0f,            2f/3f,
                1f/3f,         1f/3f
            }); // 3
            
            texCoordBuffers[4] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // For example, cell 4 is the middle cell, spanning 1/3 to 2/3 on both axes.
            texCoordBuffers[4].put(new float[] {
                1f/3f,         1f/3f,
                2f/3f,         2f/3f,
                1f/3f,         2f/3f,
                2f/3f,         1f/3f
            }); // 4
            
            texCoordBuffers[5] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[5].put(new float[] {
                2f/3f,         1f/3f,
                1f,            2f/3f,
                2f/3f,         2f/3f,
                1f,            1f/3f,
            }); // 5
            
            texCoordBuffers[6] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[6].put(new float[] {
                0f,            2f/3f,
                1f/3f,         1f,
                0f,            1f,
                1f/3f,         2f/3f,
            }); // 6
            
            texCoordBuffers[7] = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffers[7].put(new float[] {
                1f/3f,         2f/3f,
                2f/3f,         1f,
                1f/3f,         1f,
                2f/3f,         2f/3f,
            }); // 7
        }
        
        renderData.playing = true;
        renderData.repeat = false;
        bounds.setTexture(new BitmapTexture("stroke", true));
        renderData.uvs.setPosition(0);
        ((Buffer) texCoordBuffers[7]).position(0);
        // Starts on cell 7, matching the initial frame value.
        renderData.uvs.write(texCoordBuffers[7]);
        
        lastTime = Clock.now();
    }
    
    public boolean advanceFrame(boolean enabled) {
        if(Clock.now() - lastTime > frameDelay) {
            frame++;
            
            // Frame 7 is still uploaded below; returning false tells the caller the last cell is
            // shown. Otherwise the caller's flag comes back unchanged, so calls within frameDelay
            // change nothing.
            if(frame > 6) {
                enabled = false;
            }
            
            ((Buffer) texCoordBuffers[frame]).position(0);
            // Overwrites the 8 floats from offset 0 with the new cell's corners; the buffer is
            // rewound first, since an earlier read may have left its position at the end.
            renderData.uvs.updateRange(texCoordBuffers[frame], 0, 8, false);
            lastTime = Clock.now();
        }
        
        return enabled;
    }
    
    public void reset() {
        frame = -1; // next frame will be 0
    }
}
