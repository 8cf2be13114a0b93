/*
 * Runs the castle scene: it builds the ground, scenery, villager groups, walking king, tile
 * marker, clouds, a lower castle model and a textured wave grid, then draws them every frame.
 * Touch input drives the camera. A single-finger drag orbits, a long press followed by a drag
 * pans, two parallel fingers pan, and a pinch zooms. A short tap picks a tile and reports it to
 * the active monitor. Each frame also works through the load queue, and when a loaded node's mode
 * no longer matches its tile, the tile slot is replaced and all entities are rebuilt from the slot
 * array.
 */
package tordania.scene;

import android.opengl.GLES20;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.monitor.GameEngine;
import app.serial.record.TaggedSlot;
import tordania.render.Projection;
import tordania.transform.Color4;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.MultiRenderer;
import tordania.scene2.RenderNode;
import tordania.graphics.buffer.BufferFactory;
import tordania.effect.CloudEffect;
import tordania.effect.KingWalker;
import tordania.effect.Model;
import tordania.effect.SceneNode;
import tordania.effect.VariantSet;
import tordania.effect.Wall;
import tordania.graphics.shape.Grid;
import tordania.math.Vector3;
import tordania.picking.MapGrid;
import tordania.picking.RayPicker;
import tordania.render.RenderContext;
import tordania.worldmap.TilePositions;
import tordania.worldmap.WorldMapBuilder;
import tordania.shader.manager.ShaderType;
import tordania.texture.EtcTexture;
import Platform.widget.CompassMapView;

import java.util.Iterator;

public class CastleScreen extends Scene {
	private final int phase = 0;
	private TilePositions tilePositions;
	private Wall wall;
	private CloudEffect clouds;
	private Model bottomCastle;
	private RenderNode waves;
	private MultiRenderer entities;
	/**
	 * Decides whether the wall is added again each time setTiles rebuilds the tile entities.
	 */
	private boolean withWall;
	// models
	private VariantSet[] villagers;
	/**
	 * Its state is set from byte 1 of a load message with action 0.
	 */
	private KingWalker towerBuilder;

	/**
	 * Any exception is printed and swallowed, so every field after the failing step stays null.
	 * visible and ready are still set afterwards.
	 */
	public CastleScreen() {super();
		try {
			this.withWall = true;
			setLevel(7, 3.0f);
			lastSelected = 0;
			projection = new Projection();
			tilePositions = new TilePositions(density, 0.19f);
			mainModel = tordania.core.Engine.getModels();
			BufferFactory builder = new BufferFactory();
			builder.addGround(mainModel, this);
			builder.addScenery(mainModel, this);
			villagers = builder.createVillagers(mainModel, this);
			towerBuilder = builder.createKing(mainModel, this);
			selectionMarker = builder.createTileMarker(density, mainModel, this);
			wall = (Wall) mainModel.getNamed("wall");
			this.clouds = builder.createClouds(40.0f, mainModel, this);
			this.clouds.getBounds().setEnabled(true);
			// Repeat is enabled so the water texture tiles across the wave grid instead of
			// stretching over it.
			EtcTexture waterTex = new EtcTexture("wateretc", true);
			waterTex.setRepeat(true);
			EtcTexture castleTex = new EtcTexture("bottomcastle", false,
					9);
			bottomCastle = new Model(
					sprites.load("bottomcastle", false, true));

			bottomCastle
					.setCamera(new Color4(3.5f, 0.0f, -1.7f, 0.0f));
			bottomCastle.getCamera().setScale(1.25f, 1.0f, 1.25f);
			// Depth writes and face culling are turned off for the lower castle. It is drawn first
			// in onDrawFrame, so everything drawn later covers it, and both sides of its faces
			// show.
			bottomCastle.getRenderData().depthWrite = false;
			bottomCastle.getRenderData().cullFace = false;
			bottomCastle.getBounds().setTexture(castleTex);
			waves = new Grid(48.0f, 48.0f, 10, 10, 1, 1,
					null, true, false, true);
			// The small negative y offset places the water grid just below the ground plane.
			waves
					.setCamera(new Color4(
							0.0f, -0.04f, 0.0f, 0.0f));
			waves.getBounds().setTexture(waterTex);
			// The waves use the shader registered under "keawaves" instead of the textured shader
			// that onDrawFrame selects for the other drawables.
			waves.getBounds().shader = tordania.core.Engine.getShaders()
					.getShaderId("keawaves");
		} catch (Exception e) {
			e.printStackTrace();
		}
		visible = false;
		ready = true;
	}

	/**
	 * Redoes the camera, ground, scenery, king, marker, wall and cloud setup. The textures,
	 * villagers, lower castle and waves from construction are kept. mainModel is fetched only when
	 * it is still null. There is no try block, so exceptions reach the caller.
	 */
	@Override
	public void onEnter() {BufferFactory builder = new BufferFactory();

		setLevel(7, 3.0f);
		this.projection = new Projection();
		tilePositions = new TilePositions(density, 0.19f);
		if(mainModel == null) mainModel = tordania.core.Engine.getModels();
		builder.addGround(mainModel, this);
		builder.addScenery(mainModel, this);
		towerBuilder = builder.createKing(mainModel, this);
		selectionMarker = builder.createTileMarker(density, mainModel, this);
		wall = (Wall) mainModel.getNamed("wall");
		this.clouds = builder.createClouds(40.0f, mainModel, this);
		this.clouds.getBounds().setEnabled(true);
		visible = false;
		ready = true;
	}

	/**
	 * Runs the full no-argument setup first, then builds entities from the given slots. The wall
	 * is drawn only when setWall is true.
	 */
	public CastleScreen(TaggedSlot[] slots, boolean setWall) {this();
		try {
			tiles = slots;
			entities = WorldMapBuilder.buildEntities(tiles,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.withWall = setWall;
		if (setWall) {
			addDrawable(wall);
		}
	}

	@Override
	public void load(byte[] data) {
		// Byte 0 selects the action. Action 0 needs a second byte that holds the variant.
		byte action = data[0];
		switch (action) {
		case 0:
			byte variant = data[1];
			// A variant outside 0 to 3 is ignored without logging. For example, {0, 2} sets the
			// king's state to 2 and switches the villagers to variant 2.
			if (variant >= 0 && variant <= 3) {
				towerBuilder.setState(variant);
				this.setVillagerVariant(variant);
			}
			break;
		default:
			Log.e("Castle", "passByteArray: unknown action " + action);
		}
	}

	/**
	 * villagers[0] holds the variant shown; a different variant is loaded for every group and the
	 * builder.
	 */
	public void setVillagerVariant(int variant) {
		// Does nothing before the villagers exist. Only group 0 is compared, so all groups are
		// assumed to share one variant.
		if(this.villagers != null) 
			if(this.villagers[0].getVariant() != variant) {
				// The texture name is built from the variant, for example variant 2 loads
				// "willager2". It is registered once and shared by all four groups and the
				// builder.
				int villagerTexture=tordania.core.Engine.getTextures()
					.register(new EtcTexture("willager"+variant,
							false, 9));

				this.villagers[0].setVariant(variant, villagerTexture);
				this.villagers[1].setVariant(variant, villagerTexture);
				this.villagers[2].setVariant(variant, villagerTexture);
				this.villagers[3].setVariant(variant, villagerTexture);
		
				// The named "builder" model gets the same variant and texture as the villagers.
				VariantSet tw = (VariantSet) this.mainModel.getNamed("builder");
				tw.setVariant(variant, villagerTexture);
			}
	}

	/**
	 * Expects at least four flags, one per villager group.
	 */
	public void setVillagersEnabled(boolean[] enabled) {
		// Ignored while the villagers are null. Flags after index 3 are not read.
		if(this.villagers != null) {
			this.villagers[0].setEnabled(enabled[0]);
			this.villagers[1].setEnabled(enabled[1]);
			this.villagers[2].setEnabled(enabled[2]);
			this.villagers[3].setEnabled(enabled[3]);
		}
	}

	@Override
	public void onUnload() {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the active monitor blocks input, the event is reported as not handled and no
		// gesture state changes.
		if(GameEngine.activeMonitor != null)
			if(GameEngine.activeMonitor.isBlocking()) return false;
		final float x = event.getX();
		final float y = event.getY();
		this.touchX = x;
		this.touchY = y;
		// Masking off the pointer index lets a second finger's down and up events match
		// POINTER_DOWN and POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			this.touchDistance = 0;
			// This timestamp feeds both the tap test on release and the long-press timer in
			// onDrawFrame.
			lastTouchTime = System.currentTimeMillis();
			touchMoved = false;
			touchCount = 1;
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// a short tap without much movement selects a tile
			if (!((System.currentTimeMillis() - lastTouchTime < 500) && touchDistance < RayPicker.getViewport()[3] * 0.1f)) {} else {
				// pickTile returns -1 when no tile is under the touch point. In that case the
				// marker is hidden.
				int selected = RayPicker.pickTile(quality, density, event.getX(), event.getY(), renderState.getViewMatrix(), RenderContext.getProjectionMatrix(),
						tilePositions);
				if (selected != -1) {
					Color4 chosenTile = TilePositions.getPosition(
							selected);
					
					// The marker is lowered by 0.01 from the tile's y position.
					selectionMarker.show(chosenTile.getValues()[0], chosenTile.getValues()[1] - 0.01f,
							chosenTile.getValues()[2]);
					if(GameEngine.activeMonitor != null) {
						GameEngine.activeMonitor.onTileSelected();
						CompassMapView.sendSelection(MapGrid.cumulativeCount(selected,quality));
					}
				} else {
					selectionMarker.hide();
				}
			}
			// Releasing the finger ends every gesture and cancels any long press, whether or not a
			// tile was picked.
			lastTouchTime = 0;
			touchMoved = false;
			touchCount = 0;
			inputLocked = false;
			pressIndicator.reset();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchCount == 1) {
				if (!touchMoved && !inputLocked) {
					// Movement starts once either axis passes 2.5% of viewport[3], which is 25
					// pixels when viewport[3] = 1000. The baseline then jumps to the current point
					// so the orbit does not lurch.
					if (Math.abs(lastTouchX - x) > RayPicker.getViewport()[3] * 0.025f
							|| Math.abs(lastTouchY - y) > RayPicker.getViewport()[3] * 0.025f) {
						pressIndicator.reset();
						touchMoved = true;
						lastTouchX = x;
						lastTouchY = y;
					}
				}
				// lastTouchX and lastTouchY are reset on every orbit step, so in orbit mode only
				// each step's change is added.
				this.touchDistance += Math.abs(lastTouchX - x) + Math.abs(lastTouchY - y);
				// scroll angle
				if (touchMoved) {
					// A vertical drag changes the polar angle by dy × defaultZoom / 75, which is
					// then clamped to 13–70 degrees.
					setFov(getFov() + (lastTouchY - y)
							* (defaultZoom / 75.0f));
					if (getFov() > 70)
						setFov(70);
					if (getFov() < 13)
						setFov(13);
					// Converts the orbit to spherical coordinates, with 0.017453292 = π/180. For
					// example, fov 60 and zoom 10 give y = 5 and a horizontal radius of about
					// 8.66, split between x and z by the angle.
					getCameraTarget().y = FloatMath.cos(getFov() * 0.017453292f)
							* getZoom();
					setAngle(getAngle()
							+ (lastTouchX - x) * scrollSpeed);
					getCameraTarget().x = FloatMath.sin(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov()
									* 0.017453292f)
							* getZoom();
					getCameraTarget().z = FloatMath.cos(getAngle()
							* 0.017453292f)
							* FloatMath.sin(getFov()
									* 0.017453292f)
							* getZoom();
					// Clouds are drawn only when the orbit point is more than 1.5 units above the
					// cloud layer's y value.
					if (getCameraTarget().y - 1.5f > this.clouds
							.getCamera().getValues()[1]) {
						clouds.getBounds().setEnabled(true);
					} else
						clouds.getBounds().setEnabled(false);
					// The eye is the orbit offset plus the pan position, so orbiting keeps the
					// current pan.
					renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y
							+ getCameraPos().y, getCameraTarget().z
							+ getCameraPos().z);
					lastTouchX = x;
					lastTouchY = y;
				} else if (inputLocked) {
					float deltaX = x - startX;
					float deltaY = startY - y;
					float scale = defaultZoom * getZoom() / 11000.0f;
					// The eye-to-target direction is flattened onto the ground plane so that
					// panning ignores camera tilt.
					dirN = new Vector3(renderState.target.x
							- renderState.eye.x,
							0, renderState.target.z
									- renderState.eye.z);
					// dirN is a direction to the target from the eye
					float cosR1 = Vector3.dot(refX,
							dirN)
							/ dirN.length();
					float cosR2 = Vector3.dot(refZ,
							dirN)
							/ dirN.length();
					float angleX, angleZ;
					// acos only returns values from 0 to 180 degrees. The eye's side of the target
					// chooses between θ and 360 − θ to cover the full circle. 57.29578 is 180/π.
					if (renderState.eye.z > renderState.target.z) {
						angleX = (float) (57.295780181884766 * Math
								.acos(cosR1));
					} else {
						angleX = 360.0f - (float) (57.295780181884766 * Math
								.acos(cosR1));
					}
					if (renderState.eye.x > renderState.target.x) {
						angleZ = (float) (57.295780181884766 * Math
								.acos(cosR2));
					} else {
						angleZ = 360.0f - (float) (57.295780181884766 * Math
								.acos(cosR2));
					}
					// Screen movement is rotated into world x and z by the view heading, so
					// dragging moves the map the same way on screen at any orbit angle.
					cameraOffset.x += scale
							* (FloatMath.cos(angleZ * 0.017453292f)
									* deltaX + FloatMath.cos(angleX
									* 0.017453292f)
									* deltaY);
					cameraOffset.z += scale
							* (FloatMath.sin(angleZ * 0.017453292f)
									* deltaX + FloatMath.sin(angleX
									* 0.017453292f)
									* deltaY);
					// The pan is clamped to ±quality × density / 2 on each axis. For example,
					// quality 10 and density 2 allow ±10.
					float limitDelta = this.quality * density * 0.5f;
					if (cameraOffset.x > limitDelta)
						cameraOffset.x = limitDelta;
					if (cameraOffset.x < -limitDelta)
						cameraOffset.x = -limitDelta;
					if (cameraOffset.z > limitDelta)
						cameraOffset.z = limitDelta;
					if (cameraOffset.z < -limitDelta)
						cameraOffset.z = -limitDelta;
					// Eye and target move by the same offset, so panning does not change the view
					// direction.
					getCameraPos().set(cameraOffset);
					renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y
							+ getCameraPos().y, getCameraTarget().z
							+ getCameraPos().z);
					renderState.target.set(orbitCenter.x + getCameraPos().x, orbitCenter.y
							+ getCameraPos().y, orbitCenter.z
							+ getCameraPos().z);
					startX = x;
					startY = y;
				}
			} else if (touchCount == 2) {
				// Moving the touch time 2000 ms into the past keeps the release from passing the
				// 500 ms tap test.
				lastTouchTime -= 2000;
				pressIndicator.reset();
				float currSpan = pinchDistance(event);
				this.touchDistance += Math.abs(lastPinchDistance - currSpan);
				try {
					float x2 = event.getX(1), y2 = event.getY(1);
					float deltaX1 = x - startX, deltaY1 = startY - y;
					float deltaX2 = x2 - secondStartX, deltaY2 = secondStartY
							- y2;
					boolean parallel;
					// if the two fingers are parallel enough, enable pan effect
					if (!((deltaX1 * deltaX2 + deltaY1 * deltaY2) / (FloatMath
							.sqrt(deltaX2 * deltaX2 + deltaY2 * deltaY2)
							* FloatMath.sqrt(deltaX1 * deltaX1 + deltaY1
									* deltaY1)) < 0.9f)) {
						parallel = true;
						// detect flicking
						float distance1 = FloatMath.sqrt((x - startX)
								* (x - startX) + (y - startY) * (y - startY));
						float distance2 = FloatMath.sqrt((x2 - secondStartX)
								* (x2 - secondStartX) + (y2 - secondStartY)
								* (y2 - secondStartY));
						// If one finger travels more than four times as far as the other, the
						// gesture is treated as a flick and does not pan.
						if (distance1 > distance2 * 4
								|| distance2 > distance1 * 4)
							parallel = false;
					} else
						parallel = false;
					// A two-finger pan follows the first finger's movement, using the same heading
					// math and clamp as the long-press pan.
					if (parallel) {
						// pan using two fingers
						float scale = defaultZoom * getZoom() / 11000.0f;
						dirN = new Vector3(renderState.target.x - renderState.eye.x,
								0, renderState.target.z - renderState.eye.z);
						// dirN is a direction to the target from the eye
						float cosR1 = Vector3.dot(refX, dirN)
								/ dirN.length();
						float cosR2 = Vector3.dot(refZ, dirN)
								/ dirN.length();
						float angleX, angleZ;
						if (renderState.eye.z > renderState.target.z) {
							angleX = (float) (57.295780181884766 * Math
									.acos(cosR1));
						} else {
							angleX = 360.0f - (float) (57.295780181884766 * Math
									.acos(cosR1));
						}
						if (renderState.eye.x > renderState.target.x) {
							angleZ = (float) (57.295780181884766 * Math
									.acos(cosR2));
						} else {
							angleZ = 360.0f - (float) (57.295780181884766 * Math
									.acos(cosR2));
						}
						cameraOffset.x += scale
								* (FloatMath.cos(angleZ * 0.017453292f)
										* deltaX1 + FloatMath.cos(angleX
										* 0.017453292f)
										* deltaY1);
						cameraOffset.z += scale
								* (FloatMath.sin(angleZ * 0.017453292f)
										* deltaX1 + FloatMath.sin(angleX
										* 0.017453292f)
										* deltaY1);
						float limitDelta = this.quality * density * 0.5f;
						if (cameraOffset.x > limitDelta)
							cameraOffset.x = limitDelta;
						if (cameraOffset.x < -limitDelta)
							cameraOffset.x = -limitDelta;
						if (cameraOffset.z > limitDelta)
							cameraOffset.z = limitDelta;
						if (cameraOffset.z < -limitDelta)
							cameraOffset.z = -limitDelta;
						getCameraPos().set(cameraOffset);
						renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y
								+ getCameraPos().y, getCameraTarget().z
								+ getCameraPos().z);
						renderState.target.set(orbitCenter.x + getCameraPos().x,
								orbitCenter.y + getCameraPos().y, orbitCenter.z
										+ getCameraPos().z);
					}
					// Baselines are updated on every move, so the next parallel test compares only
					// the latest step.
					startX = x;
					startY = y;
					secondStartX = x2;
					secondStartY = y2;
					// Zoom reacts only when the span changes by more than 0.5% of viewport[3].
					// lastPinchDistance is updated only then, so smaller changes add up until they
					// pass the threshold.
					if (Math.abs(lastPinchDistance - currSpan) > RayPicker.getViewport()[3] * 0.005f) {
						float deltaSpan = (lastPinchDistance - currSpan);
						// smooth the pinch over the last three deltas
						if (pinchDeltas.size() >= 3) {
							pinchDeltas.remove(0);
							pinchDeltas.add(lastPinchDistance - currSpan);
							deltaSpan = (pinchDeltas.get(0) + pinchDeltas
									.get(1) + pinchDeltas.get(2)) / 3;
						} else
							pinchDeltas.add(deltaSpan);
						// Zoom is clamped between the near and far clip. The orbit position is
						// then recomputed with the current angles.
						setZoom(getZoom() + deltaSpan * gestureScale);
						if (getZoom() > this.getFarClip())
							setZoom(this.getFarClip());
						if (getZoom() < this.getNearClip())
							setZoom(this.getNearClip());
						getCameraTarget().y = FloatMath.cos(getFov() * 0.017453292f)
								* getZoom();
						getCameraTarget().x = FloatMath.sin(getAngle()
								* 0.017453292f)
								* FloatMath.sin(getFov()
										* 0.017453292f)
								* getZoom();
						getCameraTarget().z = FloatMath.cos(getAngle()
								* 0.017453292f)
								* FloatMath.sin(getFov()
										* 0.017453292f)
								* getZoom();
						if (getCameraTarget().y - 1.5f > this.clouds
								.getCamera().getValues()[1]) {
							clouds.getBounds().setEnabled(true);
						} else
							clouds.getBounds().setEnabled(false);
						renderState.eye.set(getCameraTarget().x + getCameraPos().x, getCameraTarget().y
								+ getCameraPos().y, getCameraTarget().z
								+ getCameraPos().z);
						lastPinchDistance = pinchDistance(event);
					}
				} catch (Exception e) {
					touchCount = 0;
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchCount = 2;
			// Each new pinch starts with empty smoothing history so earlier gestures do not affect
			// it.
			pinchDeltas.clear();
			pressIndicator.reset();
			lastPinchDistance = pinchDistance(event);
			try {
				startX = event.getX();
				startY = event.getY();
				secondStartX = event.getX(1);
				secondStartY = event.getY(1);
			} catch (Exception e) {
				touchCount = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger of a pair lifts, the remaining finger's moves are ignored until the
			// next ACTION_DOWN.
			touchCount = 0;
			break;
		}
		return true;
	}

	@Override
	public void onTileBuilt(int tile, TaggedSlot tagged) {
		try {
			// The slot is replaced with a tag of 0, the built mode and no payload, and then every
			// entity is rebuilt. Errors such as an out-of-range index are only printed.
			tiles[tile] = new TaggedSlot((byte) 0,
					tagged.mode, null);
			setTiles(tiles, withWall);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTiles(TaggedSlot[] slots, boolean setWall) {
		this.tiles = slots;
		clearQueue();
		// The wall is removed before it may be added again, so repeated calls never add it twice.
		removeDrawable(wall);
		if (setWall) addDrawable(wall);
		entities = WorldMapBuilder.buildEntities(
			slots, this);
	}

	@Override
	public void onPause() {
		// Clears gesture state the same way a release does, so no drag or long press continues
		// after the pause.
		lastTouchTime = 0;
		touchMoved = false;
		touchCount = 0;
		inputLocked = false;
		pressIndicator.reset();
	}

	@Override
	protected void updateLoadQueue(AndroidGL20 gl) {
		if (!loadQueue.isEmpty()) {
			long t = Clock.now();
			int delayedTile = -1;
			boolean fetched = false;
			TaggedSlot tagged = null;
			Iterator<SceneNode> iter = loadQueue.iterator();
			while (iter.hasNext()) {
				currentLoadItem = iter.next();
				// A node is handled only when process reports true for this frame's time.
				if (null != currentLoadItem && currentLoadItem.process(t, gl, renderState, projection)) {
					// Mode 0 removes the tile's entity and drops the node.
					if (currentLoadItem.getSlot().mode == 0) {
						entities.removeAt(currentLoadItem.getTileIndex());
						iter.remove();
						continue;
					}
					// When the mode already matches the tile's stored slot, the node is just
					// dropped.
					if (currentLoadItem.getSlot().mode == tiles[currentLoadItem.getTileIndex()].mode) {
						iter.remove();
						continue;
					}
					entities.removeAt(currentLoadItem.getTileIndex());
					// On a mismatch, the tile and slot are recorded and the loop stops. At most
					// one rebuild happens per frame.
					delayedTile = currentLoadItem.getTileIndex();
					tagged = currentLoadItem.getSlot();
					fetched = true;
					break;
				}				
			}
			if (fetched) {
				// onTileBuilt runs after the loop because it calls setTiles, which clears the
				// queue that the iterator was walking.
				onTileBuilt(delayedTile, tagged);
			}
		}
	}
	
	@Override
	public void onResize(AndroidGL20 gl) {
		try {
			if (ready) {
				if (visible) {
				}
			}
			// Refreshes the scene and then updates the lower castle and waves, in every ready or
			// visible state.
			this.updateScene();
			this.bottomCastle.update();
			this.waves.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDrawFrame(AndroidGL20 gl) {
		try {
			// a press held long enough without moving becomes a long press
			if (!inputLocked && lastTouchTime != 0 && !touchMoved && touchCount == 1) {
				if (!pressIndicator.isActive() && System.currentTimeMillis() - lastTouchTime > 250) {
					pressIndicator.start(startX, startY);
				}
				if (System.currentTimeMillis() - lastTouchTime > 350 && !pressIndicator.isCancelled())
					inputLocked = true;
			}
			super.onDrawFrame(gl);
			
			renderState.apply();
			// Blending is turned off before the opaque lower castle is drawn.
			GLES20.glDisable(GLES20.GL_BLEND);

			
			projection.update(renderState);
			bottomCastle.render(gl, renderState, projection);
			
			Engine.getShaders().useShaderType(ShaderType.PerPixelTexturedShaderNoLight);
			// The load queue runs before entities are drawn, so removals and rebuilds show in the
			// same frame.
			updateLoadQueue(gl);
			for (int i = 0; i < drawables.size(); i++)
				drawables.get(i).render(gl, renderState, projection);
			if (entities != null) entities.render(gl, renderState, projection);
			// Draw order is drawables, entities, waves, overlays, top drawables, clouds and then
			// the press indicator. Later items draw over earlier ones.
			waves.render(gl, renderState, projection);
			for (int i = 0; i < overlays.size(); i++)
				overlays.get(i).render(gl, renderState, projection);
			for (int i = 0; i < this.topDrawables.size(); i++)
				topDrawables.get(i).render(gl, renderState, projection);
			
			clouds.render(gl, renderState, projection);
			// The indicator follows the most recent touch point.
			pressIndicator.moveTo(touchX, touchY);
			pressIndicator.render(gl, renderState, projection);
			// Render state is restored after the press indicator, the last item drawn.
			restoreState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
