/*
 * Textured shader that leaves geometry in place and shifts only texture coordinates by a cosine
 * ripple around the origin. The time and speed are supplied through setTimeAndSpeed once
 * bindLocations has run.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.transform.Transform;

public class RippleShader extends BaseShader { 

	public RippleShader(){
		super();
		// Sources are set here so that they exist before the first ensureCompiled.
		initSources();
		lighted = false;
		blended = false;
		textured = true;
	}
	
	@Override
	protected void initSources() {
		// Gives a_Position location 0 and a_TextureCoord location 1.
		attributeNames = new String[] { "a_Position", "a_TextureCoord"};
		// pos = (-z - 0.5, x - 0.5) is measured from touch (0, 0). For x = 0.5 and z = -1.5, pos =
		// (1, 0), dist = 1 and timedist = min(1, time / 6), so the offset is (cos(50 - time·speed)
		// × 0.02 × timedist, 0).
		vertexSource = "uniform mat4 u_MVPMatrix;\n" + 
				"attribute vec4 a_Position;\n" +
				"attribute vec2 a_TextureCoord;\n" +
				"uniform float u_Time;\n" + 
				"uniform float u_RippleSpeed;\n" + 
				"varying vec2 v_Displace;\n" +
				"varying vec2 v_TextureCoord;\n" + 
				"vec2 processTouch(vec2 touch, float time)\n" + 
				"{\n" +
				"\tvec2 pos = vec2(- a_Position.z - .5, (a_Position.x + .5) - 1.0);" 
				+ "\tvec2 diff = normalize(pos);\n" +
				"\tfloat dist = distance(touch, pos);\n" + 
				"\tfloat timedist = min(1.0, time / (dist * 6.0));\n" +
				"\tvec2 displ = diff * cos(dist*50.0-time*u_RippleSpeed) * 0.02 * timedist;\n" + 
				"\treturn displ;\n" + 
				"}\n" +
				"void main()\n" +
				"{\n" +
				"\tgl_Position = u_MVPMatrix * a_Position;\n" + 
				"\tv_Displace = processTouch(vec2(0.0, 0.0), u_Time);\n" + 
				"\tv_TextureCoord = a_TextureCoord;\n" + 
				"}\n";
		fragmentSource = "precision highp float;" +
				"varying vec2 v_TextureCoord;" +
				"varying vec2 v_Displace;\n" + 
				"uniform sampler2D u_Texture;" +
				"void main() {\n" +
				"\tvec2 texCoord = v_TextureCoord;\n" + 
				"texCoord += v_Displace;\n" + 
				"\tgl_FragColor = texture2D(u_Texture, texCoord);\n" + 
				"}";

	}


	/**
	 * Writes to the active program, so this shader must be in use and bound first.
	 */
	public void setTimeAndSpeed(float time, float speed)
	{
	  GLES20.glUniform1f(uTimeLocation, time);
	  GLES20.glUniform1f(uRippleSpeedLocation, speed);
	}

	private int uTimeLocation;
	private int uRippleSpeedLocation;
	
	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		uploadMatrices(skeletonMatrix, b);
	}
	
	@Override
	public void bindLocations() {
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.textureCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
		uRippleSpeedLocation = GLES20.glGetUniformLocation(program, "u_RippleSpeed");
	}
}
