package tordania.render;

/**
 * The plain camera context of a scene: the shared projection, no light of its own.
 */
public class Projection extends RenderContext {
}
