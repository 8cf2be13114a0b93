package tordania.scene;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.monitor.GameEngine;
import app.serial.record.TaggedSlot;
import tordania.render.Projection;
import tordania.transform.Color4;
import tordania.core.Engine;
import tordania.scene2.animation.Animation;
import tordania.scene2.animation.LinearToAnimation;
import tordania.scene2.animation.NoopAnimation;
import tordania.graphics.builder.SceneBuilder;
import tordania.effect.Parchment;
import tordania.effect.StrokeAnimation;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.picking.MapGrid;
import tordania.picking.RayPicker;
import tordania.worldmap.WorldMapBuilder;
import tordania.shader.manager.ShaderType;
import tordania.view.ViewTransform;
import Platform.widget.CompassMapView;

public class OrbitView extends Scene {

	private boolean pickPending = false;
	private TaggedSlot[] pendingItems = null;
	private CompassMapView selectionListener;
	private StrokeAnimation scene;
	
	public boolean swapPending = false;

	private byte phase = 0;
	private Parchment timeline;
	private Animation transition = null;

	public OrbitView(TaggedSlot[] items) {
		
		this();
		
		try {
			
			textureArray = items;
			
			backgroundDrawable = WorldMapBuilder.buildMapTiles(quality,
					density, textureArray, mainModel, this);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public OrbitView() {
		
		try {
			
			setZoom(60);
			lastSelected = 2;
		
			setLevel(9, 3.5f);
			
			projection = new ViewTransform();
			projection.setPosition(new float[] { -12, 18.2f, -22 });
			projection.setPosition(-12, 18.2f, -22);
	
			SceneBuilder ts = new SceneBuilder();
			
			mainModel = Engine.getMainModel();
			
			ts.addBackground(mainModel, this);
			timeline = ts.addParchment(mainModel, this);
	
			ts.addOverlay(mainModel,this);
			ts.addEffects(this);
			scene = ts.addStrokeAnimation(density, mainModel, this);
			
			// Raises the marker slightly above the map; onEnter repeats this because it rebuilds
			// the marker.
			scene.getCamera().getValues()[1] = .28f;
	
			visible = false;
	
			showFps = true;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	


	private void loadStep() {
		// Runs each frame while pendingItems is set, but does nothing until the closing timeline
		// finishes; only then are the new tiles built, the timeline reopened and phase moved to 3,
		// so old tiles stay on screen during the close.
		if (timeline.isFinished()) {

			phase = 3;

			clearQueue();
			backgroundDrawable = WorldMapBuilder.buildMapTiles(quality, density,
					pendingItems, mainModel, this);
			
			Color4 c = new Color4(0, .18f, 0, 0);
			
			c.setPosition(Axis.Y, .1f);
			
			backgroundDrawable.propagateEffect(new NoopAnimation());
			backgroundDrawable.setCamera(c);

			pendingItems = null;

			onPostDraw();

			swapPending = false;
		}
	}

	@Override
	public void onEnter() {

		if (mainModel == null) {
			mainModel = Engine.getMainModel();
		}

		SceneBuilder ts = new SceneBuilder();

		ts.addBackground(mainModel, this);
		timeline = ts.addParchment(mainModel, this);

		ts.addOverlay(mainModel,this);
		ts.addEffects(this);
		scene = ts.addStrokeAnimation(density, mainModel, this);
		
		scene.getCamera().getValues()[1] = .28f;
		
		visible = false;
		
		showFps = true;

	}
	
	public void setSelectionListener(CompassMapView selectionListener) {
		this.selectionListener = selectionListener;
		
		// Loads the table of the square at the origin so the listener shows that square before any
		// tap.
		selectionListener.setEventHandler(textureArray[MapGrid.toSquareIndex(new Vector3(0, 0, 0), quality, density)].block.data);

	}

	@Override
	public void onResize(AndroidGL20 gl) {

		try {
			updateScene();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	

	@Override
	public void onTexturesLoaded(TaggedSlot[] items, boolean isOffline) {

		// A visible view rebuilds its scene objects first, so the marker and timeline used below
		// belong to the current scene.
		if (this.visible) {
			this.onEnter();
		}
		
		textureArray = items;

		// With a swap requested the new items are parked in pendingItems and the fade-out from
		// onLoad starts; phase 1 hands control to onDrawFrame, and the marker and the listener's
		// event handler are turned off meanwhile.
		if (swapPending) {
			onLoad();
			phase = 1;
			pendingItems = items;

			scene.getBounds().setEnabled(false);

			selectionListener.setEventHandler(null);
			
		} else {
			clearQueue();
			backgroundDrawable = WorldMapBuilder.buildMapTiles(quality, density,
					items, mainModel, this);
			
			selectionListener.setEventHandler(textureArray[MapGrid.toSquareIndex(new Vector3(0, 0, 0), quality, density)].block.data);
			
			onCreate();
			
		}
		
		GameEngine.instance.requestRedraw();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (GameEngine.instance.isBusy())
			return false;

		float x = event.getX();
		float y = event.getY();
		
		touchX = x;
		touchY = y;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			touchDistance = 0;
			lastTouchTime = System.currentTimeMillis();
			touchMoved = false;
			touchCount = 1;
			
			startY = event.getY();
			startX = event.getX();
			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			touchCount = 2;
			pendingDelays.clear();
			
			inputState.reset();


			inputLocked = false;
			
			lastPinchDistance =  pinchDistance(event);
			
		try
		{	
			startY = event.getY();
			startX = event.getX();
			
			secondStartY = event.getY(1);
			secondStartX = event.getX(1);
			

			}
			catch (Exception e){
				touchCount = 0;
			}
							
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			
			touchCount = 0;
			
			break;
			
		case MotionEvent.ACTION_UP:

			
			// A release counts as a tap only if it came within 750 ms of the press and the summed
			// movement stays under 7.5% of the viewport's fourth component; the two-finger branch
			// subtracts 1000 from lastTouchTime so a pinch never ends in a tap.
			if (System.currentTimeMillis() - lastTouchTime < 750 &&
					touchDistance< RayPicker.getViewport()[3]*0.075f){
				
				Vector3 position = RayPicker.pickPosition(quality, density, event.getX(), event.getY(),
						renderState.getViewMatrix(), Projection.getProjectionMatrix());

				
				// The first successful pick shows the marker, places it at the hit point and
				// restarts its animation; pickPending then lets onDrawFrame drive that animation
				// until it reports done.
				if (position!=null && !scene.getBounds().isEnabled()) {
					
					scene.getBounds().setEnabled(true);
					
					scene.getCamera().setPosition(Axis.X, position.x);
					scene.getCamera().setPosition(Axis.Z, position.z);

					scene.reset();

					pickPending = true;
					
					selectionListener.setEventHandler(textureArray[MapGrid.toSquareIndex(position, quality, density)].block.data);
				
				} else if (position !=null && scene.getBounds().isEnabled()){
					
					// A second tap on exactly the marker's current x and z confirms the choice:
					// the engine is marked busy and the cumulative index of that square is sent
					// out instead of moving the marker.
					if (position.x == scene.getCamera().getValues()[0] && 
							position.z == scene.getCamera().getValues()[2]) {
					
						GameEngine.instance.markBusy();
					
						CompassMapView.sendSelection(
							MapGrid.cumulativeCount(
									MapGrid.toSquareIndex(new Vector3(scene.getCamera().getValues()[0],
											scene.getCamera().getValues()[1], 
											scene.getCamera().getValues()[2]), quality,density), quality));
						
					} else {
						
						scene.getCamera().setPosition(Axis.X, position.x);
						scene.getCamera().setPosition(Axis.Z, position.z);

						scene.reset();

						pickPending = true;
						
						selectionListener.setEventHandler(textureArray[MapGrid.toSquareIndex(position, quality, density)].block.data);
					}
				}
				
				int direction = RayPicker.pickStartZone(quality, density, event.getX(), event.getY(),
						renderState.getViewMatrix(), Projection.getProjectionMatrix());
				
				if (direction >= 0 &&
						selectionListener != null) {
					
					selectionListener.sendDirection(direction);
					
				}
				
			}

					
			lastTouchTime = 0;
			touchMoved = false;
			touchCount = 0;
			
			inputLocked = false;
			inputState.reset();

			break;
			
		case MotionEvent.ACTION_MOVE:			
			
			if (touchCount == 1) {

				float posX = x;
				float posY = y;
	
				// A single finger counts as a drag once it moves more than 2.5% of the viewport's
				// fourth component on either axis, unless a long press has already locked input
				// for panning.
				if (!touchMoved && !inputLocked && (
						Math.abs(lastTouchX - posX) > RayPicker.getViewport()[3]*.025f
						||
						Math.abs(lastTouchY - posY) > RayPicker.getViewport()[3]*.025f
						)) {
					
					inputState.reset();
					touchMoved = true;
					
					lastTouchX = posX;
					lastTouchY = posY;
					
				}
				
				touchDistance += Math.abs(lastTouchX-posX)+Math.abs(lastTouchY-posY);
				
	
				if (touchMoved) {
					
					// Vertical drag tilts the camera by the drag height scaled by defaultZoom/75,
					// clamped to 1..60 degrees; 0.017453292 converts degrees to radians.
					setFov(getFov() + (lastTouchY - posY)
							* (defaultZoom / 75.f));
					if (getFov() > 60) {
						setFov(60);
	
					}
					if (getFov() < 1) {
						setFov(1);
	
					}
	
					// Camera offset on a sphere of radius getZoom(): y from the tilt, x and z from
					// the horizontal angle, which is clamped to plus or minus 110 degrees.
					getCameraTarget().y = (float) FloatMath.cos(getFov() * 0.017453292f)
							* getZoom();
	
					setAngle(getAngle() + (lastTouchX - posX) * scrollSpeed);
	
					if (getAngle() > 110) {
						setAngle(110);
					}
					if (getAngle() < -110) {
						setAngle(-110);
					}
	
					getCameraTarget().x = (float) FloatMath.sin(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov() * 0.017453292f)
							* getZoom();
					getCameraTarget().z = (float) FloatMath.cos(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov() * 0.017453292f)
							* getZoom();
					
					renderState.eye
							.set(getCameraTarget().x + getCameraPos().x,
									getCameraTarget().y + getCameraPos().y,
									getCameraTarget().z + getCameraPos().z);
					
					
					lastTouchX = posX;
					lastTouchY = posY;
	
				} else if (inputLocked) {
					
					
					float movePX = x - startX;
					float movePY = startY - y;

					float scale =  ((defaultZoom * getZoom()) / 11000.0f);
	
					dirN = new Vector3(renderState.center.x
							- renderState.eye.x, 0,
							renderState.center.z
									- renderState.eye.z);
	
					// The normalised dot products with the two reference axes give the camera's
					// heading; acos only returns 0..180, so the eye's side of the centre chooses
					// between the angle and 360 minus it.
					float camA = (float) Vector3.dot(
							refX, dirN)
							/ dirN.length();
					float camC2 = (float) Vector3.dot(
							refZ, dirN)
							/ dirN.length();
	
					float camC = 0;
	
					if (renderState.eye.z > renderState.center.z) {
						camC = (float) (Math.acos(camA) * (180.0f / (float) Math.PI));
	
					} else {
						camC = (360 - (float) (Math.acos(camA) * (180.0f / (float) Math.PI)));
	
					}
	
					if (renderState.eye.x > renderState.center.x) {
						camA = (float) (Math.acos(camC2) * (180.0f / (float) Math.PI));
	
					} else {
						camA = (360 - (float) (Math.acos(camC2) * (180.0f / (float) Math.PI)));
	
					}
	
					
					cameraOffset.x += ( (FloatMath.cos(camA * 0.017453292f)
							* movePX + FloatMath
							.cos(camC * 0.017453292f) * movePY) * scale);
	
					cameraOffset.z += (FloatMath.sin(camC * 0.017453292f)
							* movePY + FloatMath.sin(camA
							* 0.017453292f)
							* movePX)
							* scale;
					
					// Panning is clamped to a square of half-width quality * density * 0.24 around
					// the origin; for example quality 8 and density 10 allow plus or minus 19.2.
					float mapBounds = quality * density * .24f;
	
					if (cameraOffset.x > mapBounds) {
						cameraOffset.x = mapBounds;
					}
	
					if (cameraOffset.x < -mapBounds) {
						cameraOffset.x = -mapBounds;
					}
	
					if (cameraOffset.z > mapBounds) {
						cameraOffset.z = mapBounds;
					}
	
					if (cameraOffset.z < -mapBounds) {
						cameraOffset.z = -mapBounds;
					}
					
					getCameraPos().set(cameraOffset);
					
					renderState.eye
							.set(getCameraTarget().x + getCameraPos().x,
									getCameraTarget().y + getCameraPos().y,
									getCameraTarget().z + getCameraPos().z);
					renderState.center
							.set(orbitCenter.x + getCameraPos().x,
									orbitCenter.y + getCameraPos().y,
									orbitCenter.z + getCameraPos().z);
	
					
					startX = x; 
					startY = y;
					
				}
				
				
				
	
			} else if (touchCount == 2) {
	

				float spread = pinchDistance(event);
				
				touchDistance += Math.abs(lastPinchDistance - spread);
				
				// prevent clicking from kicking in while zooming i.e. moving 1 finger
				lastTouchTime -= 1000;
	
				try {
				
				float downX2 = event.getX(1);
				float downY2 = event.getY(1);
	
				boolean panMode = false;			
	
				float x0 = x-startX;
				float y0 = startY - y;
				
				float x1 = downX2 - secondStartX;
				float y1 = secondStartY - downY2;
				
	
				float mag0 = FloatMath.sqrt(x0*x0 + y0*y0);
				float mag1 = FloatMath.sqrt(x1*x1 + y1*y1);
				
				// Cosine of the angle between the two finger movements; values of 0.9 or more
				// (about 25 degrees or less apart) mean both fingers move the same way. A
				// zero-length movement divides by zero, giving NaN, which fails the test and
				// leaves panMode false.
				float drop = (x0*x1 + y0*y1)/(mag0*mag1);
				
				// drop = cosine of the angle between both finger movements
				
				if (drop < .9f)
				{
					panMode = false;
				}
				else
				{
					float len = (FloatMath.sqrt( (x - startX)*(x - startX) + (y - startY) * (y - startY)));
					float len2 = (FloatMath.sqrt( (downX2 - secondStartX)* (downX2 - secondStartX) 
							+ (downY2 - secondStartY)* (downY2 - secondStartY)));
				
					// Even when aligned, the gesture is treated as a pan only if neither finger
					// moved more than four times as far as the other.
					if ( len > 4 * len2 || len2 > 4 * len)
					{
						panMode = false;
					}
					else
					{
						panMode = true;
						
					}
				}
	
				if (panMode)
				{
	
											
					float movePX = x - startX;
					float movePY = startY - y;
	
					float scale =  ((defaultZoom * getZoom()) / 11000.0f);
	
					dirN = new Vector3(renderState.center.x
							- renderState.eye.x, 0,
							renderState.center.z
									- renderState.eye.z);
	
					float camA = (float) Vector3.dot(
							refX, dirN)
							/ dirN.length();
					float camC2 = (float) Vector3.dot(
							refZ, dirN)
							/ dirN.length();
	
					float camC = 0;
	
					if (renderState.eye.z > renderState.center.z) {
						camC = (float) (Math.acos(camA) * (180.0f / (float) Math.PI));
	
					} else {
						camC = (360 - (float) (Math.acos(camA) * (180.0f / (float) Math.PI)));
	
					}
	
					if (renderState.eye.x > renderState.center.x) {
						camA = (float) (Math.acos(camC2) * (180.0f / (float) Math.PI));
	
					} else {
						camA = (360 - (float) (Math.acos(camC2) * (180.0f / (float) Math.PI)));
	
					}
	
					
					cameraOffset.x += ( (FloatMath.cos(camA * 0.017453292f)
							* movePX + FloatMath
							.cos(camC * 0.017453292f) * movePY) * scale);
	
					cameraOffset.z += (FloatMath.sin(camC * 0.017453292f)
							* movePY + FloatMath.sin(camA
							* 0.017453292f)
							* movePX)
							* scale;
					
					float mapBounds = quality * density * .24f;
	
					if (cameraOffset.x > mapBounds) {
						cameraOffset.x = mapBounds;
					}
	
					if (cameraOffset.x < -mapBounds) {
						cameraOffset.x = -mapBounds;
					}
	
					if (cameraOffset.z > mapBounds) {
						cameraOffset.z = mapBounds;
					}
	
					if (cameraOffset.z < -mapBounds) {
						cameraOffset.z = -mapBounds;
					}
					
					getCameraPos().set(cameraOffset);
					
					renderState.eye
							.set(getCameraTarget().x + getCameraPos().x,
									getCameraTarget().y + getCameraPos().y,
									getCameraTarget().z + getCameraPos().z);
					renderState.center
							.set(orbitCenter.x + getCameraPos().x,
									orbitCenter.y + getCameraPos().y,
									orbitCenter.z + getCameraPos().z);
				}
				
				startX = x;
				startY = y;
				secondStartX = downX2;
				secondStartY = downY2;
				
				
	
	
				// Zoom changes only when the spread moved more than 0.5% of the viewport's fourth
				// component; lastPinchDistance is refreshed only then, so small changes accumulate
				// until they pass the threshold.
				if (Math.abs(lastPinchDistance - spread) > RayPicker.getViewport()[3]*.005f) {
	
					float amount =  lastPinchDistance - spread;
					
					// Once three samples exist the oldest is dropped and the zoom step is the mean
					// of the last three pinch deltas, smoothing jitter; before that the raw delta
					// is used.
					if (this.pendingDelays.size() >=  3){
						
						// smooth pinch 
						
						this.pendingDelays.remove(0);
						
						this.pendingDelays.add( lastPinchDistance - spread);
										
						amount = (this.pendingDelays.get(0) + this.pendingDelays.get(1)
								+ this.pendingDelays.get(2))/3;
						
					} else {
						
						this.pendingDelays.add(amount);
						
					}
					
					
					
					setZoom(getZoom() + (amount * gestureScale));
					if (getZoom() > getFarClip()) {
						setZoom(getFarClip());
					}
					if (getZoom() < getNearClip()) {
						setZoom(getNearClip());
					}
	
					getCameraTarget().y = (float) FloatMath.cos(getFov() * 0.017453292f)
							* getZoom();
					getCameraTarget().x = (float) FloatMath.sin(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov() * 0.017453292f)
							* getZoom();
					getCameraTarget().z = (float) FloatMath.cos(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov() * 0.017453292f)
							* getZoom();
					
					renderState.eye
							.set(getCameraTarget().x + getCameraPos().x,
									getCameraTarget().y + getCameraPos().y,
									getCameraTarget().z + getCameraPos().z);
					
					lastPinchDistance =  pinchDistance(event);
	
				}
	
				
				} catch (Exception d) {
					d.printStackTrace();
				}
				
				
			}
			break;
		}

		return true;

	}
	
	@Override
	public void onPause() {
		
		lastTouchTime = 0;
		touchMoved = false;
		touchCount = 0;
		inputLocked = false;
		inputState.reset();
		
	}
	

	@Override
	public void onDrawFrame(AndroidGL20 gl) {
		
			// Any phase other than 0 means a tile swap is in flight, so the engine is re-marked
			// busy every frame, which makes onTouchEvent ignore input until phase 5 releases it.
			if (phase != 0) {
				GameEngine.instance.markBusy();
			}

		try {
		
		super.onDrawFrame(gl);
		
		if (selectionListener != null) {
			selectionListener.heading = getAngle()*0.017453292f;
		}
		
		projection.update(renderState);
		
		
		// Long press: after 250 ms without movement the input effect starts at the touch point,
		// and after 350 ms, unless cancelled, input locks so later single-finger moves pan instead
		// of rotate.
		if (!this.inputLocked && lastTouchTime != 0) {
			// long press detection
			if (!touchMoved && touchCount == 1) {
				if (!inputState.isActive() && (System
						.currentTimeMillis() - lastTouchTime) > 250) {
					inputState.start(startX, startY);
				}
				
				if ( (System.currentTimeMillis() - lastTouchTime) > 350 
						&& !inputState.isCancelled()) {
					inputLocked = true;
					
				}
				
			}
			
		
		}
		
		
		Engine.getShaderManager().useShaderType(ShaderType.PerVertexTexturedShader);
		
			
			if (pickPending) {
				// The animation's result is stored back, so it stops being driven once it returns
				// false.
				pickPending = scene.advanceFrame(pickPending);

			}

		
	
		for (int i = 0; i < drawables.size(); i++) {
			drawables.get(i).render(gl, renderState, projection);
		}
		
			

		
		if (backgroundDrawable != null) {
			backgroundDrawable.render(gl, renderState, projection);
		}
		
		// Overlays are drawn after the map with the unlit per-pixel shader, so they appear over
		// the tiles.
		Engine.getShaderManager().useShaderType(ShaderType.PerPixelTexturedShaderNoLight);
		
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).render(gl, renderState, projection);
		}
		
		
			
			// Swap phases advance once per frame: 1 waits for the fade-out (or an empty tile list)
			// and closes the timeline, 3 waits for the timeline to stop and starts a fade-in from
			// 0.1 to 1.0, 4 waits for it to end, 5 clears the animation and releases the engine's
			// busy flag back to 0.
			if (phase == 1
					&& (!transition.isActive() || backgroundDrawable.groups.size() == 0)) {

				phase = 2;

				timeline.start();

			} else if (phase == 3
					&& (!timeline.isRunning())) {
				
				
				phase = 4;
				
				transition = new LinearToAnimation(0.1F, 1.0f, 0.0075f, Axis.Y);
				backgroundDrawable.setEffect(transition);
				
				backgroundDrawable.propagateEffect(transition);

			} else if (phase == 4
					&& (!transition.isActive() || backgroundDrawable.groups.size() == 0)) {
				
				phase = 5;
				
				transition = null;

			} else if ( phase == 5 && transition == null) {
				
				phase = 0;
				
				GameEngine.instance.releaseBusy();

				transition = null;
				backgroundDrawable.setEffect((Animation)null);
				
			}
			
			if (pendingItems != null) {
				
				loadStep();
			}

		
		
		// draw effects
			
		
			
			inputState.moveTo(touchX, touchY);
			
			inputState.render(gl, renderState, projection);

		
		restoreState();

		} catch (Exception exc) {
			
			exc.printStackTrace();
			restoreState();
		}

	}

	@Override
	public void onCreate() {
		scene.getCamera().setPosition(Axis.X, 0);
		scene.getCamera().setPosition(Axis.Z, 0);
		scene.getBounds().setEnabled(true);

	}
	
	@Override
	public void onLoad() {
		
		// Fade-out from 1.0 down to 0.1 on Y at 0.0025 per step, slower than the fade-in started
		// in phase 3.
		transition = new LinearToAnimation(1.0f, .1f, 0.0025f, Axis.Y);

		Color4 color = new Color4(0, .18f, 0, 0);

		backgroundDrawable.setCamera(color);

		backgroundDrawable.setEffect(transition);
		
		backgroundDrawable.propagateEffect(transition);
		
	
	}
	
	@Override
	public void onPostDraw() {
		
		timeline.reset();
		
	}

}
