/*
 * Water-style textured shader whose vertex stage shifts each vertex by a cosine ripple centred on
 * a fixed point. The same offset is added to the normal, and a reflection direction is computed
 * from the camera position. The fragment stage samples the texture at coordinates shifted by the
 * unscaled offset. applyUniforms uploads only the MVP matrix; setLightingUniforms supplies the
 * normal matrix, model matrix, camera, time and speed. It uses handles set by bindLocations, so it
 * must be called after bindLocations while this program is active.
 */
package tordania.shader;

import android.graphics.Matrix;
import android.opengl.GLES20;

import tordania.world.Body;
import tordania.render.RenderContext;
import tordania.transform.Transform;

public class RippleLightedShader extends BaseShader { 

	/**
	 * Sources are set in the constructor so they exist before the first ensureCompiled.
	 */
	public RippleLightedShader(){
		super();
		initSources();
		lighted = true;
		blended = false;
		textured = true;
	}
	
	@Override
	protected void initSources() {
		// Gives a_Position, a_Normal and a_TextureCoord locations 0, 1 and 2.
		attributeNames = new String[] {"a_Position", "a_Normal", "a_TextureCoord"};
		// processTouch maps a vertex to pos = (z + 1, x - 0.5) and measures its distance from (5,
		// 0). For x = 0.5 and z = 2, pos = (3, 0) and dist = 2, so timedist = min(1, time / 12)
		// and the ripple reaches full amplitude at time 12. The offset, scaled by 15, is added to
		// position x and y and to normal x and z.
		vertexSource = "uniform mat4 u_MVPMatrix;\n" +
				"uniform mat4 u_MMatrix;\n" +
				"uniform mat3 u_NMatrix;\n" +
				"attribute vec4 a_Position;\n" + 
				"attribute vec2 a_TextureCoord;\n" + 
				"attribute vec3 a_Normal;\n" + 
				"uniform vec3 u_Camera_Position;\n" +
				"uniform float u_Time;\n" + 
				"uniform float u_RippleSpeed;\n" + 
				"varying vec2 v_Displace;\n" +
				"varying vec2 v_TextureCoord;\n" + 
				"varying vec3 v_ReflectDir;\n" + 
				"vec2 processTouch(float time)\n" + 
				"{\n" +
				"\tvec2 pos = vec2(a_Position.z + 1.0, (a_Position.x + .5) - 1.0);" 
				+ "\tvec2 diff = normalize(pos);\n" +
				"\tfloat dist = distance(vec2(5.0, 0.0), pos);\n" + 
				"\tfloat timedist = min(1.0, time / (dist * 6.0));\n" +
				"\tvec2 displ = diff * cos(dist*50.0-time*u_RippleSpeed) * 0.01 * timedist;\n" + 
				"\treturn displ;\n" + 
				"}\n" +
				"void main()\n" + 
				"{\n" +
				"\tvec2 displ = processTouch(u_Time);\n" + 	
				"\tvec4 pos = a_Position;\n" + 
				"\tpos.y += displ.y * 15.0;\n" + 
				"\tpos.x += displ.x * 15.0;\n" + 	
				"\tgl_Position = u_MVPMatrix * pos;\n" + 
				"\tv_Displace = displ;\n" + 	
				"\tv_ReflectDir = normalize(v_ReflectDir);\n" +
				"\tv_TextureCoord = a_TextureCoord;\n" + 
				"\tvec4 V = u_MMatrix * a_Position;\n" + 
				"\tvec3 eyeDir = normalize(V.xyz - u_Camera_Position.xyz);\n" + 
				"\tvec3 N = a_Normal;\n" + 
				"\tN.x += displ.x * 15.0;\n" + //move normals like vertices
				"\tN.z += displ.y * 15.0;\n" +
				"\tN = normalize(u_NMatrix * N);\n" +
				"\tv_ReflectDir = reflect(eyeDir, N);\n" +
				"}\n";
		// Adds v_Displace without the 15× scale, so texture shifts are smaller than vertex shifts.
		fragmentSource = "precision highp float;" +
				"varying vec2 v_TextureCoord;" +
				"varying vec2 v_Displace;\n" + 
				"varying vec3 v_ReflectDir;\n" + 
				"uniform sampler2D u_Texture;" +
				"void main() {\n" +
				"\tvec2 texCoord = v_TextureCoord;\n" + 
				"\ttexCoord += v_Displace;\n" + 		
				"\tvec4 color = texture2D(u_Texture, texCoord);\n" + 
  				"\tgl_FragColor = color;\n" + 
				"}";

	}
	
	/**
	 * Reused 9-float buffers in android.graphics.Matrix row-major order.
	 */
	private float normalMatrix[] = new float[9];
	private float[] inverseScratch = new float[9];
	private float[] matrixScratch = new float[9];
	private int modelMatrixLocation;
	private int normalMatrixLocation;
	
	/**
	 * Builds the normal matrix as the inverse transpose of the model's upper-left 3×3, then
	 * uploads it with the model matrix, the body's eye position, the time and the speed.
	 */
	public void setLightingUniforms(float time, float speed, float[] modelMatrix, Body b)
	{

	  // Allocates two new Matrix objects on every call.
	  android.graphics.Matrix normM = new android.graphics.Matrix();
	  android.graphics.Matrix Minv = new android.graphics.Matrix();
	  
	  
	  
	  // Upload the Normal Matrix
	  
	  matrixScratch[0] = modelMatrix[0];
	  // Indices 0–2, 4–6 and 8–10 of the column-major 4×4 form its 3×3, but read row-major they
	  // give normM the transpose. Inverting yields the inverse transpose, and the transpose below
	  // turns it into the plain inverse in row-major order. GL reads that array column-major with
	  // transpose false, so it receives the inverse transpose.
	  matrixScratch[1] = modelMatrix[1];
	  matrixScratch[2] = modelMatrix[2];
	  matrixScratch[3] = modelMatrix[4];
	  matrixScratch[4] = modelMatrix[5];
	  matrixScratch[5] = modelMatrix[6];
	  matrixScratch[6] = modelMatrix[8];
	  matrixScratch[7] = modelMatrix[9];
	  matrixScratch[8] = modelMatrix[10];
	  normM.setValues(matrixScratch);
	  
	  Minv.reset();
	  
	  normM.invert(Minv);
	  Minv.getValues(inverseScratch);
	  // Transpose Minv
	  matrixScratch[0] = inverseScratch[0];
	  matrixScratch[1] = inverseScratch[3];
	  matrixScratch[2] = inverseScratch[6];
	  matrixScratch[3] = inverseScratch[1];
	  matrixScratch[4] = inverseScratch[4];
	  matrixScratch[5] = inverseScratch[7];
	  matrixScratch[6] = inverseScratch[2];
	  matrixScratch[7] = inverseScratch[5];
	  matrixScratch[8] = inverseScratch[8];
	  Minv.setValues(matrixScratch);
	  
	  
	  Minv.getValues(normalMatrix);
	  GLES20.glUniformMatrix3fv(normalMatrixLocation, 1, false, normalMatrix, 0);

	  // Upload the Model Matrix
	  GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);

	  // Upload the camera position
	  GLES20.glUniform3fv(locations.cameraPositionHandle, 1, b.eye.getValues(), 0);
	  // Upload the Time and Ripple Speed
	  
	  GLES20.glUniform1f(uTimeLocation, time);
	  // Locations left at -1 by an absent uniform are ignored by glUniform.
	  GLES20.glUniform1f(uRippleSpeedLocation, speed);
	  

	}
	
	private int uTimeLocation;
	private int uRippleSpeedLocation;
	
	@Override
	public void applyUniforms(Transform skeletonMatrix, Body b, RenderContext renderContext) {
		// Uploads only the MVP matrix.
		uploadMatrices(skeletonMatrix, b);
	}
	
	@Override
	public void bindLocations() {
		// Must run with this program in use after each rebuild, since every handle belongs to the
		// current program id.
		locations.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		normalMatrixLocation = GLES20.glGetUniformLocation(program, "u_NMatrix");
		modelMatrixLocation = GLES20.glGetUniformLocation(program, "u_MMatrix");
		
		
		locations.normalHandle = GLES20.glGetAttribLocation(program, "a_Normal");
		locations.positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		locations.textureCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		locations.textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
		uRippleSpeedLocation = GLES20.glGetUniformLocation(program, "u_RippleSpeed");
		locations.cameraPositionHandle = GLES20.glGetUniformLocation(program, "u_Camera_Position");
	}
}
