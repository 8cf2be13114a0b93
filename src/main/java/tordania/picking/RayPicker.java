/*
 * Turns a screen tap into world-space picks. Each picker unprojects the tap at depth 0 and depth 1
 * through the stored viewport and the given view and projection matrices, which gives a ray. It
 * then either tests the ray's distance to fixed points or intersects it with the y=0 ground plane.
 * setViewport must run before any picker, because every picker reads viewport[3] and passes
 * viewport to gluUnProject. Results are tile indices, snapped positions or zone numbers, with -1
 * or null when nothing matches.
 */
package tordania.picking;

import app.config.AppConstants;
import app.event.Event;
import app.monitor.GameEngine;
import app.value.IntValue;

import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import tordania.core.Engine;
import tordania.transform.Color4;
import tordania.math.Vector3;
import tordania.worldmap.TilePositions;

/**
 * this class is used for ray picking, find which
 * square is picked by a tap event
 *
 */
public class RayPicker
{
	/**
	 * Holds x, y, width and height as GLU expects. It is set only by setViewport and stored by
	 * reference, so later writes to the caller's array show up here.
	 */
	private static int[] viewport;
	/**
	 * Full-display viewport, built on first request by getDefaultViewport through resetViewport.
	 */
	static private int[] defaultViewport;
	/**
	 * Display width and height minus the viewport's width and height, refreshed on each
	 * setViewport.
	 */
	private static int[] windowOffset = new int[2];
	
	/**
	 * Returns 24 when the ray passes near any of four points on the vertical axis above the
	 * origin, with radii that shrink as height grows. Otherwise it intersects the ground and
	 * returns the first tile whose square of side tilesize holds the hit. Tiles 3, 10, 17, 21, 22
	 * and 23, and a miss, give -1.
	 */
	public static int pickTile(int mapsize,float tilesize,float x,float y,float[] view, float[] pers,TilePositions mapPositions)
	{
		float[] nearPlaneLocation = new float[4];
		// Screen y grows downward while GL window y grows upward, so y is flipped against the
		// viewport height. Depth 0 gives the near-plane point.
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 0.0f, view, 0,pers, 0, viewport, 0, nearPlaneLocation, 0);
		// Dividing by w gives Cartesian coordinates; a w of zero leaves the raw values.
		if(nearPlaneLocation[3]!=0)
		{
			
			nearPlaneLocation[0]=nearPlaneLocation[0]/nearPlaneLocation[3];
			nearPlaneLocation[1]=nearPlaneLocation[1]/nearPlaneLocation[3];
			nearPlaneLocation[2]=nearPlaneLocation[2]/nearPlaneLocation[3];
		}
		Vector3 nearPlanePoint = new Vector3(nearPlaneLocation[0],nearPlaneLocation[1],nearPlaneLocation[2]);
		float[] farPlaneLocation = new float[4];
		// Depth 1 gives the far-plane point; near to far is the pick ray.
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 1.0f, view, 0,pers, 0, viewport, 0, farPlaneLocation, 0);
		if(farPlaneLocation[3]!=0)
		{
			farPlaneLocation[0]=farPlaneLocation[0]/farPlaneLocation[3];
			farPlaneLocation[1]=farPlaneLocation[1]/farPlaneLocation[3];
			farPlaneLocation[2]=farPlaneLocation[2]/farPlaneLocation[3];
		}
		Vector3 farPlanePoint = new Vector3(farPlaneLocation[0],farPlaneLocation[1],farPlaneLocation[2]);
		Vector3 verticalTile = new Vector3(0,1,0);
		// These axis checks run before the ground test, so they win even when the ray also lands
		// on a tile.
		if (isNearTriangleEdge(farPlanePoint,nearPlanePoint,verticalTile,2.5f))
		{
			return 24;
		}
		verticalTile.set(0,4.5f,0);
		if (isNearTriangleEdge(farPlanePoint,nearPlanePoint,verticalTile,1.0f))
		{
			return 24;
		}
		verticalTile.set(0,6.0f,0);
		if (isNearTriangleEdge(farPlanePoint,nearPlanePoint,verticalTile,0.6f))
		{
			return 24;
		}
		verticalTile.set(0,7.0f,0);
		if(isNearTriangleEdge(farPlanePoint,nearPlanePoint,verticalTile,0.5f))
		{
			return 24;
		}
		// steps is the ray parameter where y reaches 0. For example, near y 10 and far y -30 gives
		// 10/40=0.25, a quarter of the way along. A ray parallel to the ground gives infinite or
		// NaN coordinates, which fail every bound test below.
		float steps=-nearPlanePoint.y/(farPlanePoint.y-nearPlanePoint.y);
		float resultX=nearPlanePoint.x+(farPlanePoint.x-nearPlanePoint.x)*steps;
		float resultZ=nearPlanePoint.z+(farPlanePoint.z-nearPlanePoint.z)*steps;
		// Scans tiles in index order. The bounds are strict, so a hit exactly on a shared edge
		// matches neither neighbour.
		for(int i=0;i<mapsize*mapsize;i++)
		{
			Color4 point=TilePositions.getPosition(i);
			if(resultX<point.getValues()[0]+tilesize*0.5f
					&&resultX>point.getValues()[0]-tilesize*0.5f
					&&resultZ<point.getValues()[2]+tilesize*0.5f
					&&resultZ>point.getValues()[2]-tilesize*0.5f)
			{
				if(i!=3&&i!=10&&i!=17&&i!=21&&i!=22&&i!=23)
				{
					return i;
				}
				else
				{
					return -1;
				}
				
			}
		}
		
		
		return -1;
	}
	
	/**
	 * Snaps the ground hit to the nearest tile centre, with y fixed at 0.07. It returns null
	 * outside the square of side mapSize*tileSize centred on the origin.
	 */
	public static Vector3 pickPosition(int mapSize, float tileSize,float x,float y,float[] view, float[] pers)
	{
		float[] nearPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 0.0f, view, 0,pers, 0, viewport, 0, nearPlaneLocation, 0);
		if(nearPlaneLocation[3]!=0)
		{
			
			nearPlaneLocation[0]=nearPlaneLocation[0]/nearPlaneLocation[3];
			nearPlaneLocation[1]=nearPlaneLocation[1]/nearPlaneLocation[3];
			nearPlaneLocation[2]=nearPlaneLocation[2]/nearPlaneLocation[3];
		}
		Vector3 nearPlanePoint = new Vector3(nearPlaneLocation[0],nearPlaneLocation[1],nearPlaneLocation[2]);
		float[] farPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 1.0f, view, 0,pers, 0, viewport, 0, farPlaneLocation, 0);
		if(farPlaneLocation[3]!=0)
		{
			farPlaneLocation[0]=farPlaneLocation[0]/farPlaneLocation[3];
			farPlaneLocation[1]=farPlaneLocation[1]/farPlaneLocation[3];
			farPlaneLocation[2]=farPlaneLocation[2]/farPlaneLocation[3];
		}
		Vector3 farPlanePoint = new Vector3(farPlaneLocation[0],farPlaneLocation[1],farPlaneLocation[2]);
		float steps=-nearPlanePoint.y/(farPlanePoint.y-nearPlanePoint.y);
		float resultX=nearPlanePoint.x+(farPlanePoint.x-nearPlanePoint.x)*steps;
		float resultZ=nearPlanePoint.z+(farPlanePoint.z-nearPlanePoint.z)*steps;
		Vector3 resultPos = null;
		if(Math.abs(resultX)<mapSize*tileSize*0.5f&&Math.abs(resultZ)<mapSize*tileSize*0.5f)
		{
			// Counts half-tiles, pushes away from zero by one and halves again, which rounds to
			// the nearest multiple of tileSize. With tileSize 2: 1.2 gives 1, then 2, then 1, so
			// x=2; 0.9 gives 0, then -1, then 0, so x=0; -2.6 gives -2, then -3, then -1, so x=-2.
			int numX =(int) (resultX/(tileSize/2));
			int numZ =(int) (resultZ/(tileSize/2));
			int row = numZ >0?numZ +1:numZ -1;
			int colum = numX >0?numX +1:numX -1;
			numX =colum/2 ;
			numZ =row/2 ;
			resultPos = new Vector3(numX *tileSize,0.07f,numZ *tileSize);
		}
		return resultPos;
	}

	/**
	 * Builds a viewport at 0,0 sized to the default display's current width and height.
	 */
	public static void resetViewport() {
		WindowManager manager = Engine.getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		defaultViewport = new int[]{0, 0, display.getWidth(), display.getHeight()};
	}

	/**
	 * Expects x, y, width and height in portData. It keeps the array itself, not a copy.
	 */
	public static void setViewport(int[] portData)
	{
		WindowManager manager = Engine.getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		windowOffset[0] = display.getWidth() - portData[2];
		windowOffset[1] = display.getHeight() - portData[3];
		viewport = portData;
	}

	/**
	 * Builds the same kind of ray, but flips y against 1.02 times the viewport height, which
	 * shifts the ray slightly. It then reports whether the ray passes within near of position.
	 */
	public static boolean isPointingNear(Vector3 position,float near,float x,float y,float[] view, float[] pers)
	{
		float[] nearPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, (viewport[3]*1.02f) - y, 0.0f, view, 0,pers, 0, viewport, 0, nearPlaneLocation, 0);
		if(nearPlaneLocation[3]!=0)
		{
			
			nearPlaneLocation[0]=nearPlaneLocation[0]/nearPlaneLocation[3];
			nearPlaneLocation[1]=nearPlaneLocation[1]/nearPlaneLocation[3];
			nearPlaneLocation[2]=nearPlaneLocation[2]/nearPlaneLocation[3];
		}
		Vector3 nearPlanePoint = new Vector3(nearPlaneLocation[0],nearPlaneLocation[1],nearPlaneLocation[2]);
		float[] farPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, (viewport[3]*1.02f) - y, 1.0f, view, 0,pers, 0, viewport, 0, farPlaneLocation, 0);
		if(farPlaneLocation[3]!=0)
		{
			farPlaneLocation[0]=farPlaneLocation[0]/farPlaneLocation[3];
			farPlaneLocation[1]=farPlaneLocation[1]/farPlaneLocation[3];
			farPlaneLocation[2]=farPlaneLocation[2]/farPlaneLocation[3];
		}
		Vector3 farPlanePoint = new Vector3(farPlaneLocation[0],farPlaneLocation[1],farPlaneLocation[2]);
		
		if (isNearTriangleEdge(farPlanePoint,nearPlanePoint,position,near))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Builds the triangle (rayPoint, cameraEye, point), takes its height over the ray
	 * (area from Heron's formula) and checks whether the smallest of that height and
	 * the two distances to the point is below the limit.
	 */
	private static boolean isNearTriangleEdge( Vector3 rayPoint,Vector3 cameraEye,Vector3 point,float near)
	{
		// a is the ray segment length; b and c are the distances from its two ends to the point.
		float a=FloatMath.sqrt((rayPoint.x-cameraEye.x)*(rayPoint.x-cameraEye.x)+(rayPoint.y-cameraEye.y)*(rayPoint.y-cameraEye.y)+(rayPoint.z-cameraEye.z)*(rayPoint.z-cameraEye.z));
		float b=FloatMath.sqrt((rayPoint.x-point.x)*(rayPoint.x-point.x)+(rayPoint.y-point.y)*(rayPoint.y-point.y)+(rayPoint.z-point.z)*(rayPoint.z-point.z));
		float c=FloatMath.sqrt((cameraEye.x-point.x)*(cameraEye.x-point.x)+(cameraEye.y-point.y)*(cameraEye.y-point.y)+(cameraEye.z-point.z)*(cameraEye.z-point.z));
		float p=(a+b+c)/2f;
		float s=FloatMath.sqrt(p*(p-a)*(p-b)*(p-c));
		float aH;
		// A zero-length segment uses 2*s instead of dividing by zero.
		if(a!=0)
		{
			aH=2*s/a;
		}
		else aH=2*s;
		float h=aH;
		// Taking the minimum with b and c also counts a point close to either segment end. For
		// example, height 3 with b 0.4 against near 0.5 is a hit.
		if(b<h)h=b;
		if(c<h)h=c;
		
		if(h<near)return true;
		else return false;
	}
	/**
	 * Returns a zone number for a ground hit inside one of four fixed 3-by-6 strips centred 17
	 * units from the origin: +x gives 3, -x gives 1, -z gives 0 and +z gives 2. Any other hit
	 * gives -1.
	 */
	public static int pickStartZone(int mapsize,float tilesize,float x,float y,float[] view, float[] pers)
	{
		float[] nearPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 0.0f, view, 0,pers, 0, viewport, 0, nearPlaneLocation, 0);
		if(nearPlaneLocation[3]!=0)
		{
			
			nearPlaneLocation[0]=nearPlaneLocation[0]/nearPlaneLocation[3];
			nearPlaneLocation[1]=nearPlaneLocation[1]/nearPlaneLocation[3];
			nearPlaneLocation[2]=nearPlaneLocation[2]/nearPlaneLocation[3];
		}
		Vector3 nearPlanePoint = new Vector3(nearPlaneLocation[0],nearPlaneLocation[1],nearPlaneLocation[2]);
		float[] farPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 1.0f, view, 0,pers, 0, viewport, 0, farPlaneLocation, 0);
		if(farPlaneLocation[3]!=0)
		{
			farPlaneLocation[0]=farPlaneLocation[0]/farPlaneLocation[3];
			farPlaneLocation[1]=farPlaneLocation[1]/farPlaneLocation[3];
			farPlaneLocation[2]=farPlaneLocation[2]/farPlaneLocation[3];
		}
		Vector3 farPlanePoint = new Vector3(farPlaneLocation[0],farPlaneLocation[1],farPlaneLocation[2]);
		
		float steps=-nearPlanePoint.y/(farPlanePoint.y-nearPlanePoint.y);
		float resultX=nearPlanePoint.x+(farPlanePoint.x-nearPlanePoint.x)*steps;
		float resultZ=nearPlanePoint.z+(farPlanePoint.z-nearPlanePoint.z)*steps;
		if(resultX<18.5f&&resultX>15.5f&&resultZ<3&&resultZ>-3)
		{
			return 3;
		}
		if(resultX>-18.5f&&resultX<-15.5f&&resultZ<3&&resultZ>-3)
		{
			return 1;
		}
		if(resultX<3&&resultX>-3&&resultZ>-18.5f&&resultZ<-15.5f)
		{
			return 0;
		}
		if(resultX<3&&resultX>-3&&resultZ<18.5f&&resultZ>15.5f)
		{
			return 2;
		}
		return -1;
	}
	/**
	 * The default is built on first use. Later calls return the same array until resetViewport
	 * replaces it.
	 */
	public static int[] getDefaultViewport() {
		if (defaultViewport == null) {
			RayPicker.resetViewport();
		}
		return defaultViewport;
	}
	/**
	 * Works like pickPosition, but first checks whether the ray passes within 8 units of a fixed
	 * point. If it does, it posts a 'g' event with the looked-up key, LOCATION_MAP and value 0 on
	 * the engine's event bus, and returns null so no ground pick follows.
	 */
	public static Vector3 pickLandPosition(int mapSize, float tileSize,float x,float y,float[] view, float[] pers)
	{
		float[] nearPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 0.0f, view, 0,pers, 0, viewport, 0, nearPlaneLocation, 0);
		if(nearPlaneLocation[3]!=0)
		{
			
			nearPlaneLocation[0]=nearPlaneLocation[0]/nearPlaneLocation[3];
			nearPlaneLocation[1]=nearPlaneLocation[1]/nearPlaneLocation[3];
			nearPlaneLocation[2]=nearPlaneLocation[2]/nearPlaneLocation[3];
		}
		Vector3 nearPlanePoint = new Vector3(nearPlaneLocation[0],nearPlaneLocation[1],nearPlaneLocation[2]);
		float[] farPlaneLocation = new float[4];
		android.opengl.GLU.gluUnProject(x, viewport[3]-y, 1.0f, view, 0,pers, 0, viewport, 0, farPlaneLocation, 0);
		if(farPlaneLocation[3]!=0)
		{
			farPlaneLocation[0]=farPlaneLocation[0]/farPlaneLocation[3];
			farPlaneLocation[1]=farPlaneLocation[1]/farPlaneLocation[3];
			farPlaneLocation[2]=farPlaneLocation[2]/farPlaneLocation[3];
		}
		Vector3 farPlanePoint = new Vector3(farPlaneLocation[0],farPlaneLocation[1],farPlaneLocation[2]);
		Vector3 verticalTile = new Vector3(25.36f, 21.00f, -51f);
		verticalTile.set(25.36f, 16.4f, -53f);
		
		if(isNearTriangleEdge(farPlanePoint,nearPlanePoint,verticalTile,8f)){
			Log.v("RayPicking : pickLands", "go to castle loc");
			
			GameEngine.eventBus.post(new Event('g', AppConstants.lookup("GT1MAP"), 
					AppConstants.LOCATION_MAP, new IntValue(0)));
			return null;
		}
		// Reached only when no event was posted; from here the ground hit is snapped exactly as in
		// pickPosition.
		float steps=-nearPlanePoint.y/(farPlanePoint.y-nearPlanePoint.y);
		float resultX=nearPlanePoint.x+(farPlanePoint.x-nearPlanePoint.x)*steps;
		float resultZ=nearPlanePoint.z+(farPlanePoint.z-nearPlanePoint.z)*steps;
		Vector3 resultPos = null;
		if(Math.abs(resultX)<mapSize*tileSize*0.5f&&Math.abs(resultZ)<mapSize*tileSize*0.5f)
		{
			int numX =(int) (resultX/(tileSize/2));
			int numZ =(int) (resultZ/(tileSize/2));
			int row = numZ >0?numZ +1:numZ -1;
			int colum = numX >0?numX +1:numX -1;
			numX =colum/2 ;
			numZ =row/2 ;
			resultPos = new Vector3(numX *tileSize,0.07f,numZ *tileSize);
		}
		return resultPos;
	}
	/**
	 * Returns the array given to setViewport, or null before the first call.
	 */
	public static int[] getViewport()
	{
		return viewport;
	}
}
