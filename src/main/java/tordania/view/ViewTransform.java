package tordania.view;

import tordania.render.RenderContext;

/**
 * Render context of the world-map view, placed at a fixed position (setPosition) that the lit
 * shaders use as the light position.
 */
public class ViewTransform extends RenderContext {
}
