/*
 * The frame and touch callbacks that every on-screen control implements; touchDown and
 * touchDragged report whether the control handled the touch.
 */
package tordania.input;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.world.Body;
import tordania.render.RenderContext;

public interface TouchControl
{
	void update();

	void render(AndroidGL20 g, Body viewport, RenderContext context);

	boolean touchDown(float x, float y);

	boolean touchDragged(float x, float y);

	void dispose();

	void touchUp(float x, float y);
}
