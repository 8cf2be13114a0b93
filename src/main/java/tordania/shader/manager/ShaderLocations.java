package tordania.shader.manager;

/**
 * Attribute and uniform handles of the program in use, filled by its bindLocations(); -1 is
 * "not in this program".
 */
public class ShaderLocations {

	/**
	 * GL also returns -1 for a name the compiler dropped as unused, so -1 does not prove the
	 * source lacks it.
	 */
	public int mvpMatrixHandle = -1;
	public int mvMatrixHandle = -1;
	public int positionHandle = -1;
	public int normalHandle = -1;
	public int textureCoordHandle = -1;
	/** Per-vertex colour attribute (the mesh's uvRects channel, 4 floats a vertex). */
	public int vertexColorHandle = -1;
	public int textureHandle = -1;
	public int colorHandle = -1;
	public int cameraPositionHandle = -1;
	/** Skeleton programs: the two 4-float vertex streams and the keyframe row uniform. */
	public int bonesLocation = -1;
	public int weightsLocation = -1;
	public int frameLocation = -1;
}
