/*
 * Walks an animated king sprite along a looping network of waypoint routes. The constructor loads
 * nine sprite frames that share one texture, then hands the routes from PathData to setPath, which
 * places the king and calls updateDirection to aim at the next waypoint. Each render() moves the
 * shared position transform by elapsed clock time along the per-axis direction, calls
 * advanceWaypoint whenever an axis reaches its target, and cycles the sprite frame. The position's
 * first three values hold the location and its fourth holds the heading written by
 * updateDirection. setState swaps the scale and texture.
 */
package tordania.effect;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.bounds.Bounds;
import tordania.core.Clock;
import tordania.core.Engine;
import tordania.scene2.RenderNode;
import tordania.scene2.animation.Animation;
import tordania.buffer.Attachable;
import tordania.buffer.EffectState;
import tordania.buffer.RenderState;
import tordania.render.RenderContext;
import tordania.loader.EffectLoader;
import tordania.texture.EtcTexture;
import tordania.transform.Color4;
import tordania.transform.Transform;
import tordania.world.Body;

public class KingWalker implements Attachable {
    private RenderNode[] sprites;
    /**
     * Frames wrap from lastFrame back to 1, so sprite 0 is drawn only until the first frame
     * change.
     */
    private int lastFrame = 8;
    private int frame = 0;
    /**
     * Compared against frameTimer, which gathers the same scaled delta as movement, so the frame
     * rate follows speed; at 0.0012 a frame lasts about 0.1 / 0.0012 ≈ 83 clock units.
     */
    private float frameDuration = 0.1f;
    private float frameTimer = 0;
    
    private long lastTime = 0;
    private long elapsed = 0;
    private float speed = 0.0012f;
    
    private int[] routeOrder;
    private int routeIndex = 0;
    /**
     * Index of the target waypoint in currentRoute. It restarts at 1 on each new route, since a
     * route's waypoint 0 is where the previous route ended.
     */
    private int waypointIndex = 1;
    private float[][] currentRoute;
    private float[][][] paths;
    private float[] direction = new float[3];
    private float[] distances = new float[3];
    /**
     * Values 0 to 2 hold the position and value 3 holds the heading set by updateDirection;
     * setCamera can replace this object.
     */
    private Transform position = new Color4(0, 0, 0, 0);
    
    private int state = 0;
    
    public KingWalker() {
        EffectLoader loader = new EffectLoader();
        
        sprites = new RenderNode[9];
        
        // load the first sprite then share its texture's ID with the others
        sprites[0] = loader.load("king" + 0, false, true);
        sprites[0].getBounds().setTexture(new EtcTexture("king" + 0, false, 9));
        sprites[0].getRenderData().reset();
        sprites[0].getRenderData().looping = false;
        
        // load the rest of the sprites
        for(int i = 1; i < 9; i++) {
            sprites[i] = loader.load("king" + i, false, true);
            // Every later frame reuses the first frame's texture ID instead of loading its own
            // texture.
            sprites[i].getBounds().setTextureId(sprites[0].getBounds().getTextureId());
            sprites[i].getRenderData().reset();
            sprites[i].getRenderData().looping = false;
        }
        
        // create the first path
        PathData path = new PathData();
        float[][][] waypoints = path.getWaypoints();
        int[] route = path.getRouteOrder();
        setPath(waypoints, route, 0);
    }
    
    private void advanceWaypoint() {
        // snap to the reached waypoint and head for the next one
        position.setValues(currentRoute[waypointIndex]);
        
        waypointIndex++;
        // Past the last waypoint the route is done, so move to the next route and target its
        // waypoint 1. For example, route1 ends at (3.75, 0.18, 0.3), which is also waypoint 0 of
        // route5, the next entry in routeOrder.
        if(waypointIndex >= currentRoute.length) {
            waypointIndex = 1;
            advanceRoute();
        }
        
        updateDirection();
    }
    
    private void advanceRoute() {
        // go to the next route
        routeIndex++;
        
        // Wrapping to 0 repeats routeOrder forever.
        if(routeIndex >= routeOrder.length) {
            routeIndex = 0;
        }
        currentRoute = paths[routeOrder[routeIndex]];
    }
    
    private void updateDirection() {
        // figure out which axis isn't yet at the waypoint and head that way
        // and determine how much further we have to go to get there
        for(int i = 0; i < 3; i++) {
            // Equal coordinates leave that axis still; otherwise direction is the sign of the gap
            // and distances is its absolute value, since the square root of a square is the
            // absolute value.
            if(position.getValues()[i] != currentRoute[waypointIndex][i]) {
                if(position.getValues()[i] > currentRoute[waypointIndex][i]) {
                    direction[i] = -1f;
                }
                else {
                    direction[i] = 1f;
                }
                
                distances[i] = FloatMath.sqrt(
                    (position.getValues()[i] - currentRoute[waypointIndex][i])
                  * (position.getValues()[i] - currentRoute[waypointIndex][i])
                );
            }
            else {
                direction[i] = 0;
                distances[i] = 0;
            }
        }
        
        // calculate the angle
        float[] vector = new float[3];
        for(int i = 0; i < 3; i++) {
            vector[i] = position.getValues()[i] - currentRoute[waypointIndex][i];
        }
        // Angle between the target-to-position vector and the +Z axis in degrees, signed by the X
        // direction and then subtracted from 180 or -180. For example, from (3.75, 0.18, -0.3)
        // toward (10.75, 0.18, -0.5) the vector is (-7, 0, 0.2), acos(0.2 / 7.003) ≈ 88.36, X
        // direction 1 keeps it positive, and Z direction -1 gives -180 - 88.36 = -268.36.
        float angle = (float)Math.acos(
            (vector[2]) / FloatMath.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2])
        ) * 57.29578f;
        if(direction[0] != 0) {
            angle *= direction[0];
        }
        float axisAlign = (direction[2] != 0) ? (180f * direction[2]) : 180f;
        angle = axisAlign - angle;
        position.getValues(true)[3] = angle;
        
        // scale the X and Z directions to a unit vector in the XZ plane
        float length = FloatMath.sqrt(distances[0] * distances[0] + distances[2] * distances[2]);
        // Scales X and Z by their share of the XZ gap so each delta moves one unit in that plane
        // and both axes reach the target together; with gaps 7 and 0.2 the directions become about
        // 0.9996 and -0.0286. Y keeps its sign-only value.
        direction[0] *= distances[0] / length;
        direction[2] *= distances[2] / length;
    }
    
    @Override
    public Bounds getModel() {
        return null;
    }

    public void setState(int newState) {
        if(newState != state) {
            // Only states 0 to 3 set a scale; other values keep the old scale but still switch
            // texture.
            switch(newState) {
                case 0:
                    this.position.setScale(1, 1, 1);
                break;
                
                case 1:
                    this.position.setScale(0.95f, 1.1f, 0.95f);
                break;
                
                case 2:
                    this.position.setScale(1, 0.85f, 1);
                break;
                
                case 3:
                    this.position.setScale(1.05f, 1, 1.05f);
                break;
            }
            
            // Registers the texture named after the new state and points all nine frames at it;
            // the guard above skips this when the state does not change.
            int textureId = Engine.textures().register(new EtcTexture("king" + newState, false, 9));
            for(int i = 0; i < sprites.length; i++) {
                sprites[i].getBounds().setTextureId(textureId);
            }
            state = newState;
        }
    }
    
    @Override
    public void render(AndroidGL20 gl, Body viewer, RenderContext context) {
        // The first render starts the clock here, so it moves nothing.
        if(lastTime == 0) {
            lastTime = Clock.now();
        }
        
        elapsed = Clock.now() - lastTime;
        
        // Distance to travel this render; it also feeds frameTimer.
        float delta = elapsed * speed;
        
        frameTimer += delta;
        
        // Each moving axis is checked for reaching or passing its target coordinate;
        // advanceWaypoint snaps back the overshoot, and axes later in this loop then move toward
        // the new waypoint.
        for(int i = 0; i < 3; i++) {
            if(direction[i] != 0) {
                position.getValues(true)[i] += direction[i] * delta;
                
                if(direction[i] > 0 && position.getValues()[i] >= currentRoute[waypointIndex][i]) {
                    advanceWaypoint();
                }
                else if(direction[i] < 0 && position.getValues()[i] <= currentRoute[waypointIndex][i]) {
                    advanceWaypoint();
                }
            }
        }
        
        if(frameTimer >= frameDuration) {
            // Resetting to 0 instead of subtracting drops any excess time.
            frameTimer = 0;
            frame++;
            
            if(frame > lastFrame) {
                frame = 1;
            }
        }
        
        sprites[frame].getRenderData().render(gl, sprites[frame].getBounds(), position, viewer, context);
        
        // Taken after drawing, so the next elapsed value covers the time until the next render.
        lastTime = Clock.now();
    }

    @Override
    public void setModel(Bounds bounds) {
    }

    @Override
    public void setEffect(Animation animation) {
    }

    @Override
    public void setCamera(Transform transform) {
        // Route state is kept, so walking continues from the values already in the new transform
        // until the next waypoint snap.
        this.position = transform;
    }

    public void setPath(float[][][] newPaths, int[] newRouteOrder, int newRouteIndex) {
        paths = newPaths;
        routeOrder = newRouteOrder;
        // The same index picks both the routeOrder entry and the starting waypoint within that
        // route; the constructor passes 0, placing the king at waypoint 0 of paths[0] and aiming
        // at waypoint 1.
        currentRoute = paths[routeOrder[newRouteIndex]];
        
        this.position.setValues(currentRoute[newRouteIndex]);
        this.waypointIndex = newRouteIndex + 1;
        this.routeIndex = newRouteIndex;
        
        updateDirection();
    }

    @Override
    public void update() {
        // Covers sprites 0 to lastFrame. This matches the nine sprites only while that
        // field stays 8.
        for(int i = 0; i <= lastFrame; i++) {
            sprites[i].getRenderData().reallocate(sprites[i].getBounds());
        }
    }

    @Override
    public Transform getCamera() {
        return position;
    }

    public void resetSprites() {
        for(int i = 0; i < sprites.length; i++) {
            sprites[i].getRenderData().reset();
        }
    }
    
    @Override
    public EffectState getRenderData() {
        // Returns the sprite for the current frame, so the result changes as render() advances
        // frames.
        return sprites[frame].getRenderData();
    }

    @Override
    public RenderState getBounds() {
        return sprites[frame].getBounds();
    }
}
