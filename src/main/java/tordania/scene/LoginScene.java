/*
 * Builds a fixed 3D login backdrop and turns taps near two world points into button callbacks. The
 * constructor loads sprites, planes, flag models, a lake grid and an animated crow, gives each a
 * shader id and a setCamera transform, registers it with addDrawable, and aims the camera from
 * (0,16,50) toward (0,16,-5). onResize runs updateScene before setting ready. onDrawFrame renders
 * every object by hand in a fixed order, grouped by shader program, and changes the blend function
 * around the clouds. onTouchEvent classifies a short, nearly still touch as a tap and calls
 * whichever listeners setButtonListeners supplied.
 */
package tordania.scene;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.render.Projection;
import tordania.lighting.LightProjection;
import tordania.core.Engine;
import tordania.effect.Model;
import tordania.graphics.buffer.AnimatedMesh;
import tordania.graphics.buffer.MeshLoader;
import tordania.graphics.shape.Grid;
import tordania.graphics.shape.Plane;
import tordania.transform.Billboard;
import tordania.transform.Color4;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.picking.ButtonListener;
import tordania.picking.RayPicker;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.SlideAnimation;
import tordania.shader.ShaderProgram;
import tordania.shader.manager.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;

public class LoginScene extends Scene {
	private RenderNode loginForest, loginBox, loginCastle, loginRegister, loginSign, loginStones;
	private RenderNode loginLogo, loginGrass, loginSky, loginClouds;
	private Model leftFlag, centerFlag, rightFlag, farFlag, bottomFlag;
	private RenderNode lake;
	private AnimatedMesh crow;
	/**
	 * Both listeners stay null until setButtonListeners is called; onTouchEvent checks each for
	 * null before calling it.
	 */
	private ButtonListener leftButtonListener, rightButtonListener;

	public LoginScene() {
		super();
		setLevel(7, 3);
		// The far clip becomes twice the value the superclass set. For scale, the sky plane at z
		// -175 is 225 units in front of the eye at z 50.
		setFarClip(getFarClip()*2);
		// A LightProjection replaces the inherited projection. The light position set next has w
		// equal to 1, the usual homogeneous form for a point position rather than a direction.
		this.projection = new LightProjection();
		((LightProjection)projection).lightPosition = new float[]{5,5,0,1};
		// Each loaded sprite follows one pattern: load it by name, store a shader id in its
		// bounds, set its transform, then addDrawable. The stored id has to match the program that
		// onDrawFrame makes active when it renders that object.
		loginBox = sprites.load("loginbox", true, true);
		loginBox.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginBox.setCamera(new Color4(-14.815f, 0, 0, 0));
		addDrawable(loginBox);
		
		loginCastle = sprites.load("logincastle", true, true);
		loginCastle.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginCastle.setCamera(new Color4(22.885002f, 17.1f, -89.57f, 0));
		loginCastle.getCamera().setUniformScale(1.1f);
		addDrawable(loginCastle);
		
		loginForest = sprites.load("loginforest", true, true);
		loginForest.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginForest.setCamera(new Color4( 70.6f, 0, -29.8f, 0));
		loginForest.getCamera().setUniformScale(1.1f);
		addDrawable(loginForest);
		
		loginRegister = sprites.load("loginregister", true, true);
		loginRegister.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginRegister.setCamera(new Color4( -40, 0, -25, 55));
		addDrawable(loginRegister);
		
		loginSign = sprites.load("loginsign2", true, true);
		loginSign.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginSign.setCamera(new Color4( 0, 0, 12.39f, 0));
		loginSign.getCamera().setUniformScale(0.8f);
		addDrawable(loginSign);
		
		loginStones = sprites.load("loginstones", true, true);
		// The stones are the only sprite on PerVertexTexturedShader. onDrawFrame switches to that
		// program just for them, so changing either side means changing both.
		loginStones.getBounds().shader = ShaderType.PerVertexTexturedShader.getId();
		loginStones.setCamera(new Color4( -7, 0, 6, 0));
		loginStones.getCamera().setUniformScale(0.8f);
		addDrawable(loginStones);
		
		// The logo, grass and sky are built planes whose textures are attached after construction,
		// each with blending enabled. The logo and grass take Billboard transforms instead of
		// Color4.
		loginLogo = new Plane(20, 4.5f, 1, 1, null, false, false);
		loginLogo.setCamera(new Billboard(0, 30, 12.39f,20, 0, 0));
		loginLogo.getBounds().setTexture(new BitmapTexture("loginlogo", false, false));
		loginLogo.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginLogo.getRenderData().blending = true;
		addDrawable(loginLogo);
		
		loginGrass = new Plane(50, 50, 1, 1, null, false, true);
		loginGrass.setCamera(new Billboard(0, 0.1f, 3.392f,0,180, 180));
		loginGrass.getBounds().setTexture(new BitmapTexture("logingrass", false, false));
		loginGrass.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginGrass.getRenderData().blending = true;
		addDrawable(loginGrass);
		
		
		loginSky = new Plane(440, 220, 1, 1, null, true, false);
		loginSky.setCamera(new Color4(0, 90, -175, 0));
		loginSky.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		loginSky.getBounds().setTexture(new BitmapTexture("loginsky", false, false));
		loginSky.getRenderData().blending = true;
		addDrawable(loginSky);
		// The clouds sit 3 units in front of the sky (z -172 against -175), use a repeating
		// texture and carry a SlideAnimation effect on the X axis. onDrawFrame draws them
		// additively, right after the sky.
		loginClouds = new Plane(1200, 200, 4, 1, null, true, false);
		loginClouds.setCamera(new Color4(0, 90, -172, 0));
		loginClouds.getBounds().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		BitmapTexture texture = new BitmapTexture("loginclouds", false, false);
		texture.setRepeat(true);
		loginClouds.getBounds().setTexture(texture);
		loginClouds.getRenderData().blending = true;
		loginClouds.setEffect(new SlideAnimation(Axis.X, 0,300, 0.1f, 40L));
		addDrawable(loginClouds);
		
		// flags are placed relative to the castle
		float[] castlePos = loginCastle.getCamera().getValues();
		
		// Only this load passes true as its second argument. The other four flags pass false and
		// are given this flag's texture id through flagTexture, so leftFlag must be built first.
		leftFlag = new Model(sprites.load("loginflag", true, true));
		leftFlag.getBounds().shader = ShaderType.WaterShaderLighted.getId();
		// Flag offsets are added to the castle's transform values. With the castle at (22.885,
		// 17.1, -89.57), this flag lands at (43.112, 36.305, -89.57).
		leftFlag.setCamera(new Color4( castlePos[0] + 20.227f, castlePos[1] + 19.205f, castlePos[2],   180));
		leftFlag.getRenderData().blending = true;
		leftFlag.animated = false;
		leftFlag.waveSpeed = 5;
		addDrawable(leftFlag);
		int flagTexture = leftFlag.getBounds().getTextureId();
		
		centerFlag = new Model(sprites.load("loginflag", false, true));
		centerFlag.getBounds().shader = ShaderType.WaterShaderLighted.getId();
		centerFlag.getBounds().setTextureId(flagTexture);
		centerFlag.setCamera(new Color4( castlePos[0] + 11.27f, castlePos[1] + 28.38f, castlePos[2] - 8.17f, 180));
		centerFlag.getRenderData().blending = true;
		centerFlag.animated = false;
		centerFlag.waveSpeed = 5;
		// The flags get phases 1015, 1027 and 1041, and farFlag and bottomFlag share 1041.
		// leftFlag keeps whatever phase Model starts with.
		centerFlag.setPhase(1015L);
		addDrawable(centerFlag);
		
		rightFlag = new Model(sprites.load("loginflag", false, true));
		rightFlag.getBounds().shader = ShaderType.WaterShaderLighted.getId();
		rightFlag.getBounds().setTextureId(flagTexture);
		rightFlag.setCamera(new Color4( castlePos[0] + -11.40f, castlePos[1] + 25.19f, castlePos[2] + 1.032f, 180));
		rightFlag.getRenderData().blending = true;
		rightFlag.animated = false;
		rightFlag.waveSpeed = 5;
		rightFlag.setPhase(1027L);
		addDrawable(rightFlag);
		
		farFlag = new Model(sprites.load("loginflag", false, true));
		farFlag.getBounds().shader = ShaderType.WaterShaderLighted.getId();
		farFlag.getBounds().setTextureId(flagTexture);
		farFlag.setCamera(new Color4( castlePos[0] + -1.2f, castlePos[1] + 37.51f, castlePos[2] + 5.5f, 180));
		farFlag.getRenderData().blending = true;
		farFlag.animated = false;
		farFlag.waveSpeed = 5;
		farFlag.setPhase(1041L);
		addDrawable(farFlag);
		
		bottomFlag = new Model(sprites.load("loginflag", false, true));
		bottomFlag.getBounds().shader = ShaderType.WaterShaderLighted.getId();
		bottomFlag.getBounds().setTextureId(flagTexture);
		// Unlike the other four, bottomFlag uses absolute coordinates rather than castle offsets,
		// placing it near loginRegister at (-40, 0, -25).
		bottomFlag.setCamera(new Color4( -38.75f, 18, -25, 180));
		bottomFlag.getRenderData().blending = true;
		bottomFlag.animated = false;
		bottomFlag.waveSpeed = 5;
		bottomFlag.setPhase(1041L);
		addDrawable(bottomFlag);
		
		lake = new Grid(40, 90, 6, 13, 1, 1, null, true, false, true);
		lake.setCamera(new Color4(-32,-0.7f,-70, 0));
		EtcTexture texture1 = new EtcTexture("wtr", true);
		texture1.setRepeat(true);
		lake.getBounds().setTexture(texture1);
		// The lake's shader id comes from loading the program by name. onDrawFrame activates it
		// with the same "kea" string, so the two names must agree.
		lake.getBounds().shader = Engine.getInstance().loadShader("kea");
		addDrawable(lake);
		
		
		crow = MeshLoader.load("crow_ser");
		crow.setCamera(new Color4(-7,8.79f,5.3f, 45));
		crow.getBounds().setTextureName("crow");
		// The skinning program is built from the crow mesh's vertex count and registered as
		// "SkeletonCrow", the name onDrawFrame later activates before drawing the crow.
		crow.getBounds().shader = Engine.getInstance().loadShader("SkeletonCrow", new ShaderProgram(crow.getVertexCount()));
		addDrawable(crow);
		
		// Eye and target share x = 0 and y = 16, so the initial view looks straight down the
		// negative z axis, toward the sign at z 12.39 and the castle behind it.
		renderState.eye.set(0,16,50);
		renderState.target.set(0,16,-5);
		Log.v("TestingLocation", "constructor succeeded");
	}
	
	@Override
	public void onResize(AndroidGL20 gl) {
		// ready is set only after updateScene has returned without throwing.
		updateScene();
		Log.v("TestingLocation", "initialized");
		ready = true;
	}
	
	/**
	 * Either argument may be null; a tap near that point then does nothing.
	 */
	public void setButtonListeners(ButtonListener left, ButtonListener right) {
		leftButtonListener = left;
		rightButtonListener = right;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// Masking the action with ACTION_MASK removes the pointer-index bits, so the POINTER_DOWN
		// and POINTER_UP cases match whichever finger caused them.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = e.getX();
				lastTouchY = e.getY();
				touchDistance = 0;
				lastTouchTime = System.currentTimeMillis();
				touchMoved = false;
				touchCount = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				// the travel of the finger: a drag is no tap
				touchDistance += Math.abs(lastTouchX - e.getX()) + Math.abs(lastTouchY - e.getY());
				lastTouchX = e.getX();
				lastTouchY = e.getY();
				break;
			case MotionEvent.ACTION_UP:
				// a short tap near one of the two signs triggers its listener
				if (System.currentTimeMillis() - lastTouchTime< 750
						&& touchDistance < (RayPicker.getViewport()[3] * 0.100f)) {
					// Reached only when the touch lasted under 750 ms and its summed travel stayed
					// under 10% of viewport[3]. For example, with viewport[3] at 1080, travel must
					// stay below 108 px.
					float x1 = e.getX();
					float y1 = e.getY();
					// Each point is tested on its own against a radius of 9, using the current
					// view and projection matrices. The +x point fires the left listener and the
					// -x point fires the right one.
					if (RayPicker.isPointingNear(new Vector3(10, 15, 12), 9, x1, y1, renderState.getViewMatrix(), Projection.getProjectionMatrix())) {
						if (leftButtonListener != null) {
							leftButtonListener.onClick();
						}
					}
					if (RayPicker.isPointingNear(new Vector3(-10, 15, 12), 9, x1, y1, renderState.getViewMatrix(), Projection.getProjectionMatrix())) {
						if (rightButtonListener != null) {
							rightButtonListener.onClick();
						}
					}
				}
				// Clearing the timing and count after every release makes the next ACTION_DOWN
				// start a fresh tap measurement.
				lastTouchTime = 0;
				touchMoved = false;
				touchCount = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchCount = 2;
				this.lastPinchDistance = pinchDistance(e);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchCount = 0;
				break;
		}
		// Every event is reported as handled, including actions that no case matches.
		return true;
	}
	
	@Override
	public void onDrawFrame(AndroidGL20 gl) {
		// The superclass frame work runs first, then the projection is refreshed from renderState
		// before any object is drawn with it.
		super.onDrawFrame(gl);
		projection.update(renderState);
		Engine.getInstance().useShader(ShaderType.PerPixelTexturedShaderNoLight);
		// The sky is drawn before this method sets any blend function, so it uses whatever blend
		// state is in effect on entry.
		loginSky.render(gl,renderState, projection);
		// GL_ONE, GL_ONE is additive blending: the cloud colour is added onto the sky already
		// drawn behind it.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		loginClouds.render(gl,renderState, projection);
		// GL_ONE, GL_ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend. It stays in effect for
		// every later draw in this frame, until restoreState.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		loginBox.render(gl,renderState, projection);
		loginForest.render(gl,renderState, projection);
		loginGrass.render(gl,renderState, projection);
		loginCastle.render(gl,renderState, projection);
		loginRegister.render(gl,renderState, projection);
		loginSign.render(gl,renderState, projection);
		
		// Programs are switched once per group, and each group's objects were given the matching
		// shader id in the constructor.
		Engine.getInstance().useShader(ShaderType.PerVertexTexturedShader);
		loginStones.render(gl,renderState, projection);
		
		Engine.getInstance().useShader(ShaderType.WaterShaderLighted);
		
		leftFlag.render(gl, renderState, projection);
		centerFlag.render(gl, renderState, projection);
		rightFlag.render(gl, renderState, projection);
		farFlag.render(gl, renderState, projection);
		bottomFlag.render(gl, renderState, projection);
		Engine.getInstance().useShader("kea");
		lake.render(gl,renderState, projection);
		
		// The no-light program is activated again for the logo, which is drawn after the flags and
		// lake.
		Engine.getInstance().useShader(ShaderType.PerPixelTexturedShaderNoLight);
		loginLogo.render(gl,renderState, projection);
		
		Engine.getInstance().useShader("SkeletonCrow");
		crow.render(gl, renderState, projection);
		// restoreState runs after the last draw, so any state changed above, such as the blend
		// function, is handed to it.
		restoreState();
		
	}

	/**
	 * Nothing is released here; objects loaded in the constructor are not explicitly freed by this
	 * scene.
	 */
	@Override
	protected void onUnload() {
	}   
	
}
