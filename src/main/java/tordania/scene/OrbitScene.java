/*
 * Shows a tile-based world map and lets the user orbit, zoom, pan and pick a land square. Both
 * constructors and onEnter obtain the main model from Engine, initialise a BufferBuilder with it
 * and create the selection marker; setTiles and onTileBuilt rebuild the background drawable from
 * the tiles array through WorldMapBuilder. onTouchEvent turns one-finger drags into orbiting,
 * drags after a long press and parallel two-finger drags into panning clamped to
 * quality*density*0.3, pinches into zoom clamped between the near and far clip, and short taps
 * into a pick sent to CompassMapView. onDrawFrame promotes a held, unmoved touch into the
 * inputLocked panning mode on a timer, then draws the load queue, the objects and the press
 * indicator.
 */
package tordania.scene;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.monitor.GameEngine;
import app.serial.record.TaggedSlot;
import tordania.render.Projection;
import tordania.graphics.buffer.BufferBuilder;
import tordania.lighting.LightProjection;
import tordania.core.Engine;
import tordania.math.Vector3;
import tordania.picking.MapGrid;
import tordania.picking.RayPicker;
import tordania.shader.manager.ShaderType;
import tordania.worldmap.WorldMapBuilder;
import Platform.widget.CompassMapView;

public class OrbitScene extends Scene {
	
	public OrbitScene() {
		super();
		// Construction errors are only printed, so the scene can exist with mainModel or
		// selectionMarker still null.
		try {
			setLevel(15, 2.5f);
			lastSelected = 1;
			this.projection = new LightProjection();
			BufferBuilder b = new BufferBuilder();
			mainModel = Engine.createMainModel();
			b.init(mainModel, this);
			this.selectionMarker = b.createMarker(density, mainModel, this);
			
			this.visible = false;
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * this() runs first, so mainModel and the marker exist (unless it failed) before
	 * buildBuildings is given mainModel. A failure here is only printed, and backgroundDrawable is
	 * left unset.
	 */
	public OrbitScene(TaggedSlot[] images) {
		this();
		try {
			tiles = images;
			this.backgroundDrawable = WorldMapBuilder.buildBuildings(
					quality, density, tiles, loadQueue, mainModel, this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEnter() {
		if(mainModel==null){
			mainModel = Engine.createMainModel();
		}
		BufferBuilder b = new BufferBuilder();
		b.init(mainModel, this);
		this.selectionMarker = b.createMarker(density, mainModel, this);
		this.visible = false;
		ready = true;
	}
	
	
	@Override
	public void onTileBuilt(int pos, TaggedSlot slot) {
		try {
			// The loaded slot is replaced by a new TaggedSlot keeping only its mode, then the whole
			// map is rebuilt.
			tiles[pos] = new TaggedSlot((byte) 1,
					slot.mode, null);
			setTiles(tiles, true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onResize(AndroidGL20 gl) {
		try {
			updateScene();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setTiles(TaggedSlot[] slots, boolean b) {
		if(visible){
			onEnter();
		}
		tiles = slots;
		clearQueue();
		this.backgroundDrawable = WorldMapBuilder.buildBuildings(
				quality, density, tiles, loadQueue, mainModel, this);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are rejected here once a successful pick has locked the guard, and stay rejected
		// for as long as it remains locked.
		if(GameEngine.inputGuard.isLocked()){
			return false;
		}
		float x = e.getX();
		float y = e.getY();
		// The last touch position is stored for every event; onDrawFrame moves the press indicator
		// there on each frame.
		touchX = x;
		touchY = y;
		
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = e.getX();
				lastTouchY = e.getY();
				touchDistance = 0;
				lastTouchTime = System.currentTimeMillis();
				touchMoved = false;
				touchCount = 1;
				
				// startX and startY anchor the press indicator and the first step of a long-press
				// pan.
				startX = e.getX();
				startY = e.getY();
				break;
			case MotionEvent.ACTION_UP:
				// a short tap selects the land square under the finger
				if (System.currentTimeMillis() - lastTouchTime < 750
						&& touchDistance < (RayPicker.getViewport()[3] * 0.075f)) {
					// The tap window is 750 ms with travel under 7.5% of viewport[3], for example
					// 81 px at 1080. A hit shows the marker at height 0.14, locks input, and sends
					// CompassMapView the index derived from the square under the point; a miss
					// hides the marker.
					Vector3 pos = RayPicker.pickLandPosition(quality, density,
							e.getX(), e.getY(),
							renderState.getViewMatrix(),
							Projection.getProjectionMatrix());
					if (pos != null) {
						selectionMarker.show(pos.x, 0.14f, pos.z);
						GameEngine.inputGuard
								.lock();
						int landIdx = MapGrid.cumulativeCount(MapGrid.toSquareIndex(
								pos, quality, density),
								quality);
						CompassMapView.sendSelection(landIdx);
					} else {
						selectionMarker.hide();
					}
				}

				// Releasing also clears inputLocked and resets the indicator, so the next press
				// has to be held again before it pans.
				lastTouchTime = 0;
				touchMoved = false;
				touchCount = 0;
				this.inputLocked = false;
				pressIndicator.reset();
				break;
			// Clearing pinchDeltas restarts zoom smoothing for the new pinch. If the second
			// pointer cannot be read, touchCount is set to 0 and later moves are ignored.
			case MotionEvent.ACTION_POINTER_DOWN:
				touchCount = 2;
				pinchDeltas.clear();
				this.lastPinchDistance = pinchDistance(e);

				try {
					startX = e.getX();
					startY = e.getY();
					secondStartX = e.getX(1);
					secondStartY = e.getY(1);
				} catch (Exception ex) {
					touchCount = 0;
					break;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:

				// touchCount becomes 0 rather than 1, so the finger still down is ignored until a
				// new ACTION_DOWN.
				touchCount = 0;
				break;

			case MotionEvent.ACTION_MOVE:

				// Orbiting begins once either axis moves more than 2.5% of viewport[3] (27 px at
				// 1080), but only if a long press has not already set inputLocked. The last-touch
				// point is reset there, so the first orbit step adds nothing.
				if (touchCount == 1) {
					if(!touchMoved &&!inputLocked&&(Math.abs(lastTouchX - x) > (RayPicker.getViewport()[3] * 0.025f)
							|| Math.abs(lastTouchY - y) > (RayPicker.getViewport()[3] * 0.025f))) {
						pressIndicator.reset();
						touchMoved = true;
						lastTouchX = x;
						lastTouchY = y;
					}
					touchDistance = touchDistance
							+ Math.abs(lastTouchX - x) + Math.abs(lastTouchY - y);

					// dragging orbits the camera around its target
					if(touchMoved ){
						// The vertical drag changes fov by a factor of defaultZoom/75, clamped to
						// 13..65 degrees. fov then serves as the polar angle from +y and angle as
						// the azimuth. For example, fov 60, angle 0 and zoom 10 give the offset
						// (0, 5, 8.66).
						this.setFov(this.getFov() + (lastTouchY - y)
								* (defaultZoom / 75f));
						if (getFov() > 65)
							this.setFov(65);
						if (getFov() < 13)
							this.setFov(13);

						getCameraTarget().y = FloatMath.cos(this.getFov()
								* ((float) Math.PI / 180))
								* getZoom();
						// The angle grows by the horizontal drag times scrollSpeed, with no
						// clamping or wrapping.
						this.setAngle(getAngle() + (lastTouchX - x)
								* scrollSpeed);
						getCameraTarget().x = FloatMath
								.sin(getAngle()
										* ((float) Math.PI / 180))
								* FloatMath.sin(this.getFov() * ((float) Math.PI / 180))
								* getZoom();
						getCameraTarget().z = FloatMath
								.cos(getAngle()
										* ((float) Math.PI / 180))
								* FloatMath.sin(this.getFov() * ((float) Math.PI / 180))
								* getZoom();

						// Only the eye moves here: it is the spherical offset plus the pan offset,
						// while renderState.target keeps its value, so the camera circles it.
						renderState.eye.set(this.getCameraTarget().x
								+ this.getCameraPos().x, this
								.getCameraTarget().y
								+ this.getCameraPos().y, this
								.getCameraTarget().z
								+ this.getCameraPos().z);
						lastTouchX = x;
						lastTouchY = y;
					}
					else {
						// after a long press the drag pans the camera over the ground
						if(inputLocked){
							
							// Because startX and startY are reset at the end of each step, these
							// are per-event deltas; y is flipped so an upward drag gives a
							// positive moveY.
							float moveX = x - startX;
							float moveY = startY - y;
							
							// Pan distance per pixel grows with zoom, so doubling the zoom doubles
							// how far one pixel of drag moves the camera.
							float ratio = defaultZoom * this.getZoom() / 11000f;
							
							// dirN is the view direction flattened onto the ground. acos of its
							// normalised dot products with refX and refZ gives 0..180 degrees, and
							// the eye/target comparison folds each angle into the other half of
							// 0..360.
							dirN = new Vector3(renderState.target.x - renderState.eye.x, 0,
									renderState.target.z - renderState.eye.z);
							float dotX = Vector3.dot(refX, dirN) / dirN.length();
							float dotZ = Vector3.dot(refZ, dirN) / dirN.length();
							float viewAngleX, viewAngleZ;
							if (renderState.eye.z > renderState.target.z) {
								viewAngleX = (float) (Math.acos(dotX) * (float) (180 / Math.PI));
							} else {
								viewAngleX = 360F - (float) (Math
										.acos(dotX) * (float) (180 / Math.PI));
							}
							
							if (renderState.eye.x > renderState.target.x) {
								viewAngleZ = (float) (Math.acos(dotZ) * (float) (180 / Math.PI));
							} else {
								viewAngleZ = 360F - (float) (Math
										.acos(dotZ) * (float) (180 / Math.PI));
							}
							
							cameraOffset.x += (FloatMath.cos(viewAngleZ * ((float) Math.PI / 180)) * moveX
									+ FloatMath.cos(viewAngleX * ((float) Math.PI / 180))
									* moveY) * ratio;
							cameraOffset.z += (FloatMath.sin(viewAngleX * ((float) Math.PI / 180)) * moveY
									+ FloatMath.sin(viewAngleZ * ((float) Math.PI / 180))
									* moveX) * ratio;

							// Each axis of the pan offset is clamped to plus or minus maxRange.
							// For example, quality 15 and density 2.5 give 11.25.
							float maxRange = quality * density * 0.3f;

							if (cameraOffset.x > maxRange) {
								cameraOffset.x = maxRange;
							}
							if (cameraOffset.x < -maxRange) {
								cameraOffset.x = -maxRange;
							}
							if (cameraOffset.z > maxRange) {
								cameraOffset.z = maxRange;
							}
							if (cameraOffset.z < -maxRange) {
								cameraOffset.z = -maxRange;
							}
						
							// Eye and target both shift by the pan offset, with the target set to
							// orbitCenter plus that offset, so later orbiting turns around the
							// panned point.
							getCameraPos().set(cameraOffset);
							renderState.eye.set(getCameraTarget().x+getCameraPos().x,
									getCameraTarget().y+getCameraPos().y, 
									getCameraTarget().z+getCameraPos().z);
							renderState.target.set(orbitCenter.x+getCameraPos().x,
									orbitCenter.y+getCameraPos().y, 
									orbitCenter.z+getCameraPos().z);
							
							startX = x;
							startY = y;
						}
						break;
					}
					
				} else if(touchCount==2) {
					// Subtracting 2000 ms from lastTouchTime makes the 750 ms tap test fail on
					// release after any pinch movement.
					float pinchDistance = pinchDistance(e);
					touchDistance += Math.abs(lastPinchDistance - pinchDistance);
					lastTouchTime -= 2000;
					
					try {
						final float movedX1 = e.getX(1);
						final float movedY1 = e.getY(1);
								
							float fStartMoveX = x - startX;
							float fStartMoveY = startY - y;
							float fPrevMoveX = movedX1 - secondStartX;
							float fPrevMoveY = secondStartY - movedY1;
							float fLength1 = FloatMath.sqrt(fStartMoveX
									* fStartMoveX + fStartMoveY * fStartMoveY);
							float fLength2 = FloatMath.sqrt(fPrevMoveX
									* fPrevMoveX + fPrevMoveY * fPrevMoveY);
							// both fingers must move in roughly the same direction and by a similar amount to pan
							boolean bAccept = !((fStartMoveX * fPrevMoveX + fStartMoveY
									* fPrevMoveY)
									/ (fLength2 * fLength1) < (0.9f));
							if (bAccept) {
								// A pan also requires that neither finger moved more than four
								// times as far as the other: 10 px against 30 px passes, while 10
								// px against 50 px fails.
								bAccept = ((FloatMath
										.sqrt((x - startX)
												* (x - startX) + (y - startY)
												* (y - startY))) <= 4
										* (FloatMath
												.sqrt((movedX1 - secondStartX)
														* (movedX1 - secondStartX) + (movedY1 - secondStartY)
														* (movedY1 - secondStartY))) && (FloatMath
										.sqrt((movedX1 - secondStartX)
												* (movedX1 - secondStartX) + (movedY1 - secondStartY)
												* (movedY1 - secondStartY)) <= 4
										* (FloatMath.sqrt((x - startX)
												* (x - startX) + (y - startY)
												* (y - startY)))));
							}
							
							// An accepted two-finger pan uses only the first finger's movement,
							// with the same rotation, ratio and clamping as the long-press pan.
							if (bAccept) {
								float ratio = defaultZoom * this.getZoom() / 11000f;
								dirN = new Vector3(renderState.target.x - renderState.eye.x, 0,
										renderState.target.z - renderState.eye.z);
								float dotX = Vector3.dot(refX, dirN) / dirN.length();
								float dotZ = Vector3.dot(refZ, dirN) / dirN.length();
								float viewAngleX, viewAngleZ;
								if (renderState.eye.z > renderState.target.z) {
									viewAngleX = (float) (Math.acos(dotX) * (float) (180 / Math.PI));
								} else {
									viewAngleX = 360F - (float) (Math
											.acos(dotX) * (float) (180 / Math.PI));
								}
								
								if (renderState.eye.x > renderState.target.x) {
									viewAngleZ = (float) (Math.acos(dotZ) * (float) (180 / Math.PI));
								} else {
									viewAngleZ = 360F - (float) (Math
											.acos(dotZ) * (float) (180 / Math.PI));
								}
								

								cameraOffset.x += (FloatMath.cos(viewAngleZ * ((float) Math.PI / 180)) * fStartMoveX
										+ FloatMath.cos(viewAngleX * ((float) Math.PI / 180))
										* fStartMoveY) * ratio;
								cameraOffset.z += (FloatMath.sin(viewAngleX * ((float) Math.PI / 180)) * fStartMoveY
										+ FloatMath.sin(viewAngleZ * ((float) Math.PI / 180))
										* fStartMoveX) * ratio;

								float maxRange = quality * density * 0.3f;

								if (cameraOffset.x > maxRange) {
									cameraOffset.x = maxRange;
								}
								if (cameraOffset.x < -maxRange) {
									cameraOffset.x = -maxRange;
								}
								if (cameraOffset.z > maxRange) {
									cameraOffset.z = maxRange;
								}
								if (cameraOffset.z < -maxRange) {
									cameraOffset.z = -maxRange;
								}
							
								
								getCameraPos().set(cameraOffset);
							
								renderState.eye.set(getCameraTarget().x+getCameraPos().x,
										getCameraTarget().y+getCameraPos().y, 
										getCameraTarget().z+getCameraPos().z);
								renderState.target.set(orbitCenter.x+getCameraPos().x,
										orbitCenter.y+getCameraPos().y, 
										orbitCenter.z+getCameraPos().z);
								
								
						}
							// The start points move on every event, whether or not the pan was
							// accepted, so rejected motion is dropped rather than carried over.
							startX = x;
							startY = y;
							secondStartX = movedX1;
							secondStartY = movedY1;
						
						// pinching zooms, smoothed over the last three distance changes
						// Changes below 0.5% of viewport height are ignored so small jitter does
						// not zoom.
						if (Math.abs(lastPinchDistance - pinchDistance) > (RayPicker.getViewport()[3] * 0.005f)) {
							// Until three deltas are stored, each raw delta is used and saved.
							// After that the oldest is dropped and the three are averaged: stored
							// 6, 3, 9 plus a new 0 leaves 3, 9, 0, an average of 4. A positive
							// delta (fingers closing) increases zoom.
							float averageD;
							if (pinchDeltas.size() >= 3) {
								pinchDeltas.remove(0);
								pinchDeltas.add(lastPinchDistance
										- pinchDistance);
								averageD = (pinchDeltas.get(0) + pinchDeltas
										.get(1) + pinchDeltas.get(2)) / 3;
							} else {
								averageD = lastPinchDistance - pinchDistance;
								pinchDeltas.add(averageD);
							}
							this.setZoom(this.getZoom() + averageD * gestureScale);
							if (this.getZoom() > this.getFarClip()) {
								this.setZoom(this.getFarClip());
							}
							if (this.getZoom() < this.getNearClip()) {
								this.setZoom(this.getNearClip());
							}
							// After zoom is clamped to the near and far clip, the orbit offset and
							// eye are recomputed with the same spherical formula used for
							// dragging.
							getCameraTarget().y = FloatMath
									.cos(this.getFov()
											* ((float) Math.PI / 180))
									* this.getZoom();
							getCameraTarget().x = FloatMath
									.sin(this.getAngle()
											* ((float) Math.PI / 180))
									* FloatMath.sin(this.getFov() * ((float) Math.PI / 180))
									* this.getZoom();
							getCameraTarget().z = FloatMath
									.cos(this.getAngle()
											* ((float) Math.PI / 180))
									* FloatMath.sin(this.getFov() * ((float) Math.PI / 180))
									* this.getZoom();

							renderState.eye.set(getCameraTarget().x+getCameraPos().x,
									getCameraTarget().y+getCameraPos().y, 
									getCameraTarget().z+getCameraPos().z);

							// lastPinchDistance advances only after a change passes the threshold,
							// so slow pinches build up until they exceed 0.5% of viewport[3].
							lastPinchDistance = this.pinchDistance(e);
						}
					} catch (Exception ex) {
						// A failure while reading the second pointer ends the gesture and reports
						// the event as not handled.
						touchCount = 0;
						return false;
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
		this.inputLocked = false;
		pressIndicator.reset();
	}

	
	@Override
	public void onDrawFrame(AndroidGL20 gl) {
		try {
			super.onDrawFrame(gl);
			projection.update(renderState);
			// holding a finger still starts the press indicator and then switches dragging to panning
			if(!inputLocked && this.lastTouchTime != 0 && !this.touchMoved && touchCount == 1) {
				// A finger held still starts the indicator after 250 ms and locks panning after
				// 350 ms unless the indicator was cancelled; at 300 ms only the indicator shows.
				// Moving past the threshold first sets touchMoved and blocks both.
				if(!pressIndicator.isActive()&& System.currentTimeMillis() - this.lastTouchTime > 250) {
					pressIndicator.start(this.startX, this.startY);
				} 
				
				if(System.currentTimeMillis() - this.lastTouchTime > 350 && !pressIndicator.isCancelled()) {
					this.inputLocked=true;
				}
			}
			
			Engine.getInstance().useShader(ShaderType.PerPixelTexturedShaderNoLight);
			
			// Queued loading runs before drawObjects, so items that finish loading can be drawn in
			// the same frame.
			updateLoadQueue(gl);
			drawObjects(gl);
			pressIndicator.moveTo(touchX, touchY);
			pressIndicator.render(gl, renderState, projection);
			restoreState();
		} catch (Exception e) {
			// restoreState is called on both the normal and the exception path, so a failed frame
			// still hands its state to it.
			e.printStackTrace();
			restoreState();
		}
	}
	
}
