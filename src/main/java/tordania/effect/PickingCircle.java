/*
 * Animates a selection circle that spins and scales on each render while it is enabled. show()
 * places it and grows it from 0.2 to 1.05. If the circle was already visible, a copy of the old
 * transform is drawn too and shrinks as the new circle grows. At full size the circle pulses
 * between 0.95 and 1.05, and hide() shrinks it to zero and disables it. state picks the mode: 0
 * pulse, 1 grow, 2 shrink, 3 grow with a fading copy.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.scene2.RenderNode;
import tordania.graphics.shape.Plane;
import tordania.render.RenderContext;
import tordania.math.Axis;
import tordania.transform.Color4;
import tordania.world.Body;

public class PickingCircle extends RenderNode {
    private byte state = 0;
    
    private boolean growing = true;
    private final float maxScale = 1.05f;
    private final float minScale = 0.95f;
    private final float pulseSpeed = 0.0001f;
    private final float growSpeed = 0.005f;
    private float scale = 1f;
    
    private final float spinSpeed = 0.05f;
    private float angle = 0.0f;
    
    private Color4 fadingCopy = new Color4(0, 0, 0, 0);
    
    private long lastTime;
    
    public PickingCircle(float width, float height) {
        super(new Plane(width, height, 1, 1, null, true, true));
        lastTime = Clock.now();
        
        bounds.setName("PickingCircle");
    }
    
    private void updateAnimation() {
        long now = Clock.now();
        long deltaT = now - lastTime;
        
        // The product is reduced modulo 360 before adding; at 0.05 degrees per clock unit, a 100
        // unit gap turns the circle 5 degrees.
        angle += deltaT * spinSpeed % 360;
        if(angle >= 360) {
            angle = angle % 360;
        }
        
        camera.setRotation(Axis.Y, angle);
        
        if(state == 0) {
            if(growing) {
                // At 0.0001 per unit, one sweep from 0.95 to 1.05 takes 1000 clock units.
                scale += deltaT * pulseSpeed;
                if(scale >= maxScale) {
                    growing = false;
                    scale = maxScale;
                }
            }
            else {
                scale -= deltaT * pulseSpeed;
                if(scale <= minScale) {
                    growing = true;
                    scale = minScale;
                }
            }
        }
        else if(state == 3) {
            // At 0.005 per unit, growing from 0.2 to 1.05 takes 170 units; over that time the
            // copy's scale of 1.05 - scale falls from 0.85 to 0, so the old circle shrinks away as
            // the new one grows.
            scale += deltaT * growSpeed;
            
            // The copy's fourth value follows the current angle so it keeps turning with the
            // circle.
            fadingCopy.getValues(true)[3] = angle;
            
            if(fadingCopy.getValues()[1] < 1f) {
                fadingCopy.setUniformScale(1.05f - scale);
            }
            else {
                fadingCopy.setUniformScale(1.05f - scale + 0.5f);
            }
            
            if(scale >= maxScale) {
                growing = false;
                scale = maxScale;
                state = 0;
            }
        }
        else if(state == 1) {
            scale += deltaT * growSpeed;
            if(scale >= maxScale) {
                growing = false;
                scale = maxScale;
                state = 0;
            }
        }
        else if(state == 2) {
            scale -= deltaT * growSpeed;
            // Reaching zero disables the circle, which stops further animation updates until
            // show().
            if(scale <= 0f) {
                growing = true;
                scale = 0;
                state = 0;
                bounds.setEnabled(false);
            }
        }
        
        // Circles placed at a Y of 1 or more are drawn 0.5 larger.
        if(camera.getValues()[1] < 1f) {
            camera.setUniformScale(scale);
        }
        else {
            camera.setUniformScale(scale + 0.5f);
        }
        lastTime = now;
    }
    
    public void show(float x, float y, float z) {
        // Positions above 2 are lifted by 0.16.
        if(y > 2.0f) {
            y += 0.16f;
        }
        if(bounds.isEnabled()) {
            scale = 0.2f;
            state = 3;
            // The copy is taken before moving, so the fading circle stays where the old one was.
            fadingCopy.copyFrom(camera);
            camera.setPosition(x, y, z);
        }
        else {
            scale = 0.2f;
            state = 1;
            bounds.setEnabled(true);
            camera.setPosition(x, y, z);
        }
        // Restarting the timer keeps the first update from counting the time the circle was idle.
        lastTime = Clock.now();
    }
    
    @Override
    public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
        if(bounds.isEnabled()) {
            updateAnimation();
        }
        
        renderData.render(gl, bounds, camera, viewer, context);
        if(state == 3) {
            renderData.render(gl, bounds, fadingCopy, viewer, context);
        }
    }
    
    @Override
    public void update() { 
        renderData.reallocate(bounds);
    }

    public void hide() {
        state = 2;
    }
}
