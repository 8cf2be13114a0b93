package tordania.scene;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.serial.record.TaggedSlot;
import tordania.graphics.buffer.BufferFactory;
import tordania.render.Projection;
import tordania.core.Engine;
import tordania.effect.CloudEffect;
import tordania.effect.Model;
import tordania.effect.Wall;
import tordania.transform.Color4;
import tordania.picking.RayPicker;
import tordania.shader.manager.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.util.FrameRate;
import tordania.math.Vector3;
import tordania.worldmap.TilePositions;
import tordania.worldmap.WorldMapBuilder;

/**
 * implements camera that can be switched between orbit mode and normal
 * up-curving mode
 */
public class OrbitCameraScene extends Scene {
	
	public static int drawCount = 0;

	private Wall wall;				// declaring model of wall to be used in scene
	private CloudEffect clouds; 	// cloud layer to render	
	private Model bottomCastleModel; 		// bottom castle in scene
	private Model waterTile;		// water to be rendered in scene
	private Model waterPlane;		// water plane to be rendered in scene

	private Vector3 cameraStep;			// how big of a step to take each frame
	private Vector3 targetStep;			// how much to rotate target each frame
	
	private int stepCount = 10;			// number of frames to get there
	private int stepIndex = 0;			// for counting animation frames
	private long lastFrameTime = 0;	// last frame time 

	private boolean animating = false;	// means camera will update its position each frame
										// and move from one position to another

	private boolean followMode = false;	// means orbit mode
	
	/**
	 * constructr
	 */
	public OrbitCameraScene() {
		// setting camera parameters
		setLevel(7,3.0f);
		
		// setting projection paramters
		projection = new Projection();		

		tilePositions = new TilePositions(density, .19f);
		
		// instantiating rendering engine
		mainModel = Engine.getMainModel();
		
		// building environment for water
		BufferFactory builder = new BufferFactory();
		
		// applying various builders to rendering model
		builder.addGround(mainModel, this);
		builder.addScenery(mainModel, this);
		builder.createKing(mainModel, this);
		selectionMarker = builder.createTileMarker(density, mainModel, this);
		
		// declaring and rendering model of wall
		wall = (Wall)mainModel.getNamed("wall");
			
		// creating the cloud layer
		clouds = builder.createClouds(40, mainModel, this);
		clouds.getBounds().setEnabled(true);

		// loading bottom castle texture into model
		BitmapTexture tex = new BitmapTexture("water8");
		tex.setRepeat(true);
		
		BitmapTexture tex2 = new BitmapTexture("bottomcastle");
		tex2.setRepeat(true);
		
		// creating bottom castle tile and assigning color to it
		bottomCastleModel = new Model(sprites.load("bottomcastle", false, true));
		bottomCastleModel.setCamera(new Color4(0f, 0f, 0f, 0f));
		
		bottomCastleModel.getBounds().setTexture(tex2);
		
		// creating water tile and assigning color to it
		waterTile = new Model(6.0f, 6.0f, 6, 6, false);
		waterTile.setCamera(new Color4(-13.5f, .01f, 6f, 0.0f));
		
		waterTile.getBounds().setTexture(tex);
		
		// creating water 
		waterPlane = new Model(43.0f, 43.0f, 10, 10, 6, 6, false);
		waterPlane.setCamera(new Color4(0, -.05f, 0, 0));
		
		waterPlane.getBounds().setTextureId(waterTile.getBounds().getTextureId());
		waterPlane.tiling = 4.0f;
		
		// setting initial visible to false
		visible = false;
		ready = true;
	}
	
	/**
	 * constructor with the map's tiles
	 * @param st		tile slot array
	 * @param addWall	boolean encoding whether to add a wall to the scene
	 */
	public OrbitCameraScene(TaggedSlot[] st, boolean addWall) {
		this();
		
		// setting the tile array and assigning map array
		// to the scene objects
		tiles = st;
		backgroundDrawable = WorldMapBuilder.buildEntityLayer(tiles, this);
		
		if (addWall)
			addDrawable(wall);
	}

	protected TilePositions tilePositions;

	/**
	 * loads animation
	 */
	private void toggleFollowMode() {
		// turning on animation mode 
		// where camera moves to default
		// position on its own
		animating = true;
		
		// disabling clicks so user
		// can't fuck stuff up
		enabled = false;
		
		// if not previously in follow mode
		if (!followMode) {
			// setting follow mode so that if user has panned off center
			// state will now rset
			followMode = true;
			
			// if FOV greater than default, set it to default
			if (getFov() > 45)
				setFov(45);
			
			// setting targets for floor since this state should always be centered
			// on one point (where player is)
			orbitCenter.set(selectionMarker.getCamera().getValues()[0], -5f, selectionMarker.getCamera().getValues()[2]);
			
			// resetting target so that calculations to determine number of steps 
			// work correctly
			getCameraTarget().set(FloatMath.sin(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f)*7.5f + orbitCenter.x,
					FloatMath.cos(getFov()*0.0174532925f)*7.5f,
					FloatMath.cos(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f)*7.5f + orbitCenter.z);
			
			// calculating length of animation based on distance
			stepCount = (int)((int)Vector3.distance(renderState.eye, getCameraTarget())/1.5f);
			
			// Logs the chosen frame count next to the raw eye-to-target distance so the pacing
			// divisor of 1.5 can be checked against real distances; the count is truncated twice,
			// so a 14.9 distance gives (int)(14/1.5) = 9 frames.
			Log.v("camera", "frames " + stepCount + "    len " + Vector3.distance(renderState.eye, getCameraTarget()));
						
			// clamping number of steps depending on frame rate
			if (FrameRate.fps < 25d) {
				if (stepCount < 3)
					stepCount = 3;
				
				if (stepCount > 7)
					stepCount = 7;
			} 
			else if (FrameRate.fps < 50d) {
				if (stepCount < 5)
					stepCount = 5;
				
				if (stepCount > 10)
					stepCount = 10;
			}
			 else if (FrameRate.fps < 70d) {
				if (stepCount < 8)
					stepCount = 8;
				
				if (stepCount > 14)
					stepCount = 14;
			}
			else {
				if (stepCount < 13)
					stepCount = 13;
				
				if (stepCount > 20)
					stepCount = 20;
			}
			
			// setting camera pos/target steps for orbit mode
			computeSteps();
		} else {
			// then not default mode (aka not follow mode)
			// now switch into follow mode
			followMode = false;
			
			// when exiting setting body center to 0,0,0
			orbitCenter.set(0, 0, 0);
		
			// resetting camera target and center 		
			getCameraTarget().y = FloatMath.cos(getFov() * 0.0174532925f) * getZoom();
			getCameraTarget().x = FloatMath.sin(getAngle() * 0.0174532925f) * FloatMath.sin(getFov() * 0.0174532925f) * getZoom();
			getCameraTarget().z = FloatMath.cos(getAngle() * 0.0174532925f) * FloatMath.sin(getFov() * 0.0174532925f) * getZoom();
			
			// setting camera pos/target steps for orbit mode
			computeSteps();
		}
	}
	
	/**
	 * computes the per-frame eye and target steps that animate
	 * the switch between modes
	 */
	private void computeSteps() {
		// resetting panning directions and center
		cameraStep = new Vector3();
		
		// resetting step values to fancily
		// animate the switch in modes
		if (renderState.eye.x >= 0 && getCameraTarget().x >= 0) {
			// both greater than origin
			if (renderState.eye.x > getCameraTarget().x) {
				// In every branch below, the per-frame step works out to (target - eye) /
				// stepCount. For example, an eye at 6 and a target at 2 over 4 frames gives -1 per
				// frame, so after stepCount additions the eye lands on the target.
				cameraStep.x = -(renderState.eye.x - getCameraTarget().x)/stepCount;
			} else {
				cameraStep.x = (getCameraTarget().x - renderState.eye.x)/stepCount;
			}
		} else if (renderState.eye.x <= 0 && getCameraTarget().x <= 0) {
			// both less than 0
			if (renderState.eye.x > getCameraTarget().x) {
				cameraStep.x = (getCameraTarget().x - renderState.eye.x)/stepCount;
			} else {
				cameraStep.x = -(renderState.eye.x - getCameraTarget().x)/stepCount;
			}
		} else if (renderState.eye.x <= 0 && getCameraTarget().x >= 0) {
			// between 0 and positive
			cameraStep.x = (getCameraTarget().x - renderState.eye.x)/stepCount;
		} else {
			// between 0 and negative
			cameraStep.x = -(renderState.eye.x - getCameraTarget().x)/stepCount;
		}
		
		// Z
		if (renderState.eye.z >= 0 && getCameraTarget().z >= 0) {
			// both greater than origin
			if (renderState.eye.z > getCameraTarget().z) {
				cameraStep.z = -(renderState.eye.z - getCameraTarget().z)/stepCount;
			} else {
				cameraStep.z = (getCameraTarget().z - renderState.eye.z)/stepCount;
			}
		} else if (renderState.eye.z <= 0 && getCameraTarget().z <= 0) {
			// both less than 0
			if (renderState.eye.z > getCameraTarget().z){
				cameraStep.z = (getCameraTarget().z - renderState.eye.z)/stepCount;
			} else {
				cameraStep.z = -(renderState.eye.z - getCameraTarget().z)/stepCount;
			}
		} else if (renderState.eye.z <=0 && getCameraTarget().z >= 0) {
			// between 0 and positive
			cameraStep.z = (getCameraTarget().z - renderState.eye.z)/stepCount;
		} else {
			// between 0 and negative
			cameraStep.z = -(renderState.eye.z - getCameraTarget().z)/stepCount;
		}
		
		// Unlike x and z, both branches negate, so cameraStep.y is -|target - eye| / stepCount
		// whichever is higher. Follow mode adds it to eye.y while the other branch of onDrawFrame
		// subtracts it, so the two modes move y in opposite directions by the same amount.
		if (renderState.eye.y > getCameraTarget().y) {
			cameraStep.y = -(renderState.eye.y - getCameraTarget().y)/stepCount;
		} else {
			cameraStep.y = -(getCameraTarget().y - renderState.eye.y)/stepCount;
		}
		
		targetStep = new Vector3();
		// The target step is (center + orbitCenter) / stepCount. Follow mode adds it each frame
		// and the other mode subtracts it, so after stepCount frames center has shifted by exactly
		// center + orbitCenter in that direction.
		targetStep.x = (renderState.center.x + orbitCenter.x) / stepCount;
		targetStep.y = 0;
		targetStep.z = (renderState.center.z + orbitCenter.z) / stepCount;
	}
	
	/**
	 * on scene enter, adjust model positions,
	 * camera position, and projections
	 */
	@Override
	public void onEnter() {
		BufferFactory builder = new BufferFactory();
		
		// setting camera parameters
		setLevel(7, 3.0f);
		
		// setting projection paramters
		projection = new Projection();
		
		tilePositions = new TilePositions(density, .19f);
		
		// instantiating rendering engine
		if (mainModel == null)
			mainModel = Engine.getMainModel();
		
		// applying various builders to rendering model
		builder.addGround(mainModel, this);
		builder.addScenery(mainModel, this);
		builder.createKing(mainModel, this);
		selectionMarker = builder.createTileMarker(density, mainModel, this);
		
		// adding entities to map object
		backgroundDrawable = WorldMapBuilder.buildEntityLayer(tiles, this);
		
		wall = (Wall)mainModel.getNamed("wall");
		
		// creating the cloud layer
		clouds = builder.createClouds(40, mainModel, this);
		clouds.getBounds().setEnabled(true);
		
		visible = false;
		ready = true;
	}
	
	@Override
	public void onTileBuilt(int index, TaggedSlot slot) {
		return;		// do nothing
	}

	/**
	 * actions to perform when surface changes state
	 * on screen rotates, popups, etc. 
	 */
	@Override
	public void onResize(AndroidGL20 gl) {		
		if (ready && visible) {
		}
				
		// updating scene and rebuilding the models
		updateScene();
		bottomCastleModel.update();
		waterTile.update();
		waterPlane.update();
	}

	/**
	 * set new tiles and rebuild the entity layer from them
	 * @param st		tile slot array
	 * @param addWall	boolean encoding whether to add wall to scene
	 */
	@Override
	public void setTiles(TaggedSlot[] st, boolean addWall) {
		// re-entering the scene if it is visible
		if (visible)
			onEnter();
		
		tiles = st;
		
		clearQueue();
		
		// initializing
		removeDrawable(wall);
		if (addWall)
			addDrawable(wall);
		
		backgroundDrawable = WorldMapBuilder.buildEntityLayer(st, this);
	}
	

	/**
	 * actions to perform if a user touches the screen,
	 * falls into switch based on type of MotionEvent
	 * things like regular touch, zoom, multi-touch rotate
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
 		float touchX = event.getX();
		float touchY = event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				
				touchDistance = 0;
		
				// using last touch period to handle scrolls 
				// and to check for double clicks
				lastTouchTime = System.currentTimeMillis();
				
				// resetting touchMoved so app does not interpret
				// as movement onTouchReleased, unless indeed gesture
				// is detected
				touchMoved = false;				
				
				// single finger onTouchPressed
				touchCount = 1;
				
				break;
			case MotionEvent.ACTION_MOVE:
				// dealing with touch events
				if (touchCount == 1) {
					// initial threshold for sensing motion
					if (!touchMoved && (Math.abs(lastTouchX - touchX) > RayPicker.getViewport()[3]*0.025f ||
							Math.abs(lastTouchY - touchY) > RayPicker.getViewport()[3]*0.025f)) { 
						
						// then fire touchMoved event
						touchMoved = true;

						lastTouchX = touchX;
						lastTouchY = touchY;
					}
					
					// moveDistance adds up the absolute travel of this gesture, including
					// sub-threshold motion. It is reset on ACTION_DOWN.
					touchDistance += Math.abs(lastTouchX - touchX) + Math.abs(lastTouchY - touchY);

	 				// then handle event
					if (touchMoved) {

						if (!followMode) {
							// move up and down by adjusting FOV
							setFov(getFov() + (lastTouchY - touchY)*(defaultZoom / 75.0f));
							
							if (getFov() > 70)
								setFov(70);
							
							if (getFov() < 13)
								setFov(13);
							
							// The target is a point on a sphere of radius zoom around the origin.
							// The polar angle is FOV and the azimuth is angle, both converted to
							// radians with 0.0174532925 (pi / 180).
							getCameraTarget().y = FloatMath.cos(getFov()*0.0174532925f) * getZoom();
							
							setAngle(getAngle() + (lastTouchX - touchX)*scrollSpeed);
							
							getCameraTarget().x = FloatMath.sin(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f) * getZoom();
							getCameraTarget().z = FloatMath.cos(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f) * getZoom();
							
							// if above sea level enable glow mapping
							if (getCameraTarget().y - 1.5f > clouds.getCamera().getValues()[1])
								clouds.getBounds().setEnabled(true);
							else
								clouds.getBounds().setEnabled(false);
							
							// The eye is the spherical offset plus the panned camera position, so
							// panning translates the whole orbit without changing its shape.
							renderState.eye.set(getCameraTarget().x + getCameraPos().x,
									getCameraTarget().y + getCameraPos().y,
									getCameraTarget().z + getCameraPos().z);
							
						} else {
							setAngle(getAngle() + (lastTouchX - touchX)*scrollSpeed);
							setFov(getFov() + (lastTouchY - touchY)*(defaultZoom / 75.0f));
							
							if (getFov() > 45)
								setFov(45);
							
							if (getFov() < 13)
								setFov(13);
							
							// Follow mode orbits on a fixed radius of 7.5 around the current
							// look-at center instead of the zoom value. Because of that, pinch
							// zoom in this mode only triggers the mode switch.
							renderState.eye.x = FloatMath.sin(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f)*7.5f + renderState.center.x;
							renderState.eye.y = FloatMath.cos(getFov()*0.0174532925f)*(7.5f);
							renderState.eye.z = FloatMath.cos(getAngle()*0.0174532925f)*FloatMath.sin(getFov()*0.0174532925f)*7.5f + renderState.center.z;
						}
						
						lastTouchX = touchX;
						lastTouchY = touchY;
					}
					break;
				} 
				// dealing with pinches
				else if (touchCount == 2) {
					// using this to prevent onRelease DoubleClick event on multiple
					// touch
					lastTouchTime -= 2000;
					
					float newPinchDistance = pinchDistance(event);

					touchDistance += Math.abs(lastPinchDistance-newPinchDistance);
					
					if (!followMode) {
						try {
							float t1x = event.getX(1);
							float t1y = event.getY(1);
							
							// pinch directions
							float pinchDx0 = touchX - startX; // delta 1 x
							
							// NOTE: TLDR (y coord in open gl reversed from Android coords)
							float pinchDy0 = startY - touchY; // delta 1 y
							
							float pinchDx1 = t1x - secondStartX; // delta 2 x
							
							// NOTE: TLDR (y coord in open gl reversed from Android coords)
							float pinchDy1 = secondStartY - t1y; // delta 2y
							
							boolean orbit = true;
							
							// checking angles between lines to ensure parallel
							float lengths = (FloatMath.sqrt(pinchDx1*pinchDx1 + pinchDy1*pinchDy1)) * 
							(FloatMath.sqrt(pinchDx0*pinchDx0 + pinchDy0*pinchDy0));

							// trapping for abnormal angles
							// note: that these values are very sensitive right now
							if ((pinchDx0*pinchDx1 + pinchDy0*pinchDy1)/(lengths) < .9f) {
								orbit = false;
							} else {
								// only orbit if lengths same relative to initial motion 
								// and, as such, each other
								float g2Len = FloatMath.sqrt((touchX - startX)*(touchX - startX) + (touchY - startY)*(touchY - startY));
								float g3Len = FloatMath.sqrt((t1x - secondStartX)*(t1x - secondStartX) + (t1y - secondStartY)*(t1y - secondStartY));

								// Two-finger panning also needs the two finger travel lengths
								// within a factor of 4 of each other.
								if (g2Len > 4 * g3Len || g3Len > 4 * g2Len)
									orbit = false;
							}
							
							if (orbit) {
								// passing this magical block of code
								// if valid, and proceed to update
								// camera normal
								float scale = defaultZoom * getZoom() / 11000.0f;

								float degTarget1 = 0, degTarget2 = 0;
								
								// updating viewer directions
								dirN = new Vector3(renderState.center.x - renderState.eye.x, 0, renderState.center.z - renderState.eye.z);
								
								float detA = Vector3.dot(refX, dirN) / dirN.length();

								float detB = Vector3.dot(refZ, dirN) / dirN.length();

								// four quadrants here: can do algebra,
								// though easier to get lazy and do it this way				
								if (renderState.eye.z > renderState.center.z) {
									// acos only returns 0..180 degrees, so the side of the eye
									// relative to the center chooses between θ and 360 - θ to
									// recover a full-circle heading. 57.2957802 converts radians
									// to degrees.
									degTarget1 = (float)(Math.acos(detA) * 57.2957802f);
								} else {
									degTarget1 = 360 - (float)(Math.acos(detA) * 57.2957802f);
								}
								
								if (renderState.eye.x > renderState.center.x) {
									degTarget2 = (float)(Math.acos(detB) * 57.2957802f);
								} else {
									degTarget2 = 360 - (float)(Math.acos(detB) * 57.2957802f);
								}
								
								// rotating offset according to pinch motion
								cameraOffset.x += ((FloatMath.cos(degTarget2 * .0174532925f) * pinchDx0) 
										+ (FloatMath.cos(degTarget1 * .0174532925f) * pinchDy0))*scale;

								cameraOffset.z += ((FloatMath.sin(degTarget1 * .0174532925f) * pinchDy0) 
										+ (FloatMath.sin(degTarget2 * .0174532925f) * pinchDx0))*scale;
								
								// The pan offset is limited to half the map extent in x and z,
								// keeping the view centre inside a square of side mapSize *
								// density.
								float maxDistance = quality*density * .5f;
								
								// limiting movement to borders of map
								if (cameraOffset.x > maxDistance) {
									cameraOffset.x = maxDistance;
								}
								
								if (cameraOffset.x < -maxDistance) {
									cameraOffset.x = -maxDistance;
								}
								
								if (cameraOffset.z > maxDistance) {
									cameraOffset.z = maxDistance;
								}
								
								if (cameraOffset.z < -maxDistance) {
									cameraOffset.z = -maxDistance;
								}
								
								getCameraPos().set(cameraOffset);
								
								renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y + getCameraPos().y,
										getCameraTarget().z + getCameraPos().z);
								
								renderState.center.set(orbitCenter.x + getCameraPos().x, orbitCenter.y + getCameraPos().y, orbitCenter.z + getCameraPos().z);
							}
							
							
							// Pinch origins are rebased on every move, so the deltas above are
							// per-event increments, not totals since ACTION_POINTER_DOWN.
							startX = touchX;
							startY = touchY;
							secondStartX = t1x;
							secondStartY = t1y;
							
							// only update if noise threhold theshold reached				
							if (Math.abs(lastPinchDistance - newPinchDistance) > RayPicker.getViewport()[3]*0.005f) {
								// this masquerades as velocity basically
								float pinchScale = lastPinchDistance-newPinchDistance;

								// filtering out noise by discarding outlying results from device noise and fast movement
								if (pinchDeltas.size() >= 3) {
									pinchDeltas.remove(0);
									pinchDeltas.add(lastPinchDistance-newPinchDistance);
									
									// taking mean (taking last values because older ones less relevant)
									pinchScale = (pinchDeltas.get(0) + pinchDeltas.get(1) + pinchDeltas.get(2))/3;
								} else {
									pinchDeltas.add(pinchScale);
								}
								
								setZoom(getZoom() + pinchScale*gestureScale);
								
								// checking zoom against valid range
								if (getZoom() > getFarClip())
									setZoom(getFarClip());
								
								if (getZoom() < getNearClip())
									setZoom(getNearClip());
								
								// clear and translate each element
								// again converts angle to radians
								getCameraTarget().y = FloatMath.cos(getFov() * 0.0174532925f) * getZoom();
								getCameraTarget().x = FloatMath.sin(getAngle() * 0.0174532925f)*FloatMath.sin(getFov() * 0.0174532925f) * getZoom();
								getCameraTarget().z = FloatMath.cos(getAngle() * 0.0174532925f)*FloatMath.sin(getFov() * 0.0174532925f) * getZoom();
								
								// if not in area under sea, draw the below using glow map base
								// as ocean floor
								if (getCameraTarget().y - 1.5f > clouds.getCamera().getValues()[1])
									clouds.getBounds().setEnabled(true);
								else
									clouds.getBounds().setEnabled(false);
								
								renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y + getCameraPos().y,
										getCameraTarget().z + getCameraPos().z);					
								
								lastPinchDistance = pinchDistance(event);
							}
						} 
						// second pointer no longer available
						catch (Exception ex) {
							touchCount = 0;
							return false;
						}
					} 
					// done with applying orbit camera parameters 
					else {
						// apply follow mode zoom parameters
						if (lastPinchDistance - newPinchDistance  > RayPicker.getViewport()[3]*.09f) {
							toggleFollowMode();
						}
					}
				}
				
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// second finger down, starting a pinch
				touchCount = 2;
				pinchDeltas.clear();
				lastPinchDistance = pinchDistance(event);
				
				try {
					pinchCenterX = (event.getX(1) + touchX) * 0.5f;
					pinchCenterY = (event.getY(1) + touchY) * 0.5f;
					startX = event.getX();
					startY = event.getY();
					secondStartX = event.getX(1);
					secondStartY = event.getY(1);
					break;
				} catch (Exception ex) {
					touchCount = 0;
					break;
				}
			case MotionEvent.ACTION_POINTER_UP:
				touchCount = 0;
				break;
			case MotionEvent.ACTION_UP:
				// a short tap switches between orbit and follow mode
				if (System.currentTimeMillis() - lastTouchTime < 750 && touchDistance < RayPicker.getViewport()[3] * 0.1f)
					toggleFollowMode();
				touchCount = 0;
				break;
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Render scene at frame rate
	 */
	@Override
	public void onDrawFrame(AndroidGL20 gl) {
		// calculating time since the last frame
		lastFrameTime = System.currentTimeMillis() - lastFrameTime;
		super.onDrawFrame(gl);
		
		// implementing animation to move to new location or new camera adjustmentn
		if (animating) {
			// since normal (up-curving) mode parameters should be default
			if (followMode) {
				renderState.eye.add(cameraStep);
				renderState.center.add(targetStep);
				stepIndex++;
				
				// have reached the end of animation, reset all parameters
				if (stepIndex == stepCount) {							
					stepIndex = 0;
					animating = false;
					enabled = true;
					
					// clearing touch so that running animation but
					// move below does not counted as a gesture
					touchCount = 0;
				}
			} else {
				renderState.eye.x += cameraStep.x;
				renderState.eye.y -= cameraStep.y;
				renderState.eye.z += cameraStep.z;
				
				renderState.center.subtract(targetStep);
				
				stepIndex++;
				
				// reset look at target if within the specified distance
				if (Vector3.flatDistance(renderState.center, renderState.eye) > getZoom()) {
					stepIndex = stepCount;
				}
				
				// The >= check, not ==, matters because the early stop above can set stepIndex
				// straight to stepCount. The follow branch uses == and depends on stepCount
				// staying fixed during the animation.
				if (stepIndex >= stepCount) {										
					stepIndex = 0;
											
					animating = false;
					enabled = true;
					
					// clearing touch so that running animation but
					// move below does not counted as a gesture
					touchCount = 0;
				}
			}
		}

		projection.update(renderState);
		
		// selecting textured shader without lighting
		Engine.getShaderManager().useShaderType(ShaderType.PerPixelTexturedShaderNoLight);		
		
		// running the tiles' construction nodes
		updateLoadQueue(gl);

		// drawing objects on the screen
		drawObjects(gl);
		
		bottomCastleModel.render(gl, renderState, projection);
		waterTile.render(gl, renderState, projection);
		waterPlane.render(gl, renderState, projection);
		
		// drawing clouds
		clouds.render(gl, renderState, projection);
		
		// restoring global states such as material lighting 
		// for new iterations of parameters which need it
		restoreState();
		
		// resetting to 0 so can be updated again
		// by drawObjects
		drawCount = 0;
		lastFrameTime = System.currentTimeMillis();
	}
	
}
