package tordania.input;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.graphics.shape.Plane;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.math.Axis;

/**
 * On-screen stick whose knob moves relative to a base. The mode (0 to 4) chooses the axis
 * constraints, and followMode (1 to 3) chooses where the knob rests on release.
 */
public class Joystick implements TouchControl
{
	private float knobWidth, knobHeight;
	private float baseWidth, baseHeight;
	private float offsetX, offsetY;

	private float range;

	private Anchor anchor;
	private Plane baseSprite;
	private Plane knobSprite;

	private int baseTextureId;
	private int knobTextureId;

	private byte mode = 0;
	private byte pendingAction = 0;
	private byte followMode = 1;

	private boolean recenterRequested = false;

	private boolean visible = true;

	private Hitbox hitBox;

	private boolean pressed = false;

	private GestureTracker gesture;

	public Joystick(float w, float h, float offsetx, float offsety, Anchor anchor, byte mode)
	{
		this.baseWidth = w;
		this.baseHeight = h;
		this.offsetX = offsetx;
		this.offsetY = offsety;
		this.anchor = anchor;

		// Sizes must be computed before the sprites are built, and setMode must run before the
		// texture ids are attached below.
		computeSizes(w, h, mode);
		setMode(mode);

		baseSprite = new Plane(baseWidth, baseHeight, 1.0f, 1.0f, null, false, false);

		baseSprite.getRenderData().depthTest = false;
		baseSprite.getRenderData().blending = true;

		baseSprite.getBounds().setTextureId(baseTextureId);

		knobSprite = new Plane(knobWidth, knobHeight, 1.0f, 1.0f, null, false, false);

		knobSprite.getRenderData().depthTest = false;
		knobSprite.getRenderData().blending = true;

		knobSprite.getBounds().setTextureId(knobTextureId);

		hitBox = new Hitbox();
		hitBox.setSize(w, h);

		// A tap is movement under a quarter of the base width within 500 ms. For w=200 that is 50
		// px.
		gesture = new GestureTracker(0.25f * w, 500L);
	}

	private void computeSizes(float w, float h, byte mode)
	{
		switch(mode)
		{
			case 0: // Floating joystick
			case 3: // semifree singlexy
			case 4: // semifree free
				knobWidth = w / 3.0f;
				knobHeight = h / 3.0f;
				// Range is the largest knob travel from the base centre. Modes 0, 3 and 4 allow
				// 40% of the width, for example 80 px for w=200. Any other mode leaves range at 0.
				range = w * 0.4f;
				break;
			case 1: // single axis X
				// The single-X knob is a square sized by the bar height. Single-Y below mirrors
				// this.
				knobWidth = h;
				knobHeight = h;
				range = w * 0.4f;
				break;
			case 2: // single axis Y
				knobWidth = w;
				knobHeight = w;
				range = h * 0.4f;
				break;
		}
	}

	private float distanceToBase(float x, float y)
	{
		float baseX = baseSprite.getCamera().getPosition(Axis.X);
		float baseY = baseSprite.getCamera().getPosition(Axis.Y);

		// Euclidean distance to the base centre, used for the radial clamp.
		return FloatMath.sqrt((x - baseX) * (x - baseX) + (y - baseY) * (y - baseY));
	}

	private void applyPendingAction()
	{
		switch(pendingAction)
		{
			case 1: // recenter neutral
				knobSprite.getCamera().setPosition(Axis.X, baseSprite.getCamera().getPosition(Axis.X));
				knobSprite.getCamera().setPosition(Axis.Y, baseSprite.getCamera().getPosition(Axis.Y));
				break;
			case 2: // force recenter
				recenterRequested = true;
				break;
			case 3: // neutral + full recenter
				knobSprite.getCamera().setPosition(Axis.X, baseSprite.getCamera().getPosition(Axis.X));
				knobSprite.getCamera().setPosition(Axis.Y, baseSprite.getCamera().getPosition(Axis.Y));
				recenterRequested = true;
		}

		// This runs on every short press, even when pendingAction is 0 and nothing else happens.
		pressed = false;
	}

	@Override
	public void update()
	{
		int[] viewport = Body.getViewport();
		Transform oldBase = baseSprite.getCamera(), oldKnob = knobSprite.getCamera();

		switch(anchor)
		{
			case Center:
				baseSprite.setCamera(new Color4(viewport[2] / 2.0f + offsetX, viewport[3] / 2.0f + offsetY, 0, 0));
				// The knob is placed on the base here and moved by its held deflection below.
				knobSprite.setCamera(new Color4(viewport[2] / 2.0f + offsetX, viewport[3] / 2.0f + offsetY, 0, 0));
				break;
			case LowerLeft:
				baseSprite.setCamera(new Color4(baseWidth / 2 + offsetX, baseHeight / 2 + offsetY, 0, 0));
				knobSprite.setCamera(new Color4(baseWidth / 2 + offsetX, baseHeight / 2 + offsetY, 0, 0));
				break;
			case LowerRight:
				baseSprite.setCamera(new Color4(viewport[2] - baseWidth / 2 - offsetX, baseHeight / 2 + offsetY, 0, 0));
				knobSprite.setCamera(new Color4(viewport[2] - baseWidth / 2 - offsetX, baseHeight / 2 + offsetY, 0, 0));
				break;
			case UpperLeft:
				baseSprite.setCamera(new Color4(baseWidth / 2 + offsetX, viewport[3] - baseHeight / 2 - offsetY, 0, 0));
				knobSprite.setCamera(new Color4(baseWidth / 2 + offsetX, viewport[3] - baseHeight / 2 - offsetY, 0, 0));
				break;
			case UpperRight:
				baseSprite.setCamera(new Color4(viewport[2] - baseWidth / 2 - offsetX, viewport[3] - baseHeight / 2 - offsetY, 0, 0));
				knobSprite.setCamera(new Color4(viewport[2] - baseWidth / 2 - offsetX, viewport[3] - baseHeight / 2 - offsetY, 0, 0));
				break;
		}

		hitBox.setPosition(baseSprite.getCamera().getPosition(Axis.X),baseSprite.getCamera().getPosition(Axis.Y));

		// The knob keeps its offset from the base, so a drag lasts until the release places it.
		if(oldKnob != null)
		{
			knobSprite.getCamera().translate(Axis.X, oldKnob.getPosition(Axis.X) - oldBase.getPosition(Axis.X));
			knobSprite.getCamera().translate(Axis.Y, oldKnob.getPosition(Axis.Y) - oldBase.getPosition(Axis.Y));
		}
	}

	public void setMode(byte m)
	{
		this.mode = m;

		// Only texture ids change here. The sprites built in the constructor keep their textures,
		// so a later call does not change what is drawn.
		switch(mode)
		{
			case 0: // full dragstick
				baseTextureId = Engine.getTextures().register("joystickfree");
				knobTextureId = Engine.getTextures().register("joystickbutton");
				break;
			case 1: // single axis X
				baseTextureId = Engine.getTextures().register("joystick1");
				knobTextureId = Engine.getTextures().register("joystickbutton");
				break;
			case 2: // single axis Y
				baseTextureId = Engine.getTextures().register("joystick1");
				knobTextureId = Engine.getTextures().register("joystickbutton");
				break;
			case 3: // half free single X or double Y
				baseTextureId = Engine.getTextures().register("joystick2");
				knobTextureId = Engine.getTextures().register("joystickbutton");
				break;
			case 4: // half free single X or Y or half 45 angle in between
				baseTextureId = Engine.getTextures().register("joystick4");
				knobTextureId = Engine.getTextures().register("joystickbutton");
				break;
		}
	}

	@Override
	public void render(AndroidGL20 g, Body viewport, RenderContext context)
	{
		if(visible)
		{
			baseSprite.render(g, viewport, context);
			knobSprite.render(g, viewport, context);
		}
	}

	@Override
	public boolean touchDown(float x, float y)
	{
		pressed = hitBox.contains(x,y);
		if(pressed) gesture.start(x, y);
	
		return pressed;
	}

	public void setPendingAction(byte action)
	{
		this.pendingAction = action;
	}

	public boolean isPressed()
	{
		return pressed;
	}

	@Override
	public boolean touchDragged(float x, float y)
	{
		gesture.trackMovement(x, y);

		float baseX = baseSprite.getCamera().getPosition(Axis.X);
		float baseY = baseSprite.getCamera().getPosition(Axis.Y);

		float dx = x - baseX;
		float dy = y - baseY;

		switch(mode)
		{
			case 0: // floating
				float distToBase = distanceToBase(x,y);

				if(distToBase > range) // radially limit to extension
				{
					// These are the absolute sine and cosine of the touch angle, and the sign
					// comes from the comparisons. For range 80 and a touch at (60,80), which is
					// distance 100, the knob goes to (48,64).
					float sinePart = FloatMath.sqrt((y - baseY) * (y - baseY)) / distToBase;
					float cosinePart = FloatMath.sqrt((x - baseX) * (x - baseX)) / distToBase;

					if(x > baseX) knobSprite.getCamera().setPosition(Axis.X, baseX + (cosinePart * range));
					else knobSprite.getCamera().setPosition(Axis.X, baseX - (cosinePart * range));

					if(y > baseY) knobSprite.getCamera().setPosition(Axis.Y, baseY + (sinePart * range));
					else knobSprite.getCamera().setPosition(Axis.Y, baseY - (sinePart * range));
				}
				else
					knobSprite.getCamera().setPosition(x,y,0);
				break;
			case 1: // single X
				if(x > baseX + range) x = baseX + range;
				if(x < baseX - range) x = baseX - range;

				knobSprite.getCamera().setPosition(Axis.X, x);
				break;
			case 2: // single Y
				if(y > baseY + range) y = baseY + range;
				if(y < baseY - range) y = baseY - range;

				knobSprite.getCamera().setPosition(Axis.Y, y);
				break;
			case 3: // half span free in single X or double Y
				if(Math.abs(dx) <= Math.abs(dy) / 2)
				{
					// The vertical snap applies when |dx| is at most |dy|/2. Drags between the two
					// bands leave the knob where it was.
					knobSprite.getCamera().setPosition(Axis.Y, Clock.clamp(baseY - range, baseY + range, y));
					knobSprite.getCamera().setPosition(Axis.X, baseX);
				}
				else if(Math.abs(dy) <= Math.abs(dx) / 2)
				{
					knobSprite.getCamera().setPosition(Axis.X, Clock.clamp(baseX - range, baseX + range, x));
					knobSprite.getCamera().setPosition(Axis.Y, baseY);
				}
				break;
			case 4: // multi angle. 90, 45 or direction
				// Small drags inside 15% of range horizontally or 35% vertically are dead zones
				// that do not move the knob.
				if(Math.abs(dx) < range * 0.15f && Math.abs(dy) < range * 0.35f) break; // ignore small drags near the center
				else if(Math.abs(dx) <= Math.abs(dy) / 4) // mostly vertical
				{
					knobSprite.getCamera().setPosition(Axis.Y, Clock.clamp(baseY - range, baseY + range, y));
					knobSprite.getCamera().setPosition(Axis.X, baseX);
				}
				else if(Math.abs(dy) <= Math.abs(dx) / 4) // mostly horizontal
				{
					knobSprite.getCamera().setPosition(Axis.X, Clock.clamp(baseX - range, baseX + range, x));
					knobSprite.getCamera().setPosition(Axis.Y, baseY);
				}
				else
				{
					distToBase = distanceToBase(x,y);

					if(distToBase > range) // radially limit to extension
					{
						// Beyond range on a diagonal, each axis is set to range*sin(45°), about
						// 0.707*range, so the knob sits on the circle at 45°.
						float sinePart = FloatMath.sin((float) Math.PI / 4); // force 45' max

						if(x > baseX) knobSprite.getCamera().setPosition(Axis.X, baseX + (sinePart * range));
						else knobSprite.getCamera().setPosition(Axis.X, baseX - (sinePart * range));

						if(y > baseY) knobSprite.getCamera().setPosition(Axis.Y, baseY + (sinePart * range));
						else knobSprite.getCamera().setPosition(Axis.Y, baseY - (sinePart * range));
					}
					else
					{
						// do a square bound in the direction of touch up to range for adhering to 45 steps
						float absDx = Math.abs(dx); float absDy = Math.abs(dy);
						// Both axes take the larger magnitude, so the knob lands on the exact
						// diagonal. For dx=10 and dy=-30 the offset is (+30,-30), which can reach
						// range*√2 from the base.
						float aSquareASquare = absDx > absDy ? absDx : absDy;
						float aaMinX = dx > 0 ? baseX + aSquareASquare : baseX - aSquareASquare;
						float aaMinY = dy > 0 ? baseY + aSquareASquare : baseY - aSquareASquare;

						knobSprite.getCamera().setPosition(aaMinX, aaMinY, 0);
					}
				}
				break;
		}

		// Drags are never reported as consumed.
		return false;
	}

	@Override
	public void dispose()
	{
		baseSprite.update();
		knobSprite.update();
	}

	public void setFollowMode(byte b)
	{
		followMode = b;
	}

	@Override
	public void touchUp(float x, float y)
	{
		// The pending action runs only for a tap. Its recenter is then overridden by the
		// follow-mode placement below.
		if(gesture.isShortPress())
			applyPendingAction();

		// on release, place the knob according to the follow mode
		switch(followMode)
		{
			case 1: // neutral, back to base directly
				knobSprite.getCamera().setPosition(Axis.X, baseSprite.getCamera().getPosition(Axis.X));
				knobSprite.getCamera().setPosition(Axis.Y, baseSprite.getCamera().getPosition(Axis.Y));
				break;
			case 2: // neutral, stay on Y
			{
				// The ratio is read before the knob moves, so it keeps the release distance, now
				// placed along one axis.
				float lastDragSize = getDragRatio() * range;
				knobSprite.getCamera().setPosition(Axis.Y, baseSprite.getCamera().getPosition(Axis.Y) + (getDirectionY() * lastDragSize));
				knobSprite.getCamera().setPosition(Axis.X, baseSprite.getCamera().getPosition(Axis.X));
				break;
			}
			case 3: // neutral, stay on X
			{
				float lastDragSize = getDragRatio() * range;
				knobSprite.getCamera().setPosition(Axis.X, baseSprite.getCamera().getPosition(Axis.X) + (getDirectionX() * lastDragSize));
				knobSprite.getCamera().setPosition(Axis.Y, baseSprite.getCamera().getPosition(Axis.Y));
				break;
			}
		}

		// Released whether or not the press started inside the hitbox.
		pressed = false;
	}

	public float getDragRatio()
	{
		float bx = baseSprite.getCamera().getPosition(Axis.X);
		float by = baseSprite.getCamera().getPosition(Axis.Y);

		float kx = knobSprite.getCamera().getPosition(Axis.X);
		float ky = knobSprite.getCamera().getPosition(Axis.Y);

		// 0 at the base and 1 at full range. Diagonals in mode 4 can exceed 1, and range 0 gives a
		// non-finite result.
		return FloatMath.sqrt((kx - bx) * (kx - bx) + (ky - by) * (ky - by)) / range;
	}

	public float getDirectionX()
	{
		// A knob exactly at the base counts as positive.
		return knobSprite.getCamera().getPosition(Axis.X) >= baseSprite.getCamera().getPosition(Axis.X) ? 1.0f : -1.0f;
	}

	public float getDirectionY()
	{
		return knobSprite.getCamera().getPosition(Axis.Y) >= baseSprite.getCamera().getPosition(Axis.Y) ? 1.0f : -1.0f;
	}

	public float getNormalizedX()
	{
		// Signed deflection along X in range units. Single-axis modes keep it within -1 to 1.
		return (knobSprite.getCamera().getPosition(Axis.X) - baseSprite.getCamera().getPosition(Axis.X)) / range;
	}

	public float getNormalizedY()
	{
		return (knobSprite.getCamera().getPosition(Axis.Y) - baseSprite.getCamera().getPosition(Axis.Y)) / range;
	}
}
