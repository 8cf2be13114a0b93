/*
 * A scene that shows two loaded models placed ten units apart along X. They share one texture.
 * Touch input moves the camera on a sphere around the origin. A one-finger drag changes the orbit
 * angle and the elevation, which is kept in the fov field and clamped to 13..75 degrees. A pinch
 * changes the radius, which is kept in zoom and clamped between the near and far clip. The ready
 * flag stays false until onResize has run, and until then touches are refused. Each frame draws
 * the base scene first, then updates the projection, draws the objects and restores state.
 */
package tordania.scene;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.RenderNode;
import tordania.scene2.animation.OrbitAnimation;
import tordania.lighting.Light;
import tordania.math.Axis;
import tordania.math.Vector3;
import tordania.picking.RayPicker;
import tordania.texture.BitmapTexture;
import tordania.transform.Color4;

public class OrbitScene2 extends Scene {
  
  public OrbitScene2() {
    super();
    setLevel(7, 3f);
    setNearClip(1f);
    setFarClip(200f);
    projection = new Light();
    ((Light) projection).addAnimation(new OrbitAnimation(new Vector3(0f, 1f, 0f), Axis.Y, 5f, 0.1f));
    ready = false;
    
    RenderNode r1 = sprites.load("b7", false);
    r1.getBounds().setTexture(new BitmapTexture("lands"));
    r1.setCamera(new Color4(-5f, 0f, 0f, 0f));
    r1.getCamera().setUniformScale(4f);
    addDrawable(r1);
    
    RenderNode r2 = sprites.load("b27", false);
    // The second model takes the first model's texture id, so the bitmap is loaded only once.
    r2.getBounds().setTextureId(r1.getBounds().getTextureId());
    r2.setCamera(new Color4(5f, 0f, 0f, 0f));
    r2.getCamera().setUniformScale(4f);
    addDrawable(r2);
  }

  @Override
  public void onResize(AndroidGL20 gl) {
    updateScene();
    // Touch handling starts only after updateScene has sized the scene.
    ready = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (ready) {
      float curX = event.getX();
      float curY = event.getY();

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: // 1st finger down
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        touchDistance = 0f;
        lastTouchTime = System.currentTimeMillis();
        touchMoved = false;
        touchCount = 1;
        break;
      case MotionEvent.ACTION_UP: // 1st finger up
        // A tap counts only if the finger lifts within 750 ms and has travelled less than 10% of
        // the fourth viewport value in total. For example, with a value of 800 that limit is 80
        // px.
        if (System.currentTimeMillis() - lastTouchTime < 750L)
          if (touchDistance < RayPicker.getViewport()[3] * 0.1f)
            Log.v("TestingLocation", "TouchEvent triggered");
        lastTouchTime = 0L;
        touchMoved = false;
        touchCount = 0;
        break;
      case MotionEvent.ACTION_POINTER_DOWN: // nth finger down
        touchCount = 2;
        lastPinchDistance = pinchDistance(event);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        touchCount = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchCount == 1) {
          // Detect start of drag event
          if (!touchMoved) {
            // A drag starts only once either axis moves past 2.5% of the fourth viewport value,
            // which is 20 px for 800. The anchor is then reset, so that first jump does not turn
            // the camera.
            if (Math.abs(lastTouchX - curX) > RayPicker.getViewport()[3] * 0.025f
                || Math.abs(lastTouchY - curY) > RayPicker.getViewport()[3] * 0.025f) {
              touchMoved = true;
              lastTouchX = curX;
              lastTouchY = curY;
            }
          }
          // The travel sum feeds only the tap test in ACTION_UP and is not used for the camera.
          touchDistance += Math.abs(lastTouchX - curX) + Math.abs(lastTouchY - curY);

          // Latch view movement behind a drag event flag
          if (touchMoved) {
            // Elevation angle
            setFov(getFov() + (lastTouchY - curY) * (defaultZoom / 75f));
            if (getFov() > 75f)
              setFov(75f);
            if (getFov() < 13f)
              setFov(13f);
            // Here 0.017453292 converts degrees to radians. For example, fov 60 and zoom 10 give y
            // = cos(60°)·10 = 5.
            getCameraTarget().y = FloatMath.cos(getFov() * 0.017453292f) * getZoom();
            // Orientation angle
            setAngle(getAngle() + (lastTouchX - curX) * scrollSpeed);
            // With angle 0, fov 60 and zoom 10, x = 0 and z = sin(60°)·10 ≈ 8.66, so the eye stays
            // at distance zoom from the origin.
            getCameraTarget().x = FloatMath.sin(getAngle() * 0.017453292f) * FloatMath.sin(getFov() * 0.017453292f) * getZoom();
            getCameraTarget().z = FloatMath.cos(getAngle() * 0.017453292f) * FloatMath.sin(getFov() * 0.017453292f) * getZoom();
            renderState.eye.set(getCameraTarget().x, getCameraTarget().y, getCameraTarget().z);

            lastTouchX = curX;
            lastTouchY = curY;
          }
        } else if (touchCount == 2) {
          // This runs on every two-finger move, so lastTouchTime only moves backward and a later
          // ACTION_UP sees more than 750 ms elapsed.
          lastTouchTime -= 2000L; // Prevent a single tap from registering right after a pinch
          float newPinchDistance = pinchDistance(event);
          touchDistance += Math.abs(lastPinchDistance - newPinchDistance);
          // The zoom changes only when the spread has changed by more than 0.5% of the fourth
          // viewport value. The reference distance is re-read only then, so small changes add up
          // until they pass that limit.
          if (Math.abs(lastPinchDistance - newPinchDistance) > RayPicker.getViewport()[3] * 0.005f) {
            // Pinching outward makes the spread grow, so the difference is negative and the radius
            // shrinks, scaled by gestureScale.
            setZoom((lastPinchDistance - newPinchDistance) * gestureScale + getZoom());
            if (getZoom() > getFarClip())
              setZoom(getFarClip());
            if (getZoom() < getNearClip())
              setZoom(getNearClip());
            // The eye is recomputed from the same angles with the new radius, so its direction
            // stays the same.
            getCameraTarget().y = FloatMath.cos(getFov() * 0.017453292f) * getZoom();
            getCameraTarget().x = FloatMath.sin(getAngle() * 0.017453292f) * FloatMath.sin(getFov() * 0.017453292f) * getZoom();
            getCameraTarget().z = FloatMath.cos(getAngle() * 0.017453292f) * FloatMath.sin(getFov() * 0.017453292f) * getZoom();
            renderState.eye.set(getCameraTarget().x, getCameraTarget().y, getCameraTarget().z);
            lastPinchDistance = pinchDistance(event);
          }
        }
        break;
      default:
        break;
      }
      return true;
    }
    return false;
  }
  
  @Override 
  public void onDrawFrame(AndroidGL20 gl) {
    super.onDrawFrame(gl);
    projection.update(renderState);
    drawObjects(gl);
    restoreState();
  }
}
