/*
 * Drives a player-controlled gun platform. Each update ticks the two robot parts, clamps the aim
 * position and places the body's camera. Each render fires if the button is pressed, recasts a ray
 * from the chassis camera node to find the nearest visible target, then draws both parts and two
 * laser beams. The Color4 aimAngles is the pivot of both robot parts and the anchor of the camera,
 * so moving it moves everything. setLeftGun must come before setFireButton, which reads the
 * chassis camera node; setRightGun, setTargets and setAimTarget must be called before the first
 * render.
 */
package tordania.game;

import android.opengl.GLU;
import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.core.Clock;
import tordania.robot.RobotNode;
import tordania.robot.RobotWrapper;
import tordania.input.CrosshairButton;
import tordania.input.CrosshairCursor;
import tordania.math.Axis;
import tordania.math.Limits;
import tordania.math.Vector3;
import tordania.render.RenderContext;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.Animation;
import tordania.scene2.animation.BounceAnimation;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.graphics.shape.Camera;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.world.Body;

import java.util.ArrayList;

public class Aircraft implements Attachable {
	private boolean ready = false;
	private boolean active;

	private long lastTime = 0;
	/**
	 * Half-extents for clampAim: first bounds X and second bounds Z, so the aim position stays
	 * within -100..100 on each axis.
	 */
	private Limits bounds = new Limits(100, 100);
	/**
	 * gunSpread is the sideways offset of each gun; gunDistance is both the mount offset passed to
	 * PositionOffset and the amount taken off the hit range for beam length and aim angle;
	 * gunHeight is the vertical offset.
	 */
	private float gunSpread = 4.4f, gunDistance = 5.5f, gunHeight = -1.75f;
	private Bounds model;

	/**
	 * render sets this true every frame, so updateTarget always recomputes; updateTarget clears
	 * it.
	 */
	private boolean dirty = true;
	/**
	 * Index into targets of the nearest hit, or -1 when the ray hit nothing; updateGuns reads it.
	 */
	private int targetIndex = -1;

	/**
	 * Serves as the position and yaw pivot of both robot parts and as the camera anchor; only its
	 * X and Z positions are clamped.
	 */
	private Color4 aimAngles = new Color4(0.0f, 0.0f, 0.0f, 0.0f);

	private Vector3 cameraOffset = new Vector3(0.0f, 17.0f, 0.0f);

	/**
	 * first is the look distance for the camera target, second is the pitch in degrees from
	 * straight up, so 90 gives a level view.
	 */
	private Limits gunLimits = new Limits(30.0f, 90.0f);

	private RobotWrapper chassis;
	private RobotNode turret;

	private PositionOffset leftGunMount, rightGunMount;

	private LaserBeam leftGunLaser = new LaserBeam(2.0f, 20.0f);
	private LaserBeam rightGunLaser = new LaserBeam(2.0f, 20.0f);

	private CrosshairCursor aimTarget;
	private CrosshairButton fireButton;

	private ArrayList<Attachable> targets;

	/**
	 * Reused ray placed at the chassis camera node; its length is 100 by default and is shortened
	 * to the hit range when a target is found.
	 */
	private Camera rayTransform = new Camera();

	public Aircraft() {
		lastTime = Clock.now();
	}

	/**
	 * Turns both mounts inward so their beams meet at the hit distance. Example: distance 30 gives
	 * atan(4.4 / 24.5 * 0.75) ≈ 0.134 rad, about 7.67 degrees, so left gets +7.67 and right gets
	 * -7.67.
	 */
	private void aimGuns(float distance) {
		// 100 is the ray length that updateTarget passes when nothing was hit.
		if (distance == 100) {
			// nothing to aim, just look forward
			leftGunMount.setAngle(0);
			rightGunMount.setAngle(0);
		} else {
			float angle = (float) Math.atan(gunSpread / (distance - gunDistance) * 0.75f);
			
			// 57.29578 converts radians to degrees; the opposite signs mirror the two guns.
			leftGunMount.setAngle(angle * 57.29578f);
			rightGunMount.setAngle(-angle * 57.29578f);
		}
	}

	/**
	 * Casts a ray from the chassis camera node and picks the nearest target it crosses that is
	 * also visible from the viewer. It then sizes the beams, aims the guns and moves the crosshair
	 * to the hit point projected onto the screen.
	 */
	private void updateTarget(final Body viewer) {
		if (dirty) {
			float min = 100;
			
			rayTransform.setDistance(100);
			rayTransform.followTransform(chassis.getCameraNode(), 0.0f, 90.0f, 0.0f);
			// Raises the ray origin 5 units above the camera node.
			rayTransform.getPosition().y += 5.0f;

			for (int i = 0; i < targets.size(); i++) {
				float range = targets.get(i).getModel().intersect(rayTransform);
				// A range of zero or less counts as a miss; the strict less-than keeps the earlier
				// target when two ranges tie.
				if (range > 0) {
					if (range < min && targets.get(i).getModel().isVisibleFrom(viewer.getView())) {
						min = range;
						targetIndex = i;
					}
				}
			}

			// If min is still 100, no target was closer than the ray length.
			if (min < 100) {
				aimTarget.show();
				rayTransform.setDistance(min);
				rayTransform.setYaw(chassis.getCameraNode().getRotation(Axis.Y) + 90);
			} else {
				aimTarget.hide();
				targetIndex = -1;
			}
			
			// Beam length leaves out the gun offset; with no hit it is 100 - 5.5 = 94.5.
			leftGunLaser.update(min - gunDistance);
			rightGunLaser.update(min - gunDistance);

			aimGuns(min);
		
			// project the aimed point to screen coordinates for the crosshair
			GLU.gluProject(
					rayTransform.getTarget().x + rayTransform.getPosition().x,
					rayTransform.getTarget().y + rayTransform.getPosition().y,
					rayTransform.getTarget().z + rayTransform.getPosition().z,
					viewer.getViewMatrix(), 0, Body.getProjectionMatrix(), 0, Body.getViewport(), 0, aimTarget
							.getPosition().getValues(true), 0);

			dirty = false;
		}
	}

	/**
	 * Only while active: puts the eye at the aim position raised by cameraOffset.y, and the target
	 * gunLimits.first units away along the yaw of aimAngles, tilted gunLimits.second degrees from
	 * vertical. Example: yaw 0 and pitch 90 give a target 30 units ahead in +Z at eye height.
	 */
	private void updateCamera(Body body) {
		float intermediateX, intermediateZ;
		
		if (active) {
			// 0.017453292 converts degrees to radians.
			intermediateX = android.util.FloatMath
					.sin(aimAngles.getRotation(Axis.Y) * 0.017453292f);
			intermediateZ = android.util.FloatMath
					.cos(aimAngles.getRotation(Axis.Y) * 0.017453292f);

			float adjh = android.util.FloatMath
					.sin((gunLimits.second) * 0.017453292f);

			body.eye.x = aimAngles.getPosition(Axis.X);
			body.eye.y = aimAngles.getPosition(Axis.Y) + cameraOffset.y;
			body.eye.z = aimAngles.getPosition(Axis.Z);

			body.target.x = intermediateX * adjh * gunLimits.first
					+ body.eye.x;
			body.target.y = body.eye.y
					+ FloatMath.cos((gunLimits.second) * 0.017453292f)
					* gunLimits.first;
			body.target.z = intermediateZ * adjh * gunLimits.first
					+ body.eye.z;

		}
	}

	/**
	 * Starts a pulse on both beams, which a beam ignores while it is still rising. If a target is
	 * held, it also starts a bounce on that target unless the target's current effect is still
	 * active.
	 */
	private void updateGuns() {
		leftGunLaser.startPulse();
		rightGunLaser.startPulse();

		if (targetIndex >= 0) {
			// The cast assumes every entry in targets is a RenderNode.
			RenderNode temp = (RenderNode) targets.get(targetIndex);
			if (temp.getEffect() == null || !temp.getEffect().isActive()) {
				targets.get(targetIndex).setEffect(
						new BounceAnimation(6, 1.0f, 0.25f, 0.01f));
			}
		}
	}

	/**
	 * Clamps X and Z of the aim position, then reapplies the turret camera and copies the turret's
	 * model into the chassis before the chassis applies its camera; both parts must be set.
	 */
	private void clampAim() {
		if (aimAngles.getPosition(Axis.X) > bounds.first) {
			aimAngles.setPosition(Axis.X, bounds.first);
		}
		if (aimAngles.getPosition(Axis.X) < -bounds.first) {
			aimAngles.setPosition(Axis.X, -bounds.first);
		}

		if (aimAngles.getPosition(Axis.Z) > bounds.second) {
			aimAngles.setPosition(Axis.Z, bounds.second);
		}
		if (aimAngles.getPosition(Axis.Z) < -bounds.second) {
			aimAngles.setPosition(Axis.Z, -bounds.second);
		}

		turret.applyCamera();
		chassis.setModel(turret.getModel());
		chassis.applyCamera();
	}

	@Override
	public Bounds getModel() {
		return model;
	}

	@Override
	public void render(AndroidGL20 gl, Body body, RenderContext matrices) {
		// Firing runs before the target update, so it uses the target index from the previous
		// frame.
		if (fireButton.isPressed()) {
			updateGuns();
		}
		// Forces updateTarget to recompute every frame.
		dirty = true;
		updateTarget(body);

		turret.render(gl, body, matrices);
		chassis.render(gl, body, matrices);
		
		leftGunLaser.render(gl, body, matrices);
		rightGunLaser.render(gl, body, matrices);
	}

	@Override
	public void setModel(Bounds model) {
		this.model = model;
	}

	/**
	 * Advances both robot parts by the time since the last call in Clock units, then clamps the
	 * aim and places the camera. The constructor seeds lastTime, so the first delta spans from
	 * construction to the first update.
	 */
	public void update(Body body) {
		long now = Clock.now();
		float delta = now - lastTime;

		turret.onTick(delta);
		chassis.onTick(delta);

		clampAim();
		updateCamera(body);

		lastTime = now;
	}

	/**
	 * Sets the chassis part; once the turret is also set, the two share the turret's model and the
	 * aim is clamped.
	 */
	public void setLeftGun(RobotWrapper lightGun) {
		this.chassis = lightGun;
		chassis.setPivot(aimAngles);
		if (turret != null) {
			chassis.setModel(turret.getModel());
			ready = true;
			clampAim();
		}
	}

	public void setRightGun(RobotNode heavyGun) {
		this.turret = heavyGun;
		turret.setPivot(aimAngles);
		if (chassis != null) {
			chassis.setModel(turret.getModel());
			ready = true;
			clampAim();
		}
	}

	public void setAimTarget(CrosshairCursor target) {
		aimTarget = target;
	}

	/**
	 * Both mounts follow the chassis camera node and differ only in the sign of gunSpread, which
	 * places the guns symmetrically.
	 */
	public void setFireButton(CrosshairButton fireButton) {
		this.fireButton = fireButton;
		leftGunMount = new PositionOffset(
				chassis.getCameraNode(),
				-gunSpread, 
				gunHeight, 
				gunDistance, 
				0.0f);
		rightGunMount = new PositionOffset(
				chassis.getCameraNode(), 
				gunSpread, 
				gunHeight, 
				gunDistance, 
				0.0f);

		// Each beam uses its mount as its effect, so rendering moves the beam onto the mount each
		// frame.
		leftGunLaser.setEffect(leftGunMount);
		rightGunLaser.setEffect(rightGunMount);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setTargets(ArrayList<Attachable> targets) {
		this.targets = targets;
	}

	/**
	 * Forwards the update to both beams and both robot parts.
	 */
	@Override
	public void update() {
		leftGunLaser.update();
		rightGunLaser.update();
		turret.update();
		chassis.update();
	}

	@Override
	public Transform getCamera() {
		return getTranslation();
	}

	public RobotNode getRightGun() {
		return turret;
	}

	public RobotWrapper getLeftGun() {
		return chassis;
	}

	public Limits getGunAngles() {
		return gunLimits;
	}

	public Color4 getTranslation() {
		return aimAngles;
	}

	/**
	 * Always returns null.
	 */
	@Deprecated
	@Override
	public EffectState getRenderData() {
		return null;
	}

	/**
	 * Always returns null.
	 */
	@Deprecated
	@Override
	public RenderState getBounds() {
		return null;
	}

	/**
	 * Does nothing; aimAngles remains the only pivot.
	 */
	@Deprecated
	@Override
	public void setEffect(Animation effect) { 
	}

	/**
	 * Ignores the argument; getCamera keeps returning aimAngles.
	 */
	@Deprecated
	@Override
	public void setCamera(Transform translation) {
	}
}
