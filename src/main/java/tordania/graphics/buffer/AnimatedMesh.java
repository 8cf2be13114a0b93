/*
 * Draws a deserialized mesh whose two float buffers feed per-vertex bone and weight attributes,
 * while a timed animation chooses which row of frame values reaches the shader. The constructor
 * fills direct buffers and drops the source arrays. render uploads both buffers at most once per
 * FrameCounter value, advances the animation, binds the shader, attributes and uniform, then draws
 * through renderData.
 */
package tordania.graphics.buffer;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.core.FrameCounter;
import tordania.scene2.RenderNode;
import tordania.render.RenderContext;
import tordania.shader.ShaderProgram;

public class AnimatedMesh extends RenderNode {

    private VertexBuffer vertexBuffer;
    private IndexBuffer indexBuffer;
    private Animation animation;
    /**
     * Starts at -1 so the first render uploads, unless FrameCounter reports -1.
     */
    private int frameStamp = -1;
    private int vertexCount;
    private float speed = 1;
    private long lastTime = 0;
    private int frameIndex = 0;
    private long lastFrameTime = 0;
    private long startTime = 0;
    private float elapsed = 0;
    private int slot;
    private int currentFrame = 0;

    public AnimatedMesh(MeshData meshData, VertexBuffer vBuf, IndexBuffer iBuf, Animation animation) {
        this.vertexBuffer = vBuf;
        this.indexBuffer = iBuf;
        this.animation = animation;
        renderData.setData(meshData.getUvs(), meshData.getPositions(), meshData.getNormals(), null, meshData.getIndices());
        renderData.setBounds(bounds);
        renderData.build();
        bounds.setOffset(meshData.getIndices().length);
        vertexCount = meshData.getVertexCount();
        // Order matters: allocate makes the direct buffer that flush fills from data, and only
        // after that may clearData drop the array.
        vertexBuffer.allocate();
        vertexBuffer.flush();
        vertexBuffer.clearData();
        indexBuffer.allocate();
        indexBuffer.flush();
        indexBuffer.clearData();
        lastTime = Clock.now();
        lastFrameTime = Clock.now();
    }

    private void randomizeFrame() {
        if (animation.getFrames().length > 1) {
            int lastFrameIndex = frameIndex;
            do {
                // Draws again until the index differs from the last one; e.g. random 0.437 gives
                // 43.7 % 3 = 1.7, so index 1 of three frames. With a single frame the index is
                // left as is.
                frameIndex = (int) ((Math.random() * 100) % animation.getFrames().length);
            } while (frameIndex == lastFrameIndex);
        }
    }

    private int advanceFrame() {
        long cTime = Clock.now();

        if (startTime == 0) {
            startTime = cTime;
        }
        // Adds the time since the last call, divided by 1000 and scaled by speed, to the running
        // elapsed value.
        elapsed = ((cTime - lastFrameTime) / 1000f) * speed + elapsed;
        FloatTable frame = animation.getFrame(frameIndex);
        float frameSpeed;
        if (speed > 0) {
            frameSpeed = frame.getValues()[Clock.clamp(0, 30, currentFrame - 1)];
        } else {
            // Going backward from index 0 wraps to the last value index.
            if (currentFrame == 0) {
                currentFrame = frame.getValues().length - 1;
            }
            frameSpeed = frame.getValues()[currentFrame];
        }
        // Once past this frame's duration, the timers reset, a different random frame is chosen
        // and index 1 is returned.
        if (elapsed + frameSpeed > animation.getDuration(frameIndex)) {
            lastTime = cTime; startTime = cTime; lastFrameTime = cTime; elapsed = 0;
            randomizeFrame();
            return 1;
        }

        float target = elapsed + frameSpeed;

        // Finds the first value above target and falls back to the last index; e.g. values {0,
        // 0.5, 1.0, 1.5} with target 0.7 give 2.
        int curIndex = frame.getValues().length - 1;
        for (int i = 0; i < frame.getValues().length - 1; i++) {
            if (frame.getValues()[i] > target) {
                curIndex = i;
                break;
            }
        }
        lastFrameTime = cTime;

        // Moving to another index restarts elapsed from zero.
        if (curIndex != currentFrame) {
            startTime = cTime;
            elapsed = 0;
        }

        return curIndex;
    }

    @Override
    public void render(AndroidGL20 gl, Body body, RenderContext renderContext) {
        if (effect != null) {
            effect.apply(camera);
        }
        if (frameStamp != FrameCounter.getCount()) {
            vertexBuffer.upload();
            indexBuffer.upload();
            frameStamp = FrameCounter.getCount();
        }
        slot = bounds.shader;
        currentFrame = advanceFrame();
        if (Engine.getShaders().getActiveShader() != bounds.shader) {
            Engine.getShaders().useShader(bounds.shader);
        }
        ShaderProgram pr = (ShaderProgram) Engine.getShaders().getShader(bounds.shader);
        // glVertexAttribPointer reads from whatever buffer is bound to GL_ARRAY_BUFFER, so each
        // bind must come just before its pointer call. Both buffers use that target, with four
        // tightly packed floats per vertex.
        vertexBuffer.bind();
        gl.glVertexAttribPointer(pr.getLocations().bonesLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(pr.getLocations().bonesLocation);
        indexBuffer.bind();
        gl.glVertexAttribPointer(pr.getLocations().weightsLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(pr.getLocations().weightsLocation);
        GLES20.glUniform1fv(pr.getLocations().frameLocation, animation.getFrame(frameIndex).getRow(currentFrame).length, animation.getFrame(frameIndex).getRow(currentFrame), 0);
        renderData.render(gl, bounds, camera, body, renderContext);
    }

    @Override
    public void update() {
        // Uploads unconditionally, then stamps the frame so render does not upload again within
        // this frame count.
        vertexBuffer.upload();
        indexBuffer.upload();
        renderData.reallocate(bounds);
        frameStamp = FrameCounter.getCount();
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
