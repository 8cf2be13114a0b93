package app.graphics;

/** A named image drawn as it is, stretched over its box */
public class PlainImage extends NamedImage {
	/**
	 * BackgroundImage.read builds these from streamed names.
	 */
	public PlainImage(String path) {
		super(path);
	}
}
