package tordania.buffer;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.render.RenderContext;
import tordania.scene2.animation.Animation;
import tordania.transform.Transform;
import tordania.world.Body;

/**
 * Anything a scene can draw: a bounding volume for culling (model), a placement (camera), an
 * animation applied to the placement before each draw (effect), mesh data and draw settings.
 */
public interface Attachable {

	/**
	 * May be null; SceneNode has no bounding volume.
	 */
	Bounds getModel();

	void setModel(Bounds model);

	void render(AndroidGL20 gl, Body viewer, RenderContext context);

	void setEffect(Animation effect);

	void setCamera(Transform camera);

	Transform getCamera();

	/** Drops and recreates the GPU buffers (after the GL context changed). */
	void update();

	/**
	 * The mesh and its flags. Its render() draws with the RenderState returned by getBounds().
	 */
	EffectState getRenderData();

	RenderState getBounds();
}
