/*
 * Plays an unrolling parchment made of five sprite frames and two scroll planes that move in from
 * plus and minus spread. The first frame loads the texture and shader, and the others share them.
 * start() makes render() advance one step each time more than stepDuration clock units pass; steps
 * 1 to 4 open the parchment, and step 4 sets finished, which halts stepping with it fully open.
 * reset() clears finished, so steps 5 to 7 close it, and past step 7 the animation stops back at
 * frame 0 with the scrolls hidden. The parchment frame is drawn on every render, the scrolls only
 * while running.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.Animation;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.graphics.shape.Plane;
import tordania.render.RenderContext;
import tordania.loader.EffectLoader;
import tordania.math.Axis;
import tordania.math.UvRect;
import tordania.shader.manager.ShaderType;
import tordania.texture.EtcTexture;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.world.Body;

public class Parchment implements Attachable {
    private RenderNode[] parchmentSprites;
    private Transform transform = null;
    private RenderNode[] scrolls;
    private float spread = 25f;
    
    private int frame = 0;
    private boolean running = false;
    /**
     * Both tables are indexed by step and mirror around step 4: offsets pull the scrolls inward
     * and layers picks the parchment sprite.
     */
    private int[] offsets = {0, 2, 8, 12, 13, 12, 8, 2};
    private int[] layers = {0, 1, 2, 3, 4, 3, 2, 1};
    private int step = 0;
    private long lastTime;
    private boolean finished = false;
    private long stepDuration = 45;
    
    public Parchment() {
        EffectLoader loader = new EffectLoader();
        parchmentSprites = new RenderNode[5];
        parchmentSprites[0] = loader.load("parchment", false);
        parchmentSprites[0].getBounds().setTexture(new EtcTexture("parchment", true, 10));
        parchmentSprites[0].getBounds().shader = Engine.shaders().getShaderId("etcalphalight");
        for(int i = 1; i < 5; i++) {
            parchmentSprites[i] = loader.load("parchment" + (i + 1), false);
            parchmentSprites[i].getBounds().setTextureId(parchmentSprites[0].getBounds().getTextureId());
            parchmentSprites[i].getBounds().shader = parchmentSprites[0].getBounds().shader;
        }
        
        scrolls = new RenderNode[2];
        // Two 13 by 35 planes, kept disabled until the first step runs.
        scrolls[0] = new RenderNode(new Plane(13, 35, 0, 0, new UvRect(0, 0, 0, 0), false, true));
        scrolls[1] = new RenderNode(new Plane(13, 35, 0, 0, new UvRect(0, 0, 0, 0), false, true));
        scrolls[0].getBounds().setEnabled(false);
        scrolls[1].getBounds().setEnabled(false);
        scrolls[0].getRenderData().fixed = true;
        scrolls[1].getRenderData().fixed = true;
        // Scroll start positions on X at -spread and +spread.
        scrolls[0].setCamera(new Color4(-spread, 0.5f, 0, 0));
        scrolls[1].setCamera(new Color4(spread, 0.5f, 0, 0));
        scrolls[0].getBounds().shader = ShaderType.PerVertexColoredShaderNoLight.getId();
        scrolls[1].getBounds().shader = ShaderType.PerVertexColoredShaderNoLight.getId();
        
        // Starts every sprite's render data from its reset state.
        resetSprites();
    }
    
    @Override
    public Bounds getModel() {
        return null;
    }

    @Override
    public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
        if(running && !finished && Clock.now() - lastTime > stepDuration) {
            // Scrolls are shown from the first step on, whether opening or closing.
            scrolls[0].getBounds().setEnabled(true);
            scrolls[1].getBounds().setEnabled(true);
            step++;
            // Step 4 still runs the else branch below, showing sprite 4 with the scrolls at ±(25 -
            // 13) = ±12; no further step happens until reset().
            if(step == 4) {
                finished = true;
            }
            // After step 7 everything returns to its starting state, so start() can replay the
            // cycle.
            if(step > 7) {
                frame = 0;
                step = 0;
                running = false;
                scrolls[0].getBounds().setEnabled(false);
                scrolls[1].getBounds().setEnabled(false);
            }
            else {
                frame = layers[step];
                // Places each scroll at the full spread less the step's offset. For example, at
                // step 1 the left scroll sits at -(25 - 2) = -23.
                scrolls[0].getCamera().setPosition(Axis.X, -(spread - offsets[step]));
                scrolls[1].getCamera().setPosition(Axis.X, spread - offsets[step]);
            }
            lastTime = Clock.now();
        }
        // Drawn even when not running, which shows frame 0 at rest.
        parchmentSprites[frame].getRenderData().render(gl, parchmentSprites[frame].getBounds(), transform, viewer, context);
        
        if(running) {
            // The scrolls use the per-vertex colored unlit shader, so it is selected before they
            // are drawn, and they are given no render context.
            Engine.shaders().useShaderType(ShaderType.PerVertexColoredShaderNoLight);
            scrolls[0].render(gl, viewer, null);
            scrolls[1].render(gl, viewer, null);
        }
    }

    @Override
    public void setModel(Bounds bounds) {
    }

    @Override
    public void setEffect(Animation animation) {
    }

    @Override
    public void setCamera(Transform transform) {
        this.transform = transform;
    }

    @Override
    public void update() {
        for(int i = 0; i <= 4; i++) {
            parchmentSprites[i].update();
        }
        scrolls[0].update();
        scrolls[1].update();
    }

    @Override
    public Transform getCamera() {
        return transform;
    }

    public boolean isRunning() {
        return running;
    }
    
    public void start() {
        running = true;
        lastTime = Clock.now();
    }

    public void reset() {
        finished = false;
        // Restarting the timer makes the first closing step wait a full stepDuration.
        lastTime = Clock.now();
    }

    @Override
    public EffectState getRenderData() {
        // Always the first sprite's data, whichever frame is shown.
        return parchmentSprites[0].getRenderData();
    }

    @Override
    public RenderState getBounds() {
        return parchmentSprites[0].getBounds();
    }

    public boolean isFinished() {
        return finished;
    }

    public void resetSprites() {
        for(int i = 0; i < parchmentSprites.length; i++) {
            parchmentSprites[i].getRenderData().reset();
        }
    }
}
