package app.graphics;

/** The released look of a state image: the image over the whole box */
public class NormalImage extends NamedImage {
	/**
	 * It draws as NamedImage does; the class only marks the released state.
	 */
	public NormalImage(String path) {
		super(path);
	}
}
