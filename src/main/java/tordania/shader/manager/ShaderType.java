package tordania.shader.manager;

/**
 * The built-in shader programs. getId() is the program's id in the ShaderManager; ids stay
 * below the ids of named shaders (which start after 50). None is "no program".
 */
public enum ShaderType {
	/**
	 * Ids are ordinals, so the order is part of each id: inserting or moving an entry renumbers
	 * all after it.
	 */
	None, PerPixelTexturedShader, PerPixelTexturedColoredShader, PerPixelTexturedShaderNoLight,
	PerVertexColoredShaderNoLight, SkeletonTexturedShader, PointShader, WaterShader, CubemapShader,
	WaterShaderLighted, BumpmapShader, PerVertexTexturedShader;

	public int getId() {
		return ordinal();
	}
}
