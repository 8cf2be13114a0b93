/*
 * Converts between world positions on the XZ ground plane and row-major tile indices of a square
 * grid centred on the origin, and sums per-row counts from a fixed table chosen by grid size.
 */
package tordania.picking;

import android.util.Log;

import tordania.math.Vector3;

/**
 * Util class convert a position to
 * the correspondance number of a square in the map tiles
 *
 */
public class MapGrid
{
	private static int[][] ringSizes =
	{
		{2,3,4,5,6,7,7,6,5,4,3,2},
		{2,3,4,5,6,7,8,9,10,11,12,13,14,15,15,14,13,12,11,10,9,8,7,6,5,4,3,2},
		{2,3,4,5,6,7,8,9,9,8,7,6,5,4,3,2}
	};
	/**
	 * Sums 0..(size-1-column), then adds one table entry per earlier row. For example, index 5
	 * with size 4 gives row 1 and flipped column 2, so 0+1+2 plus ringSizes[0][2]=4 makes 7.
	 */
	public static int cumulativeCount(int index,int size)
	{
		int result=0;
		int i=index/size;
		int xcoord=(index-i*size);
		xcoord=size-1-xcoord;
		for(int k=0;k<=xcoord;k++)
		{
			result+=k;
		}
		for(int j=0;j<i;j++)
		{
			// the ring size table depends on the map size
			int shape=0;
			if(size==15)
			{
				shape=1;
			}
			else if(size==9)
			{
				shape=2;
			}
			else shape=0;
			result+=ringSizes[shape][xcoord+j];
		}
		return result;
	}
	public static int toSquareIndex(Vector3 position,int size,float squareSize)
	{
		// For size 5, square 2 and position at the origin, this gives (0+2)*5+(0+2)=12, the centre
		// tile.
		int result=(int) ((position.z/squareSize+(size-1f)/2f)*size+(position.x/squareSize+(size-1f)/2f));
		return result;
	}
	public static Vector3 indexToPosition(int tileIndex, int mapSize, float tileSize)
	{
		Vector3 position=null;
		// Out-of-range indices log and return null. (mapSize-1)/2 is integer division, so index 12
		// of a 5-wide grid maps back to (0,0,0).
		if(tileIndex>-1&&tileIndex<(mapSize*mapSize))
		{
			position=new Vector3();
			float xPosition=((tileIndex%mapSize)-(mapSize-1)/2)*tileSize;
			float zPosition=((tileIndex/mapSize)-(mapSize-1)/2)*tileSize;
			float yPosition=0;
			position.x=xPosition;
			position.y=yPosition;
			position.z=zPosition;

		}
		else
		{
			
			Log.v("PositionUpdater","CountCoords: square number exceeds map size.");
		}

		return position;
	}
}
