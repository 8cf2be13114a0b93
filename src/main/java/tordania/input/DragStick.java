package tordania.input;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.math.Vector3;

/**
 * Invisible control that accumulates finger movement inside its anchored area. The caller reads
 * the movement through the consume methods.
 */
public class DragStick implements TouchControl
{
    private float lastX, lastY;

    private float deltaX = 0, deltaY = 0;

    // tuning values, not used by this control
    private float angleOffset = 0;
    private float angleMin = 45;
    private float angleMax = 135;
    private float angleCenter = 90;

    private float deadZone = 0.3f;
    private float edgeWidth = 15.0f;

    private boolean active = false;

    private Body owner;

    private float anchorX, anchorY;
    private Anchor anchor;

    private Hitbox hitBox;

    private Vector3 origin;
    private Vector3 startPosition;
    private Vector3 tempVector;

    public DragStick(Body owner, float sizex, float sizey, Anchor anchor)
    {
        this.owner = owner;

        // The constructor's size arguments are stored as anchorX and anchorY and used as the
        // hitbox size.
        this.anchorX = sizex;
        this.anchorY = sizey;

        this.anchor = anchor;

        this.hitBox = new Hitbox();
        this.hitBox.setSize(anchorX, anchorY);

        this.origin = new Vector3();

        this.startPosition = new Vector3();
        // startPosition is set from the owner's dimensions, and origin is created at construction.
        this.startPosition.set(Vector3.fromXY(owner.width, owner.height));

        this.tempVector = new Vector3();
    }

    @Override
    public void update()
    {
        int[] viewport = Body.getViewport();

        float posx = 0, posy = 0;

        switch(anchor)
        {
            case Center:
                posx = viewport[2] / 2.0f; posy = viewport[3] / 2.0f;
                break;
            case LowerLeft:
                // Each position is the hitbox centre, inset by half the size from the anchored
                // edges. There are no offsets here, unlike the buttons.
                posx = anchorX / 2; posy = anchorY / 2;
                break;
            case LowerRight:
                posx = viewport[2] - anchorX / 2; posy = anchorY / 2;
                break;
            case UpperLeft:
                posx = anchorX / 2; posy = viewport[3] - anchorY / 2;
                break;
            case UpperRight:
                posx = viewport[2] - anchorX / 2; posy = viewport[3] - anchorY / 2;
                break;
        }

        hitBox.setPosition(posx, posy);
    }

    @Override
    public void render(AndroidGL20 g, Body viewport, RenderContext context)
    {
    }

    @Override
    public boolean touchDown(float x, float y)
    {
        active = hitBox.contains(x, y);

        if(active)
        {
            // The last position is seeded only on a hit, so the first drag does not produce a jump
            // from stale coordinates.
            lastX = x;
            lastY = y;
        }

        return active;
    }

    @Override
    public boolean touchDragged(float x, float y)
    {
        // The delta is old minus new, so it is inverted: dragging right by 10 adds -10. It
        // accumulates until consumed, so several drags per frame sum up. Drags are accepted even
        // when touchDown missed.
        deltaX += lastX - x; lastX = x;
        deltaY += lastY - y; lastY = y;

        return false;
    }

    public float consumeDeltaX()
    {
        // Read-and-reset, so each movement is reported exactly once.
        float dx = deltaX;
        deltaX = 0.0f;
        return dx;
    }

    public float consumeDeltaY()
    {
        float dy = deltaY;
        deltaY = 0.0f;
        return dy;
    }

    @Override
    public void touchUp(float x, float y)
    {
        // On release any unconsumed movement is discarded.
        deltaX = deltaY = 0;
    }

    @Override
    public void dispose()
    {
    }
}
