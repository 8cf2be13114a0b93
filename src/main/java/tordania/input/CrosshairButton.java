/*
 * Draws a fixed crosshair sprite anchored to a screen corner or the centre, and reports whether
 * the current touch landed on it. update must run before touches are tested, because it places
 * both the sprite and the hit box from the current viewport. touchDown sets the pressed flag,
 * touchDragged keeps it set, and touchUp clears it. isPressed exposes that flag to the caller.
 */
package tordania.input;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Engine;
import tordania.graphics.shape.Plane;
import tordania.transform.Color4;
import tordania.math.Axis;

public class CrosshairButton implements TouchControl
{
    private boolean pressed = false;

    private int textureId = -1;

    private float width, height;
    private float offsetX, offsetY;
    private Anchor anchor;

    private Plane sprite;

    private Hitbox hitBox;

    /**
     * The hit box takes the sprite's width and height but gets no position until update runs, so
     * touches tested before the first update are checked against the origin.
     */
    public CrosshairButton(float w, float h, float offsetx, float offsety, Anchor anchor)
    {
        this.width = w;
        this.height = h;

        this.offsetX = offsetx;
        this.offsetY = offsety;

        this.anchor = anchor;

        // The texture is looked up by name here, and setTexture can later swap it for another id.
        textureId = Engine.getTextures().register("crosshair");
        sprite = new Plane(width, height, 1.0f, 1.0f, null, false, false);
        // Depth testing is off and blending is on, so the overlay draws over the scene with its
        // transparent parts showing through.
        sprite.getRenderData().depthTest = false;
        sprite.getRenderData().blending = true;
        sprite.getBounds().setTextureId(textureId);

        hitBox = new Hitbox();
        hitBox.setSize(width, height);
    }

    @Override
    public void update()
    {
        int[] viewport = Body.getViewport();

        // Each anchor measures the offsets inward from its own edges, so right and upper anchors
        // subtract them; with viewport[2] = 800, width 100 and offsetX 20, LowerRight puts the
        // centre at x = 800 - 50 - 20 = 730.
        switch(anchor)
        {
            case Center:
                sprite.setCamera(new Color4(viewport[2] / 2.0f + offsetX, viewport[3] / 2.0f + offsetY, 0, 0));
                break;
            case LowerLeft:
                sprite.setCamera(new Color4(width / 2 + offsetX, height / 2 + offsetY, 0, 0));
                break;
            case LowerRight:
                sprite.setCamera(new Color4(viewport[2] - width / 2 - offsetX, height / 2 + offsetY, 0, 0));
                break;
            case UpperLeft:
                sprite.setCamera(new Color4(width / 2 + offsetX, viewport[3] - height / 2 - offsetY, 0, 0));
                break;
            case UpperRight:
                sprite.setCamera(new Color4(viewport[2] - width / 2 - offsetX, viewport[3] - height / 2 - offsetY, 0, 0));
                break;
        }

        // The hit box is centred on the sprite's new position, so it follows viewport changes on
        // every update.
        hitBox.setPosition(sprite.getCamera().getPosition(Axis.X), sprite.getCamera().getPosition(Axis.Y));
    }

    public void setTexture(int id)
    {
        sprite.getBounds().setTextureId(id);
    }

    @Override
    public void render(AndroidGL20 g, Body viewport, RenderContext context)
    {
        sprite.render(g, viewport, context);
    }

    @Override
    public boolean touchDown(float x, float y)
    {
        // A touch outside the box clears the flag, so each new touch decides the pressed state
        // afresh.
        pressed = hitBox.contains(x, y);

        return pressed;
    }

    public boolean isPressed()
    {
        return pressed;
    }

    @Override
    public boolean touchDragged(float x, float y)
    {
        pressed = true;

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
        pressed = false;
    }
}
