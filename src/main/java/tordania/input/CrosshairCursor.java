package tordania.input;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Engine;
import tordania.graphics.shape.Plane;
import tordania.transform.Billboard;
import tordania.transform.Transform;
import tordania.math.Axis;
import tordania.scene2.animation.Animation;
import tordania.scene2.animation.SpinAnimation;

/**
 * Non-interactive cursor that is always drawn at the viewport centre. All touch handlers ignore
 * input.
 */
public class CrosshairCursor implements TouchControl
{
    private int textureId = -1;

    /**
     * Spin on Z at 0.1, applied only while the cursor is shown.
     */
    private SpinAnimation pulse = new SpinAnimation(Axis.Z, 0.1f);

    private float width, height;

    private Plane sprite;

    public CrosshairCursor(float w, float h)
    {
        this.width = w; this.height = h;

        textureId = Engine.getTextures().register("crosshair");

        sprite = new Plane(width, height, 1.0f, 1.0f, null, false, false);

        sprite.getRenderData().depthTest = false;
        sprite.getRenderData().blending = true;

        sprite.getBounds().setTextureId(textureId);
    }

    @Override
    public void update()
    {
        // there is no heavy computation, as a cursor is just drawn at center

        int[] viewport = Body.getViewport();

        // A fresh position is built every frame from the current viewport, so the cursor stays
        // centred after a resize.
        sprite.setCamera(new Billboard(viewport[2] / 2.0f,viewport[3] / 2.0f,0.0f,0.0f,0.0f,0.0f));
    }

    @Override
    public void render(AndroidGL20 g, Body viewport, RenderContext context)
    {
        // we just use fixed drawing for this one

        sprite.render(g, viewport, context);
    }

    @Override
    public boolean touchDown(float x, float y)
    {
        // Returns false so the touch passes through to the other controls.
        return false;
    }

    public void show()
    {
        sprite.setEffect(pulse);
        // The shown state pairs the spin with a 0.75 scale. hide() must undo both.
        sprite.getCamera().setUniformScale(0.75f);
    }

    @Override
    public boolean touchDragged(float x, float y)
    {
        return false;
    }

    @Override
    public void dispose()
    {
        sprite.update();
    }

    @Override
    public void touchUp(float x, float y)
    {
    }

    public void hide()
    {
        // The cast picks the Animation overload for the null argument.
        sprite.setEffect((Animation)null);
        sprite.getCamera().setUniformScale(1.0f);
    }

    public Transform getPosition()
    {
        return sprite.getCamera();
    }
}
